/*
 * Two callbacks for attaching to and detaching from a parent GLView.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import com.go.gl.view.GLView;

public interface GLViewLifecycle {
    void onAttached(GLView parent);
    void onDetached(GLView parent);
}
