/*
 * Wraps an LSView child, found by id once inflation is done, in a GL linear layout that reports
 * itself as a non-grid screen through Toggleable. Layout and measuring are unchanged from the base
 * class.
 */
package com.melviria.launcherstyleoppof5theme.workspace.lscreen;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLLinearLayout;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.workspace.Toggleable;
import com.evlarix.lscreen.LSView;

public class LScreenView extends GLLinearLayout implements Toggleable {
    
    private LSView lsView;
    
    public LScreenView(Context context) {
        super(context);
    }
    
    public LScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the children are inflated, so the lookup can find the LSView child. If the
        // layout has no view with that id, lsView stays null and reset throws a
        // NullPointerException.
        lsView = (LSView)findViewById(R.id.lsview);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Delegates to the LSView's d method, so it only works after onFinishInflate has set lsView.
     */
    public void reset() {
        lsView.d();
    }
    
    @Override
    public Boolean isGridScreen() {
        return false;
    }

}
