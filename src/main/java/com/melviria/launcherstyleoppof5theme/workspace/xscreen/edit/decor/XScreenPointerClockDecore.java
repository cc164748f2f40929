/*
 * Drives a four-tab picker for a pointer clock's hour, minute, index and bezel styles. After
 * inflation the views are looked up, and each list gets a PointerClockAdapter tagged 0 to 3.
 * setInfo then copies the widget's four style values into those adapters as the marked entries.
 * Tapping a tab label swaps the visible list and moves the indicator through updateSelection.
 * Tapping a list entry marks it: entry 0 is forwarded with code 12 and the tab number to an
 * EventFilter three parents up, and any other entry is written into the ClockWidgetInfo.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLAdapterView;
import com.go.gl.widget.GLListAdapter;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.PointerClockAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ClockWidgetInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLProgressBarView;

/**
 * Editor panel for a pointer clock with four tabs: hour, minute, index and bezel. Each tab owns a
 * list whose adapter marks the chosen style. Picks are written into the ClockWidgetInfo passed to
 * setInfo.
 */
public class XScreenPointerClockDecore extends XScreenDecor implements GLView.OnClickListener,
        GLAdapterView.OnItemClickListener, GLProgressBarView.ProgressListener {

    /**
     * Tab number (0 hour, 1 minute, 2 index, 3 bezel) sent with the last entry-0 forward; only
     * onItemClick writes it.
     */
    private int selectedIndex = 0;
    /**
     * Widget being edited; null until setInfo, and every write to it below is skipped while it is
     * null.
     */
    private ClockWidgetInfo widgetInfo;

    private GLIndicator indicator;
    /**
     * Tab labels and their content containers share indexes 0 to 3, matching the order later given
     * to setElements.
     */
    private GLTextView[] textViews = {null, null, null, null};
    private GLView[] decorViews = {null, null, null, null};
    private GLAdapterView<GLListAdapter> hourList;
    private GLAdapterView<GLListAdapter> minuteList;
    private GLAdapterView<GLListAdapter> indexList;
    private GLAdapterView<GLListAdapter> bezelList;
    
    /**
     * Created in setupListeners, so these stay null until inflation has finished.
     */
    private PointerClockAdapter hourAdapter;
    private PointerClockAdapter minuteAdapter;
    private PointerClockAdapter indexAdapter;
    private PointerClockAdapter bezelAdapter;

    public XScreenPointerClockDecore(Context context) {
        super(context);
    }

    public XScreenPointerClockDecore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XScreenPointerClockDecore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        setupListeners();
    }

    /**
     * Must run after onFinishInflate, because updateValues calls the adapters that setupListeners
     * creates.
     */
    public void setInfo(ClockWidgetInfo widgetInfo) {
        this.widgetInfo = widgetInfo;
        updateValues();
    }

    /**
     * Each list maps to a differently named field: hour uses topStyle, minute bottomStyle, index
     * middleStyle and bezel headerStyle. onItemClick keeps the same pairing with setTopText,
     * setBottomText, setMiddleText and setHeader.
     */
    private void updateValues() {
        if (null != widgetInfo) {
        	hourAdapter.setSelectedIndex(widgetInfo.topStyle);
        	minuteAdapter.setSelectedIndex(widgetInfo.bottomStyle);
        	indexAdapter.setSelectedIndex(widgetInfo.middleStyle);
        	bezelAdapter.setSelectedIndex(widgetInfo.headerStyle);
        }
    }

    private void findViews() {
        textViews[0] = (GLTextView)findViewById(R.id.hour);
        textViews[1] = (GLTextView)findViewById(R.id.minute);
        textViews[2] = (GLTextView)findViewById(R.id.index);
        textViews[3] = (GLTextView)findViewById(R.id.bezel);

        indicator = (GLIndicator)findViewById(R.id.indicator);
        // Four pages, one per tab; updateSelection picks the page.
        indicator.setPageCount(4);

        decorViews[0] = findViewById(R.id.hour_decor);
        decorViews[1] = findViewById(R.id.minute_decor);
        decorViews[2] = findViewById(R.id.index_decor);
        decorViews[3] = findViewById(R.id.bezel_decor);

        hourList = (GLAdapterView<GLListAdapter>) findViewById(R.id.hour_list);
        minuteList = (GLAdapterView<GLListAdapter>) findViewById(R.id.minute_list);
        indexList = (GLAdapterView<GLListAdapter>) findViewById(R.id.index_list);
        bezelList = (GLAdapterView<GLListAdapter>) findViewById(R.id.bezel_list);
    }

    private void setupListeners() {
      // Only the four labels get this listener, so onClick only sees their ids.
      for (int i = 0; i < 4; i++) {
          textViews[i].setOnClickListener(this);
      }

      // The second argument tells each adapter which part it lists, in tab order 0 to 3.
      hourAdapter = new PointerClockAdapter(mContext, 0);
      minuteAdapter = new PointerClockAdapter(mContext, 1);
      indexAdapter = new PointerClockAdapter(mContext, 2);
      bezelAdapter = new PointerClockAdapter(mContext, 3);
      	
      hourList.setAdapter(hourAdapter);
      minuteList.setAdapter(minuteAdapter);
      indexList.setAdapter(indexAdapter);
      bezelList.setAdapter(bezelAdapter);
      
      hourList.setOnItemClickListener(this);
      minuteList.setOnItemClickListener(this);
      indexList.setOnItemClickListener(this);
      bezelList.setOnItemClickListener(this);

      // The array order fixes the tab indexes: elements[i] pairs with textViews[i] and
      // decorViews[i].
      setElements(new DecorElement[]{DecorElement.hour, DecorElement.minute, DecorElement.index, DecorElement.bezel});
      // Keeps an element carried over by the base class when it belongs to this panel; otherwise
      // the first tab, hour, is shown.
      if (DecorElement.invalid == currentElement || !hasCurrentElement()) {
          currentElement = elements[0];
      }
      updateSelection(previousElement, currentElement);
    }


    /**
     * Walks the four tabs once. The current tab is highlighted and shown, the rest are dimmed and
     * hidden, and the previous tab's index becomes the animation start. For example, previous
     * minute and current bezel give from 1 and to 3. If previous is not a tab here or equals
     * current, from stays 0.
     */
    private void updateSelection(DecorElement previous, DecorElement current) {
        int from = 0;
        int to = 0;
        for (int i = 0; i < 4; i++) {
            if (elements[i] == current) {
                to = i;
                textViews[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_press));
                decorViews[i].setVisibility(View.VISIBLE);
            } else {
                if (previous == elements[i]) {
                    from = i;
                }
                textViews[i].setTextColor(getResources().getColor(R.color.xscreen_text_selector_normal));
                decorViews[i].setVisibility(View.GONE);
            }
        }
        animateSwitch(decorViews, from, to);
        indicator.setPosition(-1, to);

    }

    @Override
    public void onProgressChanged(GLView view, float percent, int value) {
    }

    @Override
    public void onStartDrag(GLView view) {
    }

    @Override
    public void onStopDrag(GLView view) {
    }

    /**
     * previousElement is saved before the switch so updateSelection can animate away from it.
     */
    @Override
    public void onClick(GLView view) {
        if (null == view) return;
        previousElement = currentElement;
        switch (view.getId()) {
            case R.id.hour:
            	currentElement = DecorElement.hour;
                updateSelection(previousElement, currentElement);
                break;

            case R.id.minute:
            	currentElement = DecorElement.minute;
                updateSelection(previousElement, currentElement);
                break;

            case R.id.index:
            	currentElement = DecorElement.index;
                updateSelection(previousElement, currentElement);
                break;

            case R.id.bezel:
            	currentElement = DecorElement.bezel;
                updateSelection(previousElement, currentElement);
                break;
        }
    }

	@Override
	public void onItemClick(GLAdapterView<?> parent, GLView view,
			int position, long id) {
		
		// Each branch marks the tapped entry first, so the list shows the pick even when the pick
		// is forwarded instead of applied.
		if (parent == hourList ) {			
			hourAdapter.setSelectedIndex(position);			
			// Entry 0 is not written into the widget; the EventFilter three parents up gets code
			// 12 with the tab number in selectedIndex. If that ancestor is not an EventFilter,
			// nothing further happens.
			if (position == 0) {
				// the first entry is handed to the enclosing panel
				if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
					selectedIndex = 0;
					EventFilter neighbor = (EventFilter) getGLParent().getGLParent().getGLParent();
					neighbor.accept(this, 
							12, 
							selectedIndex, 
							0, 
							null);
				}
			} else {
				// Positions from 1 go straight to the widget; no text is passed, only the index.
				if (null != widgetInfo) {
					widgetInfo.setTopText(null, position);
				}
			}
		} else if (parent == minuteList) {
			minuteAdapter.setSelectedIndex(position);			
			if (position == 0) {
				if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
					selectedIndex = 1;
					EventFilter neighbor = (EventFilter) getGLParent().getGLParent().getGLParent();
					neighbor.accept(this, 
							12, 
							selectedIndex, 
							0, 
							null);
				}
			} else {				
				if (null != widgetInfo) {
					widgetInfo.setBottomText(null, position);		
				}
			}
		} else if (parent == indexList) {
			indexAdapter.setSelectedIndex(position);			
			if (position == 0) {
				if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
					selectedIndex = 2;
					EventFilter neighbor = (EventFilter) getGLParent().getGLParent().getGLParent();
					neighbor.accept(this, 
							12, 
							selectedIndex, 
							0, 
							null);
				}
			} else {				
				if (null != widgetInfo) {
					widgetInfo.setMiddleText(null, position);		
				}
			}
		} else if (parent == bezelList) {
			bezelAdapter.setSelectedIndex(position);			
			if (position == 0) {
				if (getGLParent().getGLParent().getGLParent() instanceof EventFilter) {
					selectedIndex = 3;
					EventFilter neighbor = (EventFilter) getGLParent().getGLParent().getGLParent();
					neighbor.accept(this, 
							12, 
							selectedIndex, 
							0, 
							null);
				}
			} else {				
				if (null != widgetInfo) {
					widgetInfo.setHeader(null, position);		
				}
			}
		}		
	}

    /**
     * Re-applies tab colors, visibility and the indicator after the base refresh, using the stored
     * elements.
     */
    @Override
    public void refresh() {
        super.refresh();
        updateSelection(previousElement, currentElement);
    }

}
