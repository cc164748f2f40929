package com.melviria.launcherstyleoppof5theme.llstore.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;

/**
 * Loads the preview files of local templates into the upload grid.
 */
public class ThemeImageLoader extends com.melviria.launcherstyleoppof5theme.llstore.image.ThemeImageLoader {

    public ThemeImageLoader(Activity activity, boolean cacheInMemory, boolean cacheOnDisk) {
        super(activity, cacheInMemory, cacheOnDisk);
    }

    public void loadImage(ImageView view, XScreenPreInfo info) {
        if (info.getPreviewImagePath() != null) {
            displayImage(view, info.getPreviewImagePath());
        }
    }

    public void release() {
        cancel();
    }
}
