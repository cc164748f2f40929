/*
 * Holds one indicator dot: its drawable and two rectangles set by the owning view's layout, a
 * full-size selected rectangle and a smaller normal one. setSelected snaps the drawable to one of
 * them, and interpolateBounds blends between them for animation. The getters return the live
 * rectangles, which callers fill in place.
 */
package com.melviria.launcherstyleoppof5theme.common.views.indicator;

import android.graphics.Rect;

import com.go.gl.graphics.GLDrawable;

public class IndicatorItem {
    
    private Rect selectedBounds;
    private Rect normalBounds;
    private Rect currentBounds;
    private GLDrawable drawable;
    private boolean selected;
    
    public IndicatorItem() {
        selected = false;
        selectedBounds = new Rect();
        normalBounds = new Rect();
        currentBounds = new Rect();
    }
    
    public Rect getSelectedBounds() {
        return selectedBounds;
    }
    
    public Rect getNormalBounds() {
        return normalBounds;
    }
    
    public GLDrawable getDrawable() {
        return this.drawable;
    }
    
    public void setDrawable(GLDrawable drawable) {
        this.drawable = drawable;
    }
    
    /**
     * A drawable must be set first; the flag only records the state, and the bounds change is what
     * shows it.
     */
    public void setSelected(boolean selected){
    	this.selected = selected;
    	if(selected){
    		drawable.setBounds(selectedBounds);
    	}else{
    		drawable.setBounds(normalBounds);
    	}
    }
    
    public boolean isSelected() {
    	return selected;
    }
    
    /**
     * Linear blend from normal at 0 to selected at 1: normal left 10 and selected left 6 at 0.5
     * give left 8. The single currentBounds object is reused on every call.
     */
    public void interpolateBounds(float interpolate) {
        currentBounds.left = (int)(normalBounds.left + (selectedBounds.left - normalBounds.left) * interpolate);
        currentBounds.top = (int)(normalBounds.top + (selectedBounds.top - normalBounds.top) * interpolate);
        currentBounds.right = (int)(normalBounds.right + (selectedBounds.right - normalBounds.right) * interpolate);
        currentBounds.bottom = (int)(normalBounds.bottom + (selectedBounds.bottom - normalBounds.bottom) * interpolate);
        drawable.setBounds(currentBounds);
    }
    
    /**
     * Items without a drawable are skipped.
     */
    public void release() {
        if(drawable != null) {
            drawable.clear();
        }
    }
}
