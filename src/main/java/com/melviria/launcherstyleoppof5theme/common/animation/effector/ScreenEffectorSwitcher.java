/*
 * Picks the page-transition effect that a ScreenScroller uses, chosen by an integer type, and
 * swaps it in by detaching the old effector and attaching the new one. Type -1 draws from a pool
 * of eight effectors, and two calls in a row never return the same one. Types 1 to 9 each build
 * one fixed effector, and any other value clears it. The scroller's interpolator changes depending
 * on whether an effector is set.
 */
package com.melviria.launcherstyleoppof5theme.common.animation.effector;

import com.go.gl.scroller.ScreenScroller;
import com.go.gl.scroller.effector.gridscreeneffector.BinaryStarEffector;
import com.go.gl.scroller.effector.gridscreeneffector.ChariotEffector;
import com.go.gl.scroller.effector.gridscreeneffector.ChordEffector;
import com.go.gl.scroller.effector.gridscreeneffector.Cylinder2Effector;
import com.go.gl.scroller.effector.gridscreeneffector.CylinderEffector;
import com.go.gl.scroller.effector.gridscreeneffector.FlyAwayEffector;
import com.go.gl.scroller.effector.gridscreeneffector.GridScreenEffector;
import com.go.gl.scroller.effector.gridscreeneffector.MGridScreenEffector;
import com.go.gl.scroller.effector.gridscreeneffector.ShutterEffector;
import com.go.gl.scroller.effector.gridscreeneffector.SphereEffector;
import com.go.gl.scroller.effector.gridscreeneffector.ZoomEffector;

public class ScreenEffectorSwitcher extends GridScreenEffector {

	public ScreenEffectorSwitcher(ScreenScroller scroller){
		super(scroller);
	}
	
    @Override
    public void setType(int type) {
        // Captured before either branch so the detach and attach step at the end can tell whether
        // the effector changed.
        final MGridScreenEffector oldEffector = mEffector;

        // -1 picks a random effector, avoiding the previous pick
        if(type == -1) {
            // The pool is built only when entering random mode. Later -1 calls reuse the same
            // instances and mCurrentIndex, which lets each pick avoid the previous one.
            // Cylinder2Effector (type 9) is not in the pool.
            if(mType != type) {
                mRandomEffectors = new MGridScreenEffector[] {
                        new BinaryStarEffector(),
                        new ChariotEffector(),
                        new ShutterEffector(),
                        new ChordEffector(),
                        new CylinderEffector(),
                        new SphereEffector(),
                        new ZoomEffector(),
                        new FlyAwayEffector()
                };
                // With -1 no real index matches, so the first random pick is never nudged.
                mCurrentIndex = -1;
            }
            mType = type;
            // With 8 entries, Math.random() of 0.9 gives index 7. If 7 was the previous pick it
            // moves to (7+1)%8 = 0 instead of rolling again.
            int index = (int) (Math.random() * mRandomEffectors.length);
            if(index == mCurrentIndex) {
                index = (index  + 1) % mRandomEffectors.length;
            }
            mEffector = mRandomEffectors[index];
            mCurrentIndex = index;

        } else {
            // Setting the same fixed type again returns early, so no new instance is made and the
            // interpolator is left as it is.
            if (mType == type) {
                return;
            }

            mType = type;
            // Dropping the pool makes a later -1 rebuild it, because mType will then differ from
            // -1.
            mRandomEffectors = null;
            switch(type) {
            case 1:
                mEffector = new BinaryStarEffector();
                break;
            case 2:
                mEffector = new ChariotEffector();
                break;
            case 3:
                mEffector = new ShutterEffector();
                break;
            case 4:
                mEffector = new ChordEffector();
                break;
            case 5:
                mEffector = new CylinderEffector();
                break;
            case 6:
                mEffector = new SphereEffector();
                break;
            case 7:
                mEffector = new ZoomEffector();
                break;
            case 8:
                mEffector = new FlyAwayEffector();
                break;
            case 9:
                mEffector = new Cylinder2Effector();
                break;
            // Zero, negative values other than -1, and values above 9 all leave no effector.
            default:
                mEffector = null;
                break;
            }
        }

        // Having no effector selects DECELERATEINTERPOLATOR3, and any effector selects
        // DECELERATEINTERPOLATOR5.
        mScroller.setInterpolator(mEffector == null ? DECELERATEINTERPOLATOR3 : DECELERATEINTERPOLATOR5);
        // The old effector is detached before the new one attaches. The new effector gets the
        // current draw quality before onAttach.
        if (oldEffector != mEffector) {
            if (oldEffector != null) {
                oldEffector.onDetach();
            }
            if (mEffector != null) {
                mEffector.setDrawQuality(mQuality);
                mEffector.onAttach(mContainer, mScroller);
            }
        }
    }
}
