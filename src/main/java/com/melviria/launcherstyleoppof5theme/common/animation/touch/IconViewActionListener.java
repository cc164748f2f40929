/*
 * Callback that receives an icon's parent view and an action code.
 */
package com.melviria.launcherstyleoppof5theme.common.animation.touch;

import com.go.gl.view.GLView;

public interface IconViewActionListener {
    void onViewAction(GLView view, int action);
}
