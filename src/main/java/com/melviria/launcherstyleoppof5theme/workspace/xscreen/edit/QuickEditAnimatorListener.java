/*
 * Freezes the quick edit view held by an XScreenEditView when an animator starts and unfreezes it
 * when that animator ends, so the view stays frozen while the animation runs; the repeat and
 * cancel callbacks do nothing.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.animation.Animator;

/**
 * Defines an animation listener for quick edit view
 */
class QuickEditAnimatorListener implements Animator.AnimatorListener {

    final XScreenEditView view;

    QuickEditAnimatorListener(XScreenEditView view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.quickEditView.freeze(); // Freeze
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.quickEditView.unfreeze(); // Unfreeze
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }
}
