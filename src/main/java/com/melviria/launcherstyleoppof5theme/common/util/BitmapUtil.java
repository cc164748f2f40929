package com.melviria.launcherstyleoppof5theme.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * Bitmap loading, conversion and the icon marks.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** Writes the bitmap to the file at path, making its folder; false when it could not be written. */
    public static boolean saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        new File(path).getParentFile().mkdirs();
        return FileUtils.saveBitmap(bitmap, new File(path), format, quality);
    }

    /** Null when the file is missing or not an image. */
    public static Bitmap loadBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The largest power-of-two reduction that keeps both sides at least the requested size, e.g. a
     * 1000x800 image asked for at 200x200 is read at a quarter, 250x200.
     */
    private static int sampleSize(BitmapFactory.Options bounds, int reqWidth, int reqHeight) {
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= reqWidth && bounds.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap decodeSampledBitmapFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable is drawn at its intrinsic size
     * (at least 1x1). Null gives null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The wallpaper drawable scaled to width x height, read from source when that is still usable. */
    public static Drawable scaleDrawable(Drawable drawable, int width, int height, Resources res, Bitmap source) {
        Bitmap bitmap = source != null && !source.isRecycled() ? source : drawableToBitmap(drawable);
        return new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public static BitmapDrawable scaleDrawableByFactor(BitmapDrawable drawable, float scaleX, float scaleY, Resources res) {
        Bitmap bitmap = drawable.getBitmap();
        return new BitmapDrawable(res, Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scaleX), Math.round(bitmap.getHeight() * scaleY), true));
    }

    /** The centre width x height of the drawable's bitmap. */
    public static BitmapDrawable cropCenter(BitmapDrawable drawable, int width, int height, Resources res) {
        Bitmap bitmap = drawable.getBitmap();
        width = Math.min(width, bitmap.getWidth());
        height = Math.min(height, bitmap.getHeight());
        return new BitmapDrawable(res, Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height));
    }

    /** A grey copy, for apps that are unavailable. */
    public static Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }

    /**
     * A copy with the download mark, a green disc with a white arrow down, in the lower right
     * corner, for apps that are offered but not installed.
     */
    public static Bitmap addDownloadMark(Bitmap bitmap, Context context) {
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(marked);
        float radius = Math.min(marked.getWidth(), marked.getHeight()) / 6f;
        float cx = marked.getWidth() - radius;
        float cy = marked.getHeight() - radius;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
        canvas.drawCircle(cx, cy, radius, paint);
        Path arrow = new Path();
        arrow.moveTo(cx - radius / 2, cy - radius / 4);
        arrow.lineTo(cx + radius / 2, cy - radius / 4);
        arrow.lineTo(cx, cy + radius / 2);
        arrow.close();
        paint.setColor(Color.WHITE);
        canvas.drawPath(arrow, paint);
        return marked;
    }
}
