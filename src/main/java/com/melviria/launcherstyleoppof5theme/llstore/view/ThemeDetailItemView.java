/*
 * Preview item for the theme detail pager that, once inflated, sizes its image to the screen's
 * aspect ratio inside the pager margins. Its ImageView is looked up then, so getImageView returns
 * null before inflation finishes.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;

public class ThemeDetailItemView extends RelativeLayout {
    
    private ImageView imageView;
    
    public ThemeDetailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        imageView = (ImageView)findViewById(R.id.image);
        
        Context context = getContext();
        final int pageMargin = context.getResources().getDimensionPixelSize(
                R.dimen.llstore_remote_theme_viewpager_page_margin);
        final int layoutMargin = context.getResources().getDimensionPixelSize(
                R.dimen.llstore_remote_theme_viewpager_layout_margin);
        final int pageMarginAll = layoutMargin+pageMargin;
        int width = ScreenUtils.getDisplayWidth(context);
        int height = ScreenUtils.getDisplayHeight(context);
        
        // Keep the screen's aspect ratio for the preview image
        int imageWidth = width-pageMarginAll*2;
        // The height scales the usable width by the screen's height-to-width ratio; a 1080x1920
        // screen with margins summing to 40 px gives a width of 1000 and a height of
        // 1000*1920/1080 = 1777 after truncation.
        int imageHeight = (int)((float)(imageWidth*height)/width);
        
        LayoutParams lp = (LayoutParams)imageView.getLayoutParams();
        lp.height = imageHeight;
        // Only pageMargin is set as the side margins; layoutMargin enters only into the width used
        // for the height calculation.
        lp.leftMargin = pageMargin;
        lp.rightMargin = pageMargin;
        imageView.setLayoutParams(lp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    
    public ImageView getImageView() {
        return imageView;
    }
}
