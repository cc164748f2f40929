package com.melviria.launcherstyleoppof5theme.common.effect.animation;

import com.go.gl.animation.Animation;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.model.FolderOpenAnimation;
import com.melviria.launcherstyleoppof5theme.common.model.FolderScaleIconsEffect;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

/**
 * A folder takes in an item dropped on it. While it runs, the folder icon shows open; when it
 * ends, the folder's icons settle into its preview.
 */
public class HandleAnimationClosing extends Animation {

    public HandleAnimationClosing(final GLModel3DView view, final FolderInfo folderInfo) {
        showOpenWhileRunning(this, view, folderInfo);
    }

    /** The folder icon shows open while the animation runs; when it ends, its icons settle. */
    static void showOpenWhileRunning(Animation animation, final GLModel3DView view, final FolderInfo folderInfo) {
        animation.setDuration(300);
        view.setFolderEffect(new FolderOpenAnimation(view, folderInfo));
        view.startFolderEffect();
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setFolderEffect(new FolderScaleIconsEffect(view, folderInfo));
                view.startFolderEffect();
                view.invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
