/*
 * One row of the icon menu; setTitle writes into the child with id menu_item_title, so it works
 * only once the row layout has been inflated.
 */
package com.melviria.launcherstyleoppof5theme.iconmenu;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLLinearLayout;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;

public class IconMenuItemView extends GLLinearLayout {

    public IconMenuItemView(Context context, AttributeSet attr) {
        super(context, attr);
        setHasPixelOverlayed(false);
    }

    public void setTitle(String title) {
        GLTextView tv = (GLTextView) findViewById(R.id.menu_item_title);
        tv.setText(title);
    }
}
