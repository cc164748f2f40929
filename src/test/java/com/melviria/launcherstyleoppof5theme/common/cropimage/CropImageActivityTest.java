package com.melviria.launcherstyleoppof5theme.common.cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ImageUtils;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/**
 * Cropping a picked image for an icon, with the intent IconReplaceActivity builds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherApplication.class)
public class CropImageActivityTest {

    @Test
    public void iconCropReturnsABitmapOfTheIconSize() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File picked = new File(dir, "picked.png");
        FileUtils.saveBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), picked, Bitmap.CompressFormat.PNG, 100);
        File icon = new File(dir, "icons/icon_replace_1");
        Intent crop = ImageUtils.createCropIntent(RuntimeEnvironment.getApplication(),
                new Intent().setData(Uri.fromFile(picked)), 1, true, icon.getPath(), 60, 60, false);

        Activity activity = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        activity.findViewById(R.id.ok).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap result = BitmapFactory.decodeFile(icon.getPath());
        assertEquals(GLModel3DView.iconSize, result.getWidth());
        assertEquals(GLModel3DView.iconSize, result.getHeight());
        assertTrue(activity.isFinishing());
    }
}
