/*
 * Base for icon menu actions: stores the target view, title and type at construction, and each
 * subclass supplies execute.
 */
package com.melviria.launcherstyleoppof5theme.iconmenu.action;

import com.go.gl.view.GLView;

public abstract class MenuItem {

    protected GLView targetView;
    private String title;
    private int type;

    public MenuItem(GLView view, String title, int type) {
        this.targetView = view;
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public abstract void execute();

}
