/*
 * Removes the target icon view from its parent, which must be a GLViewGroup; a null target is
 * ignored.
 */
package com.melviria.launcherstyleoppof5theme.iconmenu.action;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;

public class DeleteAction extends MenuItem {

    public DeleteAction(GLView view, String title, int type) {
        super(view, title, type);
    }

    @Override
    public void execute() {
        if (targetView != null) {
            GLViewGroup parent = (GLViewGroup) targetView.getGLParent();
            parent.removeView(targetView);
        }
    }
}
