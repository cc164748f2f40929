package com.melviria.launcherstyleoppof5theme.common.iconreplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.MotionEvent;
import android.widget.EditText;

import com.go.gl.graphics.GLDrawable;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.cropimage.CropImageActivity;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.ScreenItemTable;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Editing a home-screen icon: a long press opens the item menu, its edit entry opens the icon
 * editor, and a picked and cropped image comes back to the launcher, which shows it and saves it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconEditFromHomeTest {

    /** The menu the workspace asks for, as the item menu receives it. */
    private MetaballMenu.MenuArguments menu;

    @Test
    public void croppedImageReplacesTheIconOnScreenAndInTheDatabase() throws Exception {
        LauncherActivity launcher = StartedLauncher.start();
        CountingHandler menuWatcher = new CountingHandler() {
            @Override
            public int getCount() {
                return 14;
            }

            @Override
            public boolean handleMessage(int from, int type, Message msg) {
                if (type == 0) {
                    menu = (MetaballMenu.MenuArguments) msg.obj;
                }
                return false;
            }
        };
        MessageDispatcher.getInstance().registerMessageReceiver(menuWatcher);
        GLView item = StartedLauncher.findItem(launcher.getTopContainer(), 7);
        IconView icon = (IconView) item.findViewById(R.id.model_icon);
        GLDrawable before = icon.getIcon();
        int[] at = HomeUser.centre(item);
        StartedLauncher.touch(launcher, MotionEvent.ACTION_DOWN, at[0], at[1]);
        StartedLauncher.frames(launcher, 1500);
        StartedLauncher.touch(launcher, MotionEvent.ACTION_UP, at[0], at[1]);
        StartedLauncher.frames(launcher, 1500);
        MessageDispatcher.getInstance().unregisterMessageReceiver(menuWatcher);
        MetaballMenu.ItemProvider items = menu.getItemProvider();
        MetaballMenu itemMenu = (MetaballMenu) ModuleRegistry.getInstance().getModule(14);
        int edit = 0;
        while (items.getItemNameRes(menu.getView(), itemMenu, edit) != R.string.metaballmenu_item_name_edit) {
            edit++;
        }
        items.onItemSelected(menu.getView(), itemMenu, edit);
        StartedLauncher.frames(launcher, 500);

        Intent editing = shadowOf(launcher).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(IconEditMenuActivity.class, editing).setup().get();
        editor.findViewById(R.id.editicon).performClick();
        Intent replacing = shadowOf(editor).getNextStartedActivity();
        Activity replace = Robolectric.buildActivity(IconReplaceActivity.class, replacing).setup().get();
        replace.findViewById(R.id.crop_view).performClick();
        File picked = new File(launcher.getCacheDir(), "picked.png");
        FileUtils.saveBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), picked, Bitmap.CompressFormat.PNG, 100);
        shadowOf(replace).receiveResult(shadowOf(replace).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        Intent cropping = shadowOf(replace).getNextStartedActivity();
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropping).setup().get();
        crop.findViewById(R.id.ok).performClick();
        for (int i = 0; i < 100 && !crop.isFinishing(); i++) {
            Thread.sleep(20);
            StartedLauncher.idle(20);
        }
        returnResult(crop, replace, cropping);
        returnResult(replace, editor, replacing);
        ((EditText) editor.findViewById(R.id.rename_value)).setText("Preferences");
        editor.findViewById(R.id.ok).performClick();
        returnResult(editor, launcher, editing);
        StartedLauncher.frames(launcher, 500);

        assertNotSame(before, icon.getIcon());
        ScreenItem edited = (ScreenItem) item.getTag();
        assertTrue(edited.getImagePath(), new File(edited.getImagePath()).isFile());
        // the worker saves the item
        String stored = null;
        String title = null;
        for (int i = 0; i < 100 && !edited.getImagePath().equals(stored); i++) {
            StartedLauncher.idle(20);
            Cursor c = launcher.getContentResolver().query(ScreenItemTable.CONTENT_URI, new String[] { "img_path", "title" },
                    "id=?", new String[] { String.valueOf(edited.getItemId()) }, null);
            c.moveToFirst();
            stored = c.getString(0);
            title = c.getString(1);
            c.close();
        }
        assertEquals(edited.getImagePath(), stored);
        assertEquals("Preferences", title);
        assertEquals("Preferences", icon.getTitle());
    }

    private static void returnResult(Activity from, Activity to, Intent request) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
