package com.melviria.launcherstyleoppof5theme.common.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.view.GLFrameLayout;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;

/**
 * The guide shown over the launcher: its children are pages, one shown at a time. A tap shows the
 * next page (the previous one, right to left); past the last page the guide closes. While it
 * shows, the other views leave the top cover alone and the workspace sends no press messages.
 */
public class GLGuideDemoView extends GLFrameLayout {

    /** Whether a guide is showing. */
    public static boolean isShowing;

    private int page;
    private boolean rightToLeft;

    public GLGuideDemoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the launcher's guide from the given page. */
    public static void showGuide(int beginIndex, boolean rightToLeft) {
        LauncherActivity launcher = LauncherApplication.getInstance().getLauncher();
        GLTopCoverView cover = launcher == null ? null : launcher.getTopCoverView();
        if (cover != null) {
            cover.showGuide(beginIndex, rightToLeft);
        }
    }

    /** Another guide closed: the edit-mode guide that waited for it shows now, if still wanted. */
    public static void onGuideClosed(int beginIndex, boolean rightToLeft) {
        Preferences preferences = Preferences.getInstance(LauncherApplication.getInstance());
        if (preferences.getBoolean("key_version_updata_guide_editmode", false)
                && !preferences.getBoolean("key_guide_editmode_tapped", false)) {
            showGuide(beginIndex, rightToLeft);
        }
    }

    public void setBeginIndex(int index) {
        page = Math.max(0, Math.min(index, getChildCount() - 1));
        showPage();
    }

    public void setRightToLeft(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        isShowing = visibility == VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        isShowing = true;
        showPage();
    }

    private void showPage() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
        }
    }

    /** Takes every touch; a tap turns the page. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            page += rightToLeft ? -1 : 1;
            if (page < 0 || page >= getChildCount()) {
                isShowing = false;
                LauncherApplication.getInstance().getLauncher().getTopCoverView().hideGuide(this);
            } else {
                showPage();
            }
        }
        return true;
    }
}
