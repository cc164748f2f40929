/*
 * Provides the edit panel that moves, anchors, resizes and rotates one screen element through four
 * tabs, whose title views, page layouts and element entries share one index order. After inflation
 * the views are looked up, and this object registers itself as the listener of every control.
 * bindData then takes the element, and refreshViews copies its position, anchor, size and rotation
 * into the labels and bars. Each control callback writes its change back to the element inside the
 * element's begin and end calls, then updates the matching label. A group element gets a locked
 * anchor view, a greyed anchor tab and no aspect-ratio toggle.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.GroupElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenDecor;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLAnchorView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLDirectionPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

/**
 * One instance handles clicks, anchor picks, arrow-pad presses, bar progress and bar touches for
 * every control it wires in bindListeners; the edited element lives in item and is null until
 * bindData runs.
 */
public class ToolPanelPositionLayout extends XScreenDecor implements GLView.OnClickListener, GLAnchorView.AnchorListener,
        GLDirectionPanel.OnDirectionChangeListener, GLProgressBarView.ProgressListener, GLProgressBarView.TouchListener {

    public ToolPanelPositionLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToolPanelPositionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolPanelPositionLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViews must run before bindListeners, which calls methods on every view field it
        // fills; in the other order those fields are still null and the first call throws.
        findViews();
        bindListeners();
    }

    @Override
    public void onAnchorChanged(int anchor, int oldAnchor) {
        // A group sets the chosen alignment on its children and a plain element takes it directly;
        // the label then shows the point of the item's box for the new anchor.
        if (item != null) {
            if (item instanceof GroupElement) {
                // The loop bound is the value initTransition returns, and null children are
                // skipped.
                int count = ((GroupElement) item).initTransition();
                XElement element;
                for (int i = 0; i < count; i++) {
                    element = ((GroupElement) item).getChild(i);
                    if (element != null) {
                        element.setAlignment(anchor);
                    }
                }
            } else {
                item.setAlignment(anchor);
            }
            Point p = computeAnchorPoint(anchor);
            anchorValueView.setText("X:" + p.x + "   Y:" + p.y);
        }
    }

    @Override
    public void onDirectionChanged(boolean left, boolean up, boolean right, boolean down) {
        int dy = 0;
        // dx starts at -1 so the left fine-step case needs no assignment; every other branch
        // overwrites it.
        int dx = -1;
        // Only the first pressed direction counts, checked in the order left, up, right, down:
        // left and up together move left only. Fine step moves 1 px, coarse step 10 px.
        if (left) {
            if (!moveFineStep) {
                dx = -10;
            }
        } else if (up) {
            if (moveFineStep) {
                dx = 0;
                dy = -1;
            } else {
                dx = 0;
                dy = -10;
            }
        } else if (right) {
            dx = moveFineStep ? 1 : 10;
        } else if (down) {
            if (moveFineStep) {
                dx = 0;
                dy = 1;
            } else {
                dx = 0;
                dy = 10;
            }
        } else {
            // With no direction pressed the move is zero, and begin, apply and end still run
            // below.
            dx = 0;
        }
        if (item != null) {
            // The label reads item.x and item.y back after applyPosition instead of using the
            // computed target.
            item.beginMove();
            item.applyPosition(dx + item.x, dy + item.y);
            item.endMove();
            positionValueView.setText("X:" + item.x + "   Y:" + item.y);
        }
    }

    @Override
    public void onProgressChanged(GLView view, float progress, int value) {
        int width;
        int height;
        if (view != null) {
            // The bar's view id picks the property to change; any other id is ignored.
            switch (view.getId()) {
                case R.id.progressbar_width:
                    widthValueView.setText(value + " px");
                    width = value;
                    // The other side starts as the item's current size and is replaced only when
                    // the ratio is kept.
                    height = item.height;
                    if (keepRatio) {
                        // Height is width over aspectRatio, truncated and kept at least 1: ratio
                        // 2.0 and width 151 give 75.5, stored as 75.
                        float r = (float) value / aspectRatio;
                        height = (int) r;
                        height = Math.max(height, 1);
                        // The height bar and label are moved to match so both bars show the size
                        // that is applied.
                        heightBar.setValue(height);
                        heightValueView.setText(height + " px");
                    }
                    if (item != null) {
                        item.applySize(width, height);
                    }
                    break;
                case R.id.progressbar_height:
                    heightValueView.setText(value + " px");
                    height = value;
                    width = item.width;
                    if (keepRatio) {
                        // Width is height times aspectRatio: ratio 0.5 and height 3 give 1.5,
                        // stored as 1, and any result below 1 is raised to 1.
                        float r = (float) value * aspectRatio;
                        width = (int) r;
                        width = Math.max(width, 1);
                        widthBar.setValue(width);
                        widthValueView.setText(width + " px");
                    }
                    if (item != null) {
                        item.applySize(width, height);
                    }
                    break;
                case R.id.progressbar_rotate:
                    // The bar value is used directly as degrees.
                    rotateValueView.setText(value + "°");
                    if (item != null) {
                        item.applyRotation(value);
                    }
                    break;
            }
        }
    }

    /**
     * @see com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView.TouchListener#onTouchDown(GLView, int)
     */
    @Override
    public void onTouchDown(GLView view, int value) {
        // Pressing a bar opens a resize or rotate on the item, so the onProgressChanged updates
        // during the drag fall inside it. The width and height bars share beginResize.
        if (view != null) {
            switch (view.getId()) {
                case R.id.progressbar_width:
                    if (item != null) {
                        item.beginResize();
                    }
                    break;
                case R.id.progressbar_height:
                    if (item != null) {
                        item.beginResize();
                    }
                    break;
                case R.id.progressbar_rotate:
                    if (item != null) {
                        item.beginRotate();
                    }
                    break;
            }
        }
    }

    /**
     * @see com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView.TouchListener#onTouchUp(GLView, int)
     */
    @Override
    public void onTouchUp(GLView view, int value) {
        // Mirrors onTouchDown case by case, so the begin call made at press is closed when the
        // finger lifts on the same bar.
        if (view != null) {
            switch (view.getId()) {
                case R.id.progressbar_width:
                    if (item != null) {
                        item.endResize();
                    }
                    break;
                case R.id.progressbar_height:
                    if (item != null) {
                        item.endResize();
                    }
                    break;
                case R.id.progressbar_rotate:
                    if (item != null) {
                        item.endRotate();
                    }
                    break;
            }
        }

    }

    /**
     * @see com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView.ProgressListener#onStartDrag(GLView)
     */
    @Override
    public void onStartDrag(GLView view) {
    }

    /**
     * @see com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView.ProgressListener#onStopDrag(GLView)
     */
    @Override
    public void onStopDrag(GLView view) {
    }

    @Override
    public void onClick(GLView v) {
        if (v != null) {
            // previousElement records the tab shown before this click so updateTabs can animate
            // from it; it is written even for non-tab clicks, where currentElement stays the same.
            previousElement = currentElement;
            switch (v.getId()) {
                case R.id.move:
                    currentElement = DecorElement.move;
                    updateTabs(previousElement, currentElement);
                    // updateTabs has just reset every non-current title to the normal color, so a
                    // group's anchor tab must be greyed and disabled again after each switch.
                    if (item instanceof GroupElement) {
                        tabTextViews[1].setTextColor(Color.GRAY);
                        tabTextViews[1].setEnabled(false);
                    }
                    break;
                case R.id.anchor:
                    currentElement = DecorElement.anchor;
                    updateTabs(previousElement, currentElement);
                    break;
                case R.id.zoom:
                    currentElement = DecorElement.zoom;
                    updateTabs(previousElement, currentElement);
                    if (item instanceof GroupElement) {
                        tabTextViews[1].setTextColor(Color.GRAY);
                        tabTextViews[1].setEnabled(false);
                    }
                    break;
                case R.id.rotate:
                    currentElement = DecorElement.rotate;
                    updateTabs(previousElement, currentElement);
                    if (item instanceof GroupElement) {
                        tabTextViews[1].setTextColor(Color.GRAY);
                        tabTextViews[1].setEnabled(false);
                    }
                    break;
                case R.id.move_fs_image:
                case R.id.move_fs_text:
                    // Only the flag and icon change; onDirectionChanged reads the flag on each
                    // press to choose 1 or 10 px.
                    moveFineStep = !moveFineStep;
                    moveFsImage.setSelected(moveFineStep);
                    break;
                case R.id.zoom_restrain_layout:
                    // Groups never toggle the ratio. For other elements the flag goes to the item,
                    // and syncProgressBars recomputes aspectRatio and the bar ranges from the new
                    // flag.
                    if (!(item instanceof GroupElement)) {
                        keepRatio = !keepRatio;
                        if (item != null) {
                            item.setKeepAspect(keepRatio);
                        }
                        syncProgressBars();
                    }
                    break;
                case R.id.rotate_fs_image:
                case R.id.rotate_fs_text:
                    rotateFineStep = !rotateFineStep;
                    rotateFsImage.setSelected(rotateFineStep);
                    if (rotateBar != null) {
                        // The flag changes only the bar step between 1 and 10 degrees; the 90 and
                        // 180 degree buttons below ignore it.
                        rotateBar.setStep(false, rotateFineStep ? 1 : 10);
                    }
                    break;
                case R.id.rotate_anti_clockwise_90:
                    if (item != null) {
                        // Subtracting 90 and wrapping keeps the angle within 0..360: rotation 30
                        // gives -60, then 300; rotation 0 gives -90, then 270.
                        int rotate = item.rotation - 90;
                        if (rotate < 0) {
                            rotate += 360;
                        } else if (rotate > 360) {
                            rotate = rotate % 360;
                        }
                        // The one-step turn gets its own begin, apply and end, like a single tick
                        // dragged on the rotate bar.
                        item.beginRotate();
                        item.applyRotation(rotate);
                        item.endRotate();
                        if (rotateBar != null) {
                            rotateBar.setValue(rotate);
                        }
                        if (rotateValueView != null) {
                            rotateValueView.setText(rotate + "°");
                        }
                    }
                    break;
                case R.id.rotate_clockwise_90:
                    if (item != null) {
                        // A result above 360 wraps by remainder: 300 gives 390, then 30. A result
                        // of exactly 360, such as from 270, is kept as 360 rather than 0.
                        int rotate = item.rotation + 90;
                        if (rotate < 0) {
                            rotate += 360;
                        } else if (rotate > 360) {
                            rotate = rotate % 360;
                        }
                        item.beginRotate();
                        item.applyRotation(rotate);
                        item.endRotate();
                        if (rotateBar != null) {
                            rotateBar.setValue(rotate);
                        }
                        if (rotateValueView != null) {
                            rotateValueView.setText(rotate + "°");
                        }
                    }
                    break;
                // The two flip buttons are hidden in findViews but still wired to this listener,
                // so these cases run only if the buttons are shown.
                case R.id.rotate_flip_vertical_180:
                    if (item != null) {
                        // A half turn: 270 gives 450, then 90; 90 gives 270 unchanged.
                        int rotate = item.rotation + 180;
                        if (rotate < 0) {
                            rotate += 360;
                        } else if (rotate > 360) {
                            rotate = rotate % 360;
                        }
                        item.beginRotate();
                        item.applyRotation(rotate);
                        item.endRotate();
                        if (rotateBar != null) {
                            rotateBar.setValue(rotate);
                        }
                        if (rotateValueView != null) {
                            rotateValueView.setText(rotate + "°");
                        }
                    }
                    break;
                case R.id.rotate_flip_horizontal_180:
                    if (item != null) {
                        // A half turn the other way: 90 gives -90, then 270.
                        int rotate = item.rotation - 180;
                        if (rotate < 0) {
                            rotate += 360;
                        } else if (rotate > 360) {
                            rotate = rotate % 360;
                        }
                        item.beginRotate();
                        item.applyRotation(rotate);
                        item.endRotate();
                        if (rotateBar != null) {
                            rotateBar.setValue(rotate);
                        }
                        if (rotateValueView != null) {
                            rotateValueView.setText(rotate + "°");
                        }
                    }
                    break;
            }
        }
    }

    private void bindListeners() {

        // The bound of 4 matches the tab arrays, which findViews must already have filled.
        for (int i = 0; i < 4; i++) {
            tabTextViews[i].setOnClickListener(this);
        }

        moveFsImage.setOnClickListener(this);
        rotateFsImage.setOnClickListener(this);
        rotateAntiClockwiseImage.setOnClickListener(this);
        rotateClockwiseImage.setOnClickListener(this);
        flipHorizontalImage.setOnClickListener(this);
        flipVerticalImage.setOnClickListener(this);

        // These three views are looked up here rather than kept in fields, and onClick tells them
        // apart by id.
        findViewById(R.id.move_fs_text).setOnClickListener(this);
        findViewById(R.id.zoom_restrain_layout).setOnClickListener(this);
        findViewById(R.id.rotate_fs_text).setOnClickListener(this);

        ((GLDirectionPanel) findViewById(R.id.position_controler)).setOnDirectionChangeListener(this);

        anchorView.setOnAnchorListener(this);

        widthBar.setProgressListener(this);
        widthBar.setTouchListener(this);

        heightBar.setProgressListener(this);
        heightBar.setTouchListener(this);

        rotateBar.setProgressListener(this);
        rotateBar.setTouchListener(this);

        // The element order must match the index order used in findViews, because updateTabs pairs
        // elements[i] with tabTextViews[i] and tabLayouts[i].
        setElements(new DecorElement[]{

                DecorElement.move, DecorElement.anchor, DecorElement.zoom, DecorElement.rotate
        });

        // The tab kept from before stays current unless it is invalid or hasCurrentElement returns
        // false; in that case the first element, move, is shown.
        if (currentElement == DecorElement.invalid || !hasCurrentElement()) {
            currentElement = elements[0];
        }

        updateTabs(previousElement, currentElement);

    }

    /**
     * Shows the page of the current tab, hides the others and animates the switch.
     */
    private void updateTabs(DecorElement previous, DecorElement current) {
        // A previous tab that is not found, such as DecorElement.invalid, animates as if from index 0.
        int previousIndex = 0;
        int currentIndex = 0;
        // Colors are reapplied to every title on each call, which is why callers grey a group's
        // anchor tab again after this runs.
        for (int i = 0; i < 4; i++) {
            if (elements[i] == current) {
                tabTextViews[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
                tabLayouts[i].setVisibility(View.VISIBLE);
                currentIndex = i;
            } else {
                if (previous == elements[i]) {
                    previousIndex = i;
                }
                tabTextViews[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
                tabLayouts[i].setVisibility(View.GONE);
            }

        }
        // Both indices come from the same loop; for example, going from zoom to move passes 2 and
        // 0.
        animateSwitch(tabLayouts, previousIndex, currentIndex);
        indicator.setPosition(-1, currentIndex);
    }

    private void findViews() {
        // Index 0 to 3 is move, anchor, zoom, rotate in both arrays. Code that uses
        // tabTextViews[1] as the anchor tab relies on this order.
        tabTextViews[0] = (GLTextView) findViewById(R.id.move);
        tabTextViews[1] = (GLTextView) findViewById(R.id.anchor);
        tabTextViews[2] = (GLTextView) findViewById(R.id.zoom);
        tabTextViews[3] = (GLTextView) findViewById(R.id.rotate);

        tabLayouts[0] = findViewById(R.id.position_move_layout);
        tabLayouts[1] = findViewById(R.id.position_anchor_layout);
        tabLayouts[2] = findViewById(R.id.position_zoom_layout);
        tabLayouts[3] = findViewById(R.id.position_rotate_layout);

        indicator = (GLIndicator) findViewById(R.id.indicator);
        // Four pages, one for each tab.
        indicator.setPageCount(4);

        moveFsImage = (GLImageView) findViewById(R.id.move_fs_image);
        zoomRestrainImage = (GLImageView) findViewById(R.id.zoom_restrain);
        rotateFsImage = (GLImageView) findViewById(R.id.rotate_fs_image);
        rotateAntiClockwiseImage = (GLImageView) findViewById(R.id.rotate_anti_clockwise_90);
        rotateClockwiseImage = (GLImageView) findViewById(R.id.rotate_clockwise_90);
        flipHorizontalImage = (GLImageView) findViewById(R.id.rotate_flip_horizontal_180);
        flipVerticalImage = (GLImageView) findViewById(R.id.rotate_flip_vertical_180);

        // Both flip buttons start hidden; nothing in this class shows them again.
        flipHorizontalImage.setVisibility(View.GONE);
        flipVerticalImage.setVisibility(View.GONE);

        positionValueView = (GLTextView) findViewById(R.id.position_value);
        anchorValueView = (GLTextView) findViewById(R.id.anchor_value);
        widthValueView = (GLTextView) findViewById(R.id.width_value);
        heightValueView = (GLTextView) findViewById(R.id.height_value);
        rotateValueView = (GLTextView) findViewById(R.id.rotate_value);

        widthBar = (GLProgressBarView) findViewById(R.id.progressbar_width);
        heightBar = (GLProgressBarView) findViewById(R.id.progressbar_height);
        rotateBar = (GLProgressBarView) findViewById(R.id.progressbar_rotate);

        anchorView = (GLAnchorView) findViewById(R.id.anchorview);

    }

    public void bindData(XElement element) {
        // Replaces the edited element and reloads every control from it. A null element leaves the
        // controls as they were, because refreshViews skips it.
        item = element;
        refreshViews();
    }

    private void refreshViews() {
        if (item != null) {
            positionValueView.setText("X:" + item.x + "   Y:" + item.y);
            Point p = computeAnchorPoint(item.alignment);
            anchorValueView.setText("X:" + p.x + "   Y:" + p.y);
            anchorView.setAnchor(item.alignment);
            anchorView.setLocked((item instanceof GroupElement));
            // Width and height bars span 1 to the tool panel's screenSize, and the range is set
            // before the value so the value falls inside it.
            widthBar.setRange(1, XScreenToolPanel.screenSize);
            widthBar.updateStep(false);
            widthBar.setValue(item.width);
            heightBar.setRange(1, XScreenToolPanel.screenSize);
            heightBar.updateStep(false);
            heightBar.setValue(item.height);
            widthValueView.setText(item.width + " px");
            heightValueView.setText(item.height + " px");
            // keepRatio is taken from the item on each bind, so the field's default of true holds
            // only until then. It must be set before syncProgressBars, which reads it.
            keepRatio = item.keepAspect;
            syncProgressBars();
            // Each bind resets the rotate bar to 0..360 in 10-degree steps.
            rotateBar.setRange(0, 360);
            rotateBar.setStep(false, 10);
            rotateBar.setValue(item.rotation);
            rotateValueView.setText(item.rotation + "°");
            if (item instanceof GroupElement) {
                // For a group, resize and rotate are opened here at bind time.
                item.beginResize();
                item.beginRotate();
                // The anchor tab cannot stay open for a group. Passing invalid as the previous tab
                // makes the switch animate as if from index 0.
                if (currentElement == DecorElement.anchor) {
                    currentElement = DecorElement.move;
                    updateTabs(DecorElement.invalid, DecorElement.move);
                }
                // The dimmed lock icon matches the zoom_restrain_layout case in onClick, which
                // does nothing for a group.
                zoomRestrainImage.setBackgroundResource(R.drawable.custom_setting_zoom_locked_dim);
                GLTextView anchor = tabTextViews[1];
                anchor.setTextColor(Color.GRAY);
                anchor.setEnabled(false);
            }
        }
    }

    /**
     * Aspect ratio is width over height, so a 200x100 item gives 2.0. With the ratio kept, the bar
     * for the longer side keeps scale 1 while the other bar's scale and second argument are
     * divided or multiplied by the ratio. Both bars then move in step. The zero case runs
     * when width or height is 0, and falls back to 1.0 with unscaled bars.
     */
    private void syncProgressBars() {
        // 同步图标
        zoomRestrainImage.setSelected(keepRatio);
        // A zero side would make the division below meaningless, so this branch runs first.
        if (item.width == 0 || item.height == 0) {
            aspectRatio = 1.0f;
            widthBar.setValueRange(1f, XScreenToolPanel.screenSize);
            heightBar.setValueRange(1f, XScreenToolPanel.screenSize);
        } else {
            // lastWidth and lastHeight keep the size from the last sync where neither side was
            // zero.
            lastWidth = item.width;
            lastHeight = item.height;
            aspectRatio = (float) lastWidth / (float) lastHeight;
            if (keepRatio) {
                // For example, 100x200 gives 0.5 and takes the else branch: width bar 1 to
                // screenSize times 0.5, height bar 2 to screenSize. Equal sides give 1.0, also
                // take the else branch, and leave both bars at 1 to screenSize.
                if (lastWidth > lastHeight) {
                    widthBar.setValueRange(1f * aspectRatio, XScreenToolPanel.screenSize);
                    heightBar.setValueRange(1f, XScreenToolPanel.screenSize / aspectRatio);
                } else {
                    widthBar.setValueRange(1f, XScreenToolPanel.screenSize * aspectRatio);
                    heightBar.setValueRange(1f / aspectRatio, XScreenToolPanel.screenSize);
                }
            } else {
                widthBar.setValueRange(1f, XScreenToolPanel.screenSize);
                heightBar.setValueRange(1f, XScreenToolPanel.screenSize);
            }
        }
    }

    public void refreshCurrentValue() {
        if (item != null) {
            // Only the move and anchor labels are updated; the zoom and rotate tabs have their own
            // refresh methods.
            if (currentElement == DecorElement.move) {
                positionValueView.setText("X:" + item.x + "   Y:" + item.y);
            } else if (currentElement == DecorElement.anchor) {
                Point p = computeAnchorPoint(item.alignment);
                anchorValueView.setText("X:" + p.x + "   Y:" + p.y);
            }
        }
    }

    public void refreshZoomValues() {
        // Nothing happens unless the zoom tab is showing. Size changes made elsewhere reach these
        // bars only if this is called while the tab is current, although bindData reloads them in
        // all cases.
        if (item != null && currentElement == DecorElement.zoom) {
            widthBar.setValue(item.width);
            heightBar.setValue(item.height);
            widthValueView.setText(item.width + " px");
            heightValueView.setText(item.height + " px");
        }
    }

    public void refreshRotateValues() {
        // As with zoom, only the rotate tab being current lets the bar and label follow the item's
        // rotation.
        if (item != null && currentElement == DecorElement.rotate) {
            rotateBar.setValue(item.rotation);
            rotateValueView.setText(item.rotation + "°");
        }
    }

    /**
     * Anchor indices run clockwise from the top left corner (0) to the left edge (7); 8 is the center.
     *
     * @param anchor
     */
    private Point computeAnchorPoint(int anchor) {
        // Halves use integer division, so width 101 puts the middle at x + 50. For example, an
        // item at (10,20) sized 100x50 with anchor 3 gives (110,45). An anchor outside 0..8 leaves
        // the point at (0,0).
        Point p = new Point();
        switch (anchor) {
            case 0:
                p.x = item.x;
                p.y = item.y;
                break;
            case 1:
                p.x = item.x + item.width / 2;
                p.y = item.y;
                break;
            case 2:
                p.x = item.x + item.width;
                p.y = item.y;
                break;
            case 3:
                p.x = item.x + item.width;
                p.y = item.y + item.height / 2;
                break;
            case 4:
                p.x = item.x + item.width;
                p.y = item.y + item.height;
                break;
            case 5:
                p.x = item.x + item.width / 2;
                p.y = item.y + item.height;
                break;
            case 6:
                p.x = item.x;
                p.y = item.y + item.height;
                break;
            case 7:
                p.x = item.x;
                p.y = item.y + item.height / 2;
                break;
            case 8:
                p.x = item.x + item.width / 2;
                p.y = item.y + item.height / 2;
                break;
        }
        return p;
    }

    /**
     * Indexed move, anchor, zoom, rotate, the same order as tabLayouts and the list passed to
     * setElements.
     */
    private GLTextView[] tabTextViews = { null, null, null, null }; // 4个标页点击哪个图标
    private GLView[] tabLayouts = { null, null, null, null }; // 4个标页点击哪个内容变化
    private GLIndicator indicator; // 指示器

    /**
     * Its selected state mirrors moveFineStep.
     */
    private GLImageView moveFsImage; // 移动细调
    private GLImageView zoomRestrainImage; // 缩放约束
    private GLImageView rotateFsImage; // 旋转细调
    private GLImageView rotateAntiClockwiseImage; // 逆时针旋转90度
    private GLImageView rotateClockwiseImage; // 顺时针针旋转90度
    private GLImageView flipHorizontalImage; // 翻转180度
    private GLImageView flipVerticalImage;
    private GLTextView positionValueView;
    private GLTextView anchorValueView;
    private GLTextView widthValueView;
    private GLTextView heightValueView;
    private GLTextView rotateValueView;
    private GLProgressBarView widthBar;
    private GLProgressBarView heightBar;
    private GLProgressBarView rotateBar;
    private GLAnchorView anchorView;

    /**
     * Chooses 1 px or 10 px per arrow press in onDirectionChanged.
     */
    private boolean moveFineStep = false; // 移动细调
    /**
     * Couples the two size bars in onProgressChanged; refreshViews overwrites it from
     * item.keepAspect.
     */
    private boolean keepRatio = true; // 缩放约束
    /**
     * Chooses a rotate bar step of 1 or 10 degrees.
     */
    private boolean rotateFineStep = false; // 旋转细调

    /**
     * The element being edited. It is null until bindData, and the callbacks that check it do
     * nothing while it is null.
     */
    private XElement item;
    /**
     * Width over height of item. It is set only in syncProgressBars, and onProgressChanged uses it
     * to derive one side from the other.
     */
    private float aspectRatio = 1.0f; // 长宽比率
    private int lastWidth;
    private int lastHeight;
}
