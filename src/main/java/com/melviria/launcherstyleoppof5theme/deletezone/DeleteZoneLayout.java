/*
 * Linear layout container that DeleteZone inflates for each of its three drop strips.
 */
package com.melviria.launcherstyleoppof5theme.deletezone;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLLinearLayout;

public class DeleteZoneLayout extends GLLinearLayout {

    public DeleteZoneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
