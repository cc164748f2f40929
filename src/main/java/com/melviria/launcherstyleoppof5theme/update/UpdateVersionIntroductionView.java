/*
 * A host layer registered as module 18 that shows the version-update introduction. Message 0
 * inflates an UpdateVersionIntroductionLayout, fills it from the first item in the asset
 * update_tips.xml plus the installed version name, shows it and registers for key events. Message
 * 1 removes and cleans up that layout, hides this view, unregisters key handling and reports the
 * closing to GLGuideDemoView. While the page is shown, back and home start the layout's dismiss
 * animation, whose end sends message 1 back here, and menu presses are consumed.
 */
package com.melviria.launcherstyleoppof5theme.update;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.guide.GLGuideDemoView;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.Preferences;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.ImageUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateVersionIntroductionView extends GLFrameLayout
        implements ActionCallback, CountingHandler {
    private UpdateVersionIntroductionLayout versionLayout;
    /**
     * Set when the guide is shown and cleared when it is hidden; exposed through isGuideShown.
     */
    private boolean guideShown = false;

    public UpdateVersionIntroductionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        MessageDispatcher.getInstance().registerMessageReceiver(this);
        ModuleRegistry.getInstance().registerModule(this);
    }

    @Override
    public int getCount() {
        return 18;
    }

    public boolean isGuideShown() {
        return guideShown;
    }

    @Override
    public boolean handleMessage(int senderID, int msgID, Message msg) {
        // Message ids other than 0 and 1 are ignored, and every case returns false.
        switch (msgID) {
            case 0: {
                showGuide();
                return false;
            }

            case 1: {
                hideGuide();
                return false;
            }
        }
        return false;
    }

    private void hideGuide() {
        // Without a layout, a hide still makes this view gone, unregisters key handling and
        // reports the closing.
        if (versionLayout != null) {
            removeView(versionLayout);
            versionLayout.cleanup();
            versionLayout = null;
        }

        setVisibility(View.GONE);

        KeyEventHandlerRegistry.getInstance().unregisterHandler(this);

        guideShown = false;

        GLGuideDemoView.onGuideClosed(1, true);
    }

    private void showGuide() {
        guideShown = true;

        // A boolean preference flag is written each time the guide is shown.
        Preferences.getInstance(mContext).putBoolean("key_version_updata_guide_editmode",
                true);

        versionLayout = (UpdateVersionIntroductionLayout) GLLayoutInflater.from(getContext())
                .inflate(R.layout.update_version_introduction_layout, null);

        VersionInfo versionInfo = VersionInfo.getLatestVersionInfo(getContext());
        String versionName = DeviceConfig.getVersionName(getContext());
        // With no parsed item, the text views keep their layout defaults.
        if (versionInfo != null) {
            // The title is the app name followed by " V" and the installed version name; the
            // version name stored in the parsed item is not used here.
            versionLayout.bindVersionInfo(getResources().getString(R.string.app_name) + " V" + versionName,
                    versionInfo.shortTipsResId, versionInfo.updateTipsResId);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(versionLayout, lp);

        setVisibility(View.VISIBLE);

        KeyEventHandlerRegistry.getInstance().registerHandler(this);

    }

    @Override
    public boolean isHandlerActive() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // Back and home are consumed even when no layout is present.
        if (versionLayout != null) {
            versionLayout.animateDismiss();
        }
        return true;
    }

    @Override
    public boolean isHandlerEnabled() {
        return true;
    }

    @Override
    public boolean onHomePressed() {
        if (versionLayout != null) {
            versionLayout.animateDismiss();
        }
        return true;
    }

    @Override
    public boolean isHandlerVisible() {
        return true;
    }

    @Override
    public boolean onMenuPressed() {
        // Menu presses are swallowed with no action while the handler is registered.
        return true;
    }

    /**
     * One item of update_tips.xml, whose tip names are already resolved to string resource ids.
     */
    static class VersionInfo {
        public final String versionName;
        public final int shortTipsResId;
        public final int updateTipsResId;

        VersionInfo(String versionName, int shortTipsResId, int updateTipsResId) {
            this.versionName = versionName;
            this.shortTipsResId = shortTipsResId;
            this.updateTipsResId = updateTipsResId;
        }

        /**
         * Pull-parses assets/update_tips.xml. Each "item" tag has its shortTips and updateTips
         * attribute names resolved to string ids in this package, and a name that does not resolve
         * gives 0. With onlyGetFirst set, parsing stops after the first item.
         */
        private static final List<VersionInfo> parseVersionInfos(
                Context context, boolean onlyGetFirst) {
            List<VersionInfo> list;
            if (onlyGetFirst) {
                // The sizes are only initial capacities; the list still grows if more items are
                // found.
                list = new ArrayList<VersionInfo>(1);
            } else {
                list = new ArrayList<VersionInfo>(3);
            }

            Resources res = context.getResources();
            InputStream in = null;

            try {
                XmlPullParserFactory pullParserFactory = null;
                pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = pullParserFactory.newPullParser();
                in = res.getAssets().open("update_tips.xml");
                parser.setInput(in, null);

                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    String tag = parser.getName();
                    // getName also returns "item" for end tags, so the parser is advanced right
                    // after each match below.
                    if (tag != null && tag.equals("item")) {
                        String versionName = parser.getAttributeValue("", "versionName");
                        String shortTips = parser.getAttributeValue("", "shortTips");
                        String updateTips = parser.getAttributeValue("", "updateTips");
                        int shortTipsId = res.getIdentifier(shortTips, "string",
                                context.getPackageName());
                        int updateTipsId = res.getIdentifier(updateTips, "string",
                                context.getPackageName());

                        list.add(new VersionInfo(versionName, shortTipsId, updateTipsId));

                        if (onlyGetFirst) {
                            break;
                        }

                        // Steps over one event, which for an empty item element is its own end
                        // tag, so that tag is not matched a second time.
                        parser.next();
                    }
                }

            } catch (Exception e) {
                // Any failure is logged, and the items parsed so far, possibly none, are still
                // returned.
                Logger.logError(VersionInfo.class,
                        "getVersionInformations", "", e);
            } finally {
                ImageUtils.closeQuietly(in);
            }
            return list;
        }

        static final VersionInfo getLatestVersionInfo(Context context) {
            List<VersionInfo> list = parseVersionInfos(context, true);
            // An empty parse yields null; otherwise the first item in the file counts as the
            // latest.
            if (list.size() > 0) {
                return list.get(0);
            }
            return null;
        }
    }

}
