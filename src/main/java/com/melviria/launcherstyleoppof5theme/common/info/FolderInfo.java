/*
 * Represents a launcher folder (item type 3) by its id, with a type, title, sort settings and
 * creation time, and renders the folder's icon. The icon is a copy of the folder background with
 * up to three member icons drawn on top at shrinking, offset squares. The member icons come from
 * FolderItemManager by this folder's id. Equality and that lookup both use only the id, so
 * changing it with setId changes both.
 */
package com.melviria.launcherstyleoppof5theme.common.info;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.BitmapTexture;
import com.go.gl.graphics.GLDrawable;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderInfo extends ItemInfo {
    private int mFolderType = 0;
    private String mTitle = null;
    private long mCreateDateTime = 0;
    private int mSortType = 0;
    private int mSortDirection = 0;

    public FolderInfo(int id, int type) {
        super(id);
        mFolderType = type;
    }

    @Override
    public boolean equals(Object o) {
        // Folders are equal when their ids match, whatever their title or type.
        return (this == o) || (o != null && o instanceof FolderInfo && ((FolderInfo)o).getId() == mId);
    }

    public void setSortType(int type) {
        mSortType = type;
    }

    public void setSortDirection(int direction) {
        mSortDirection = direction;
    }

    @Override
    public int getItemType() {
        return 3;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("FolderInfo[");
        result.append("mId=").append(mId);
        result.append(",mFolderType=").append(mFolderType);
        result.append(",mFolderName=").append(getFolderName());
        result.append(",mSortType=").append(mSortType);
        result.append(",mSortDirection=").append(mSortDirection);
        result.append(",mCreateDateTime=").append(DateFormat.format("yyyy-MM-dd HH:mm:ss", mCreateDateTime));
        result.append("]");
        return result.toString();
    }

    @Override
    public void cleanup() {

    }

    public int getFolderType() {
        return mFolderType;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    // only folders of type 0 report their title as name
    public String getFolderName() {
        String name = null;
        if (mFolderType == 0) {
            name = mTitle;
        }
        return name;
    }

    public void setCreateDateTime(long datetime) {
        mCreateDateTime = datetime;
    }

    /**
     * Stores the raw title even for folder types whose getFolderName reports null.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", mId);
        values.put("title", mTitle);
        values.put("sort_type", mSortType);
        values.put("sort_direction", mSortDirection);
        values.put("create_date_time", mCreateDateTime);
        values.put("folder_type", mFolderType);
        return values;
    }

    // square bounds of the three stacked preview icons inside the container
    public static List<Rect> computePreviewRects(Rect container) {
        // Index 0 gives the largest square at the lower left, and later indexes are smaller and
        // sit further up and right. For a 300x300 container at the origin this gives
        // (0,96,200,296), then (90,78,240,228), then (180,60,280,160).
        List<Rect> rects = new ArrayList<Rect>();
        final int count = 3;
        final float factor = 1.5f;
        int containerWidth = container.width();
        int containerHeight = container.height();
        for (int i = 0; i < count; i++) {
            // The side length uses only the width, so every rect is square even in a container
            // that is not square.
            int previewWidth = (int)(containerWidth * (0.5f * (count - 1 - i) + 1.0f) / 3.0f);
            int left = (int)(containerWidth * (3.0f - factor * (count - 1 - i)) / 5.0f) + container.left;
            int top = (int)(containerHeight * (0.3f * (count - 1 - i) + 1.0f) / 5.0f) + container.top;
            rects.add(new Rect(left, top, left + previewWidth, top + previewWidth));
        }

        return rects;
    }

    public GLDrawable getGLIcon() {
        GLDrawable icon = null;
        Drawable drawable = getIcon();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            icon = new BitmapGLDrawable((BitmapDrawable)drawable);
        }
        return icon;
    }

    /**
     * Builds a fresh preview bitmap on every call. It falls back to the default icon only when
     * createPreviewBitmap returns null, which happens when the background is not a bitmap.
     */
    public Drawable getIcon() {
        Drawable drawable = null;
        Bitmap bitmap = createPreviewBitmap();
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap = BitmapTexture.restoreBitmapFromNativeMemory(bitmap);
        }
        if (bitmap != null) {
            drawable = new BitmapDrawable(bitmap);
        } else {
            drawable = PackageUtils.getDefaultIcon(LauncherApplication.getInstance());
        }
        return drawable;
    }

    public Bitmap createPreviewBitmap() {
        final int count = 3;
        Bitmap bitmap = null;
        // The folder background sets the canvas size. If it is not a BitmapDrawable, the method
        // returns null.
        Drawable bgDrawable = LauncherApplication.getInstance().getResources().getDrawable(R.drawable.screen_folderback);
        if (bgDrawable != null && bgDrawable instanceof BitmapDrawable) {
            List<FolderItem> list = FolderItemManager.getInstance().getFolderItems(getId());
            List<Rect> rects = new ArrayList<Rect>();
            List<Bitmap> drawbles = new ArrayList<Bitmap>();
            if (list != null) {
                // Takes at most the first three items and skips any whose bitmap fails to load. A
                // rect is added only next to a bitmap, which keeps the two lists aligned by index.
                int c = count > list.size() ? list.size() : count;
                for (int i = 0; i < c; i++) {
                    Bitmap d = list.get(i).loadBitmap(LauncherApplication.getInstance());
                    if (d != null) {
                        if (d.isRecycled()) {
                            d = BitmapTexture.restoreBitmapFromNativeMemory(d);
                        }
                        drawbles.add(d);
                        rects.add(new Rect());
                    }
                }
            }

            final float factor = 1.5f;
            bitmap = ((BitmapDrawable)bgDrawable).getBitmap();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Draws into a new ARGB_8888 bitmap the size of the background, so the shared resource
            // bitmap is never painted on.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(((BitmapDrawable)bgDrawable).getBitmap(), 0, 0, null);
            // Uses the same geometry as computePreviewRects with the container at the origin,
            // indexed by position among the loaded bitmaps rather than by folder item. With one
            // loaded icon, for example, only the largest lower-left square is used.
            for (int i = 0; i < drawbles.size(); i++) {
                Rect r = rects.get(i);
                int previewWidth = (int)(width * (1.0f + 0.5f * (count - 1 - i)) / 3.0f);
                int left = (int)(width * (3.0f - factor * (count - 1 - i)) / 5.0f);
                int top = (int)(height * (1.0f + 0.3f * (count - 1 - i)) / 5.0f);
                r.set(left, top, left + previewWidth, top + previewWidth);
            }

            // Draws from the last index back to 0, so the first and largest icon ends up on top.
            for (int i = rects.size() - 1; i >= 0; i--) {
                Bitmap b = drawbles.get(i);
                if (b != null) {
                    if (b.isRecycled()) {
                        b = BitmapTexture.restoreBitmapFromNativeMemory(b);
                    }
                    Drawable wrapper = new BitmapDrawable(b);
                    wrapper.setBounds(rects.get(i));
                    wrapper.draw(canvas);
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns up to three bitmap-backed drawables for the first folder items. Items that are
     * missing or not a BitmapDrawable are skipped, so the list may hold fewer than three or be
     * empty.
     */
    public List<Drawable> getPreviewDrawables() {
        List<FolderItem> list = FolderItemManager.getInstance().getFolderItems(getId());
        List<Drawable> drawbles = new ArrayList<Drawable>();
        if (list != null) {
            final int count = 3;
            int c = count > list.size() ? list.size() : count;
            for (int i = 0; i < c; i++) {
                Drawable d = list.get(i).loadDrawable(LauncherApplication.getInstance());
                if (d != null && d instanceof BitmapDrawable) {
                    Bitmap b = ((BitmapDrawable)d).getBitmap();
                    if (b.isRecycled()) {
                        b = BitmapTexture.restoreBitmapFromNativeMemory(b);
                    }
                    drawbles.add(new BitmapDrawable(b));
                }
            }
        }
        return drawbles;
    }
}
