/*
 * Wraps two scroll effectors and forwards the ScreenScrollerEffector calls to the one the current
 * mode selects. Mode 1 uses a ScreenEffectorSwitcher and mode 2 a ScrollerCardEffect, and
 * currentEffector builds each lazily on first use. setType maps a numeric effect type to a mode,
 * turns scroller depth on or off, and passes the type on to the child. The types -1 and -2 pick a
 * random type and remember that choice, so updateRandomEffect can roll again. Screen gap, top
 * padding and vertical slide are cached here so that a child created later gets the same values.
 */
package com.melviria.launcherstyleoppof5theme.common.effect;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.scroller.ScreenScroller;
import com.go.gl.scroller.ScreenScrollerEffector;
import com.go.gl.scroller.ScreenScrollerListener;
import com.melviria.launcherstyleoppof5theme.common.animation.effector.ScreenEffectorSwitcher;
import com.melviria.launcherstyleoppof5theme.common.effect.card.ScrollerCardEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ScreenEffectorSwitch implements ScreenScrollerEffector {
    /**
     * Selects the child: 1 for the switcher, 2 for the card effect; any other value makes
     * currentEffector return null. The constructor stores its type argument here as is.
     */
    int mode = 2;
    private ScreenEffectorSwitcher firstEffect;
    private ScrollerCardEffect secondEffect;
    private ScreenScroller screenScroller;
    private GLDrawable backdrop;
    /**
     * Chooses which type table setType uses (1 or 2); with any other value setType does nothing.
     */
    private int layoutMode;
    /**
     * Set after a setType(-1) or setType(-2) roll so updateRandomEffect repeats the same kind of
     * roll; an explicit type clears both flags.
     */
    private boolean randomAll = false;
    private boolean randomFromPool = false;
    private int currentType = 0;
    private boolean busy = false;
    private Random random;
    /**
     * Pools for setType(-2) in layout modes 1 and 2; while a pool is null, -2 changes nothing.
     */
    private int[] typePoolOne;
    private int[] typePoolTwo;
    /**
     * Cached settings applied to children when they are created or, for verticalSlide, each time
     * layout mode 2 sets a type.
     */
    private boolean verticalSlide;
    private int topPadding;
    private int screenGap;

    /**
     * Registers this switch as the scroller's effector right away; no child exists until
     * currentEffector first runs.
     */
    public ScreenEffectorSwitch(ScreenScroller scroller, int layoutMode,
            int type) {
        assert (scroller != null);
        this.mode = type;
        this.layoutMode = layoutMode;
        screenScroller = scroller;
        screenScroller.setEffector(this);
        random = new Random();
    }

    public ScreenScrollerEffector currentEffector() {

        // Builds the child for the current mode on first request, copying in the cached gap and
        // padding, then reuses it, so switching modes back and forth keeps both children alive.
        if (mode == 1) {
            if (firstEffect == null) {
                ScreenScroller tscreenScroller = screenScroller;

                firstEffect = new ScreenEffectorSwitcher(
                        tscreenScroller);
                firstEffect.setScreenGap(screenGap);
                firstEffect.setTopPadding(topPadding);
                screenScroller = tscreenScroller;
                // Registers this switch again once the child exists, so the scroller's effector
                // stays the wrapper whatever the child's constructor did with the scroller.
                screenScroller.setEffector(this);
            }
            return firstEffect;
        } else if (mode == 2) {
            if (secondEffect == null) {
                ScreenScroller tscreenScroller = screenScroller;

                secondEffect = new ScrollerCardEffect(screenScroller);
                secondEffect.setScreenGap(screenGap);
                secondEffect.setTopPadding(topPadding);
                screenScroller = tscreenScroller;
                screenScroller.setEffector(this);
            }
            return secondEffect;
        }
        // A mode other than 1 or 2 has no child; the callers below that check for null fall back
        // to defaults, the others need a valid mode.
        return null;

    }

    @Override
    public boolean onDraw(GLCanvas canvas) {
        currentEffector().onDraw(canvas);

        return true;
    }

    @Override
    public void setType(int type) {
        // -1 picks a random type, -2 picks a random type from the pool
        if (layoutMode == 1) {
            // Rolls a type in 1..11, which always lands in the mode-1 range; for example a roll of
            // 4 gives type 5, mode 1 with depth on. The flags are set after the recursive call
            // because that call clears them.
            if (type == -1) {
                setType(1 + random.nextInt(11)); // random type from 1 to 11
                randomAll = true;
                randomFromPool = false;
            } else if (type == -2) {
                if (typePoolOne != null) {
                    int index = random.nextInt(typePoolOne.length);
                    setType(typePoolOne[index]);
                    randomFromPool = true;
                    randomAll = false;
                }
            } else if (type > 0 && type < 20) {
                // Types 1 to 19 use the switcher; depth is enabled only for types 2, 5 and 6.
                mode = 1;
                currentType = type;
                if (type == 2 || type == 5 || type == 6)
                    screenScroller.setDepthEnabled(true);
                else
                    screenScroller.setDepthEnabled(false);
                currentEffector().setType(type);
                randomAll = false;
                randomFromPool = false;
            } else if (type >= 20 || type == 0) {
                // Type 0 and types 20 and above use the card effect, with depth for 36, 37, 41, 42
                // and 46. Negative types other than -1 and -2 match no branch and are ignored.
                mode = 2;
                if(type == 36 || type == 37 || type ==42 || type==41 || type==46)
                    screenScroller.setDepthEnabled(true);
                else
                    screenScroller.setDepthEnabled(false);
                currentEffector().setType(type);
                randomAll = false;
                randomFromPool = false;
                currentType = type;
            }
        } else if (layoutMode == 2) {
            if (type == -1) {
                // The layout-2 random pool holds only card types 22, 26 and 0, so a roll always
                // selects mode 2; index 2 gives type 0 with depth off.
                List<Integer> curPool = new ArrayList<Integer>();
                addAllTo(curPool, new Integer[] {22, 26,0});
                int index = random.nextInt(curPool.size());
                setType(curPool.get(index));
                randomAll = true;
                randomFromPool = false;
            } else if (type == -2) {
                if (typePoolTwo != null) {
                    int index = random.nextInt(typePoolTwo.length);
                    setType(typePoolTwo[index]);
                    randomFromPool = true;
                    randomAll = false;
                }
            } else if (type > 0 && type < 20) {
                mode = 1;
                ScreenScrollerEffector effector = currentEffector();
                effector.setType(type);
                // Unlike layout mode 1, the cached vertical-slide flag is pushed to the child each
                // time a type is set.
                effector.setVerticalSlide(verticalSlide);
                if (type == 2 || type == 5 || type == 6)
                    screenScroller.setDepthEnabled(true);
                else
                    screenScroller.setDepthEnabled(false);
                randomAll = false;
                randomFromPool = false;
                currentType = type;
            }  else if (type >= 20 || type == 0) {
                mode = 2;
                currentType = type;
                // The depth-enabled card types here differ from the layout mode 1 list.
                if(type == 36 || type == 37 || type == 6 || type == 29)
                    screenScroller.setDepthEnabled(true);
                else
                    screenScroller.setDepthEnabled(false);
                ScreenScrollerEffector effector = currentEffector();
                effector.setType(type);
                effector.setVerticalSlide(verticalSlide);
                randomAll = false;
                randomFromPool = false;
            }

        }

    }

    @Override
    public void updateRandomEffect() {
        // Re-rolls with the same kind of random pick as the last setType; after an explicit type
        // neither flag is set and nothing happens.
        if (randomAll) {
            setType(-1);
        } else if (randomFromPool) {
            setType(-2);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw) {
        // Only children already created get the new size; a child created later does not receive
        // this call from here.
        if (secondEffect != null)
            secondEffect.onSizeChanged(w, h, oldw);
        if (firstEffect != null)
            firstEffect.onSizeChanged(w, h, oldw);
    }

    @Override
    public int getMaxOvershootPercent() {

        return currentEffector().getMaxOvershootPercent();
    }

    @Override
    public void onAttach(ScreenScrollerListener listener) {
        assert (listener != null);
        // The scroller is refreshed from the listener before currentEffector runs, so a child
        // created here is built on the listener's scroller.
        screenScroller = listener.getScreenScroller();
        currentEffector().onAttach(listener);

    }

    @Override
    public void onDetach() {
        currentEffector().onDetach();

    }

    @Override
    public void setDrawQuality(int quality) {
        currentEffector().setDrawQuality(quality);
    }

    @Override
    public void recycle() {
        currentEffector().recycle();

    }

    @Override
    public void setScreenGap(int gap) {
        // Cached for children not yet created, then pushed to those that exist.
        screenGap = gap;
        if (secondEffect != null)
            secondEffect.setScreenGap(gap);
        if (firstEffect != null)
            firstEffect.setScreenGap(gap);
    }

    @Override
    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
        if (secondEffect != null)
            secondEffect.setTopPadding(topPadding);
        if (firstEffect != null)
            firstEffect.setTopPadding(topPadding);
    }

    @Override
    public void setVerticalSlide(boolean isVerticalSlide) {
        verticalSlide = isVerticalSlide;
        // Forwards straight to the field for the current mode without creating it, so the matching
        // child must already exist.
        if (mode == 1)
            firstEffect.setVerticalSlide(verticalSlide);
        else
            secondEffect.setVerticalSlide(verticalSlide);

    }

    @Override
    public boolean isAnimationing() {
        return currentEffector().isAnimationing();
    }

    @Override
    public boolean isNeedEnableNextWidgetDrawingCache() {
        // When the mode has no child, the cache flag defaults to true and the wallpaper delay flag
        // below defaults to false.
        return currentEffector() != null ? currentEffector().isNeedEnableNextWidgetDrawingCache() : true;
    }
    
    @Override
    public boolean disableWallpaperScrollDelay() {
        return currentEffector() != null ? currentEffector().disableWallpaperScrollDelay() : false;
    }

	@Override
	public void onScrollStart() {
		// These scroll, flip and theme callbacks are skipped when the mode has no child.
		if (currentEffector() != null) {
			currentEffector().onScrollStart();
		}
	}
	
	@Override
	public void onScrollEnd() {
		if (currentEffector() != null) {
            currentEffector().onScrollEnd();
        }
	}
	
	@Override
	public void onFlipStart() {
		if (currentEffector() != null) {
            currentEffector().onFlipStart();
        }
	}
	
	@Override
	public void onFlipInterupted() {
		if (currentEffector() != null) {
            currentEffector().onFlipInterupted();
        }
	}
	
	@Override
	public void onThemeSwitch() {
		if (currentEffector() != null) {
            currentEffector().onThemeSwitch();
        }
	}
	
    @Override
    public void cleanup() {
        // Cleans up only the current mode's child, leaving the other child as is, then releases
        // the backdrop drawable if one is set.
        if (currentEffector() != null)
            currentEffector().cleanup();
        if (backdrop != null) {
            backdrop.clear();
            backdrop = null;
        }
    }

    /**
     * Appends values in array order; used to build the layout-2 random pool.
     */
    private <E> void addAllTo(List<E> lists, E[] values) {
        for (E v : values)
            lists.add(v);
    }

    public void setBusy(boolean busy) {
        if (this.busy == busy)
            return;
        this.busy = busy;
    }

	@Override
	public Object getEffector() {
        // Returns the current child's own effector object; requires mode 1 or 2.
        return currentEffector().getEffector();
    }
}
