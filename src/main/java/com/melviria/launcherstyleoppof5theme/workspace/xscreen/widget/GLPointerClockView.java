/*
 * Renders an analog clock face from GL drawables: bezel, hour index, hour hand and minute hand,
 * with an optional flat color overlay. Each constructor loads the default resource images and sets
 * the hand angles from the current time. onSizeChanged derives a scale from the view width and the
 * bezel width, and dispatchDraw scales the canvas, draws bezel and index, then rotates each hand
 * about the face centre. setHour and setMinute move the hands, the set*Image methods swap bitmaps
 * with resource fallbacks while keeping the old bounds, and cleanup releases every drawable, after
 * which drawing is skipped.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.graphics.ColorGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.PointerClockAdapter;
import com.melviria.launcherstyleoppof5theme.common.util.ImageUtils;

import java.io.InputStream;
import java.util.Calendar;

public class GLPointerClockView extends GLView {
    private int hour;
    private int minute;
    /**
     * Hand angles are in degrees from 12 o'clock, recomputed whenever hour or minute changes.
     */
    private float hourAngle;
    private float minuteAngle;
    /**
     * Ratio of view width to bezel image width, applied to the canvas before the bezel, index and
     * hands are drawn.
     */
    private float scale = 1.0F;
    private GLDrawable bezel;
    private GLDrawable index;
    private GLDrawable hourHand;
    private GLDrawable minuteHand;
    /**
     * Null unless setOverlayColor has been called; drawn unscaled over the whole view.
     */
    private GLDrawable overlay;

    public GLPointerClockView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        loadDrawables(context);
        updateTime();
    }
    
    public GLPointerClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDrawables(context);
        updateTime();
    }

    public GLPointerClockView(Context context) {
        super(context);
        loadDrawables(context);
        updateTime();
    }
    
    private void loadDrawables(final Context context) {
        final Resources resources = getResources();
        bezel = loadDrawableFromResource(resources, R.drawable.custom_tools_pointer_clock_b_bezel, true);
        index = loadDrawableFromResource(resources, R.drawable.custom_tools_pointer_clock_b_index, true);
        hourHand = loadDrawableFromResource(resources, R.drawable.custom_tools_pointer_clock_b_hour, true);
        minuteHand = loadDrawableFromResource(resources, R.drawable.custom_tools_pointer_clock_b_minute, true);
    }
    
    private void updateTime() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.HOUR is the 12-hour field (0 to 11), so 15:30 gives hour 3 and minute 30.
        this.hour = calendar.get(Calendar.HOUR);
        this.minute = calendar.get(Calendar.MINUTE);
        // For 3:30 the hour hand sits at 3 * 30 + 30 / 2 = 105 degrees, advancing half a degree
        // per minute, and the minute hand at 30 * 6 = 180 degrees.
        this.hourAngle = this.hour * 360.0F / 12.0F + this.minute / 2.0F;
        this.minuteAngle = this.minute * 360.0F / 60.0F;
    }
    
    private BitmapGLDrawable loadDrawableFromResource(final Resources resources, final int resId, final boolean mutable) {
        return createDrawable(resources, decodeResource(resources, resId), mutable);
    }

    private static Bitmap decodeResource(final Resources resources, final int resId) {
        final InputStream in = resources.openRawResource(resId);
        try {
            // The stream is closed in the finally block even if decoding throws; undecodable data
            // yields a null bitmap.
            return BitmapFactory.decodeStream(in);
        } finally {
            ImageUtils.closeQuietly(in);
        }
    }
    
    private BitmapGLDrawable createDrawable(Resources resources, Bitmap bitmap, final boolean mutable) {
        final BitmapGLDrawable drawable = new BitmapGLDrawable(resources, bitmap);
        // The Java bitmap is no longer needed once its pixels live in native memory
        if (mutable && BitmapTexture.saveBitmapToNativeMemory(bitmap, true)) {
            bitmap.recycle();
        }
        return drawable;
    }
    
    private GLDrawable replaceDrawable(final GLDrawable drawable, final Bitmap bitmap) {
        final GLDrawable newDrawable;
        // A new drawable keeps the outgoing one's bounds, or takes the bitmap size when there is
        // none, as after cleanup.
        Rect bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (drawable != null) {
            // Bounds are copied before clear so the old drawable's placement survives its release.
            bounds.set(drawable.getBounds());
            drawable.clear();
        }
        newDrawable = createDrawable(getResources(), bitmap, true);
        newDrawable.setBounds(bounds);
        return newDrawable;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        int bezelWidth = bezel.getBounds().width();
        // Drawables loaded in the constructors get no bounds set here, so a zero width falls back
        // to the bitmap's own width.
        if (bezelWidth == 0) {
            bezelWidth = bezel.getBitmap().getWidth();
        }
        // For a 300-pixel view and a 200-pixel bezel the scale is 1.5.
        this.scale = (float)w / (float)bezelWidth;
    }
    
    @Override
    protected void dispatchDraw(final GLCanvas canvas) {
        // Once cleanup has run the drawables are null, so nothing is drawn.
        if (!mCleanUped) {
            canvas.save();
            canvas.scale(this.scale, this.scale);
            this.bezel.draw(canvas);
            this.index.draw(canvas);
            // Pivots are in the scaled coordinate space: with width 300 and scale 1.5 the centre
            // is at 100, the middle of the 200-pixel bezel.
            final int width = (int)(getWidth() / this.scale);
            final int height = (int)(getHeight() / this.scale);
            canvas.save();
            // The 90-degree offset turns the clock angle, measured from 12 o'clock, into the
            // canvas rotation the hand bitmaps are drawn with.
            canvas.rotate(this.hourAngle - 90.0f, width / 2, height / 2);
            this.hourHand.draw(canvas);
            canvas.restore();
            canvas.save();
            canvas.rotate(this.minuteAngle - 90.0f, width / 2, height / 2);
            this.minuteHand.draw(canvas);
            canvas.restore();
            canvas.restore();
            // Drawn after both restores, so the overlay is not scaled and fills the view's actual
            // size.
            if (this.overlay != null) {
                this.overlay.setBounds(0, 0, getWidth(), getHeight());
                this.overlay.draw(canvas);
            }
        }
    }
    
    public void setHour(final int n) {
        // Setting the same value skips the angle update and the redraw.
        if (this.hour != n) {
            this.hour = n;
            this.hourAngle = this.hour * 360.0F / 12.0F + this.minute / 2.0f;
            // postInvalidate lets the hands be updated from a thread other than the UI thread.
            this.postInvalidate();
        }
    }
    
    public void setMinute(final int n) {
        if (this.minute != n) {
            this.minute = n;
            this.minuteAngle = this.minute * 360.0F / 60.0F;
            // The hour angle is recomputed too because it includes the half-degree-per-minute
            // advance.
            this.hourAngle = this.hour * 360.0F / 12.0F + this.minute / 2.0f;
            this.postInvalidate();
        }
    }
    
    public void setBezelImage(String path, int resourceID) {
    	final Resources resources = getResources();
    	Bitmap bitmap = null;
        if (path != null) {
            try {
                // Only the file decode is inside the try; a failing resource decode below is not
                // caught here.
                bitmap = BitmapFactory.decodeFile(path);
            }
            catch (Exception e) {
            	e.printStackTrace();
            }
        }
        // Falls back first to the given resource when its id is positive, then to the default from
        // row 3 of PointerClockAdapter.resourceSets.
        if ((bitmap == null) && (resourceID > 0)) {
            bitmap = decodeResource(resources, resourceID);
        }
        if (bitmap == null) {
            bitmap = decodeResource(resources, PointerClockAdapter.resourceSets[3][2]);
        }
        this.bezel = this.replaceDrawable(this.bezel, bitmap);
    }
    
    public void setIndexImage(String path, int resourceID) {
    	final Resources resources = getResources();
    	Bitmap bitmap = null;
    	// Here the whole lookup is inside the try, so any decode failure falls through to the
    	// default from row 2.
    	try {
            if (path != null) {
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null && resourceID > 0) {
                    bitmap = decodeResource(resources, resourceID);
                }
            } else {
                // With no path the id is decoded without the positive check; a failure is caught
                // and the default is used.
                bitmap = decodeResource(resources, resourceID);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        if (bitmap == null) {
        	bitmap = decodeResource(resources, PointerClockAdapter.resourceSets[2][2]);
        }
        this.index = this.replaceDrawable(this.index, bitmap);
    }
    
    public void setHourImage(String path, int resourceID) {
    	final Resources resources = getResources();
    	Bitmap bitmap = null;
    	try {
            if (path != null) {
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null && resourceID > 0) {
                    bitmap = decodeResource(resources, resourceID);
                }
            } else {
                bitmap = decodeResource(resources, resourceID);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        if (bitmap == null) {
        	// Hour-hand default comes from row 0 of PointerClockAdapter.resourceSets.
        	bitmap = decodeResource(resources, PointerClockAdapter.resourceSets[0][2]);
        }
        this.hourHand = this.replaceDrawable(this.hourHand, bitmap);
    }
    
    public void setMinuteImage(String path, int resourceID) {
    	final Resources resources = getResources();
    	Bitmap bitmap = null;
    	try {
            if (path != null) {
                bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null && resourceID > 0) {
                    bitmap = decodeResource(resources, resourceID);
                }
            } else {
                bitmap = decodeResource(resources, resourceID);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        if (bitmap == null) {
        	// Minute-hand default comes from row 1 of PointerClockAdapter.resourceSets.
        	bitmap = decodeResource(resources, PointerClockAdapter.resourceSets[1][2]);
        }
        this.minuteHand = this.replaceDrawable(this.minuteHand, bitmap);
    }
    
    public void setOverlayColor(final int n) {
        // Only the first call creates the overlay; a later call with another color does nothing
        // until clearOverlay removes the current one.
        if (this.overlay == null) {
            this.overlay = new ColorGLDrawable(n);
            this.invalidate();
        }
    }
    
    public void clearOverlay() {
        if (this.overlay != null) {
            this.overlay.clear();
            this.overlay = null;
        }
        // Invalidates even when no overlay existed.
        this.invalidate();
    }
    
    @Override
    public void cleanup() {
        // Each drawable is cleared and nulled so a later set*Image call sizes its replacement from
        // the new bitmap.
        super.cleanup();
        if (this.bezel != null) {
            this.bezel.clear();
            this.bezel = null;
        }
        if (this.index != null) {
            this.index.clear();
            this.index = null;
        }
        if (this.hourHand != null) {
            this.hourHand.clear();
            this.hourHand = null;
        }
        if (this.minuteHand != null) {
            this.minuteHand.clear();
            this.minuteHand = null;
        }
        if (this.overlay != null) {
            this.overlay.clear();
            this.overlay = null;
        }
    }
}
