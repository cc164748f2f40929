package com.melviria.launcherstyleoppof5theme.common.views.icon;

import static com.melviria.launcherstyleoppof5theme.StartedLauncher.findItem;
import static com.melviria.launcherstyleoppof5theme.StartedLauncher.frames;
import static com.melviria.launcherstyleoppof5theme.StartedLauncher.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.MotionEvent;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.HomeUser;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.views.toast.QuickToast;
import com.melviria.launcherstyleoppof5theme.test.ABTest;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What an icon on the started home screen shows while it is used: the press animation, and the
 * memory-clean icon's animation. The first-run layout is the default one (Gallery on the home
 * screen, the clean icon on the second screen).
 */
@RunWith(RobolectricTestRunner.class)
public class IconStatesTest {
    private LauncherActivity launcher;
    private final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();

    @Before
    public void setUp() {
        ABTest.getInstance(RuntimeEnvironment.getApplication()).setUpgradeUser();
        memory.totalMem = 4L << 30;
        setFreeMemory(1L << 30);
        launcher = StartedLauncher.start();
    }

    /** The toast's state is static, and the next test's clock starts again at 100 ms. */
    @After
    public void forgetTheToast() throws Exception {
        for (String name : new String[] {"viewOnWindow", "shownUntil"}) {
            Field field = QuickToast.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : (Object) 0L);
        }
    }

    @Test
    public void pressedIconShrinksAndLaunchesOnceItsAnimationEnds() {
        IconView gallery = (IconView) findItem(launcher.getTopContainer(), 16).findViewById(R.id.model_icon);
        int[] at = HomeUser.centre(gallery);
        touch(launcher, MotionEvent.ACTION_DOWN, at[0], at[1]);
        frames(launcher, 150);
        assertTrue(gallery.isAnimating());

        touch(launcher, MotionEvent.ACTION_UP, at[0], at[1]);
        assertNull("the launch waits for the icon", shadowOf(launcher).peekNextStartedActivity());
        frames(launcher, 300);
        assertFalse(gallery.isAnimating());
        assertTrue(shadowOf(launcher).getNextStartedActivity().hasCategory(Intent.CATEGORY_APP_GALLERY));
    }

    @Test
    public void cleanIconPlaysItsAnimationThenTellsWhatWasFreed() {
        HomeUser.swipe(launcher, 280, 250, 40, 250);
        GLView animation = (GLView) ModuleRegistry.getInstance().getModule(25);

        HomeUser.tap(launcher, findItem(launcher.getTopContainer(), 17));
        assertEquals(GLView.VISIBLE, animation.getVisibility());
        assertNull(ShadowToast.getLatestToast());
        setFreeMemory(5L << 29); // 2.5 GiB free once the background apps are gone

        frames(launcher, 2500);
        assertEquals(GLView.INVISIBLE, animation.getVisibility());
        String freed = Formatter.formatShortFileSize(launcher, 3L << 29);
        assertEquals(launcher.getString(R.string.memory_released, freed), ShadowToast.getTextOfLatestToast());
    }

    private void setFreeMemory(long bytes) {
        memory.availMem = bytes;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory);
    }
}
