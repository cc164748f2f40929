/*
 * Container that, once inflated, inflates the folder content layout and adds it as its single
 * child, filling the area and centered.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;

public class FolderContentView extends GLLinearLayout {

    private GLView contentView;

    public FolderContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
        // Inflated with no parent, so the layout params added below are the ones the child gets.
        contentView = inflater.inflate(R.layout.adding_folder_content_layout, null);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flp.gravity = Gravity.CENTER;
        addView(contentView, flp);
    }
}
