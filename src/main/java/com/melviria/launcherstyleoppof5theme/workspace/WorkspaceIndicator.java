/*
 * Draws the page indicator for the workspace scroller, with one item per child page whose type is
 * chosen from the child's class and drag mode, and animates the change between pages. On every
 * page change with the indicator enabled, the item list is rebuilt and laid out. Then each
 * ScreenView child not in drag mode is deselected, while drag-mode and non-ScreenView children are
 * pinned as selected. Without animation, or when the page did not change, the new page is selected
 * at once. Otherwise one AnimatorSet runs three animators together: the previous item's bounds are
 * interpolated back, a highlight travels between the two item centres, and the new item's bounds
 * are interpolated forward. The animating flag lets a new change end an unfinished set before it
 * builds another.
 */
package com.melviria.launcherstyleoppof5theme.workspace;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.views.ScrollerViewGroup;
import com.melviria.launcherstyleoppof5theme.common.views.indicator.IndicatorItem;
import com.melviria.launcherstyleoppof5theme.common.views.indicator.IndicatorView;
import com.melviria.launcherstyleoppof5theme.workspace.lscreen.LScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;

import java.util.ArrayList;

public class WorkspaceIndicator extends IndicatorView {

    public WorkspaceIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears and refills the list with one item per scroller child, in child order, so item i
     * always matches child i. Type codes are 1 for XScreenView, 3 for LScreenView, 2 for a
     * ScreenView in drag mode, and 0 otherwise.
     */
    @Override
    protected void populateItems(final ScrollerViewGroup scroller) {
        clearItems();
        IndicatorItem item;
        GLView v;
        for (int i = 0; i < scroller.getChildCount(); i++) {
            v = scroller.getChildAt(i);
            if(v instanceof XScreenView) {
                item = createItem(1);
            } else if(v instanceof LScreenView) {
                item = createItem(3);
            } else {
                // A null child gets type 0; any other child reaching this branch is cast to
                // ScreenView.
                if(v != null && ((ScreenView)v).getDragMode()) {
                    item = createItem(2);
                } else {
                    item = createItem(0);
                }
            }
            items.add(item);
        }
    }

    /**
     * position and previous are page indices. They and scroller are captured by every listener
     * created below, so each set acts on the pages it was started for.
     */
    @Override
    public void onPageChanged(final int position, final int previous, final ScrollerViewGroup scroller) {
        final int itemNum = scroller.getChildCount();
        // When the indicator is disabled nothing is rebuilt, laid out or invalidated.
        if (isIndicatorEnabled()) {
            if (items == null) {
                items = new ArrayList<IndicatorItem>();
            }
            populateItems(scroller);
            // With no children the list stays empty and every selection step is skipped.
            if (itemNum > 0) {
                layoutItems(0, 0, getWidth(), getHeight());
                // Selection rule, used again by the listeners below. A ScreenView child in drag
                // mode, or a child that is not a ScreenView, is pinned: its normal bounds are set
                // to its selected bounds and it stays selected. Every other item is deselected.
                for(int i=0;i<items.size();i++) {
                    GLView v = scroller.getChildAt(i);
                    if(v!=null && v instanceof ScreenView) {
                        if(v != null && ((ScreenView)v).getDragMode()) {
                            items.get(i).getNormalBounds().set(items.get(i).getSelectedBounds());
                            items.get(i).setSelected(true);
                        } else {
                            items.get(i).setSelected(false);
                        }
                    } else {
                        items.get(i).getNormalBounds().set(items.get(i).getSelectedBounds());
                        items.get(i).setSelected(true);
                    }
                }
                // On the same page there is no animation. A position past the end clamps to the
                // last item; for example, position 5 with 4 children selects item 3.
                if (position == previous) {
                    if (position >= itemNum) {
                        items.get(itemNum - 1).setSelected(true);
                    } else {
                        items.get(position).setSelected(true);
                    }
                    this.invalidate();
                } else if (!isAnimationEnabled()) {
                    if (position >= itemNum) {
                        items.get(itemNum - 1).setSelected(true);
                    } else {
                        items.get(position).setSelected(true);
                    }
                    this.invalidate();
                } else {
                    // Ending an unfinished set runs its end listeners at once. They work on the
                    // list just rebuilt above, using the position and previous they captured.
                    if (animating) {
                        animatorSet.end();
                    }

                    // Runs for 720 ms, driving the previous item's interpolateBounds from 1 down
                    // to 0 unless that item is pinned.
                    deselectAnimator = new ValueAnimator();
                    deselectAnimator.setFloatValues(0f, 1f);
                    deselectAnimator.setDuration(720L);
                    deselectAnimator.setInterpolator(interpolator);
                    deselectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float amount = (Float) animation.getAnimatedValue();
                            if (WorkspaceIndicator.this.items != null) {
                                GLView v = scroller.getChildAt(previous);
                                // A previous index beyond the rebuilt list, for example after
                                // pages were removed, is skipped.
                                if(previous < items.size()) {
                                    if(v!=null && v instanceof ScreenView) {
                                        if(v != null && ((ScreenView)v).getDragMode()) {
                                            items.get(previous).getNormalBounds().set(items.get(previous).getSelectedBounds());
                                            items.get(previous).setSelected(true);
                                        } else {
                                            items.get(previous).interpolateBounds(1f - amount);
                                        }
                                    } else {
                                        items.get(previous).getNormalBounds().set(items.get(previous).getSelectedBounds());
                                        items.get(previous).setSelected(true);
                                    }
                                }
                                WorkspaceIndicator.this.invalidate();
                            }
                        }
                    });
                    deselectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            for(int i=0;i<items.size();i++) {
                                GLView v = scroller.getChildAt(i);
                                if(v!=null && v instanceof ScreenView) {
                                    if(v != null && ((ScreenView)v).getDragMode()) {
                                        items.get(i).getNormalBounds().set(items.get(i).getSelectedBounds());
                                        items.get(i).setSelected(true);
                                    } else {
                                        items.get(i).setSelected(false);
                                    }
                                } else {
                                    items.get(i).getNormalBounds().set(items.get(i).getSelectedBounds());
                                    items.get(i).setSelected(true);
                                }
                            }
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // At 720 ms the previous item settles unselected unless it is pinned.
                            if(WorkspaceIndicator.this.items != null) {
                                if(previous<items.size()) {
                                    GLView v = scroller.getChildAt(previous);
                                    if(v!=null && v instanceof ScreenView) {
                                        if(v != null && ((ScreenView)v).getDragMode()) {
                                            items.get(previous).getNormalBounds().set(items.get(previous).getSelectedBounds());
                                            items.get(previous).setSelected(true);
                                        } else {
                                            items.get(previous).setSelected(false);
                                        }
                                    } else {
                                        items.get(previous).getNormalBounds().set(items.get(previous).getSelectedBounds());
                                        items.get(previous).setSelected(true);
                                    }
                                }
                            }
                        }
                    });

                    // Starts 100 ms after the others and runs for 720 ms, so it finishes last, at
                    // 820 ms, and its end state is the final one.
                    selectAnimator = new ValueAnimator();
                    selectAnimator.setFloatValues(0f, 1f);
                    selectAnimator.setDuration(720L);
                    selectAnimator.setInterpolator(interpolator);
                    selectAnimator.setStartDelay(100L);
                    selectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final float amount = (Float) animation.getAnimatedValue();
                            if (WorkspaceIndicator.this.items != null) {

                                // Drives the new item's interpolateBounds from 0 up to 1; a pinned
                                // child is kept selected instead.
                                GLView v = scroller.getChildAt(position);
                                if(v!=null && v instanceof ScreenView) {
                                    if(v != null && ((ScreenView)v).getDragMode()) {
                                        items.get(position).getNormalBounds().set(items.get(position).getSelectedBounds());
                                        items.get(position).setSelected(true);
                                    }
                                    else if (position < items.size()) {
                                        items.get(position).interpolateBounds(amount);
                                    }
                                } else if (position < items.size()) {
                                    items.get(position).getNormalBounds().set(items.get(position).getSelectedBounds());
                                    items.get(position).setSelected(true);
                                }
                                WorkspaceIndicator.this.invalidate();
                            }
                        }
                    });
                    selectAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Final pass: the selection rule, then the new item selected, so only
                            // it and pinned items end selected. If position is out of range,
                            // nothing is deselected or selected here.
                            if (WorkspaceIndicator.this.items != null) {
                                for(int i=0;i<items.size();i++) {
                                    GLView v = scroller.getChildAt(i);
                                    if(v!=null && v instanceof ScreenView) {
                                        if(v != null && ((ScreenView)v).getDragMode()) {
                                            items.get(i).getNormalBounds().set(items.get(i).getSelectedBounds());
                                            items.get(i).setSelected(true);
                                        } else {
                                            if (position < items.size()) {
                                                items.get(i).setSelected(false);
                                            }
                                        }
                                    } else {
                                        items.get(i).getNormalBounds().set(items.get(i).getSelectedBounds());
                                        items.get(i).setSelected(true);
                                    }
                                }
                                if (position < items.size()) {
                                    items.get(position).setSelected(true);
                                }
                                WorkspaceIndicator.this.invalidate();
                            }
                        }
                    });

                    // Moves the highlight over 400 ms in three phases read from the raw play time,
                    // so the animator's own interpolator plays no part. From 0 to 150 ms it
                    // stretches, from 150 to 250 ms there is no update, and from 250 to 400 ms it
                    // shrinks.
                    moveAnimator = new ValueAnimator();
                    moveAnimator.setFloatValues(0f, 1f);
                    moveAnimator.setDuration(400L);
                    moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            long time = animation.getCurrentPlayTime();
                            if (WorkspaceIndicator.this.items != null) {
                                // Both indices must be in range; otherwise the highlight values
                                // are left untouched.
                                if (position < items.size() && previous < items.size()) {
                                    // Moving right, the left end stays at prevX while the width
                                    // grows, then the left end chases newX while highlightX +
                                    // highlightWidth stays at newX. For example, with prevX 20 and
                                    // newX 60, at 75 ms the width is 40 * 75 / 150 = 20.
                                    if (position > previous) {
                                        Rect prevBounds = items.get(previous).getNormalBounds();
                                        float prevX = prevBounds.left + (prevBounds.width() / 2.0f);
                                        Rect newBounds = items.get(position).getNormalBounds();
                                        float newX = newBounds.left + (newBounds.width() / 2.0f);

                                        if (time < 150L) {
                                            highlightX = prevX;
                                            highlightWidth = Math.abs(newX - prevX) * time / 150.0F;
                                        } else if (time > 250L) {
                                            // AccelerateInterpolator with its default factor
                                            // squares the fraction. At 325 ms, (75/150)^2 = 0.25
                                            // gives highlightX 30 and width 30, so the right end
                                            // is still 60.
                                            float _amount = new AccelerateInterpolator().getInterpolation((time - 250.0F) / 150.0F);
                                            highlightX = prevX + ((newX - prevX) * _amount);
                                            highlightWidth = Math.abs(newX - prevX) - (highlightX - prevX);
                                        }
                                    }

                                    // Moving left, the left end moves from prevX to newX while
                                    // highlightX + highlightWidth stays at prevX. For example,
                                    // with prevX 60 and newX 20, at 75 ms highlightX is 40 and the
                                    // width is 20.
                                    if (position < previous) {
                                        Rect prevBounds = items.get(previous).getNormalBounds();
                                        float prevX = prevBounds.left + prevBounds.width() / 2.0f;
                                        Rect newBounds = items.get(position).getNormalBounds();
                                        float newX = newBounds.left + newBounds.width() / 2;

                                        if (time < 150L) {
                                            highlightX = prevX - (prevX - newX) * time / 150.0F;
                                            highlightWidth = prevX - highlightX;
                                        } else if (time > 250L) {
                                            // After 250 ms the highlight sits at the new centre,
                                            // and its width shrinks from the full distance to 0
                                            // on the same accelerating curve.
                                            highlightX = newX;
                                            float _amount = new AccelerateInterpolator().getInterpolation((time - 250.0F) / 150.0F);
                                            highlightWidth = (1.0f - _amount) * (prevX - newX);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    moveAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The highlight is hidden at 400 ms, while the select animator runs on
                            // until 820 ms.
                            highlightVisible = false;
                        }
                    });

                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(deselectAnimator, moveAnimator, selectAnimator);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // animating stays true from set start to set end and is checked above
                            // to end this set before a new one starts.
                            animating = true;
                            highlightVisible = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                        }
                    });
                    animatorSet.start();
                }
            }
        }
    }
}
