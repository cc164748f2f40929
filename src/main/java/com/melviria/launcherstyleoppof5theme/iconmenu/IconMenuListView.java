/*
 * Holds the menu's rows: setItems inflates one row per MenuItem, onLayout stacks them, and
 * showItems and hideItems play staggered slide-and-fade animations. A row click hides the parent
 * IconMenu and then runs the MenuItem stored as that row's tag.
 */
package com.melviria.launcherstyleoppof5theme.iconmenu;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.AnimationSet;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.iconmenu.action.MenuItem;

public class IconMenuListView extends GLFrameLayout implements GLView.OnClickListener {

    public IconMenuListView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**{@inheritDoc} */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.icon_menu_item_height);
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.icon_menu_item_width);
        // Each row sits at the left edge with a gap of half a row height; with itemHeight 40 the
        // tops are 0, 60, 120 and so on.
        int itemGap = itemHeight / 2;
        int top = 0;
        int bottom = top + itemHeight;
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            GLView childview = getChildAt(i);
            int left = 0;
            int right = left + itemWidth;
            childview.layout(left, top, right, bottom);
            top = bottom + itemGap;
            bottom = top + itemHeight;
        }
    }

    public void setItems(MenuItem[] items) {
        GLLayoutInflater inflater = GLLayoutInflater.from(getContext());

        for (int i = 0; i < items.length; i++) {
            IconMenuItemView item = (IconMenuItemView) inflater.inflate(R.layout.icon_menu_list_item, null);
            item.setTitle(items[i].getTitle());
            // The MenuItem is stored in the tag so onClick can run it straight from the clicked
            // row.
            item.setTag(items[i]);
            item.setOnClickListener(this);
            this.addView(item);
        }
    }

    public void showItems() {
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.icon_menu_item_height);
        int count = getChildCount();
        long accumlateOffset = 0;

        for (int i = 0; i < count; i++) {
            // Added before each row, so the first row starts at 100 ms, the second at 200 ms, and
            // so on.
            accumlateOffset += 100;

            GLView childview = getChildAt(i);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            // Each row slides up from two row heights below its slot while fading in.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, itemHeight * 2, 0);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(350L);
            animationSet.setStartOffset(accumlateOffset);

            childview.startAnimation(animationSet);
        }
    }

    public void hideItems() {
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.icon_menu_item_height);
        int count = getChildCount();
        long accumlateOffset = 0;

        // Runs from the last row back to the first, so the bottom row leaves first; fill-after
        // keeps rows hidden and shifted until the list is removed.
        for (int i = count - 1; i >= 0; i--) {
            accumlateOffset += 100;

            GLView childview = getChildAt(i);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, itemHeight * 2);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(350L);
            animationSet.setStartOffset(accumlateOffset);
            animationSet.setFillAfter(true);

            childview.startAnimation(animationSet);
        }
    }

    @Override
    public void onClick(GLView view) {

        Object tag = view.getTag();
        // The parent must be an IconMenu; the menu starts hiding before the action runs.
        IconMenu menu = (IconMenu) getGLParent();
        menu.hide();

        if (tag != null && tag instanceof MenuItem) {
            MenuItem item = (MenuItem) tag;
            item.execute();
        }
    }
}
