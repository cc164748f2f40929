/*
 * Holds the folder entry of the action chooser and clips its drawing to the horizontally scrolled
 * window. setFolderClickListener looks the entry up by id, so it must run after the children
 * exist.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;

public class ActionSelectedFolderContentView extends GLLinearLayout {
    public ActionSelectedFolderContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing if no child has the folder id.
     */
    public void setFolderClickListener(GLView.OnClickListener clickListener) {
        GLTextView folderTxt = (GLTextView)findViewById(R.id.action_custom_folder);
        if(folderTxt != null) {
            folderTxt.setOnClickListener(clickListener);
            // Swallows clicks on the wrapped Android view
            folderTxt.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // Clips to the width shown at the current scroll offset, like the app and shortcut grids.
        canvas.clipRect(getScrollX(), 0.0F, getScrollX() + getWidth(), getHeight());
        super.dispatchDraw(canvas);
    }
}
