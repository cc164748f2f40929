package com.melviria.launcherstyleoppof5theme.folder;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.Animation;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLEditText;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ItemInfoProvider;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.DockManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderManager;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;

import java.util.List;

/**
 * An open folder, inflated by Folder from R.layout.folder_layout: a panel with the folder's title
 * (tap to rename), its items (FolderContentView) and an add button that swaps the items for a
 * picker of all apps (FolderAppContentView), where checking an app puts it in the folder and
 * unchecking takes it out. A close fades the layout out and then asks Folder (message 28) to drop
 * it.
 */
public class FolderLayout extends GLFrameLayout implements GLView.OnClickListener {

    private GLView panel;
    private GLTextView titleView;
    private FolderContentView contentView;
    private FolderIndicatorView indicator;
    private GLView appPanel;
    private FolderAppContentView appContentView;

    private FolderInfo folderInfo;
    private GLView sourceView;
    private boolean loaded;
    private boolean inContainer;
    private boolean closing;
    private int touchX;
    private int touchY;

    public FolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        panel = findViewById(R.id.folder_panel);
        titleView = (GLTextView) findViewById(R.id.folder_title);
        contentView = (FolderContentView) findViewById(R.id.folder_content);
        indicator = (FolderIndicatorView) findViewById(R.id.folder_indicator);
        appPanel = findViewById(R.id.folder_app_panel);
        appContentView = (FolderAppContentView) findViewById(R.id.folder_app_content);
        appContentView.setFolderLayout(this);
        contentView.setScrollListener(indicator);
        titleView.setOnClickListener(this);
        findViewById(R.id.folder_add).setOnClickListener(this);
        findViewById(R.id.folder_app_done).setOnClickListener(this);
        contentView.setDragController(LauncherApplication.getInstance().getLauncher().getDragController());
    }

    public void setFolderInfo(FolderInfo info) {
        folderInfo = info;
    }

    /**
     * The infos of the items now in the folder, as a new list.
     */
    public List<ItemInfo> getAppInfos() {
        return contentView.getAppInfos();
    }

    /**
     * The folder icon that was tapped. Its drawable is rebuilt when the folder's items change.
     */
    public void setSourceView(GLView view) {
        sourceView = view;
        contentView.setFolderIcon(view);
    }

    /**
     * True for a folder icon inside a container (the dock or a group), whose panel then opens
     * above the tap point instead of in the middle of the screen.
     */
    public void setInContainer(boolean inContainer) {
        this.inContainer = inContainer;
    }

    public void setTouchPoint(int x, int y) {
        touchX = x;
        touchY = y;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Builds the item icons, once per layout.
     */
    public void loadFolder(FolderInfo info) {
        if (!loaded && info != null) {
            loaded = true;
            contentView.bindFolderInfo(info);
        }
    }

    /**
     * Shows the folder host and opens the folder in an area of width by height, growing from the
     * tap point.
     */
    public void show(int width, int height) {
        loadFolder(folderInfo);
        ((GLView) getGLParent()).setVisibility(VISIBLE);
        ScaleAnimation animation = new ScaleAnimation(0.2f, 1f, 0.2f, 1f, touchX, touchY);
        animation.setDuration(250);
        startAnimation(animation);
    }

    /**
     * Opens from the bounds of a folder shown elsewhere (an edited or previewed screen). The open
     * is pending until endPendingOpen.
     */
    public void openFromRect(Rect rect, boolean xscreenFolder) {
        touchX = rect.centerX();
        touchY = rect.centerY();
        inContainer = xscreenFolder;
        show(getWidth(), getHeight());
    }

    /**
     * Ends a pending open: cancelled, the folder closes at once; otherwise it stays open.
     */
    public void endPendingOpen(boolean cancelled) {
        if (cancelled) {
            close(false, false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (inContainer && panel.getHeight() < touchY) {
            // Above the tap point, for a folder in the dock or a group.
            int panelTop = touchY - panel.getHeight();
            panel.layout(panel.getLeft(), panelTop, panel.getRight(), touchY);
        }
    }

    /**
     * Closes the folder; byInstall marks a close forced by an app change rather than the user.
     */
    public void close(boolean byInstall, boolean animated) {
        if (closing) {
            return;
        }
        closing = true;
        contentView.reflowLayout();
        if (!animated) {
            MessageDispatcher.getInstance().sendMessage(-1, 11, 28, null);
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(byInstall ? 100 : 200);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                MessageDispatcher.getInstance().sendMessage(-1, 11, 28, null);
            }
        });
        startAnimation(animation);
    }

    /**
     * A tap outside the panel closes the folder.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            GLView shown = appPanel.isVisible() ? appPanel : panel;
            Rect bounds = new Rect(shown.getLeft(), shown.getTop(), shown.getRight(), shown.getBottom());
            if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                close(false, true);
            }
        }
        return true;
    }

    @Override
    public void onClick(GLView view) {
        int id = view.getId();
        if (id == R.id.folder_title) {
            showEditor();
        } else if (id == R.id.folder_add) {
            appContentView.reloadItems();
            appContentView.runPendingUpdate();
            appContentView.setAlpha(255);
            panel.setVisibility(INVISIBLE);
            appPanel.setVisibility(VISIBLE);
        } else if (id == R.id.folder_app_done) {
            appPanel.setVisibility(INVISIBLE);
            panel.setVisibility(VISIBLE);
            appContentView.setAlpha(0);
        }
    }

    private void showEditor() {
        FolderEditLayout editor = (FolderEditLayout) GLLayoutInflater.from(getContext())
                .inflate(R.layout.folder_edit_layout, null);
        editor.setFolderLayout(this);
        ((GLEditText) editor.findViewById(R.id.folder_name)).setText(titleView.getText());
        addView(editor, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows and stores the new name. A folder on the home screen or in the dock takes it on its
     * item too, whose title is the one read, and on its icon's label.
     */
    public void renameFolder(String name) {
        titleView.setText(name);
        folderInfo.setTitle(name);
        Object item = sourceView != null ? sourceView.getTag() : null;
        if (item instanceof ScreenItem) {
            ((ScreenItem) item).setTitle(name);
            ScreenItemManager2.getInstance().updateScreenItemAndFolder((ScreenItem) item);
        } else if (item instanceof DockItem) {
            ((DockItem) item).setTitle(name);
            DockManager.getInstance().updateDockItemAndFolder((DockItem) item);
        } else {
            FolderManager.getInstance().updateFolder(folderInfo);
            return;
        }
        ((IconView) sourceView.findViewById(R.id.model_icon)).setTitle(name);
    }

    /**
     * A checked app joins the folder as its last item.
     */
    public void onAppChecked(FolderAppIconView view) {
        if (!getAppInfos().contains(view.getTag())) {
            contentView.duplicateItemView(view);
        }
    }

    public void onAppUnchecked(FolderAppIconView view) {
        contentView.removeItemOfView(view);
    }

    /**
     * Apps uninstalled: their items leave the folder and the picker.
     */
    public void onAppsRemoved(List items) {
        for (Object item : items) {
            ItemInfo info = toInfo(item);
            FolderItem folderItem = findItem(info);
            if (folderItem != null) {
                contentView.removeItem(folderItem);
            }
            appContentView.removeItem(info);
        }
    }

    public void onFolderItemsDeleted(List items) {
        for (Object item : items) {
            if (item instanceof FolderItem) {
                FolderItem folderItem = findItem(((FolderItem) item).getItemInfo());
                if (folderItem != null) {
                    contentView.removeItem(folderItem);
                }
            }
        }
    }

    public void onFolderItemsUpdated(List items) {
        for (Object item : items) {
            if (item instanceof FolderItem) {
                contentView.refreshItemIcon((FolderItem) item);
            }
        }
    }

    /**
     * Apps changed: their folder icons and their picker entries are redrawn.
     */
    public void onAppsUpdated(List items) {
        for (Object item : items) {
            FolderItem folderItem = findItem(toInfo(item));
            if (folderItem != null) {
                contentView.refreshItemIcon(folderItem);
            }
            if (item instanceof AppDrawerItem) {
                appContentView.updateItem((AppDrawerItem) item);
            }
        }
    }

    /**
     * Apps installed: the picker offers them while it is shown.
     */
    public void onAppsAdded(List items) {
        if (appPanel.isVisible()) {
            for (Object item : items) {
                ItemInfo info = toInfo(item);
                if (info instanceof AppInfo) {
                    appContentView.addItem((AppInfo) info);
                }
            }
        }
    }

    private static ItemInfo toInfo(Object item) {
        if (item instanceof ItemInfoProvider) {
            return ((ItemInfoProvider) item).getItemInfo();
        }
        return item instanceof ItemInfo ? (ItemInfo) item : null;
    }

    /**
     * The folder item shown for info, or null.
     */
    private FolderItem findItem(ItemInfo info) {
        for (int i = 0; i < contentView.getChildCount(); i++) {
            Object tag = contentView.getChildAt(i).getTag();
            if (tag instanceof FolderItem && info != null
                    && info.equals(((FolderItem) tag).getItemInfo())) {
                return (FolderItem) tag;
            }
        }
        return null;
    }

    @Override
    public void cleanup() {
        folderInfo = null;
        super.cleanup();
    }
}
