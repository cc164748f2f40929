/*
 * Holds the folder rename panel: after inflation it finds the name field and submit button and
 * listens to the button. A touch going down outside its first child hides the panel, and a click
 * on submit passes the entered text to the FolderLayout given by setFolderLayout before hiding.
 * Hiding makes the panel invisible and removes it from its parent, so it must be added again to be
 * shown.
 */
package com.melviria.launcherstyleoppof5theme.folder;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLButton;
import com.go.gl.widget.GLEditText;
import com.melviria.launcherstyleoppof5theme.R;

public class FolderEditLayout extends GLLinearLayout implements GLView.OnClickListener {

    private GLEditText folderName;
    private GLButton submitButton;
    private FolderLayout folderLayout;

    public FolderEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        folderName = (GLEditText)findViewById(R.id.folder_name);
        submitButton = (GLButton)findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * Returns true for every event so touches on the panel never reach views behind it; only
     * ACTION_DOWN is acted on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                int x, y;
                y = (int) event.getY();
                x = (int) event.getX();

                // a touch outside the first child closes the editor
                GLView child = getChildAt(0);
                if(child!=null) {
                    Rect rect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                    if (!rect.contains(x, y)) {
                        hide();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:

                break;
        }

        return true;
    }


    /**
     * The parent is taken to be a GLViewGroup.
     */
    public void hide() {
        GLViewGroup vg = (GLViewGroup) getGLParent();
        setVisibility(GLView.INVISIBLE);
        vg.removeView(FolderEditLayout.this);
    }


    @Override
    public void onClick(GLView v) {
        // Renaming is skipped when no FolderLayout is set, but the panel still hides.
        if(v == submitButton){
            if(folderLayout != null)
                folderLayout.renameFolder(folderName.getText().toString());
        }
        hide();
    }

    public void setFolderLayout(FolderLayout folderLayout) {
        this.folderLayout = folderLayout;
    }

    @Override
    public void cleanup() {
        folderLayout = null;
        super.cleanup();
    }
}
