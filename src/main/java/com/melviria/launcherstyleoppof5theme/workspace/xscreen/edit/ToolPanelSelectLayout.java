/*
 * A tool panel page that steps the selection through the screen's elements and reorders the
 * selected element. Inflation binds the single tab and four buttons and registers this object as
 * their click handler. setScreenView and setElement must supply the screen and the selection
 * before navigating or moving has any effect. Navigation walks the top-level element list and
 * enters visible, unlocked groups, keeping the open group and the position inside it in static
 * fields, then reports the pick to an EventFilter ancestor. Moving swaps the element within the
 * list that owns it, and the move is recorded in OperationHistory.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.GroupElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenDecor;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Defines a select layout in tool panel
 */
public class ToolPanelSelectLayout extends XScreenDecor implements GLView.OnClickListener {

    /**
     * These fields are static, so the open group and the index outlive instances and calls.
     * navigate reads them to resume stepping inside a group, and setElement clears them when the
     * new selection is not one of the group's children.
     */
    private static GroupElement openGroup = null; // The open group, if has, it has the priority
    private static int groupIndex = 0; // The index in open group

    /**
     * Each array has one slot, matching the single select tab that bindViews fills and that
     * setupListeners and updateSelection loop over with a fixed bound of 1.
     */
    private GLTextView[] buttons; // Top-level tab buttons

    private GLView[] layouts; // Layouts shown for each tab

    private GLTextView previousButton;

    private GLTextView forwardButton;

    private GLTextView backwardButton;

    private GLTextView nextButton;

    private GLIndicator indicator;

    private XElement selectedElement;

    private XScreenView screenView;

    public ToolPanelSelectLayout(Context context) {
        super(context);
        buttons = new GLTextView[]{null};
        layouts = new GLView[]{null};
    }

    public ToolPanelSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttons = new GLTextView[]{null};
        layouts = new GLView[]{null};
    }

    public ToolPanelSelectLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buttons = new GLTextView[]{null};
        layouts = new GLView[]{null};
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        setupListeners();
    }

    public void setScreenView(XScreenView view) {
        screenView = view;
    }

    public void setElement(XElement element) {
        // Selecting something outside the open group closes it, so the next navigate starts from
        // the top-level list. A selection inside the group keeps the group open, and navigate
        // recomputes groupIndex from it.
        if (openGroup != null && !openGroup.getChildren().contains(element)) {
            openGroup = null;
            groupIndex = 0;
        }
        selectedElement = element;
        refresh2();
    }

    private void refresh2() {
        if (selectedElement != null) {
        }
        if (screenView != null) {
            updateButtons();
        }
    }

    private void updateButtons() {
        boolean forwardEnabled = true, backwardEnabled = true;
        Drawable forward = getResources().getDrawable(R.drawable.xscreen_selectforward_selector);
        Drawable backward = getResources().getDrawable(R.drawable.xscreen_selectbackward_selector);
        ColorStateList csl = getResources().getColorStateList(R.color.xscreen_item_selector);
        int c = getResources().getColor(R.color.xscreen_color_gray);
        if (screenView != null) {
            // An element with a listener is ordered among that listener's children, the same list
            // that moveElement swaps in; otherwise the screen's top-level elements are used.
            ArrayList<XElement> elements = selectedElement != null && selectedElement.getListener() != null ? selectedElement.getListener().getChildren() : screenView.getElements();
            if (elements != null) {
                // With no selection the index is taken as 0, so backward is dimmed. A selection
                // that is not found in the list gives -1, which also counts as the lower bound.
                int idx = selectedElement != null ? elements.indexOf(selectedElement) : 0;
                int size = elements.size();
                // A list of zero or one element cannot be reordered, so both buttons are dimmed
                // and disabled. Otherwise the checks are else-if, so only the end where the
                // selection sits is dimmed: in [a,b,c], index 2 dims forward, index 0 dims
                // backward, and index 1 leaves both enabled.
                if (size <= 1) {
                    forward = getResources().getDrawable(R.drawable.custom_tools_icon_select_forward_dim);
                    backward = getResources().getDrawable(R.drawable.custom_tools_icon_select_backward_dim);
                    forwardEnabled = false;
                    backwardEnabled = false;
                } else {
                    // Check bound
                    if (idx >= size - 1) { // Out of upper bound
                        forward = getResources().getDrawable(R.drawable.custom_tools_icon_select_forward_dim);
                        forwardEnabled = false;
                    } else if (idx <= 0) { // Out of lower bound
                        backward = getResources().getDrawable(R.drawable.custom_tools_icon_select_backward_dim);
                        backwardEnabled = false;
                    }
                }
            }
        }
        if (forwardButton != null) {
            forwardButton.setEnabled(forwardEnabled);
            forwardButton.getTextView().setCompoundDrawablesWithIntrinsicBounds(null, forward,
                    null, null);
            if (forwardEnabled) {
                forwardButton.setTextColor(csl);
            } else {
                forwardButton.setTextColor(c);
            }
        }
        if (backwardButton != null) {
            backwardButton.setEnabled(backwardEnabled);
            backwardButton.getTextView().setCompoundDrawablesWithIntrinsicBounds(null, backward,
                    null, null);
            if (backwardEnabled) {
                backwardButton.setTextColor(csl);
            } else {
                backwardButton.setTextColor(c);
            }
        }
    }

    private void bindViews() {
        buttons[0] = (GLTextView) findViewById(R.id.select);
        layouts[0] = findViewById(R.id.select_select_layout);
        previousButton = (GLTextView) findViewById(R.id.btn_previous);
        forwardButton = (GLTextView) findViewById(R.id.btn_forward);
        backwardButton = (GLTextView) findViewById(R.id.btn_backward);
        nextButton = (GLTextView) findViewById(R.id.btn_next);
        indicator = (GLIndicator) findViewById(R.id.indicator);
        indicator.setPageCount(1);
    }

    private void setupListeners() {
        for (int i = 0; i < 1; i++) {
            buttons[i].setOnClickListener(this);
        }

        previousButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Registers the single select decor element with the base class. If the inherited current
        // element is invalid or hasCurrentElement returns false, the first element becomes current
        // before the tab views are updated.
        setElements(new DecorElement[]{DecorElement.select});
        if (currentElement == DecorElement.invalid || !hasCurrentElement()) {
            currentElement = elements[0];
        }
        updateSelection(previousElement, currentElement);
    }

    /**
     * Shows the layout of the tab whose decor element equals current and hides the others, forcing
     * the pressed text color on the selected button. The old and new tab indices go to
     * animateSwitch and the indicator; with one tab, both are 0.
     */
    private void updateSelection(DecorElement previous, DecorElement current) {
        int oldDraw = 0;
        int current1 = 0;
        for (int i = 0; i < 1; i++) {
            if (elements[i] == current) { // Select it
                buttons[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press)); // Use press state forcedly
                layouts[i].setVisibility(View.VISIBLE);
                current1 = i;
            } else {
                if (previous == elements[i]) {
                    oldDraw = i;
                }
                buttons[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
                layouts[i].setVisibility(View.GONE);
            }
        }
        animateSwitch(layouts, oldDraw, current1);
        indicator.setPosition(-1, current1);
    }

    @Override
    public void onClick(GLView view) {
        if (view != null) {
            // The previous button calls navigate(false) and the next button calls navigate(true);
            // in navigate, false steps toward higher indices and true toward lower ones. Forward
            // moves the element one place up its list and backward moves it one place down.
            switch (view.getId()) {
                case R.id.btn_previous:
                    navigate(false);
                    break;
                case R.id.btn_forward:
                    moveElement(true);
                    break;
                case R.id.btn_backward:
                    moveElement(false);
                    break;
                case R.id.btn_next:
                    navigate(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Navigate
     *
     * @param direction Navigate direction. {@code true} steps to the lower index, otherwise to the higher one
     */
    private void navigate(boolean direction) {
        if (screenView != null) {
            ArrayList<XElement> elements = screenView.getElements();
            XElement start = selectedElement;
            int index = 0;
            // steps counts only top-level moves. Once it exceeds the list size without finding a
            // selectable element, the starting selection is restored and the method returns
            // without updating the buttons or notifying anyone.
            int steps = 0;
            do {
                // While a group is open it is re-entered, and groupIndex is taken from the current
                // pick in it, instead of stepping the top-level list.
                if (openGroup != null) {
                    // Recomputes groupIndex from the current child so that stepping resumes next
                    // to it, then makes the group the candidate. The group branch below keeps this
                    // groupIndex, because openGroup already equals the candidate.
                    int pos = openGroup.getChildren().indexOf(selectedElement);
                    if (pos >= 0) {
                        groupIndex = direction ? pos - 1 : pos + 1;
                    }
                    selectedElement = openGroup;
                } else {
                    if (steps++ > elements.size()) { // Nothing can be selected
                        selectedElement = start;
                        return;
                    }
                    index = elements.indexOf(selectedElement);
                    if (direction) {
                        index--;
                    } else {
                        index++;
                    }
                    if (index >= elements.size()) {
                        index = 0;
                    } else if (index < 0) {
                        index = elements.size() - 1;
                    }
                    // Wraps around: stepping below 0 goes to the last element, and stepping past
                    // the end goes to the first.
                    selectedElement = elements.get(index);
                }
                // Check bound first
                if (openGroup != null && (openGroup.isLocked() || !openGroup.isShown())) {
                    openGroup = null; // Reset
                }
                if (selectedElement.getType() == 10000) { // Is group
                    if (!selectedElement.isLocked() && selectedElement.isShown()) { // Accept group only when it can be selected and shown
                        // The value returned by initTransition is used as the child count, the
                        // exclusive upper bound for groupIndex. A group entered anew starts at its
                        // last child for direction true and at its first child for false.
                        index = ((GroupElement) selectedElement).initTransition();
                        if (openGroup != selectedElement) {
                            if (direction) {
                                groupIndex = index - 1;
                            } else {
                                groupIndex = 0;
                            }
                        }
                        openGroup = (GroupElement) selectedElement;
                        ArrayList<XElement> children = openGroup.getChildren();
                        do {
                            // Example with children [a,b,c], direction false and b selected:
                            // groupIndex becomes 2, c is picked and groupIndex moves to 3. On the
                            // next call, c's position gives 3, which is out of range, so the group
                            // itself is selected and closed. A group never ends the outer loop, so
                            // the next pass steps to the top-level element after it.
                            if (groupIndex < 0 || groupIndex >= index) { // Left the group, fall back to the group itself
                                selectedElement = openGroup;
                                openGroup = null;
                                groupIndex = 0;
                                break;
                            }
                            selectedElement = children.get(groupIndex);
                            if (direction) {
                                groupIndex--;
                            } else {
                                groupIndex++;
                            }
                        } while (selectedElement.isLocked() || !selectedElement.isShown());
                    }
                } else { // Not group
                    openGroup = null; // Reset
                    groupIndex = 0;
                }
            } while (selectedElement.getType() == 10000 || selectedElement.isLocked() || !selectedElement.isShown());
            updateButtons();

            // The new selection is reported to an EventFilter found exactly three levels up in the
            // view hierarchy; with any other ancestor, nobody is notified.
            if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
                ((EventFilter) getGLParent().getGLParent().getGLParent()).accept(this, 0, 0, 0, selectedElement);
            }
        }
    }

    /**
     * Move a element to another place in screen.
     *
     * @param direction Direction, {@code true} for forward.
     */
    public void moveElement(boolean direction) {
        // The call is recorded as this method with one boolean parameter, the opposite direction
        // as the old value and the given direction as the new value. endRecording runs only if
        // beginRecording returned true.
        Class[] paramType = new Class[]{boolean.class};
        Boolean[] oldValues = new Boolean[]{!direction};
        Boolean[] newValues = new Boolean[]{direction};
        boolean isRecording = OperationHistory.getInstance().beginRecording(); // Try starting recording
        if (isRecording) {
            OperationHistory.getInstance().addOperate(this, paramType, oldValues, newValues);
        }
        if (screenView != null && selectedElement != null) {
            ArrayList<XElement> elements = selectedElement.getListener() != null ? selectedElement.getListener().getChildren() : screenView.getElements();
            if (elements != null && elements.size() > 1) {
                int old = elements.indexOf(selectedElement);
                int index = elements.indexOf(selectedElement);
                if (direction) {
                    index++;
                } else {
                    index--;
                }
                // The target index is clamped, not wrapped, so at either end the element is
                // swapped with itself and the order stays the same.
                if (index >= elements.size()) {
                    index = elements.size() - 1;
                } else if (index < 0) {
                    index = 0;
                }
                // Swaps inside the list that owns the element, so that list's order changes. The
                // z-order of both elements (PaddingInfo.bottom, saved as the item's z-order) is kept
                // in step.
                Collections.swap(elements, old, index);
                selectedElement.bottom = index;
                elements.get(old).bottom = old;
                updateButtons();
            }
        }
        if (isRecording) {
            OperationHistory.getInstance().endRecording(); // Try ending recording
        }
    }
}
