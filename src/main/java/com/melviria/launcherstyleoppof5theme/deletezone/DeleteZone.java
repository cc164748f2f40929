/*
 * Shows a drop strip while an item is dragged and acts on whatever is dropped on it. A
 * MessageDispatcher message of type 0 starts a drag: it sets dragActive and slides in one of three
 * child layouts chosen by the dragged object. Screen, dock, folder and XElement items get a
 * removal strip, ordinary drawer apps an uninstall/info strip, and system apps an info-only strip.
 * A type 1 message slides the visible strip out again. The drag framework then calls
 * isDropEnabled, getDropRect, onDragOver, onDragExit and onDrop, and each of these chooses its
 * behaviour from whichever child layout reports VISIBLE, so child visibility is the state the
 * methods share. onDrop either removes the item while a particle effect plays or starts an
 * uninstall or app details screen, and onDragEnd resets the highlight and dragActive.
 */
package com.melviria.launcherstyleoppof5theme.deletezone;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.Animation;
import com.go.gl.animation.AnimationSet;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.view.GLViewParent;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.ItemInfo;
import com.melviria.launcherstyleoppof5theme.common.items.AppDrawerItem;
import com.melviria.launcherstyleoppof5theme.common.items.DockItem;
import com.melviria.launcherstyleoppof5theme.common.items.FolderItem;
import com.melviria.launcherstyleoppof5theme.common.items.ScreenItem;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController.DragListener;
import com.melviria.launcherstyleoppof5theme.common.drag.DragSource.DragInfo;
import com.melviria.launcherstyleoppof5theme.common.drag.DropTarget;
import com.melviria.launcherstyleoppof5theme.common.glext.particle.GLParticleView;
import com.melviria.launcherstyleoppof5theme.common.manager.AppDrawerManager;
import com.melviria.launcherstyleoppof5theme.common.manager.DockManager;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager2;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.preview.DragPreview;
import com.melviria.launcherstyleoppof5theme.statistics.UsageReporter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

public class DeleteZone extends GLFrameLayout implements DragListener, DropTarget, CountingHandler {
    /**
     * True from a type 0 message until a type 1 message or onDragEnd; isDropEnabled returns it, so
     * this view takes drops only during a drag it was told about.
     */
    private boolean dragActive;
    /**
     * Strip for removing screen, dock, folder and XElement items; like the other two it starts
     * GONE and becomes INVISIBLE, not GONE, after a hide animation.
     */
    private DeleteZoneLayout deleteZoneLayout;
    /**
     * Strip for non-system drawer apps, split into an uninstall half on the left and an info half
     * on the right.
     */
    private DeleteZoneLayout appZoneLayout;
    /**
     * Strip for system apps, which offers only the app details action.
     */
    private DeleteZoneLayout systemAppZoneLayout;

    public DeleteZone(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        // Registers before the children exist, so a message that arrives during construction would
        // reach handleMessage before the three layout fields are set.
        MessageDispatcher.getInstance().registerMessageReceiver(this);
        GLLayoutInflater gllayoutinflater = GLLayoutInflater.from(getContext());
        deleteZoneLayout = (DeleteZoneLayout)gllayoutinflater.inflate(R.layout.delete_zone_layout, null);
        // Each strip is as wide as this frame (-1) and as tall as its content (-2); all three sit
        // stacked at the same spot and only visibility picks which one shows.
        addView(deleteZoneLayout, new android.widget.FrameLayout.LayoutParams(-1, -2));
        deleteZoneLayout.setVisibility(GLView.GONE);
        appZoneLayout = (DeleteZoneLayout)gllayoutinflater.inflate(R.layout.delete_app_zone_layout, null);
        addView(appZoneLayout, new android.widget.FrameLayout.LayoutParams(-1, -2));
        appZoneLayout.setVisibility(GLView.GONE);
        systemAppZoneLayout = (DeleteZoneLayout)gllayoutinflater.inflate(R.layout.delete_system_app_zone_layout, null);
        addView(systemAppZoneLayout, new android.widget.FrameLayout.LayoutParams(-1, -2));
        systemAppZoneLayout.setVisibility(GLView.GONE);
    }

    @Override
    public int getCount()
    {
        return 6;
    }

    @Override
    public boolean handleMessage(int fromId, int messageType, Message message)
    {
        // Always returns false, whichever message type arrives.
        switch(messageType)
        {
            default:
                break;

            // Drag over: every strip still VISIBLE starts its slide-out, and drops are disabled at
            // once, before the animations finish.
            case 1:
                if(deleteZoneLayout.getVisibility() == GLView.VISIBLE)
                    hideDeleteZone();
                if(appZoneLayout.getVisibility() == GLView.VISIBLE)
                    hideAppZone();
                if(systemAppZoneLayout.getVisibility() == GLView.VISIBLE)
                    hideSystemAppZone();
                dragActive = false;
                return false;

            // Drag start: message.obj is the dragged object, and its type picks the strip.
            // dragActive is set even when no strip is shown; getDropRect then reports an empty
            // rect.
            case 0:
                dragActive = true;
                if(message != null)
                {
                    Object item = message.obj;
                    if(item != null)
                    {
                        if(item instanceof AppDrawerItem)
                        {
                            ItemInfo itemInfo = ((AppDrawerItem)item).getItemInfo();
                            // A drawer item whose info is null or not an AppInfo shows no strip at
                            // all.
                            if(itemInfo != null && (itemInfo instanceof AppInfo))
                                if(((AppInfo)itemInfo).isSystemApp())
                                    showSystemAppZone();
                                else
                                    showAppZone();
                        } else
                        if((item instanceof ScreenItem) || (item instanceof XElement) || (item instanceof FolderItem) || (item instanceof DockItem))
                        {
                            // Returns straight away; the shared return false below gives the same
                            // result.
                            showDeleteZone();
                            return false;
                        }
                    }
                }
                return false;

        }
        return false;
    }

    /**
     * Makes the child visible first, then fades the whole frame in while it moves down from one
     * strip height above to its laid-out spot over 350 ms. For example, with a delete_zone_height
     * of 120 px the frame starts 120 px higher and ends at offset 0.
     */
    public void showDeleteZone()
    {
        deleteZoneLayout.setVisibility(GLView.VISIBLE);
        AlphaAnimation alphaanimation = new AlphaAnimation(0.0F, 1.0F);
        int zoneHeight = getContext().getResources().getDimensionPixelSize(R.dimen.delete_zone_height);
        TranslateAnimation translateanimation = new TranslateAnimation(0.0F, 0.0F, -zoneHeight, 0.0F);
        AnimationSet animationset = new AnimationSet(false);
        animationset.addAnimation(alphaanimation);
        animationset.addAnimation(translateanimation);
        animationset.setDuration(350L);
        // The frame itself may still be INVISIBLE from an earlier hide, so it has to be made
        // visible again before animating or nothing would show.
        setVisibility(GLView.VISIBLE);
        startAnimation(animationset);
    }

    public void showAppZone() {
        appZoneLayout.setVisibility(GLView.VISIBLE);
        AlphaAnimation appzonealphaanimation = new AlphaAnimation(0.0F, 1.0F);
        int zoneHeight = getContext().getResources().getDimensionPixelSize(R.dimen.delete_app_zone_height);
        TranslateAnimation appzonetransanimation = new TranslateAnimation(0.0F, 0.0F, -zoneHeight, 0.0F);
        AnimationSet appzoneanimationset = new AnimationSet(false);
        appzoneanimationset.addAnimation(appzonealphaanimation);
        appzoneanimationset.addAnimation(appzonetransanimation);
        appzoneanimationset.setDuration(350L);
        setVisibility(GLView.VISIBLE);
        startAnimation(appzoneanimationset);
    }

    /**
     * Sizes its slide from delete_app_zone_height, the same dimension the app strip uses, not a
     * height of its own.
     */
    public void showSystemAppZone()
    {
        systemAppZoneLayout.setVisibility(GLView.VISIBLE);
        AlphaAnimation alphaanimation = new AlphaAnimation(0.0F, 1.0F);
        int zoneHeight = getContext().getResources().getDimensionPixelSize(R.dimen.delete_app_zone_height);
        TranslateAnimation translateanimation = new TranslateAnimation(0.0F, 0.0F, -zoneHeight, 0.0F);
        AnimationSet animationset = new AnimationSet(false);
        animationset.addAnimation(alphaanimation);
        animationset.addAnimation(translateanimation);
        animationset.setDuration(350L);
        setVisibility(GLView.VISIBLE);
        startAnimation(animationset);
    }

    /**
     * Runs the show animation in reverse: from opaque at offset 0 to transparent one strip height
     * above, over 350 ms.
     */
    public void hideDeleteZone()
    {
        int zoneHeight = getContext().getResources().getDimensionPixelSize(R.dimen.delete_zone_height);
        AlphaAnimation alphaanimation = new AlphaAnimation(1.0F, 0.0F);
        TranslateAnimation translateanimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -zoneHeight);
        AnimationSet animationset = new AnimationSet(false);
        animationset.addAnimation(alphaanimation);
        animationset.addAnimation(translateanimation);
        animationset.setDuration(350L);
        // The strip stays VISIBLE until the animation ends, so getDropRect and the drag callbacks
        // still treat it as the active strip during those 350 ms.
        animationset.setAnimationListener(new com.go.gl.animation.Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // INVISIBLE rather than GONE; the later getVisibility checks only test for
                // VISIBLE, so the strip no longer counts as active either way.
                deleteZoneLayout.setVisibility(GLView.INVISIBLE);
                setVisibility(GLView.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

        });
        startAnimation(animationset);
    }

    /**
     * Same reverse animation as hideDeleteZone, sized by delete_app_zone_height, hiding the
     * uninstall/info strip when it ends.
     */
    public void hideAppZone()
    {
        int zoneHeight = getContext().getResources().getDimensionPixelSize(R.dimen.delete_app_zone_height);
        AlphaAnimation alphaanimation = new AlphaAnimation(1.0F, 0.0F);
        TranslateAnimation translateanimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -zoneHeight);
        AnimationSet animationset = new AnimationSet(false);
        animationset.addAnimation(alphaanimation);
        animationset.addAnimation(translateanimation);
        animationset.setDuration(350L);
        animationset.setAnimationListener(new com.go.gl.animation.Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation)
            {
                appZoneLayout.setVisibility(GLView.INVISIBLE);
                setVisibility(GLView.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

        });
        startAnimation(animationset);
    }

    /**
     * Same reverse animation, also sized by delete_app_zone_height, hiding the system app strip
     * when it ends.
     */
    public void hideSystemAppZone()
    {
        int zoneHeight = getContext().getResources().getDimensionPixelSize(R.dimen.delete_app_zone_height);
        AlphaAnimation alphaanimation = new AlphaAnimation(1.0F, 0.0F);
        TranslateAnimation translateanimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -zoneHeight);
        AnimationSet animationset = new AnimationSet(false);
        animationset.addAnimation(alphaanimation);
        animationset.addAnimation(translateanimation);
        animationset.setDuration(350L);
        animationset.setAnimationListener(new com.go.gl.animation.Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation)
            {
                systemAppZoneLayout.setVisibility(GLView.INVISIBLE);
                setVisibility(GLView.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }

            @Override
            public void onAnimationStart(Animation animation)
            {
            }

        });
        startAnimation(animationset);
    }

    @Override
    public void onDragStart(DropTarget target, Object item, int dragAction)
    {
    }

    /**
     * Clears dragActive and puts the first visible strip back to its normal text colour and icons,
     * checking the delete, app and system strips in that order; it does not hide any strip.
     */
    @Override
    public void onDragEnd()
    {
        dragActive = false;
        if(deleteZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            ((GLTextView)deleteZoneLayout.findViewById(R.id.delete_text)).setTextColor(-1);
            ((GLImageView)deleteZoneLayout.findViewById(R.id.delete_image)).setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_delete_normal));
            return;
        }
        if(appZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            GLTextView uninstallText = (GLTextView)appZoneLayout.findViewById(R.id.uninstall_text);
            GLImageView uninstallImage = (GLImageView)appZoneLayout.findViewById(R.id.uninstall_image);
            uninstallText.setTextColor(-1);
            uninstallImage.setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_unistall_normal));
            GLTextView infoText = (GLTextView)appZoneLayout.findViewById(R.id.info_text);
            GLImageView infoImage = (GLImageView)appZoneLayout.findViewById(R.id.info_image);
            infoText.setTextColor(-1);
            infoImage.setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_info_normal));
            return;
        }
        if(systemAppZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            GLTextView infoText = (GLTextView)systemAppZoneLayout.findViewById(R.id.info_text);
            GLImageView infoImage = (GLImageView)systemAppZoneLayout.findViewById(R.id.info_image);
            infoText.setTextColor(-1);
            infoImage.setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_info_normal));
        }
    }

    /**
     * acceptDrop always returns true, so this flag is the only thing that turns drops on or off.
     */
    @Override
    public boolean isDropEnabled()
    {
        return dragActive;
    }

    /**
     * Dispatches on the visible zone. Delete removes the item during a particle effect. On the app
     * zone, the left half uninstalls the app and the right half opens its details. The system app
     * zone only opens details.
     */
    @Override
    public void onDrop(DragInfo draginfo)
    {
        // The content view and its parent are read before the drag view is removed, because the
        // deferred removal in onProgress needs both.
        GLView sourceView = draginfo.dragView.getContentView();
        final GLViewParent parent = sourceView.getGLParent();
        // Reported for every drop, whichever strip is visible, including the uninstall and info
        // actions.
        UsageReporter.reportDelete(sourceView);
        draginfo.dragView.remove();
        Object tag = sourceView.getTag();
        // The visible strip picks the action, in the order delete, app, system, matching
        // onDragOver, onDragExit and getDropRect.
        if(deleteZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            // Fetches the particle view from ModuleRegistry by id 15; removal of the item happens
            // only inside its progress callback.
            GLParticleView glparticleview = (GLParticleView)ModuleRegistry.getInstance().getModule(15);
            if(glparticleview != null)
            {
                glparticleview.loadParticles("deleteicon_particle");
                glparticleview.setListener(new com.melviria.launcherstyleoppof5theme.common.glext.particle.GLParticleView.ParticleListener() {

                    @Override
                    public void onFinish(GLParticleView glparticleview)
                    {
                    }

                    // Removes the dragged item once the particle effect is past its first fifth
                    @Override
                    public void onProgress(GLParticleView glparticleview, float progress)
                    {
                        // Requires progress above 0.2 and a view that still has a parent. For
                        // example, progress 0.1 does nothing and progress 0.25 removes the item;
                        // once the view is detached, later callbacks skip it.
                        if(sourceView != null && sourceView.getGLParent() != null && progress > 0.2F)
                        {
                            Object item = sourceView.getTag();
                            if(item instanceof ScreenItem)
                            {
                                if(parent != null)
                                    ((GLViewGroup)parent).removeView(sourceView);
                                ScreenItemManager2.getInstance().removeScreenItem((ScreenItem)item);
                                sourceView.cleanup();
                            } else
                            if(item instanceof DockItem)
                            {
                                if(parent != null)
                                    ((GLViewGroup)parent).removeView(sourceView);
                                DockManager.getInstance().removeDockItem((DockItem)item);
                                sourceView.cleanup();
                            } else
                            if(item instanceof XElement)
                            {
                                XElement xelement = (XElement)item;
                                // The XElement view's parent must be an XScreenView, because the
                                // element is deleted through that screen rather than with
                                // removeView.
                                XScreenView xscreenview = (XScreenView)sourceView.getGLParent();
                                xscreenview.deleteElement(xelement);
                                sourceView.cleanup();
                            } else
                            if(item instanceof FolderItem)
                            {
                                // Already taken out of its folder when the drag started.
                                if(parent != null)
                                    ((GLViewGroup)parent).removeView(sourceView);
                                sourceView.cleanup();
                            }
                        }
                    }
                }
                );
                GLView dragView = draginfo.dragView;
                // Starts the particles at the centre of the drag view's bounds; for example, left
                // 100 and width 80 give centerX 140.
                int centerX = dragView.getLeft() + (dragView.getWidth() / 2);
                int centerY = dragView.getTop() + (dragView.getHeight() / 2);
                glparticleview.start(centerX, centerY);
            }
        }
        else if(appZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            // A null tag makes the drop on the app strip do nothing; a non-null tag is cast to
            // AppDrawerItem, since only drawer items show this strip.
            if(tag != null)
            {
                // Splits the zone at half this view's width. With a width of 1080, x below 540 is
                // the left half. onDragOver uses the same split, so the highlight matches the
                // action.
                if(draginfo.x < getWidth() / 2)
                {
                    AppDrawerItem drawerItem = (AppDrawerItem)tag;
                    AppDrawerManager.getInstance().uninstallApp(getContext(), drawerItem.getPackageName());
                } else
                {
                    AppDrawerItem drawerItem = (AppDrawerItem)tag;
                    PackageUtils.openAppDetails(getContext(), drawerItem.getPackageName());
                }
            }
        }
        else if(systemAppZoneLayout.getVisibility() == GLView.VISIBLE && tag != null)
        {
            // System apps go straight to their details screen, wherever on the strip the item is
            // dropped.
            AppDrawerItem drawerItem = (AppDrawerItem)tag;
            PackageUtils.openAppDetails(getContext(), drawerItem.getPackageName());
        }
        // Whichever action ran, a visible drag preview is followed by a message to
        // MessageDispatcher from this view.
        if(((DragPreview)ModuleRegistry.getInstance().getModule(9)).isPreviewVisible())
            MessageDispatcher.getInstance().sendMessage(-1, 9, 1, null);
    }

    @Override
    public void onDragEnter(DragInfo draginfo)
    {
    }

    /**
     * Highlights the target under the finger: the whole delete strip, one half of the app strip,
     * or the info part of the system app strip.
     */
    @Override
    public void onDragOver(DragInfo draginfo)
    {
        if(deleteZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            GLTextView deleteText = (GLTextView)deleteZoneLayout.findViewById(R.id.delete_text);
            GLImageView deleteImage = (GLImageView)deleteZoneLayout.findViewById(R.id.delete_image);
            deleteText.setTextColor(-194295);
            deleteImage.setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_delete_into));
            return;
        }
        if(appZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            // The same half-width split as onDrop. Moving across the middle swaps the highlight
            // between uninstall and info, and the other half is reset so that only one half is
            // ever lit.
            if(draginfo.x < getWidth() / 2)
            {
                GLTextView uninstallText = (GLTextView)appZoneLayout.findViewById(R.id.uninstall_text);
                GLImageView uninstallImage = (GLImageView)appZoneLayout.findViewById(R.id.uninstall_image);
                uninstallText.setTextColor(-194295);
                uninstallImage.setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_unistall_into));
                GLTextView infoText = (GLTextView)appZoneLayout.findViewById(R.id.info_text);
                GLImageView infoImage = (GLImageView)appZoneLayout.findViewById(R.id.info_image);
                infoText.setTextColor(-1);
                infoImage.setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_info_normal));
                return;
            } else
            {
                GLTextView uninstallText = (GLTextView)appZoneLayout.findViewById(R.id.uninstall_text);
                GLImageView uninstallImage = (GLImageView)appZoneLayout.findViewById(R.id.uninstall_image);
                uninstallText.setTextColor(-1);
                uninstallImage.setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_unistall_normal));
                GLTextView infoText = (GLTextView)appZoneLayout.findViewById(R.id.info_text);
                GLImageView infoImage = (GLImageView)appZoneLayout.findViewById(R.id.info_image);
                infoText.setTextColor(-194295);
                infoImage.setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_info_into));
                return;
            }
        }
        if(systemAppZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            GLTextView infoText = (GLTextView)systemAppZoneLayout.findViewById(R.id.info_text);
            GLImageView infoImage = (GLImageView)systemAppZoneLayout.findViewById(R.id.info_image);
            infoText.setTextColor(-194295);
            infoImage.setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_info_into));
        }
    }

    /**
     * Puts the visible zone back to normal colours. Unlike onDragEnd(), it leaves dragActive
     * alone.
     */
    @Override
    public void onDragExit(DragInfo draginfo)
    {
        if(deleteZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            ((GLTextView)deleteZoneLayout.findViewById(R.id.delete_text)).setTextColor(-1);
            ((GLImageView)deleteZoneLayout.findViewById(R.id.delete_image)).setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_delete_normal));
            return;
        }
        if(appZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            GLTextView uninstallText = (GLTextView)appZoneLayout.findViewById(R.id.uninstall_text);
            GLImageView uninstallImage = (GLImageView)appZoneLayout.findViewById(R.id.uninstall_image);
            uninstallText.setTextColor(-1);
            uninstallImage.setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_unistall_normal));
            GLTextView infoText = (GLTextView)appZoneLayout.findViewById(R.id.info_text);
            GLImageView infoImage = (GLImageView)appZoneLayout.findViewById(R.id.info_image);
            infoText.setTextColor(-1);
            infoImage.setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_info_normal));
            return;
        }
        if(systemAppZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            GLTextView infoText = (GLTextView)systemAppZoneLayout.findViewById(R.id.info_text);
            GLImageView infoImage = (GLImageView)systemAppZoneLayout.findViewById(R.id.info_image);
            infoText.setTextColor(-1);
            infoImage.setImageDrawable(getResources().getDrawable(R.drawable.screen_preview_drawapp_info_normal));
        }
    }

    /**
     * Accepts every drop; isDropEnabled and getDropRect decide whether a drop can reach this view
     * at all.
     */
    @Override
    public boolean acceptDrop(DragInfo draginfo)
    {
        return true;
    }

    /**
     * Fills the caller's rect with the visible strip's bounds, in this frame's coordinates.
     */
    @Override
    public void getDropRect(Rect rect)
    {
        if(deleteZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            rect.set(deleteZoneLayout.getLeft(), deleteZoneLayout.getTop(), deleteZoneLayout.getRight(), deleteZoneLayout.getBottom());
            return;
        }
        if(appZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            rect.set(appZoneLayout.getLeft(), appZoneLayout.getTop(), appZoneLayout.getRight(), appZoneLayout.getBottom());
            return;
        }
        if(systemAppZoneLayout.getVisibility() == GLView.VISIBLE)
        {
            rect.set(systemAppZoneLayout.getLeft(), systemAppZoneLayout.getTop(), systemAppZoneLayout.getRight(), systemAppZoneLayout.getBottom());
            return;
        } else
        {
            // With no strip visible the rect is empty, so no drop position can fall inside it.
            rect.set(0, 0, 0, 0);
            return;
        }
    }

}
