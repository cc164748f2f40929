/*
 * A single shared store for touch-animation state across icons: the current listener and icon
 * view, plus the moving, pending-drop, consumed and enabled flags. onTouchDown records the
 * listener on ACTION_DOWN, and animators forward event codes to it through dispatchEvent. On
 * ACTION_UP, finishTouch either sends event 1 to a running icon or clears the state. Static
 * helpers find an icon among a view's children and decide whether a view may animate.
 */
package com.melviria.launcherstyleoppof5theme.common.animation.touch;

import android.view.MotionEvent;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.ItemInfoProvider;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

public class TouchAnimationManager {

	private static TouchAnimationManager instance;
    
	private IconView iconView;
	private IconViewActionListener listener;
	private boolean consumed;
	private boolean moving;
	private boolean enabled = true;
    /**
     * Changed only through setPendingDrop; neither onTouchDown nor reset clears it.
     */
    private boolean pendingDrop;
	
	private TouchAnimationManager(){
		
	}
	
	public static TouchAnimationManager getInstance(){
		if(instance == null){
			instance = new TouchAnimationManager();
		}
		return instance;
	}
	
	/**
	 * Only ACTION_DOWN is handled. It replaces the listener and clears moving and consumed, but
	 * leaves iconView as it is.
	 */
	public void onTouchDown(IconViewActionListener listener, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.listener = listener;
                moving = false;
                consumed = false;
                break;
            default:
                break;
        }
    }

    /**
     * Only ACTION_UP is handled, and every other action is ignored.
     */
    public void onTouchUp(IconViewActionListener listener, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                finishTouch();
                break;
            default:
                break;
        }
    }
    
    public void finishTouch() {
        // When the icon is animating, the listener and icon are kept so the animator's later
        // dispatch still reaches the listener. Event 1 is then sent to the icon.
        if (isIconActive()) {
            moving = false;
            cancelAnimation();
        } else {
            // No active icon: clear the touch state right away.
            this.reset();
        }
    }
	
    public void dispatchEvent(int event) {
        // Dropped silently when either the icon or the listener is missing, for example after
        // reset.
        if (iconView != null && listener != null) {
            GLView parent = (GLView) iconView.getGLParent();
            listener.onViewAction(parent, event);
        }
    }
    
    /**
     * Leaves moving, pendingDrop and enabled untouched.
     */
    public void reset() {
        listener = null;
        iconView = null;
        consumed = false;
    }
    
    public final void setIconView(IconView iconView) {
        this.iconView = iconView;
    }

    public final boolean isIconActive() {
        return iconView != null && iconView.isAnimating();
    }

    public final void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public final boolean isMoving() {
        return moving;
    }

    public final void setMoving(boolean moving) {
        this.moving = moving;
    }

    public final boolean isPendingDrop() {
        return pendingDrop;
    }

    public final void setPendingDrop(boolean pendingDrop) {
        this.pendingDrop = pendingDrop;
    }

    private final void cancelAnimation() {
        if (isIconActive() && iconView != null) {
            iconView.dispatchEvent(1);
        }
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public boolean isEnabled(){
    	return this.enabled;
    }
    
	/**
	 * Only direct children are searched, and the first IconView found is used. Returns false when
	 * there is none or the icon does not accept the event.
	 */
	public static boolean dispatchToIcon(GLView view, int motionEvent) {
        IconView iconView = findIconChild(view);
        return iconView != null && iconView.dispatchEvent(motionEvent);
    }

    private static final IconView findIconChild(GLView view) {
        if (view != null && view instanceof GLViewGroup) {
            GLViewGroup parent = (GLViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                GLView child = parent.getChildAt(i);
                if (child instanceof IconView) {
                    return (IconView) child;
                }
            }
        }
        return null;
    }
	
	public static boolean isAnimatableView(GLView glTarget) {
        boolean animatableView = false;
        if (getInstance().isEnabled()) {
            GLView targetGroupView = null;
            if (glTarget instanceof IconView) {
                // The parent is cast to GLViewGroup, so an IconView must sit inside a view group.
                targetGroupView = (GLViewGroup) glTarget.getGLParent();
            }
            if (targetGroupView != null) {
                Object tag = targetGroupView.getTag();
                // An XElement tag is unwrapped to its attrs before the checks below.
                if (tag instanceof XElement) {
                    tag = ((XElement) tag).attrs;
                }
                if (tag != null && tag instanceof ItemInfoProvider) {
                    ItemInfo itemInfo = ((ItemInfoProvider) tag).getItemInfo();
                    if (itemInfo != null) {
                        // Type 2 is cast to FakeInfo and animates unless its action is the fake
                        // app-drawer action. Type 3 never animates, and any other type does. A
                        // provider with no item info animates, an AppInfo tag animates, and any
                        // other tag does not.
                        switch (itemInfo.getItemType()) {
                            case 2:
                                String intentAction = ((FakeInfo) itemInfo).getAction();
                                if (!"com.melviria.launcherstyleoppof5theme.action.fake.appdrawer".equals(intentAction)) {
                                    animatableView = true;
                                }
                                break;
                            case 3:
                                break;
                            default:
                                animatableView = true;
                                break;
                        }
                    } else {
                        animatableView = true;
                    }
                } else if (tag != null && tag instanceof AppInfo) {
                    animatableView = true;
                }
            }
        }
        return animatableView;
    }
}
