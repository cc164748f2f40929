/*
 * Hosts the folder screen as a frame that opens, closes and tears down a FolderLayout in response
 * to dispatched messages. Each open message inflates a fresh FolderLayout, fills it from the
 * tapped view or from a FolderInfo, and registers this frame for key events and for item changes
 * from FolderItemManager and AppDrawerManager; the teardown message reverses those three
 * registrations. Item change notifications arrive in onLoaded and reach the layout only while one
 * exists. Back, home and menu keys are answered here, and pendingOpen decides whether a key press
 * ends a rect-based open or closes the folder.
 */
package com.melviria.launcherstyleoppof5theme.folder;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;

import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.manager.AppDrawerManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.items.BaseItem;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;

import java.util.List;

public class Folder extends GLFrameLayout implements LoadCallback, ActionCallback, CountingHandler {

    private FolderLayout folderLayout;
    /**
     * Set when a folder opens from a rectangle and cleared by the back and home handlers, which
     * end the pending open instead of closing.
     */
    public boolean pendingOpen;

    /**
     * These two registrations last for the frame's lifetime and are undone in cleanup, separate
     * from the per-open registrations made in handleMessage.
     */
    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        MessageDispatcher.getInstance().registerMessageReceiver(this);
        ModuleRegistry.getInstance().registerModule(this);
    }

    /**
     * Dispatches on the message type alone; module is never read, unknown types are ignored, and
     * false is returned for every type.
     */
    @Override
    public boolean handleMessage(int module, int type, Message message) {
        GLLayoutInflater gr = GLLayoutInflater.from(getContext());
        switch (type) {
            case 9: {
                KeyEventHandlerRegistry.getInstance().registerHandler(this);
                FolderItemManager.getInstance().addObserver(this);
                AppDrawerManager.getInstance().attachObserver(this);
                // Raises the top cover; closeFolder pops it again whenever a layout exists.
                GLTopCoverView.pushTop(8);
                folderLayout = (FolderLayout) gr.inflate(R.layout.folder_layout, null);
                addView(folderLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // With a null message the layout is shown with no folder, source view or touch
                // point; missing x or y keys read as 0.
                if (message != null) {
                    int x = message.getData().getInt("x");
                    int y = message.getData().getInt("y");
                    if (message.obj instanceof GLView) {
                        GLView clickView = (GLView) message.obj;
                        Object tag = clickView.getTag();
                        if (tag != null) {
                            // A BaseItem tag counts as being in a container only when it is a
                            // DockItem, and its item info must be a FolderInfo or the cast throws.
                            if (tag instanceof BaseItem) {
                                BaseItem info = (BaseItem) tag;
                                folderLayout.setInContainer(info instanceof DockItem);
                                FolderInfo folderInfo = (FolderInfo) info.getItemInfo();
                                folderLayout.setFolderInfo(folderInfo);
                                folderLayout.setSourceView(clickView);
                                folderLayout.setTouchPoint(x, y);
                                folderLayout.setTitle(info.getTitle());
                            } else if (tag instanceof HostedViewInfo) {
                                XScreenItem info = ((HostedViewInfo) tag).attrs;
                                folderLayout.setInContainer(info.getGroupId() != -1);
                                FolderInfo folderInfo = (FolderInfo) info.getItemInfo();
                                folderLayout.setFolderInfo(folderInfo);
                                folderLayout.setSourceView(clickView);
                                folderLayout.setTouchPoint(x, y);
                                folderLayout.setTitle(info.getTitle());
                            }
                        }
                    } else if (message.obj instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) message.obj;
                        folderLayout.setFolderInfo(folderInfo);
                        folderLayout.setSourceView((GLView) null);
                        folderLayout.loadFolder(folderInfo);
                        folderLayout.setTouchPoint(x, y);
                        folderLayout.setTitle(folderInfo.getFolderName());
                    }
                }
                // Uses this frame's current width and height, which are 0 before the frame has
                // been laid out.
                folderLayout.show(getWidth(), getHeight());
                break;
            }
            // Opening from a rectangle: unlike type 9 no top cover is pushed, and the message must
            // be non-null because its bundle is read directly.
            case 16: {
                KeyEventHandlerRegistry.getInstance().registerHandler(this);
                FolderItemManager.getInstance().addObserver(this);
                AppDrawerManager.getInstance().attachObserver(this);
                folderLayout = (FolderLayout) gr.inflate(R.layout.folder_layout, null);
                addView(folderLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                pendingOpen = true;
                // Each bound is read from the bundle and is 0 when absent; xscreen_folder defaults
                // to false.
                final Rect rect = new Rect();
                rect.left = message.getData().getInt("left");
                rect.top = message.getData().getInt("top");
                rect.right = message.getData().getInt("right");
                rect.bottom = message.getData().getInt("bottom");
                final boolean xscreenFolder = message.getData().getBoolean("xscreen_folder", false);

                if (message.obj != null) {
                    if (message.obj instanceof FolderInfo) {
                        FolderInfo folderInfo = (FolderInfo) message.obj;
                        folderLayout.setFolderInfo(folderInfo);
                        folderLayout.loadFolder(folderInfo);
                        folderLayout.setTitle(folderInfo.getFolderName());
                    }
                }
                // The open is posted 10 ms later instead of run inline; the runnable reads the
                // folderLayout field when it runs, not when it is posted.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        folderLayout.openFromRect(rect, xscreenFolder);
                    }
                }, 10);
                break;
            }
            // A cleanup flag that is false or absent closes instantly; a null message or cleanup
            // set to true closes with animation.
            case 1:
                if (message != null && !message.getData().getBoolean("cleanup")) {
                    closeFolderInstantly();
                } else {
                    closeFolderAnimated();
                }
                break;
            // Requires an existing layout, because removeFolderLayout dereferences it. The frame
            // is then hidden and stops taking keys and item changes until the next open.
            case 28:
                removeFolderLayout();
                setVisibility(GLView.INVISIBLE);
                KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
                FolderItemManager.getInstance().removeObserver(this);
                AppDrawerManager.getInstance().detachObserver(this);
                break;
        }
        return false;
    }

    public void closeFolderAnimated() {
        closeFolder(false, true);
    }

    public void closeFolderInstantly() {
        closeFolder(false, false);
    }

    /**
     * Dereferences folderLayout directly, so a layout must exist; passes byInstall as true and,
     * unlike closeFolder, leaves the top cover in place.
     */
    public void dismissFolder(){
        folderLayout.close(true, true);
    }

    /**
     * Does nothing once the layout has been removed; otherwise the close is followed by popping
     * the top cover.
     */
    public void closeFolder(boolean byInstall, boolean animated) {
        if (folderLayout != null) {
            folderLayout.close(byInstall, animated);
            GLTopCoverView.popTop();
        }
    }

    /**
     * Views are detached before the layout's own cleanup runs, and clearing the field turns later
     * closes and item notifications into no-ops.
     */
    public void removeFolderLayout() {
        removeAllViews();
        folderLayout.cleanup();
        folderLayout = null;
    }

    /**
     * Undoes the constructor's registrations before the superclass cleanup.
     */
    @Override
    public void cleanup() {
        MessageDispatcher.getInstance().unregisterMessageReceiver(this);
        ModuleRegistry.getInstance().unregisterModule(this);
        super.cleanup();
    }

    @Override
    public int getCount() {
        return 11;
    }

    @Override
    public boolean isHandlerActive() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // The back key is always consumed. During a pending open it only ends that open and
        // clears pendingOpen.
        if (pendingOpen) {
            pendingOpen = false;
            folderLayout.endPendingOpen(false);
        } else {
            closeFolderAnimated();
        }
        return true;
    }

    @Override
    public boolean isHandlerEnabled() {
        return true;
    }

    @Override
    public boolean onHomePressed() {
        // Home during a pending open ends it with true and returns false, leaving the key
        // unconsumed; otherwise the folder is dismissed and the key consumed.
        if (pendingOpen) {
            pendingOpen = false;
            folderLayout.endPendingOpen(true);
        } else {
            dismissFolder();
            return true;
        }
        return false;
    }

    @Override
    public boolean isHandlerVisible() {
        return isVisible();
    }

    @Override
    public boolean onMenuPressed() {
        // Menu is consumed with no action while this frame handles keys.
        return true;
    }

    @Override
    public void onLoaded(Request request, ActionType action, List list) {
        if (action == ActionType.DELETE) {
            if (request instanceof FolderItemManager) {
                deleteItems(list);
            } else if (request instanceof AppDrawerManager) {
                removeItems(list);
            }
        } else if (action == ActionType.UPDATE) {
            if (request instanceof FolderItemManager) {
                updateItems(list);
            } else if (request instanceof AppDrawerManager) {
                changeItems(list);
            }
        } else if (action == ActionType.ADD) {
            if (request instanceof AppDrawerManager) {
                addItems(list);
            }
        }
    }

    /**
     * Each forwarder below drops the list when the layout has been removed.
     */
    private void removeItems(List items) {
        if (folderLayout != null) {
            folderLayout.onAppsRemoved(items);
        }
    }

    private void deleteItems(List items) {
        if (folderLayout != null) {
            folderLayout.onFolderItemsDeleted(items);
        }
    }

    private void updateItems(List items) {
        if (folderLayout != null) {
            folderLayout.onFolderItemsUpdated(items);
        }
    }

    private void changeItems(List items) {
        if (folderLayout != null) {
            folderLayout.onAppsUpdated(items);
        }
    }

    private void addItems(List items) {
        if (folderLayout != null) {
            folderLayout.onAppsAdded(items);
        }
    }
}
