/*
 * Runs one step of the quick edit transition on each animator frame. It pulls the edit view's
 * quickEditBounds toward a target rectangle, binds the given element to the quick edit view and
 * the tool panel again, and sets a rotation angle between two values. The animated value is read
 * as an Integer, and every step is scaled by value/150.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.animation.ValueAnimator;
import android.graphics.Rect;

import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

/**
 * Defines an update listener for quick edit view
 */
class QuickEditUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final XScreenEditView view;

    final Rect rect;

    final XElement element;

    final int fromRotation;

    final int toRotation;

    QuickEditUpdateListener(XScreenEditView view, Rect rect, XElement element, int fromRotation, int toRotation) {
        this.view = view;
        this.rect = rect;
        this.element = element;
        this.fromRotation = fromRotation;
        this.toRotation = toRotation;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Without a target or current bounds there is nothing to move, so the whole frame is
        // skipped, including the angle update.
        if (rect == null || view.quickEditBounds == null) {
            return;
        }
        Integer value = (Integer) animation.getAnimatedValue();
        // Each frame adds a fraction of the remaining gap to the current bounds instead of setting
        // an absolute position, so the motion depends on the sequence of values. For example,
        // target left 100, current left 0 and value 30 give a step of 100*30/150 = 20, which
        // leaves a gap of 80 for the next frame.
        int left = (rect.left - view.quickEditBounds.left) * value / 150;
        int top = (rect.top - view.quickEditBounds.top) * value / 150;
        int width = (rect.width() - view.quickEditBounds.width()) * value / 150;
        int height = (rect.height() - view.quickEditBounds.height()) * value / 150;
        view.quickEditBounds.set(view.quickEditBounds.left + left,
                view.quickEditBounds.top + top,
                view.quickEditBounds.right + left + width,
                view.quickEditBounds.bottom + top + height);
        // Re-selects the element and rebinds the tool panel on every frame.
        view.selectedElement = element;
        view.quickEditView.setItem(view.selectedElement);

        // Interpolate the angle along the shorter way
        if (Math.abs(fromRotation - toRotation) <= 90) {
            view.quickEditView.setSavedAngle(toRotation + (fromRotation - toRotation) * value / 150);
        } else if (Math.abs(fromRotation - toRotation) <= 180) {
            if (fromRotation > toRotation) {
                view.quickEditView.setSavedAngle(toRotation - (180 - Math.abs(fromRotation - toRotation)) * value / 150);
            } else {
                view.quickEditView.setSavedAngle(toRotation + (180 - Math.abs(fromRotation - toRotation)) * value / 150);
            }
        } else {
            if (fromRotation > toRotation) {
                // Past 180 degrees the gap is taken as 360 minus the difference. For example, from
                // 350 to 10 gives 20, so the angle is 10 - 20*value/150, which reaches -10 at
                // value 150, the same direction as 350.
                view.quickEditView.setSavedAngle(toRotation - (360 - Math.abs(fromRotation - toRotation)) * value / 150);
            } else {
                view.quickEditView.setSavedAngle(toRotation + (360 - Math.abs(fromRotation - toRotation)) * value / 150);
            }
        }
        view.quickEditView.requestLayout(); // Refresh
        if (view.selectedElement != null) {
            view.toolPanel.updateItem(true, view.selectedElement, null);
        }
    }
}
