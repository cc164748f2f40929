/*
 * Scales launcher icons to the square size GLModel3DView.iconSize. fitToIconSize shrinks a bitmap
 * with a matrix when both sides are too large; otherwise it wraps the bitmap in a BitmapDrawable
 * and passes it to drawableToIconBitmap. That method draws the drawable centred, with its aspect
 * ratio kept, onto a new ARGB_8888 bitmap through one static Canvas. Both public methods run
 * initPaints lazily, guarded by the static initialized flag. The shared Canvas, Rect and Matrix
 * are used only inside synchronized blocks on drawCanvas or scaleMatrix.
 */
package com.melviria.launcherstyleoppof5theme.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;

import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

/**
 * A utility class containing methods for applying drawing operations to Android
 * bitmap objects.
 */
public final class IconBitmapUtils {
    /**
     * initPaints sets this at its start, so its paint setup runs on the first call of either
     * public method.
     */
    public static boolean initialized = false;
    private static final Paint blurPaint = new Paint();
    private static final Paint highlightPaint = new Paint();
    private static final Paint pressedPaint = new Paint();
    private static final Paint dimPaint = new Paint();
    /**
     * tmpBounds and drawCanvas are reused by every drawableToIconBitmap call under the drawCanvas
     * lock; scaleMatrix is guarded by its own lock.
     */
    private static final Rect tmpBounds = new Rect();
    private static final Canvas drawCanvas = new Canvas();
    private static final Matrix scaleMatrix = new Matrix();

    static {
        // Every draw on this canvas has dithering cleared and bitmap filtering set, which smooths
        // scaled icons.
        drawCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
                Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Fit the icon size, if necessary.
     *
     * @param bitmap
     *            &nbsp;The bitmap need to be fit to the size.
     * @param context
     *            Your application's {@link Context}.
     * @return The bitmap has been fit.
     */
    public static Bitmap fitToIconSize(Bitmap bitmap, Context context) {
        if (!initialized) {
            initPaints(context);
        }
        int width = GLModel3DView.iconSize;
        int height = GLModel3DView.iconSize;
        int iconWidth = bitmap.getWidth();
        int iconHeight = bitmap.getHeight();

        // This branch runs only when both sides exceed the target, and each axis scales on its
        // own, so the aspect ratio can change. With iconSize 96, a 192x144 bitmap scales by 0.5
        // and 0.667 to 96x96. A bitmap that already matches is returned as the same object.
        if (iconWidth > width && iconHeight > height) {
            synchronized (scaleMatrix) {
                scaleMatrix.reset();
                scaleMatrix.postScale((float) width / iconWidth, (float) height / iconHeight);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, iconWidth, iconHeight, scaleMatrix, true);
            }
        } else if (iconWidth != width || iconHeight != height) {
            // Any other size mismatch, such as 192x64 or 48x48, goes through drawableToIconBitmap,
            // which keeps the aspect ratio and centres the result.
            Resources resources = context.getResources();
            Drawable drawable = new BitmapDrawable(resources, bitmap);
            bitmap = drawableToIconBitmap(drawable, context);
        }

        return bitmap;
    }

    /**
     * Creates a simply resource Drawable into one of our supported default
     * sizes.
     *
     * @param drawable
     *            {@link Drawable}.
     * @param context
     *            Your application's {@link Context}.
     * @return The icon bitmap.
     */
    public static Bitmap drawableToIconBitmap(Drawable drawable, Context context) {

        synchronized (drawCanvas) { // Ensure the drawable is drawn serially.
            if (!initialized) {
                initPaints(context);
            }
            int desiredIconWidth = GLModel3DView.iconSize;
            int desiredIconHeight = GLModel3DView.iconSize;

            if (drawable instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) drawable;
                painter.setIntrinsicWidth(desiredIconWidth);
                painter.setIntrinsicHeight(desiredIconHeight);
            } else if (drawable instanceof BitmapDrawable) {
                // Ensure the bitmap has a density.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // A bitmap without density gets the display density, so its intrinsic size is
                // reported in display pixels.
                if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = drawable.getIntrinsicWidth();
            int sourceHeight = drawable.getIntrinsicHeight();

            // Drawables with no intrinsic size, which report -1, fill the whole square.
            if (sourceWidth > 0 && sourceHeight > 0) {
                // There are intrinsic sizes.
                float ratio = (float) sourceWidth / sourceHeight;

                if (sourceWidth > sourceHeight) {
                    // With iconSize 96 and a 200x100 source, the ratio is 2.0 and the height
                    // becomes 48; the next steps then give left 0 and top 24.
                    desiredIconHeight = (int) (desiredIconWidth / ratio);
                } else if (sourceHeight > sourceWidth) {
                    desiredIconWidth = (int) (desiredIconHeight * ratio);
                }
            }

            int width = GLModel3DView.iconSize;
            int height = GLModel3DView.iconSize;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Draw the scaled icon using drawCanvas.
            Canvas canvas = drawCanvas;
            canvas.setBitmap(bitmap);

            int left = (width - desiredIconWidth) / 2;
            int top = (height - desiredIconHeight) / 2;
            final Rect bounds = tmpBounds;
            // The caller's bounds are saved here and restored after drawing, so the drawable comes
            // back unchanged.
            bounds.set(drawable.getBounds());
            drawable.setBounds(left, top, left + desiredIconWidth, top + desiredIconHeight);
            drawable.draw(canvas);
            drawable.setBounds(bounds);
            // Detaching the bitmap keeps the shared canvas from holding the returned bitmap.
            canvas.setBitmap(null);

            return bitmap;
        }
    }

    /**
     * Init the paint for draw the icon.
     *
     * @param context
     *            {@link Context}.
     */
    private static void initPaints(Context context) {
        initialized = true;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The blur radius is 5 dp in pixels; at density 2.0 it is 10 px.
        float blurPx = 5f * metrics.density;

        blurPaint.setMaskFilter(new BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL));

        highlightPaint.setColor(0xFFFFC300);
        pressedPaint.setColor(0xFFFF8E00);

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.2f);
        dimPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        dimPaint.setAlpha(0x88);
    }

    static int[] colors = new int[] {
            0xFFFF0000, 0xFF00FF00, 0xFF0000FF
    };
    static int colorIndex = 0;
}
