/*
 * Lets the user browse wallpapers bundled as drawable resources and apply one. onCreate builds the
 * list from the "wallpapers" string array and feeds it to a Gallery of thumbnails. Each selection
 * starts a WallpaperLoadTask, which decodes, downsamples and center-crops the full image off the
 * main thread before showing it in the preview ImageView. mLoadTask holds only the latest task,
 * and a new selection cancels the previous one first. Tapping the set button applies the selected
 * resource through WallpaperHelper and finishes with RESULT_OK.
 */
package com.melviria.launcherstyleoppof5theme.wallpaper;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.workspace.WallpaperHelper;

import java.util.ArrayList;

public class WallpaperChooser extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Gallery mGallery;
    private Bitmap mCurrentBitmap;
    private WallpaperLoadTask mLoadTask;
    /**
     * Set while a wallpaper is being applied so repeated clicks do nothing; onResume and a failed
     * apply clear it.
     */
    private boolean mSelecting;
    private ImageView mImageView;
    /**
     * Filled once in onCreate, and Gallery positions index straight into this list.
     */
    private ArrayList<WallpaperItem> mWallpapers;

    /**
     * Decodes one wallpaper, given its list position as the single parameter, into a bitmap
     * cropped to the screen's aspect ratio.
     */
    class WallpaperLoadTask extends AsyncTask<Integer, Integer, Bitmap> {
        /**
         * Asks the decode already under way to abort through its options, then cancels the task
         * with interruption so a superseded selection stops early.
         */
        public void cancelDecoding() {
            this.options.requestCancelDecode();
            super.cancel(true);
        }

        /**
         * Shared by the bounds pass and the pixel pass; requestCancelDecode on this object is how
         * cancelDecoding stops a decode in progress.
         */
        private BitmapFactory.Options options;

        WallpaperLoadTask() {
            this.options = new BitmapFactory.Options();
            // Full 32-bit colour without dithering for the preview.
            this.options.inDither = false;
            this.options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        @Override
        protected Bitmap doInBackground(Integer ... params) {
            Bitmap bitmap = null;
            if (isCancelled()) {
                return null;
            }
            try {
                int cropWidth;
                WallpaperItem wi = WallpaperChooser.this.mWallpapers.get(params[0].intValue());
                // The first pass reads only the dimensions and allocates no pixel memory.
                this.options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(wi.resources, wi.resId, this.options);
                int outWidth = this.options.outWidth;
                int outHeight = this.options.outHeight;
                int width = ScreenUtils.getDisplayWidth(WallpaperChooser.this);
                int height = ScreenUtils.getDisplayHeight(WallpaperChooser.this);
                // inSampleSize is the integer ratio of image height to display height, so a
                // 3840-high image on a 1920-high display decodes at half size (2); an image
                // shorter than the display gives 0, and the default sampling is kept.
                int inSampleSize = outHeight / height;
                if (inSampleSize > 0) {
                    this.options.inSampleSize = inSampleSize;
                }
                // The second pass decodes the pixels with the sample size chosen above, and the
                // same options object carries both passes.
                this.options.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeResource(wi.resources, wi.resId, this.options);
                int bWidth = b.getWidth();
                int bHeight = b.getHeight();
                // crop the center to the screen's aspect ratio
                cropWidth = (int) ((((double) width) * ((double) bHeight)) / ((double) height));
                int startX = 0;
                // Example: a 1080x1920 display and a 2160x1920 decoded bitmap give cropWidth
                // 1080*1920/1920 = 1080 and startX (2160-1080)/2 = 540; a bitmap narrower than
                // cropWidth keeps its full width with startX 0.
                if (bWidth > cropWidth) {
                    startX = (bWidth - cropWidth) / 2;
                } else {
                    cropWidth = bWidth;
                }
                bitmap = Bitmap.createBitmap(b, startX, 0, cropWidth, bHeight);
                // createBitmap can hand back the source itself when the region covers all of it,
                // so the source is recycled only when a separate bitmap came back.
                if (bitmap != b) {
                    b.recycle();
                }
            } catch (OutOfMemoryError e) {
                Logger.error(WallpaperChooser.class, "doInBackground", "", e);
                bitmap = null;
            } catch (Exception e2) {
                Logger.error(WallpaperChooser.class, "doInBackground", "", e2);
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            onBitmapDecoded(b);
        }

        /**
         * Runs on the main thread. It swaps the new bitmap into the preview and clears mLoadTask,
         * so onItemSelected and onDestroy then see no running task.
         */
        protected void onBitmapDecoded(Bitmap b) {
            if (b == null) {
                return;
            }
            // A bitmap that finishes after its decode was cancelled is recycled instead of
            // displayed.
            if (isCancelled() || this.options.mCancel) {
                b.recycle();
                return;
            }
            // The old preview bitmap is recycled before the new one is set, and mCurrentBitmap is
            // the only reference this activity keeps to it.
            if (WallpaperChooser.this.mCurrentBitmap != null) {
                WallpaperChooser.this.mCurrentBitmap.recycle();
            }
            ImageView view = WallpaperChooser.this.mImageView;
            view.setImageBitmap(b);
            WallpaperChooser.this.mCurrentBitmap = b;
            Drawable drawable = view.getDrawable();
            // Filtering and dithering smooth the preview as the ImageView scales it.
            drawable.setFilterBitmap(true);
            drawable.setDither(true);
            view.postInvalidate();
            WallpaperChooser.this.mLoadTask = null;
        }
    }

    /**
     * Kept in each inflated thumbnail view's tag so getView and onItemSelected reach the image and
     * the selection cover without findViewById.
     */
    private static class ThumbHolder {
        public final ImageView thumbnail;
        public final View cover;

        public ThumbHolder(ImageView thumbnail, View cover) {
            this.thumbnail = thumbnail;
            this.cover = cover;
        }
    }

    /**
     * getItem returns the boxed position itself, and item ids equal positions.
     */
    private class WallpaperAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        WallpaperAdapter(WallpaperChooser wallpaperChooser) {
            this.inflater = wallpaperChooser.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return WallpaperChooser.this.mWallpapers.size();
        }

        @Override
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int index) {
            return (long) index;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            ThumbHolder holder;
            // New views are inflated and tagged with a holder, while recycled views reuse the
            // holder already in their tag.
            if (view == null) {
                view = this.inflater.inflate(R.layout.wallpaper_item, parent, false);
                holder = new ThumbHolder((ImageView) view.findViewById(R.id.image), view.findViewById(R.id.cover));
                view.setTag(holder);
            } else {
                holder = (ThumbHolder) view.getTag();
            }
            // The cover marks the selected thumbnail; onItemSelected updates it on the visible
            // children when the selection changes.
            if (index == WallpaperChooser.this.mGallery.getSelectedItemPosition()) {
                holder.cover.setVisibility(View.VISIBLE);
            } else {
                holder.cover.setVisibility(View.INVISIBLE);
            }
            WallpaperItem wallpaper = WallpaperChooser.this.mWallpapers.get(index);
            Resources r = wallpaper.resources;
            int resId = wallpaper.thumbResId;
            // Loading is skipped when the resources are null or the id is negative; a decode
            // failure is logged and the view keeps whatever drawable it had.
            if (!(r == null || resId < 0)) {
                try {
                    Drawable drawable = r.getDrawable(resId);
                    holder.thumbnail.setImageDrawable(drawable);
                } catch (Exception e) {
                    Logger.error(WallpaperChooser.class, "getView", "Error decoding thumbnail" + " resId=" + resId + " for wallpaper #" + index, e);
                }
            }
            // Checks the drawable actually on the view, which covers both a skipped and a failed
            // load.
            Drawable thumbDrawable = holder.thumbnail.getDrawable();
            if (thumbDrawable != null) {
                thumbDrawable.setDither(true);
            } else {
                Logger.logError(WallpaperChooser.class, "getView", "Error decoding thumbnail resId=" + resId + " for wallpaper #" + index);
            }
            return view;
        }
    }

    private class WallpaperItem {
        public final Resources resources;
        public final int resId;
        public final int thumbResId;

        public WallpaperItem(Resources resources, int resId, int thumbResId) {
            this.resources = resources;
            this.resId = resId;
            this.thumbResId = thumbResId;
        }
    }

    public WallpaperChooser() {
        this.mSelecting = false;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.wallpaper_chooser);
        // initWallpapers must run before the adapter is set, because getCount reads mWallpapers.
        initWallpapers();
        this.mGallery = (Gallery) findViewById(R.id.gallery);
        this.mGallery.setAdapter(new WallpaperAdapter(this));
        this.mGallery.setOnItemSelectedListener(this);
        // With fling callbacks off, Gallery reports a selection only once a fling settles, so no
        // decode starts for each thumbnail passed over.
        this.mGallery.setCallbackDuringFling(false);
        this.mImageView = (ImageView) findViewById(R.id.wallpaper);
        findViewById(R.id.set).setOnClickListener(this);
    }

    private void initWallpapers() {
        // 12 is only the initial capacity; the list grows with the array.
        this.mWallpapers = new ArrayList(12);
        loadWallpaperArray("wallpapers");
    }

    private void loadWallpaperArray(String arrayName) {
        addDrawables(getResources(), getPackageName(), arrayName);
    }

    // each entry needs both a drawable and a matching "_thumb" drawable
    private void addDrawables(Resources res, String packageName, String list) {
        if (res != null && packageName != null && list != null) {
            try {
                // getIdentifier returns 0 when no resource matches, hence the > 0 checks here and
                // for each drawable.
                int id = res.getIdentifier(list, "array", packageName);
                if (id > 0) {
                    String[] entries = res.getStringArray(id);
                    // Example: an entry "sea" is added only if the drawables "sea" and "sea_thumb"
                    // both resolve; an entry lacking either is skipped without logging.
                    for (String entry : entries) {
                        int resId = res.getIdentifier(entry, "drawable", packageName);
                        if (resId > 0) {
                            int thumbResId = res.getIdentifier(entry + "_thumb", "drawable", packageName);
                            if (thumbResId > 0) {
                                WallpaperItem wi = new WallpaperItem(res, resId, thumbResId);
                                this.mWallpapers.add(wi);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(WallpaperChooser.class, "addDrawables", "", e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.mSelecting = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task counts as running until its status is FINISHED, which covers both the pending and
        // running states.
        boolean loadTaskRunning = this.mLoadTask != null && this.mLoadTask.getStatus() != AsyncTask.Status.FINISHED;
        if (loadTaskRunning) {
            this.mLoadTask.cancel(true);
            this.mLoadTask = null;
        }
        // The process is then ended outright, which also stops any other component running in it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        // Hides the cover on every visible child, then shows it on the chosen view; children
        // without a holder are skipped.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ThumbHolder holder = (ThumbHolder) parent.getChildAt(i).getTag();
            if (holder != null) {
                holder.cover.setVisibility(View.INVISIBLE);
            }
        }
        ThumbHolder holder2 = (ThumbHolder) v.getTag();
        if (holder2 != null) {
            holder2.cover.setVisibility(View.VISIBLE);
        }
        // Any unfinished earlier decode is cancelled before the new task starts, so a slower
        // earlier decode is discarded rather than replacing the newer preview.
        boolean loadTaskRunning = this.mLoadTask != null && this.mLoadTask.getStatus() != AsyncTask.Status.FINISHED;
        if (loadTaskRunning) {
            this.mLoadTask.cancelDecoding();
        }
        this.mLoadTask = (WallpaperLoadTask) new WallpaperLoadTask().execute(new Integer[]{Integer.valueOf(position)});
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    private void selectWallpaper(int position) {
        if (!this.mSelecting) {
            this.mSelecting = true;
            try {
                // An empty list or a position past the end is rejected here; a negative position,
                // which Gallery reports when nothing is selected, throws inside get and is handled
                // by the catch.
                if (!(this.mWallpapers == null || this.mWallpapers.size() <= 0 || position >= this.mWallpapers.size())) {
                    WallpaperItem wi = this.mWallpapers.get(position);
                    if (wi != null) {
                        // On success the activity finishes with RESULT_OK (-1) and mSelecting
                        // stays set; on failure the catch clears it so the user can try again.
                        WallpaperHelper.setWallpaperFromResource(this, wi.resources, wi.resId);
                        setResult(-1);
                        finish();
                    }
                }
            } catch (Exception e) {
                Logger.error(WallpaperChooser.class, "selectWallpaper", "Failed to set wallpaper", e);
                this.mSelecting = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        selectWallpaper(this.mGallery.getSelectedItemPosition());
    }
}
