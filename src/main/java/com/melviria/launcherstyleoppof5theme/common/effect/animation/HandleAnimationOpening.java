package com.melviria.launcherstyleoppof5theme.common.effect.animation;

import com.go.gl.animation.ScaleAnimation;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

/**
 * A new folder grows in place of the icon it was made on. While it runs, the folder icon shows open; when it
 * ends, the folder's icons settle into its preview.
 */
public class HandleAnimationOpening extends ScaleAnimation {

    public HandleAnimationOpening(GLModel3DView view, FolderInfo folderInfo) {
        super(0.5f, 1f, 0.5f, 1f, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f);
        HandleAnimationClosing.showOpenWhileRunning(this, view, folderInfo);
    }
}
