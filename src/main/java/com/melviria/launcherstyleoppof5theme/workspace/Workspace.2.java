package com.melviria.launcherstyleoppof5theme.workspace;

import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Rect;
import android.util.Log;
import android.widget.Toast;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.view.GLViewParent;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.ThemeLoadListener;
import com.melviria.launcherstyleoppof5theme.common.h.GestureType;
import com.melviria.launcherstyleoppof5theme.common.d.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.AppWidgetInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.d.info.ShortcutInfo;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.common.items.BaseItem;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ItemInfoProvider;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource;
import com.melviria.launcherstyleoppof5theme.common.drag.DragTarget;
import com.melviria.launcherstyleoppof5theme.common.drag.listener.DragListener;
import com.melviria.launcherstyleoppof5theme.common.gesture.ClickGestureDetector;
import com.melviria.launcherstyleoppof5theme.common.i.GestureListener;
import com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu.MetaballMenu;
import com.melviria.launcherstyleoppof5theme.common.model2.FolderFadeIconsEffect;
import com.melviria.launcherstyleoppof5theme.common.animation.touch.IconViewActionListener;
import com.melviria.launcherstyleoppof5theme.common.manager.AppWidgetRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.DockManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.XScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellDropHelper;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellGrid;
import com.melviria.launcherstyleoppof5theme.common.views.celllayout.CellLayout;
import com.melviria.launcherstyleoppof5theme.common.views.factory.IconViewFactory;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.IconView;
import com.melviria.launcherstyleoppof5theme.preview.DragPreview;
import com.melviria.launcherstyleoppof5theme.settings.action.GesturesActioner;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.workspace.screen.ScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import java.util.ArrayList;
import java.util.List;

/**
 * The workspace handles drops onto either a cell layout screen or a freely positioned XScreenView,
 * and moves item records between the screen, dock, folder and X screen managers.
 */
public class Workspace extends ScreenScrollerGroup implements GLView.OnClickListener, GLView.OnLongClickListener,
DragListener, DragTarget, DragSource, IconViewActionListener, MetaballMenu.MenuListener,
GestureListener, LoadCallback, ActionCallback, CountingHandler, CountProvider, ThemeLoadListener  {

    /**
     * This decides whether a dragged view fits in a cell, and records in a DropState when it lands
     * on an existing item instead.
     */
    private CellDropHelper cellDropHelper;
    private ClickGestureDetector clickHandler;

    /**
     * A drop is handled in one of three ways: on a CellLayout it may place the item, merge it with
     * the item in a cell, or drop it into a folder. On an XScreenView it may join a folder, merge
     * with an element, or be placed freely. Any other screen only shows the drag preview.
     */
    @Override
    // A drop happened here
    public void onDrop(DragSource.DragInfo dragInfo) {
        Log.d("Workspace", "onDrop");

        GLView current = getCurrentScreenView();
        if (current instanceof CellLayout) {
            // If no view can be made for the dragged item, only the drag preview is shown.
            GLView view = createDragView(dragInfo);
            if (view == null) {
                showDragPreview(dragInfo);
            } else {
                GLView v = dragInfo.controller.getDragView();
                // The parent is read here, before any branch removes the drag view, because
                // removeView would detach it and the later XScreenView checks on p would then
                // fail.
                GLViewParent p = v.getGLParent();
                // The state starts at 0 and is read only after tryDropAt fails: 1 and 2 pick the
                // two merge branches below, and any other value rejects the drop.
                CellDropHelper.DropState ds = new CellDropHelper.DropState();
                ds.state = 0;
                if (cellDropHelper.tryDropAt(view, dragInfo, (CellLayout) current, ds)) {
                    ScreenItemManager.getInstance().removeScreenItemsByScreen(collectMovedItems((CellLayout) current));
                    GLView temp = dragInfo.controller.getDragView();
                    // This is the straight-line drag distance. For example, a move from (0, 0) to
                    // (18, 24) gives sqrt(324 + 576) = 30, which reaches the threshold and is
                    // reported.
                    int moveX = (int) Math.sqrt(Math.pow(dragInfo.downX - dragInfo.currentX, 2.0)
                            + Math.pow(dragInfo.downY - dragInfo.currentY, 2.0));
                    if (moveX >= 30) {
                        // statistics
                        UsageReporter.reportMove(temp);
                    }
                    // Items from the dock, a folder or the drawer get a new ScreenItem here. A
                    // view already tagged with a ScreenItem keeps its existing tag and record.
                    if (temp.getTag() instanceof ItemInfoProvider
                            && !(temp.getTag() instanceof ScreenItem)) {
                        ItemInfoProvider iProvider = (ItemInfoProvider) temp.getTag();
                        ItemInfo itemInfo = iProvider.getItemInfo();
                        int itemId = LayoutUtils.generateItemId(mContext);
                        ScreenView v1 = (ScreenView) getCurrentScreenView();
                        ScreenItem sItem = new ScreenItem(itemId, v1.getScreenId(), itemInfo);

                        view.setTag(sItem);
                        CellGrid.LayoutParams lp = (CellGrid.LayoutParams) view.getLayoutParams();
                        sItem.setCellPosition(lp.cellX, lp.cellY);
                        sItem.setSpan(lp.spanX, lp.spanY);
                        // A dock item is taken off the dock view and out of DockManager, so it is
                        // not kept in both places.
                        if (iProvider instanceof DockItem) {
                            GLViewParent dp = temp.getGLParent();
                            if (null != dp) {
                                ((GLViewGroup) dp).removeView(temp);
                            }
                            final DockItem dItem = (DockItem) iProvider;
                            DockManager.getInstance().removeDockItem(dItem);
                            sItem.setImgPath(dItem.getImagePath());
                            sItem.setTitle(dItem.getTitle());
                        } else if (iProvider instanceof FolderItem) {
                            FolderItem fItem = (FolderItem) iProvider;
                            sItem.setImgPath(fItem.getImagePath());
                            sItem.setTitle(fItem.getTitle());
                        }
                        //update IconView
                        IconView iconView = (IconView) view.findViewById(R.id.model_icon);
                        iconView.setIcon(sItem.createDrawable(getContext()));
                        iconView.setTitle(sItem.getTitle());

                        ScreenItemManager.getInstance().addScreenItem((ScreenItem) view.getTag());
                    } else {
                        if (temp.getTag() instanceof HostedViewInfo) {
                            // rebind LayoutParams data and tag
                            HostedViewInfo hInfo = (HostedViewInfo) temp.getTag();
                            // An element dragged off an XScreenView is removed from that screen
                            // and its record deleted before it is added again as a ScreenItem.
                            if (p instanceof XScreenView) {
                                XScreenView xView = (XScreenView) p;
                                xView.removeElementView(hInfo);
                                XScreenItemManager.getInstance().removeScreenItemFromDb(hInfo.attrs, false);
                            }

                            int itemId = LayoutUtils.generateItemId(mContext);
                            ItemInfo itemInfo = hInfo.attrs.getItemInfo();
                            itemId = LayoutUtils.generateItemId(mContext);
                            ScreenView v1 = (ScreenView) getCurrentScreenView();
                            ScreenItem sItem = new ScreenItem(itemId, v1.getScreenId(), itemInfo);

                            view.setTag(sItem);
                            CellGrid.LayoutParams lp = (CellGrid.LayoutParams) view.getLayoutParams();
                            sItem.setCellPosition(lp.cellX, lp.cellY);
                            sItem.setSpan(lp.spanX, lp.spanY);
                            // App widgets keep their hosted view. Only other item types get their
                            // image, title and icon refreshed.
                            if (!(itemInfo instanceof AppWidgetInfo)) {
                                sItem.setImgPath(hInfo.attrs.getImgPath());
                                sItem.setTitle(hInfo.attrs.getTitle());
                                //update IconView
                                IconView iconView = (IconView) view.findViewById(R.id.model_icon);
                                iconView.setIcon(sItem.createDrawable(getContext()));
                                iconView.setTitle(sItem.getTitle());
                            }

                            ScreenItemManager.getInstance().addScreenItem((ScreenItem) view.getTag());
                        }
                    }
                } else if (ds.state == 1) {
                    GLView source = dragInfo.controller.getDragView();
                    // ds.view is the item already in the target cell. It is taken out of the
                    // layout at once, and its cleanup waits for the end of the animation.
                    final ScreenItem target = (ScreenItem) ds.view.getTag();

                    GLViewGroup gl = (GLViewGroup) ds.view.getGLParent();
                    gl.removeView(ds.view);

                    Runnable afterRunnable = null;
                    ItemInfoProvider toRemove;
                    Object obj = source.getTag();
                    if (obj instanceof AppDrawerItem) {
                        AppDrawerItem aItem = (AppDrawerItem) obj;
                        toRemove = aItem;
                    } else if (obj instanceof FolderItem) {
                        FolderItem fItem = (FolderItem) obj;
                        toRemove = fItem;
                    } else if (obj instanceof DockItem) {
                        final DockItem dItem = (DockItem) obj;
                        toRemove = dItem;

                        GLViewParent gvp = source.getGLParent();
                        if (null != gvp) {
                            ((GLViewGroup) gvp).removeView(source);
                        }
                        final GLView fView = source;
                        // The dock view leaves its parent now, but the DockManager record and both
                        // cleanups wait for the end of the animation.
                        afterRunnable = new Runnable() {
                            @Override
                            public void run() {
                                DockManager.getInstance().removeDockItem(dItem);
                                ds.view.cleanup();
                                fView.cleanup();
                            }
                        };
                    } else {
                        if (source.getTag() instanceof HostedViewInfo) {
                            // rebind LayoutParams data and tag
                            HostedViewInfo hInfo = (HostedViewInfo) source.getTag();
                            XScreenItem sItem = hInfo.attrs;

                            if (p instanceof XScreenView) {
                                XScreenView xView = (XScreenView) p;
                                xView.removeElementView(hInfo);
                                XScreenItemManager.getInstance().removeScreenItemFromDb(sItem, false);
                            }

                            int itemId = LayoutUtils.generateItemId(mContext);
                            ItemInfo itemInfo = sItem.getItemInfo();
                            itemId = LayoutUtils.generateItemId(mContext);
                            ScreenView v1 = (ScreenView) getCurrentScreenView();
                            ScreenItem sItemNew = new ScreenItem(itemId, v1.getScreenId(), itemInfo);
                            sItemNew.setImgPath(sItem.getImgPath());
                            sItemNew.setTitle(sItem.getTitle());
                            toRemove = sItemNew;
                        } else {
                            toRemove = (ScreenItem) view.getTag();
                        }
                        final ScreenItem toRemoveScreenItem = (ScreenItem) toRemove;
                        GLViewParent gvp = view.getGLParent();
                        if (null != gvp) {
                            ((GLViewGroup) gvp).removeView(view);
                        }
                        final GLView fView = view;
                        afterRunnable = new Runnable() {
                            @Override
                            public void run() {
                                ScreenItemManager.getInstance().removeScreenItemFromDatabase(toRemoveScreenItem, false);
                                ds.view.cleanup();
                                fView.cleanup();
                            }
                        };
                    }
                    // The merged item is placed at the cell that tryDropAt reported, and its tag
                    // is read below as a FolderInfo.
                    GLView toView = addMergedItem(ds.cell, target, toRemove);

                    UsageReporter.reportMoveIntoScreen(((FolderInfo) (((BaseItem) toView.getTag()).getItemInfo())), source);
                    final Runnable afterRunnableNew = afterRunnable;
                    // The target's database record is deleted only when the animation ends, and
                    // the source's deferred removal runs after that, so the merged view is
                    // animating before either record goes away.
                    final Runnable animEnd = new Runnable() {
                        @Override
                        public void run() {
                            ScreenItemManager.getInstance().removeScreenItemFromDatabase(target, false);
                            if (afterRunnableNew != null) {
                                afterRunnableNew.run();
                            }
                        }
                    };
                    // The state is reset so the shared DropState does not carry into the next
                    // drop.
                    ds.state = 0;

                    DragPreview dPreview = (DragPreview) ModuleRegistry.getInstance().getModule(9);

                    // A message goes to module 9 only while the drag preview is showing.
                    if (dPreview.isPreviewVisible()) {
                        MessageDispatcher.getInstance().sendMessage(-1, 9, 1, null);
                    }

                    // 1. get target folder bg and preview
                    GLView veModel = ds.view.findViewById(R.id.model);
                    GLView veModelIcon = ds.view.findViewById(R.id.model_icon);

                    Rect rModel = new Rect(0, 0, veModel.getWidth(), veModel.getHeight());
                    List<Rect> rsPreview = FolderInfo.computePreviewRects(rModel);
                    // The second preview rect is used as the landing slot, so computePreviewRects
                    // must return at least two rects.
                    Rect rPreview = rsPreview.get(1);

                    CellGrid.LayoutParams lp = (CellGrid.LayoutParams) ds.view.getLayoutParams();
                    ((CellLayout) current).fillLayoutParams(lp);
                    // The view shrinks to the preview slot. For example, a 40-wide slot in a
                    // 120-wide model gives a scale of about 0.333.
                    float scale = (float) rPreview.width() / (float) rModel.width();

                    // 2. get source icon bg and align bg center
                    IconView ivSrcIcon = (IconView) source.findViewById(R.id.model_icon);
                    int[] offset = IconView.getIconOffsets(ivSrcIcon, source.getWidth(), source.getHeight());

                    // This centres the source icon on the preview slot. For example, pixel x 100,
                    // slot left 10, model left 5, half a 40-wide slot (20) and an icon offset of
                    // 30 give 100 + 10 + 5 + 20 - 30 = 105.
                    int desX = lp.getPixelX() + rPreview.left + veModel.getLeft() + rPreview.width() / 2 - offset[0];
                    // Only the distance from the icon to the view centre is multiplied by scale,
                    // because the view shrinks by that factor while it moves.
                    int desY = (int) (lp.getPixelY() + rPreview.top + veModelIcon.getTop() + rPreview.height() / 2
                            - source.getHeight() / 2 + (source.getHeight() / 2 - offset[1]) * scale);

                    if (null != toView) {
                        dragInfo.controller.animateView(toView, 200, desX, desY, scale, animEnd);
                    }

                } else if (ds.state == 2) {
                    // animation
                    GLView gView = dragInfo.controller.getDragView();
                    Object obj = gView.getTag();
                    int position;

                    Runnable afterRunnable = null;
                    ItemInfoProvider toRemove;
                    if (obj instanceof AppDrawerItem) {
                        AppDrawerItem aItem = (AppDrawerItem) obj;
                        toRemove = aItem;
                    } else if (obj instanceof FolderItem) {
                        FolderItem fItem = (FolderItem) obj;
                        toRemove = fItem;
                    } else if (obj instanceof DockItem) {
                        final DockItem dItem = (DockItem) obj;
                        toRemove = dItem;
                        GLViewGroup gvg = (GLViewGroup) gView.getGLParent();
                        gvg.removeView(gView);
                        final GLView fView = gView;
                        afterRunnable = new Runnable() {
                            @Override
                            public void run() {
                                DockManager.getInstance().removeDockItem(dItem);
                                fView.cleanup();
                            }
                        };
                    } else {
                        if (gView.getTag() instanceof HostedViewInfo) {
                            // rebind LayoutParams data and tag
                            HostedViewInfo hInfo = (HostedViewInfo) gView.getTag();
                            XScreenItem sItem = hInfo.attrs;

                            if (p instanceof XScreenView) {
                                XScreenView xView = (XScreenView) p;
                                xView.removeElementView(hInfo);
                                XScreenItemManager.getInstance().removeScreenItemFromDb(sItem, false);
                            }

                            int itemId = LayoutUtils.generateItemId(mContext);
                            ItemInfo itemInfo = sItem.getItemInfo();
                            itemId = LayoutUtils.generateItemId(mContext);
                            ScreenView v1 = (ScreenView) getCurrentScreenView();
                            ScreenItem sItemNew = new ScreenItem(itemId, v1.getScreenId(), itemInfo);
                            sItemNew.setImgPath(sItem.getImgPath());
                            sItemNew.setTitle(sItem.getTitle());
                            toRemove = sItemNew;
                        } else {
                            toRemove = (ScreenItem) view.getTag();
                        }
                        final ScreenItem toRemoveScreenItem = (ScreenItem) toRemove;
                        GLViewParent gvp = view.getGLParent();
                        if (null != gvp) {
                            ((GLViewGroup) gvp).removeView(view);
                        }
                        final GLView fView = view;
                        afterRunnable = new Runnable() {
                            @Override
                            public void run() {
                                ScreenItemManager.getInstance().removeScreenItemFromDatabase(toRemoveScreenItem, false);
                                fView.cleanup();
                            }
                        };
                    }

                    // The dragged item is removed through animateRemoveView, which returns the
                    // position used below to pick a preview slot.
                    position = animateRemoveView(ds.view, toRemove);

                    UsageReporter.reportPreview(((FolderInfo) (((BaseItem) ds.view.getTag()).getItemInfo())), gView);
                    ds.state = 0;

                    DragPreview dPreview = (DragPreview) ModuleRegistry.getInstance().getModule(9);

                    if (dPreview.isPreviewVisible()) {
                        MessageDispatcher.getInstance().sendMessage(-1, 9, 1, null);
                    }

                    // 1. get target folder bg and preview
                    GLView veModel = ds.view.findViewById(R.id.model);
                    GLView veModelIcon = ds.view.findViewById(R.id.model_icon);

                    Rect rModel = new Rect(0, 0, veModel.getWidth(), veModel.getHeight());
                    List<Rect> rsPreview = FolderInfo.computePreviewRects(rModel);
                    position = position - 1;
                    if (position < 0) {
                        position = 0;
                    }
                    if (position >= rsPreview.size()) {
                        position = 2;
                    }
                    // The slot index is position minus one, never below zero. For example, a
                    // returned position of 0 or 1 both use the first rect. An index past the end
                    // of the list falls back to 2, which needs at least three rects.
                    Rect rPreview = rsPreview.get((int) position);

                    CellGrid.LayoutParams lp = (CellGrid.LayoutParams) ds.view.getLayoutParams();
                    ((CellLayout) current).fillLayoutParams(lp);
                    float scale = (float) rPreview.width() / (float) rModel.width();

                    // 2. get source icon bg and align bg center
                    IconView ivSrcIcon = (IconView) gView.findViewById(R.id.model_icon);
                    int[] offset = IconView.getIconOffsets(ivSrcIcon, gView.getWidth(), gView.getHeight());

                    int desX = lp.getPixelX() + rPreview.left + veModel.getLeft() + rPreview.width() / 2 - offset[0];
                    int desY = (int) (lp.getPixelY() + rPreview.top + veModelIcon.getTop() + rPreview.height() / 2
                            - gView.getHeight() / 2 + (gView.getHeight() / 2 - offset[1]) * scale);
                    dragInfo.controller.animateView(ds.view, 200, desX, desY, scale, afterRunnable);

                } else {
                    // The drop was rejected. The drag view is shown again, a dragged folder item
                    // is re-added to its folder, and a toast tells the user.
                    showDragPreview(dragInfo);
                    view.setVisibility(VISIBLE);
                    GLView tempView = dragInfo.controller.getDragView();
                    if(tempView != null
                            && tempView.getTag() != null
                            && tempView.getTag() instanceof FolderItem) {
                        List<FolderItem> items = new ArrayList<FolderItem>();
                        FolderItem fItem = (FolderItem) tempView.getTag();
                        items.add(fItem);
                        FolderItemManager.getInstance().addFolderItems(items, fItem.getFolderId());
                    }
                    Toast.makeText(getContext(), LauncherApplication.getInstance().getResources().
                                    getString(R.string.workspace_addview_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else if (current instanceof XScreenView) {
            XScreenView screenView = (XScreenView) current;
            int screenId = screenView.getScreenId();
            GLView view = dragInfo.controller.getDragView();
            // The focused element is read before clearFocusedElement, which discards it. After
            // this, focus is cleared whatever path follows.
            XElement target = screenView.getFocusedElement();
            screenView.clearFocusedElement();
            if (target != null) {
                ItemInfoProvider iProvider = target.attrs;
                // When the target is a folder, the dragged item is removed from wherever it came
                // from and added to that folder.
                if (iProvider.getItemInfo() instanceof FolderInfo) {
                    Object obj = view.getTag();
                    ItemInfo rItem = null;
                    ItemInfoProvider toRemove = null;
                    if (obj instanceof AppDrawerItem) {
                        AppDrawerItem aItem = (AppDrawerItem) obj;
                        toRemove = aItem;
                        rItem = aItem.getItemInfo();
                    } else if (obj instanceof FolderItem) {
                        FolderItem fItem = (FolderItem) obj;
                        toRemove = fItem;
                        rItem = fItem.getItemInfo();
                    } else if (obj instanceof ScreenItem) {
                        ScreenItem sItem = (ScreenItem) obj;
                        toRemove = sItem;
                        rItem = sItem.getItemInfo();

                        GLViewGroup gvg = (GLViewGroup) view.getGLParent();
                        gvg.removeView(view);
                        ScreenItemManager.getInstance().removeScreenItemFromDatabase(sItem, false);
                        view.cleanup();
                    } else if (obj instanceof DockItem) {
                        DockItem dItem = (DockItem) obj;
                        toRemove = dItem;
                        rItem = dItem.getItemInfo();

                        GLViewGroup gvg = (GLViewGroup) view.getGLParent();
                        gvg.removeView(view);
                        DockManager.getInstance().removeDockItem(dItem);
                        view.cleanup();
                    } else if (obj instanceof XElement) {
                        XElement xEle = (XElement) obj;
                        toRemove = xEle.attrs;
                        rItem = toRemove.getItemInfo();
                        screenView.removeElement(xEle, false);
                    }

                    FolderInfo info = (FolderInfo) iProvider.getItemInfo();

                    List<FolderItem> list = new ArrayList<FolderItem>();
                    // The new folder entry takes the folder's id and position 0, with image and
                    // title copied from the source below.
                    FolderItem fItem = new FolderItem(LayoutUtils.generateItemId(mContext), info.getId(), rItem, 0);

                    // XScreenItem is checked first, so elements from this screen take their own
                    // image path and title.
                    if (toRemove instanceof XScreenItem) {
                        XScreenItem sItem = (XScreenItem) toRemove;
                        fItem.setImagePath(sItem.getImgPath());
                        fItem.setTitle(sItem.getTitle());
                    } else if (toRemove instanceof FolderItem) {
                        FolderItem folderItem = (FolderItem) toRemove;
                        fItem.setImagePath(folderItem.getImagePath());
                        fItem.setTitle(folderItem.getTitle());
                    } else if (toRemove instanceof ScreenItem) {
                        ScreenItem screenItem = (ScreenItem) toRemove;
                        fItem.setImagePath(screenItem.getImagePath());
                        fItem.setTitle(screenItem.getTitle());
                    }

                    list.add(fItem);
                    UsageReporter.reportPreview((FolderInfo) iProvider.getItemInfo(), view);

                    FolderItemManager.getInstance().addFolderItems(list, info.getId());

                    // A folder element with a host view gets its icon and 3D model refreshed, so
                    // the new content shows without a reload.
                    if (null != target.getHostView()) {
                        IconView icon = (IconView) target.getHostView().findViewById(R.id.model_icon);
                        icon.setIcon(((XScreenItem) iProvider).toGLDrawable(this.getContext()));

                        GLModel3DView view3d = (GLModel3DView) target.getHostView().findViewById(R.id.model);
                        view3d.setEffect(new FolderFadeIconsEffect(view3d, info));
                        view3d.refresh();
                    }
                } else {
                    Object obj = view.getTag();
                    ItemInfoProvider toRemove = null;
                    if (obj instanceof AppDrawerItem) {
                        AppDrawerItem aItem = (AppDrawerItem) obj;
                        toRemove = aItem;
                    } else if (obj instanceof FolderItem) {
                        FolderItem fItem = (FolderItem) obj;
                        toRemove = fItem;
                    } else if (obj instanceof ScreenItem) {
                        ScreenItem sItem = (ScreenItem) obj;
                        toRemove = sItem;

                        GLViewGroup gvg = (GLViewGroup) view.getGLParent();
                        gvg.removeView(view);
                        ScreenItemManager.getInstance().removeScreenItemFromDatabase(sItem, false);
                        view.cleanup();
                    } else if (obj instanceof DockItem) {
                        DockItem dItem = (DockItem) obj;
                        toRemove = dItem;

                        // The dock record is removed only while the view still has a parent.
                        GLViewParent gvp = view.getGLParent();
                        if (null != gvp) {
                            GLViewGroup gvg = (GLViewGroup) gvp;
                            DockManager.getInstance().removeDockItem(dItem);

                            gvg.removeView(view);
                            view.cleanup();
                        }
                    } else if (obj instanceof XElement) {
                        XElement xEle = (XElement) obj;
                        XScreenItem sItem = xEle.attrs;
                        screenView.removeElement(xEle, false);
                        toRemove = sItem;
                    }
                    // When the target is not a folder, both the dragged element and the target are
                    // removed and replaced by one merged item at the target's x and y.
                    screenView.removeElement(target, false);
                    GLView toView = addMergedItem(new int[]{target.x, target.y}, iProvider, toRemove);

                    // statistics
                    if (null != toView && toView.getTag() instanceof HostedViewInfo) {
                        FolderInfo rInfo = (FolderInfo) ((HostedViewInfo)toView.getTag()).attrs.getItemInfo();
                        UsageReporter.reportMoveIntoScreen(rInfo, view);
                    }
                }
            } else {
                // This is the same straight-line distance threshold as on the cell layout path: 30
                // or more counts as a move.
                int moveX = (int) Math.sqrt(Math.pow(dragInfo.downX - dragInfo.currentX, 2.0)
                        + Math.pow(dragInfo.downY - dragInfo.currentY, 2.0));
                if (moveX >= 30) {
                    // statistics
                    UsageReporter.reportMove(view);
                }
                GLViewParent p = view.getGLParent();
                // Moving an element already on an XScreenView shifts it by the drag delta. For
                // example, a press at (100, 200) released at (160, 150) moves it by (60, -50).
                if (p instanceof XScreenView) {
                    XElement ele = (XElement) view.getTag();
                    if (ele instanceof HostedViewInfo) {
                        int offsetX = dragInfo.currentX - dragInfo.downX;
                        int offsetY = dragInfo.currentY - dragInfo.downY;
                        ele.applyPosition(ele.x + offsetX, ele.y + offsetY);
                        ele.screenId = screenId;
                        // When the element came from another XScreenView, it is moved into this
                        // screen's element list.
                        if (view.getGLParent() != screenView) {
                            XScreenView xView = (XScreenView) view.getGLParent();
                            xView.removeElementView(ele);
                            xView.removeView(view);
                            screenView.addWidgetElement((HostedViewInfo) ele);
                        }
                        // The position is written to config before the item record is updated, so
                        // both hold the moved coordinates.
                        ele.saveToConfig();
                        XScreenItemManager.getInstance().updateScreenItem(ele.attrs);
                    }
                } else {
                    // rebind LayoutParams data and tag
                    Object obj = view.getTag();
                    ItemInfo rItem = null;
                    if (obj instanceof AppDrawerItem) {
                        AppDrawerItem aItem = (AppDrawerItem) obj;
                        rItem = aItem.getItemInfo();
                    } else if (obj instanceof FolderItem) {
                        FolderItem fItem = (FolderItem) obj;
                        rItem = fItem.getItemInfo();
                    } else if (obj instanceof ScreenItem) {
                        ScreenItem sItem = (ScreenItem) obj;
                        rItem = sItem.getItemInfo();
                    } else if (obj instanceof DockItem) {
                        DockItem dItem = (DockItem) obj;
                        rItem = dItem.getItemInfo();
                    }

                    // A tag of an unhandled type cannot become an XScreenItem, so the drag is
                    // cancelled and the drag view made visible again, with no preview.
                    if (null == rItem) {
                        dragInfo.controller.cancelDrag();
                        dragInfo.controller.getDragView().setVisibility(VISIBLE);
                        return;
                    }

                    int itemId = LayoutUtils.generateItemId(mContext);
                    XScreenItem sItem = new XScreenItem(itemId, screenId, rItem);

                    if (obj instanceof FolderItem) {
                        FolderItem fItem = (FolderItem) obj;
                        sItem.setImgPath(fItem.getImagePath());
                        sItem.setTitle(fItem.getTitle());
                    } else if (obj instanceof ScreenItem) {
                        ScreenItem scItem = (ScreenItem) obj;
                        sItem.setImgPath(scItem.getImagePath());
                        sItem.setTitle(scItem.getTitle());
                    } else if (obj instanceof DockItem) {
                        DockItem deItem = (DockItem) obj;
                        sItem.setImgPath(deItem.getImagePath());
                        sItem.setTitle(deItem.getTitle());
                    }

                    // The stored position is the view's top-left corner: the touch point minus the
                    // touch offset inside the view. For example, current (300, 500) with offset
                    // (20, 40) gives (280, 460) before the height ratio is applied.
                    sItem.setCellPosition(dragInfo.currentX - dragInfo.offsetX,
                            (int) ((dragInfo.currentY - dragInfo.offsetY) / DensityUtils.usableHeightRatio));
                    sItem.setWidth(view.getWidth());
                    sItem.setHeight((int) (view.getHeight() / DensityUtils.usableHeightRatio));
                    IconView icon;
                    GLView glview = null;
                    // item types: 1 app, 2 fake, 7 shortcut, 3 folder, 4 app widget
                    if (1 == rItem.getItemType()) {
                        AppInfo fInfo = (AppInfo) rItem;
                        glview = IconViewFactory.createIconView(getContext(), fInfo, 1);
                        icon = (IconView) glview.findViewById(R.id.model_icon);
                        icon.setIcon(sItem.toGLDrawable(getContext()));
                        icon.setTitle(sItem.getTitle());
                    } else if (2 == rItem.getItemType()) {
                        FakeInfo fInfo = (FakeInfo) rItem;
                        glview = IconViewFactory.createIconView(getContext(), fInfo, 1);
                        icon = (IconView) glview.findViewById(R.id.model_icon);
                        icon.setIcon(sItem.toGLDrawable(getContext()));
                        icon.setTitle(sItem.getTitle());
                    } else if (7 == rItem.getItemType()) {
                        ShortcutInfo sInfo = (ShortcutInfo) rItem;
                        glview = IconViewFactory.createIconView(getContext(), sInfo, 1);
                        icon = (IconView) glview.findViewById(R.id.model_icon);
                        icon.setIcon(sItem.toGLDrawable(getContext()));
                        icon.setTitle(sItem.getTitle());
                    } else if (3 == rItem.getItemType()) {
                        FolderInfo fInfo = (FolderInfo) rItem;
                        glview = IconViewFactory.createIconView(getContext(), fInfo, 1);
                        icon = (IconView) glview.findViewById(R.id.model_icon);
                        icon.setIcon(sItem.toGLDrawable(getContext()));
                        icon.setTitle(sItem.getTitle());
                    } else if (4 == rItem.getItemType()) {
                        AppWidgetInfo aInfo = (AppWidgetInfo) rItem;
                        AppWidgetProviderInfo pInfo = AppWidgetRegistry
                                .getInstance()
                                .findProvider(mContext,
                                        sItem.getComponentString());
                        // With no provider, glview stays null and the drop is cancelled below.
                        if (null != pInfo) {
                            glview = this.createAppWidgetView(aInfo.getId(),
                                    pInfo.provider, 0L);
                        }
                    }

                    // The new record is added only once a view exists, and the dock or screen
                    // source is removed only then, so a failed creation leaves the source where it
                    // was.
                    if (glview != null) {
                        screenView.addScreenItemView(sItem, glview);
                        XScreenItemManager.getInstance().addScreenItem(sItem);
                        // remove from
                        // desk
                        if (obj instanceof ScreenItem) {
                            ScreenItem scItem = (ScreenItem) obj;
                            GLViewParent gvp = view.getGLParent();
                            if (null != gvp) {
                                ((GLViewGroup) gvp).removeView(view);
                            }
                            ScreenItemManager.getInstance().removeScreenItemFromDatabase(scItem, false);
                        } else if (obj instanceof DockItem) {
                            DockItem dItem = (DockItem) obj;
                            GLViewParent gvp = view.getGLParent();
                            if (null != gvp) {
                                ((GLViewGroup) gvp).removeView(view);
                            }
                            DockManager.getInstance().removeDockItem(dItem);
                        }
                    } else {
                        // No view could be built, for example when no widget provider matched. The
                        // drag is cancelled, the drag view is shown again, and showDragPreview is
                        // skipped by returning.
                        dragInfo.controller.cancelDrag();
                        dragInfo.controller.getDragView().setVisibility(VISIBLE);
                        return;
                    }
                }
            }

            // Every completed XScreenView path ends by showing the drag preview. The early returns
            // above skip it.
            showDragPreview(dragInfo);
        } else {
            showDragPreview(dragInfo);
        }
    }

    /**
     * A long click on the workspace is ignored while module 11 is visible or edit mode is on.
     * Otherwise it re-saves the long-click gesture setting, records the gesture type and gives
     * haptic feedback. It returns false on every path.
     */
    class GestureLongClickListener implements OnLongClickListener {
        @Override
        public boolean onLongClick(GLView view) {
            // The report comes before the checks below, so every long click is counted, including
            // ignored ones.
            UsageReporter.reportNewScreenPreview();
            if (Logger.isEnabled()) {
                Logger.log(getClass(), "onLongClick", null);
            }

            CountProvider cp = ModuleRegistry.getInstance().getModule(11);
            // The module is cast to GLView to read its visibility, so module 11 must be a GLView
            // when it is not null.
            if (cp != null && ((GLView) cp).getVisibility() == VISIBLE) {
                return false;
            }

            if (Workspace.this.editMode) {
                return false;
            }
            String dgesture = "pref_gestures_long_click";
            String selectedgesture = GesturesActioner.getGestureValue(dgesture);
            // The stored value is read and saved back under the same key.
            GesturesActioner.saveGesture(getContext(), dgesture, selectedgesture);
            gestureType = GestureType.LONG_CLICK;
            performHapticFeedback(0);

            return false;
        }
    }

}
