/*
 * Builds the menu panel's seven entries once inflation finishes. Each init method finds a
 * DeskMenuIconView by id, gives it a drawable and title, and stores an ItemAction as the tag of
 * that entry's inner icon button, where DeskMenuIconView's click handler looks for it. The actions
 * start activities or send numbered messages through MessageDispatcher, and the edit action also
 * reads the stored touch position. DeskMenu inflates the panel, then calls setTouchPosition and
 * setScreenMode; the latter shows either the edit entry or the wallpaper entry.
 */
package com.melviria.launcherstyleoppof5theme.deskmenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;

import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.llstore.activity.ThemeStoreActivity;
import com.melviria.launcherstyleoppof5theme.llstore.activity.ThemeUploadActivity;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

public class DeskMenuLayout extends GLLinearLayout {

    /**
     * Run by DeskMenuIconView 150 ms after its entry is clicked, once the close message has been
     * sent.
     */
    interface ItemAction {
        void onActivate();
    }

    private DeskMenuIconView addingIcon;
    private DeskMenuIconView editIcon;
    private DeskMenuIconView wallpaperIcon;
    /**
     * touchX and touchY hold the point passed by DeskMenu; the edit action reads them when it
     * runs, not when it is built.
     */
    private int touchX;
    private int touchY;
    private DeskMenuIconView screenViewIcon;
    private DeskMenuIconView appDrawerIcon;
    private DeskMenuIconView uploadIcon;
    private DeskMenuIconView themeStoreIcon;

    public DeskMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initAddingIcon();
        initWallpaperIcon();
        initEditIcon();
        initScreenViewIcon();
        initAppDrawerIcon();
        initUploadIcon();
        initThemeStoreIcon();
    }

    private void initThemeStoreIcon() {
        this.themeStoreIcon = (DeskMenuIconView) findViewById(R.id.menu_theme_store);
        Drawable drawable = getResources().getDrawable(R.drawable.desk_menu_themestore);
        String title = getResources().getString(R.string.popup_menu_tools_theme_store);
        this.themeStoreIcon.setIconDrawable(drawable);
        this.themeStoreIcon.setTitle(title);
        final ItemAction action = new ItemAction() {
            @Override
            public void onActivate() {
                Intent i = new Intent(DeskMenuLayout.this.getContext(), ThemeStoreActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the view's context is
                // not an Activity; the top-cover push follows the launch.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DeskMenuLayout.this.getContext().startActivity(i);
                GLTopCoverView.pushTop(13);
                Bundle b = new Bundle();
                b.putString("item_id", "event_x_themestore_screen");
            }
        };
        // The tag goes on the inner R.id.icon button, not on the entry itself, because that button
        // is the view DeskMenuIconView listens to.
        this.themeStoreIcon.findViewById(R.id.icon).setTag(action);
    }

    private void initUploadIcon() {
        this.uploadIcon = (DeskMenuIconView) findViewById(R.id.menu_upload);
        Drawable drawable = getResources().getDrawable(R.drawable.desk_menu_uploadthemes);
        String title = getResources().getString(R.string.popup_menu_tools_upload);
        this.uploadIcon.setIconDrawable(drawable);
        this.uploadIcon.setTitle(title);
        final ItemAction action = new ItemAction() {
            @Override
            public void onActivate() {
                // Same launch pattern as the theme store entry, with its own top-cover id.
                Intent i = new Intent(DeskMenuLayout.this.getContext(), ThemeUploadActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DeskMenuLayout.this.getContext().startActivity(i);
                GLTopCoverView.pushTop(14);
            }
        };
        this.uploadIcon.findViewById(R.id.icon).setTag(action);
    }

    private void initAppDrawerIcon() {
        this.appDrawerIcon = (DeskMenuIconView) findViewById(R.id.menu_app_drawer);
        Drawable drawable = getResources().getDrawable(R.drawable.desk_menu_drawer);
        String title = getResources().getString(R.string.popup_menu_tools_app_drawer);
        this.appDrawerIcon.setIconDrawable(drawable);
        this.appDrawerIcon.setTitle(title);
        final ItemAction action = new ItemAction() {
            @Override
            public void onActivate() {
                // Matches the screen-view entry's first two sends except that no with_animation
                // bundle is attached; only the third message differs.
                MessageDispatcher.getInstance().sendMessage(-1, 1, 1, null);
                MessageDispatcher.getInstance().sendMessage(-1, 3, 1, null);
                MessageDispatcher.getInstance().sendMessage(-1, 2, 0, null);
                Bundle b = new Bundle();
                b.putString("item_id", "event_x_appdrawer_screen");
            }
        };
        this.appDrawerIcon.findViewById(R.id.icon).setTag(action);
    }

    private void initScreenViewIcon() {
        this.screenViewIcon = (DeskMenuIconView) findViewById(R.id.menu_screen_view);
        Drawable drawable = getResources().getDrawable(R.drawable.desk_menu_screen);
        String title = getResources().getString(R.string.popup_menu_tools_screen_view);
        this.screenViewIcon.setIconDrawable(drawable);
        this.screenViewIcon.setTitle(title);
        final ItemAction action = new ItemAction() {
            @Override
            public void onActivate() {
                // A new Message carries a Bundle with with_animation set to false for the first
                // send; the other two sends pass null.
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putBoolean("with_animation", false);
                msg.setData(b);
                MessageDispatcher.getInstance().sendMessage(-1, 1, 1, msg);
                MessageDispatcher.getInstance().sendMessage(-1, 3, 1, null);
                MessageDispatcher.getInstance().sendMessage(-1, 12, 0, null);
                Bundle b2 = new Bundle();
                b2.putString("item_id", "event_x_preview_screen");
            }
        };
        this.screenViewIcon.findViewById(R.id.icon).setTag(action);
    }

    private void initWallpaperIcon() {
        this.wallpaperIcon = (DeskMenuIconView) findViewById(R.id.menu_wallpaper);
        Drawable drawable = getResources().getDrawable(R.drawable.desk_menu_wallpaper);
        String title = getResources().getString(R.string.popup_menu_tools_wallpaper);
        this.wallpaperIcon.setIconDrawable(drawable);
        this.wallpaperIcon.setTitle(title);
        final ItemAction action = new ItemAction() {
            @Override
            public void onActivate() {
                // Starts an implicit intent with the platform's set-wallpaper action on the view's
                // context, leaving resolution to whichever apps handle it.
                getContext().startActivity(new Intent("android.intent.action.SET_WALLPAPER"));
                Bundle b = new Bundle();
                b.putString("item_id", "event_x_edit_screen");
            }
        };
        this.wallpaperIcon.findViewById(R.id.icon).setTag(action);
    }

    private void initEditIcon() {
        this.editIcon = (DeskMenuIconView) findViewById(R.id.menu_edit);
        Drawable drawable = getResources().getDrawable(R.drawable.desk_menu_editscreen);
        String title = getResources().getString(R.string.popup_menu_tools_edit);
        this.editIcon.setIconDrawable(drawable);
        this.editIcon.setTitle(title);
        final ItemAction action = new ItemAction() {
            @Override
            public void onActivate() {
                // Module 1 is cast to Workspace, so it must be one or this throws
                // ClassCastException; its current screen view goes out in the first message
                // whatever its type.
                GLView screenView = ((Workspace) ModuleRegistry.getInstance().getModule(1)).getCurrentScreenView();
                Message msg = Message.obtain();
                msg.obj = screenView;
                MessageDispatcher.getInstance().sendMessage(-1, 7, 18, msg);
                // The second message is sent only for XScreenView screens; for any other screen
                // only the first one goes out.
                if (screenView instanceof XScreenView) {
                    Message msg2;
                    Object tag;
                    Message msg3 = Message.obtain();
                    // Edit the element under the long-press point, or fall back to the centre one.
                    GLView touchedView = ((XScreenView) screenView).findTouchedView(touchX, touchY, null);
                    if (touchedView != null) {
                        tag = touchedView.getTag();
                    } else {
                        tag = null;
                    }
                    // Example: a touch over a view tagged with an XElement sends that element; a
                    // touch over empty space, or over a view with another tag, sends
                    // getElementAtCenter()'s result instead.
                    if (tag == null || !(tag instanceof XElement)) {
                        msg3.obj = ((XScreenView) screenView).getElementAtCenter();
                        msg2 = msg3;
                    } else {
                        msg2 = msg3;
                        msg3.obj = tag;
                    }
                    // arg1 is set to 1 on the chosen message, whichever branch filled obj.
                    msg2.arg1 = 1;
                    MessageDispatcher.getInstance().sendMessage(-1, 7, 5, msg2);
                    Bundle b = new Bundle();
                    b.putString("item_id", "event_x_edit_screen");
                    Object tag2 = screenView.getTag();
                    if (tag2 instanceof XScreen) {
                        XScreen screen = (XScreen) tag2;
                        Long screenId = Long.valueOf(screen.getXPkgId());
                        Integer index = Integer.valueOf(screen.getIndex());
                    }
                }
            }
        };
        this.editIcon.findViewById(R.id.icon).setTag(action);
    }

    private void initAddingIcon() {
        this.addingIcon = (DeskMenuIconView) findViewById(R.id.menu_adding);
        Drawable drawable = getResources().getDrawable(R.drawable.desk_menu_adding);
        String title = getResources().getString(R.string.popup_menu_tools_adding);
        this.addingIcon.setIconDrawable(drawable);
        this.addingIcon.setTitle(title);
        final ItemAction action = new ItemAction() {
            @Override
            public void onActivate() {
                // Sends three messages with null payloads in this order, then pushes top-cover id
                // 15.
                MessageDispatcher.getInstance().sendMessage(-1, 3, 1, null);
                MessageDispatcher.getInstance().sendMessage(-1, 1, 30, null);
                MessageDispatcher.getInstance().sendMessage(-1, 8, 0, null);
                GLTopCoverView.pushTop(15);
                Bundle b = new Bundle();
                b.putString("item_id", "event_x_add_screen");
            }
        };
        this.addingIcon.findViewById(R.id.icon).setTag(action);
    }

    public void setScreenMode(String mode) {
        // Matching is exact and case-sensitive: "Screen" hides edit and shows wallpaper, "Xscreen"
        // does the reverse, and any other value, such as DeskMenu's default "Unknown" or null,
        // leaves both as the layout inflated them.
        if ("Screen".equals(mode)) {
            this.editIcon.setVisibility(GLView.GONE);
            this.wallpaperIcon.setVisibility(GLView.VISIBLE);
        } else if ("Xscreen".equals(mode)) {
            this.editIcon.setVisibility(GLView.VISIBLE);
            this.wallpaperIcon.setVisibility(GLView.GONE);
        }
    }

    public void setTouchPosition(int x, int y) {
        // Only stored here; nothing reads these until the edit entry is activated.
        this.touchX = x;
        this.touchY = y;
    }
}
