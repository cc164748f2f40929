/*
 * Loader callback for one share item. On success it shows the bitmap after a 500 ms delay and
 * writes it as a PNG to the item's cache path in the background, so the file URI tagged on the
 * item points to a real file. On failure it shows the loading placeholder instead. The layout is
 * kept only to reach resources and the context.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.llstore.image.ThemeImageLoader;

class ThemeImageLoadListener extends ThemeImageLoader.LoadingListener {
    final ShareThemeLayout layout;
    final ThemeShareItemView item;
    final String targetPath;

    ThemeImageLoadListener(ShareThemeLayout layout, ThemeShareItemView item, String targetPath) {
        this.layout = layout;
        this.item = item;
        this.targetPath = targetPath;
    }

    public void onLoadingStarted(String imageUri, View view) {
    }

    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
        final BitmapDrawable drawable = new BitmapDrawable(layout.getResources(), loadedImage);
        // Display is delayed by 500 ms through TaskRunner, the same timing ShareThemeLayout uses
        // for locally decoded bitmaps.
        TaskRunner.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                item.getImageView().setImageDrawable(drawable);                    
            }
        }, 500);
        
        TaskRunner.runInBackground(new Runnable() {
            
            @Override
            public void run() {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                BitmapUtil.saveBitmap(targetPath, loadedImage, Bitmap.CompressFormat.PNG, 100);
            }
        });
    }

    public void onLoadingFailed(String imageUri, View view) {
        // No file is written on failure, so the cache path for this item stays unwritten by this
        // listener.
        item.getImageView().setImageDrawable(layout.getContext().getResources().getDrawable(R.drawable.theme_store_loading_pic));
    }
    
}
