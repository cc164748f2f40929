/*
 * Shows a pop-up menu of actions next to a launcher icon. A dispatcher message with action 0
 * carries the icon view and its x and y, and show then builds a new list with four actions bound
 * to that icon and fades the container in. onLayout places that list beside the anchor. A touch
 * outside the list, a back press, action 1 or an item click calls hide, which animates the items
 * out and then removes the list.
 */
package com.melviria.launcherstyleoppof5theme.iconmenu;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.Animation;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.iconmenu.action.AppInfoAction;
import com.melviria.launcherstyleoppof5theme.iconmenu.action.DeleteAction;
import com.melviria.launcherstyleoppof5theme.iconmenu.action.EditAction;
import com.melviria.launcherstyleoppof5theme.iconmenu.action.MenuItem;
import com.melviria.launcherstyleoppof5theme.iconmenu.action.UninstallAction;

public class IconMenu extends GLFrameLayout implements ActionCallback, CountingHandler {

    /**
     * The list from the latest show; hide compares it with the list it captured to see whether a
     * newer menu opened during the fade.
     */
    private IconMenuListView listView;

    private GLView anchorView;
    /**
     * Set from the message bundle keys "x" and "y"; onLayout uses x as the anchor's horizontal
     * center and y as the vertical center of the menu.
     */
    private int anchorX = 0;
    private int anchorY = 0;
    private int anchorWidth = 0;
    private int anchorHeight = 0;

    public IconMenu(Context context, AttributeSet attr) {
        super(context, attr);
        setHasPixelOverlayed(false);
        MessageDispatcher.getInstance().registerMessageReceiver(this);
    }

    /**{@inheritDoc} */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (listView != null) {
            int itemCount = listView.getChildCount();
            int itemHeight = getResources().getDimensionPixelSize(R.dimen.icon_menu_item_height);
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.icon_menu_item_width);
            int itemGap = itemHeight / 2;
            // Rows are stacked with half-height gaps, as in IconMenuListView.onLayout; with
            // itemHeight 40 and four rows this is 4*60-20 = 220.
            int totalHeight = itemCount * (itemHeight + itemGap) - itemGap;

            int left = anchorX;
            int right = anchorX + anchorWidth / 2;
            int top = anchorY - totalHeight / 2;
            int bottom = anchorY - totalHeight / 2 + totalHeight;

            // The list normally starts at the anchor's right edge; if that would overflow r it
            // ends at the left edge instead, e.g. anchorX 500, width 100, itemWidth 200, r 720
            // gives 550+200 > 720, so the list spans 250 to 450.
            if (right + itemWidth > r) {
                right = anchorX - anchorWidth / 2;
                left = right - itemWidth;
            } else {
                left = right;
                right = left + itemWidth;
            }

            // Top is clamped first and bottom second; if the list is taller than b, the bottom
            // clamp wins and top becomes negative.
            if (top < 0) {
                top = 0;
                bottom = totalHeight;
            }

            if (bottom > b) {
                bottom = b;
                top = bottom - totalHeight;
            }

            listView.layout(left, top, right, bottom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int actionMasked = action & MotionEvent.ACTION_MASK;
        switch (actionMasked) {
            // Only the first finger's down is checked; landing outside the list's current bounds
            // dismisses the menu.
            case MotionEvent.ACTION_DOWN:
                int downX = (int) event.getX();
                int downY = (int) event.getY();
                GLView listView = getChildAt(0);
                if (listView != null) {
                    Rect rect = new Rect(listView.getLeft(), listView.getTop(), listView.getRight(), listView.getBottom());
                    if (!rect.contains(downX, downY)) {
                        hide();
                    }
                }
                break;
        }

        return true;
    }

    /**{@inheritDoc} */
    @Override
    public int getCount() {
        return 13;
    }

    @Override
    public boolean isHandlerActive() {
        return isVisible();
    }

    @Override
    public boolean onBackPressed() {
        hide();
        return true;
    }

    @Override
    public boolean isHandlerEnabled() {
        return false;
    }

    /**{@inheritDoc} */
    @Override
    public boolean onHomePressed() {
        return false;
    }

    @Override
    public boolean isHandlerVisible() {
        return isVisible();
    }

    @Override
    public boolean onMenuPressed() {
        return true;
    }

    /**{@inheritDoc} */
    @Override
    public boolean handleMessage(int sender, int action, Message msg) {
        switch (action) {
            case 0:
                // show the menu beside the icon view carried in msg.obj
                if (msg != null) {
                    // The anchor view in msg.obj must be a GLView; its size is read here, before
                    // show builds actions bound to it.
                    anchorX = msg.getData().getInt("x");
                    anchorY = msg.getData().getInt("y");
                    anchorView = (GLView) msg.obj;
                    anchorWidth = anchorView.getWidth();
                    anchorHeight = anchorView.getHeight();
                    show();
                }
                break;

            case 1:
                // hide the menu
                hide();
                break;
        }

        return false;
    }

    public void show() {
        // Registered on show and unregistered at the start of hide, so key callbacks reach the
        // menu only while it is open.
        KeyEventHandlerRegistry.getInstance().registerHandler(this);
        GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
        // Each show inflates a new list; a list from an earlier show stays a child until its own
        // hide animation ends.
        listView = (IconMenuListView) inflater.inflate(R.layout.icon_menu_list, null);
        MenuItem[] items = new MenuItem[4];

        MenuItem item = new AppInfoAction(anchorView, "应用信息", 0);
        items[0] = item;
        item = new DeleteAction(anchorView, "删除", 0);
        items[1] = item;
        item = new UninstallAction(anchorView, "卸载", 0);
        items[2] = item;
        item = new EditAction(anchorView, "编辑", 0);
        items[3] = item;

        listView.setItems(items);

        addView(listView);
        listView.showItems();

        this.setVisibility(View.VISIBLE);

        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(350L);
        startAnimation(anim);
    }

    public void hide() {
        if (Logger.isEnabled()) {
            Logger.log(getClass(), "hide", null);
        }

        KeyEventHandlerRegistry.getInstance().unregisterHandler(this);

        // The list is captured so the callback below removes this list even if a later show
        // replaces the field.
        listView.hideItems();
        final IconMenuListView hiddenList = listView;

        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(250L);
        // The container fade waits 350 ms so the item exits start first, then runs 250 ms;
        // fill-after keeps it transparent until removal.
        anim.setStartOffset(350L);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeView(hiddenList);
                hiddenList.cleanup();
                // The container is hidden only if no newer list was shown during the fade;
                // otherwise a menu that just opened would vanish.
                if (listView == hiddenList) {
                    IconMenu.this.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        startAnimation(anim);
    }
}
