/*
 * Builds a preview of a screen package. For package id 1 the group shows the first screen's
 * preview drawable as its own background. Otherwise it inflates up to three child screen views,
 * each placed by an ItemLayoutParams that carries its index. onMeasure fills each child's params
 * through computeBounds and measures the child exactly, and onLayout places it at the stored left
 * and top. relayoutChildren moves every child to the index 0 top, with an optional animation, and
 * relayoutChildrenReversed moves each child back to the top for its own index.
 */
package com.melviria.launcherstyleoppof5theme.preview.itemview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.model.XPackageInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Item view for XScreen group item
 */
public class PreviewXScreenGroupitemView extends GLViewGroup {
    /**
     * Package whose screens are shown; removeItem edits this package's screen list and rebuilds
     * the children from it.
     */
    private XPackageInfo itemGroup;
    /**
     * Set only in the package id 1 case, where it is the screen painted as this group's
     * background; cleanup clears its preview drawable.
     */
    private XScreenPreInfo item;

    public PreviewXScreenGroupitemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemGroup(XPackageInfo itemGroup) {
        this.itemGroup = itemGroup;
        List<XScreenPreInfo> screenPreInfos = itemGroup.getScreens();
        if (screenPreInfos != null) {
            // Package id 1 gets no children: the group itself shows the first screen, so that case
            // needs a non-empty screen list.
            if (itemGroup.getXPkgId() == 1L) {
                setItem(screenPreInfos.get(0));
                setBackgroundDrawable(item.getPreviewDrawable());
            } else {
                // Children are added from index 2 down to 0, so child position 0 holds the highest
                // index present; with two screens, positions 0 and 1 hold indices 1 and 0. Screens
                // past the third are not shown. relayoutChildrenReversed relies on this descending
                // order.
                for (int index = 2; index >= 0; index--) {
                    if (index < screenPreInfos.size()) {
                        XScreenPreInfo screenPreInfo = screenPreInfos.get(index);
                        PreviewXScreenitemView itemView = (PreviewXScreenitemView) GLLayoutInflater.from(getContext()).inflate(R.layout.preview_xscreen_item_view, null);
                        ItemLayoutParams itemLayoutParams = new ItemLayoutParams(index);
                        itemView.setLayoutParams(itemLayoutParams);
                        itemView.setItem(screenPreInfo);
                        itemView.setItemGroup(itemGroup);
                        itemView.setBackgroundDrawable(screenPreInfo.getPreviewDrawable());
                        addView(itemView);
                    }
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof ItemLayoutParams) {
                ItemLayoutParams itemLayoutParams = ((ItemLayoutParams) params);
                child.layout(itemLayoutParams.left, itemLayoutParams.top, itemLayoutParams.left + itemLayoutParams.width, itemLayoutParams.top
                        + itemLayoutParams.height);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();

        setMeasuredDimension(width, height);

        for (int i = 0; i < count; i++) {
            GLView child = getChildAt(i);
            if (child.getVisibility() != GLView.GONE) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params instanceof ItemLayoutParams) {
                    ItemLayoutParams itemLayoutParams = ((ItemLayoutParams) params);

                    itemLayoutParams.computeBounds(width, height);

                    measureChild(child, itemLayoutParams.width, itemLayoutParams.height);
                }
            }
        }
    }

    @Override
    public void measureChild(GLView child, int width, int height) {
        final int childWidthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        final int childHeightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    public void cleanup() {
        itemGroup = null;
        if (item != null) {
            item.clearPreviewDrawable();
            item = null;
        }
        super.cleanup();
    }

    public XScreenPreInfo getItem() {
        return item;
    }

    public void setItem(XScreenPreInfo item) {
        this.item = item;
    }

    public XPackageInfo getItemGroup() {
        return itemGroup;
    }

    public List<ItemLayoutParams> getChildParams() {
        // Casts every child's params, so each child must have been added with ItemLayoutParams, as
        // setItemGroup does. The list holds the children's own params objects, not copies.
        List<ItemLayoutParams> layoutParamList = new ArrayList<PreviewXScreenGroupitemView.ItemLayoutParams>();
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            GLView child = getChildAt(i);
            layoutParamList.add((ItemLayoutParams) child.getLayoutParams());
        }

        return layoutParamList;
    }

    public void setChildrenVisibility(int visibility) {
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            GLView child = getChildAt(i);
            child.setVisibility(visibility);
        }
    }

    public void relayoutChildren(boolean animate) {
        // The target is the index 0 top, the lowest position, so every child slides down to one
        // row while keeping its own left. Example: with a parent height of 700, the preview height
        // is 550 and the index 0 top is 150, so tops 0 and 75 both move to 150.
        ItemLayoutParams itemLayout = new ItemLayoutParams(0);
        itemLayout.computeBounds(getWidth(), getHeight());

        if (animate) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final GLView child = getChildAt(i);

                final ItemLayoutParams params = (ItemLayoutParams) child.getLayoutParams();

                final int startTop = params.top;
                final int endTop = itemLayout.top;

                // startTop was read when the call was made; each 250 ms animator writes params.top
                // on every frame and lays the child out directly, without a layout pass.
                ValueAnimator mAnim = new ValueAnimator();
                mAnim.setFloatValues(0, 1f);
                mAnim.setDuration(250);
                mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float currentValue = (Float) animation.getAnimatedValue();
                        // Linear step: at value 0.5, a move from 0 to 150 puts the top at 75.
                        params.top = (int) (startTop + currentValue * (endTop - startTop));
                        child.layout(params.left, params.top, params.left + params.width, params.top + params.height);
                    }
                });
                mAnim.start();

            }

        } else {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                GLView child = getChildAt(i);
                ItemLayoutParams params = (ItemLayoutParams) child.getLayoutParams();

                // The top is stored in params, so a later onLayout keeps it until the next measure
                // recomputes it.
                params.top = itemLayout.top;
                child.layout(params.left, params.top, params.left + params.width, params.top + params.height);

            }
        }

    }

    public void relayoutChildrenReversed(boolean animate) {
        if (animate) {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Child position i gets index childCount-1-i, which matches the descending order
                // used by setItemGroup, so each child returns to the top for its own index. With
                // three children, positions 0, 1 and 2 take indices 2, 1 and 0, and for a parent
                // height of 700 their tops are 0, 75 and 150.
                ItemLayoutParams itemLayout = new ItemLayoutParams(childCount - 1 - i);
                itemLayout.computeBounds(getWidth(), getHeight());

                final GLView child = getChildAt(i);

                final ItemLayoutParams params = (ItemLayoutParams) child.getLayoutParams();

                final int startTop = params.top;
                final int endTop = itemLayout.top;

                ValueAnimator mAnim = new ValueAnimator();
                mAnim.setFloatValues(0, 1f);
                mAnim.setDuration(250);
                mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float currentValue = (Float) animation.getAnimatedValue();
                        params.top = (int) (startTop + currentValue * (endTop - startTop));
                        child.layout(params.left, params.top, params.left + params.width, params.top + params.height);
                    }
                });
                mAnim.start();

            }

        } else {
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                ItemLayoutParams itemLayout = new ItemLayoutParams(childCount - 1 - i);
                itemLayout.computeBounds(getWidth(), getHeight());

                GLView child = getChildAt(i);
                ItemLayoutParams params = (ItemLayoutParams) child.getLayoutParams();

                params.top = itemLayout.top;
                child.layout(params.left, params.top, params.left + params.width, params.top + params.height);
            }
        }
    }

    /**
     * Children are matched by screen index rather than by object, and each match has its preview
     * drawable cleared before the views are dropped.
     */
    public void removeItem(XScreenPreInfo mTarget) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // In the package id 1 case there are no children, so this loop does nothing.
            PreviewXScreenitemView itemView = (PreviewXScreenitemView) getChildAt(i);
            if (itemView.getItem().getXPkgScreenIndex() == mTarget.getXPkgScreenIndex()) {
                itemView.getItem().clearPreviewDrawable();
            }
        }
        // Changes the package's own screen list, where List.remove matches by equals; the rebuild
        // then lets a fourth screen, if there is one, fill the freed slot.
        itemGroup.getScreens().remove(mTarget);

        removeAllViews();
        setItemGroup(itemGroup);

    }

    /**
     * Both sizes start as FILL_PARENT; computeBounds overwrites width and height with pixel values
     * and fills in left and top.
     */
    public static class ItemLayoutParams extends ViewGroup.MarginLayoutParams {
        public int left;
        public int top;
        /**
         * Screen index
         */
        public int index;

        public ItemLayoutParams(int index) {
            super(FILL_PARENT, FILL_PARENT);
            this.index = index;
        }

        /**
         * The preview is 5.5/7 of the parent height and uses the display's aspect ratio. Each
         * index step moves it up by half the free height and right by half the free width, so
         * index 0 sits bottom-left and index 2 top-right. Example: a 600x700 parent on a 1080x1920
         * display gives height 550 and width 309, so index 1 gets left 145 and top 75. If either
         * display size is not positive, no field is changed.
         */
        public void computeBounds(int parentWidth, int parentHeight) {
            int screen_height = ScreenUtils.getDisplayHeight(LauncherApplication.getAppContext());
            int screen_width = ScreenUtils.getDisplayWidth(LauncherApplication.getAppContext());
            if (screen_width <= 0 || screen_height <= 0) {
                return;
            }
            height = (int) (parentHeight * 5.5f / 7f);
            width = height * screen_width / screen_height;

            top = (parentHeight - height) - ((parentHeight - height) / 2) * index;
            left = (parentWidth - width) / 2 * index;
        }
    }
}
