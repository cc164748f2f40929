/*
 * Draws one fixed sample icon, scaled by a settable factor and centred in a square whose side is
 * IconSizeView.maxIconSize, on top of what the ImageView itself draws; IconSizeView uses it as a
 * live preview.
 */
package com.melviria.launcherstyleoppof5theme.settings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

public class IconImageView extends ImageView {
    private float scale = 1.0f;

    public IconImageView(Context context) {
        super(context);
    }

    public IconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the factor relative to GLModel3DView.defaultIconSize and redraws; 1.0 draws the icon
     * at its default size.
     */
    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    private Drawable drawable;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The drawable is loaded once, on the first draw, and kept at the default size, so only
        // the canvas scale changes it.
        if (drawable == null) {
            drawable = getResources().getDrawable(R.drawable.fake_icon_email);
            drawable.setBounds(0, 0, GLModel3DView.defaultIconSize, GLModel3DView.defaultIconSize);
        }

        canvas.save();
        // Offset that centres the scaled icon: with a default of 100 and a maximum of 130, scale
        // 1.0 gives (130 - 100) / 2 = 15.
        int trans = (int) (IconSizeView.maxIconSize - GLModel3DView.defaultIconSize * scale) / 2;
        canvas.translate(trans, trans);
        canvas.scale(scale, scale);
        drawable.draw(canvas);
        canvas.translate(-trans, -trans);
        canvas.restore();
    }
}
