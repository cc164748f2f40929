/*
 * Edit menu entry whose execute does nothing, so choosing it only closes the menu.
 */
package com.melviria.launcherstyleoppof5theme.iconmenu.action;

import com.go.gl.view.GLView;

public class EditAction extends MenuItem {

    public EditAction(GLView view, String title, int type) {
        super(view, title, type);
    }

    @Override
    public void execute() {

    }
}
