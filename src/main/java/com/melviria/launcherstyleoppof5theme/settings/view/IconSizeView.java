/*
 * Lets the user pick the launcher icon size with a seek bar that spans 70% to 130% of
 * GLModel3DView.defaultIconSize. After inflation it binds its child views and shows the current
 * GLModel3DView.iconSize as a scaled preview and a percentage. It then updates the preview as the
 * bar moves, and hands the final size to the running LauncherActivity when the finger lifts.
 */
package com.melviria.launcherstyleoppof5theme.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;

public class IconSizeView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
    /**
     * Both bounds are fixed once, when this class is initialized; IconImageView also reads
     * maxIconSize to centre its preview.
     */
    public static final int minIconSize =  (int) (GLModel3DView.defaultIconSize * 0.7f);
    public static final int maxIconSize = (int) (GLModel3DView.defaultIconSize *  1.3f);

    private TextView srcScale;
    private TextView dstScale;

    private IconImageView srcIcon;
    private IconImageView dstIcon;

    private SeekBar seekBar;

    public IconSizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public IconSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public IconSizeView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        initSeekBar();
    }

    private void findViews() {
        srcIcon = (IconImageView) findViewById(R.id.src_icon);
        dstIcon = (IconImageView) findViewById(R.id.dst_icon);
        srcScale = (TextView) findViewById(R.id.src_scale);
        dstScale = (TextView) findViewById(R.id.dst_scale);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
    }

    private void initSeekBar() {
        // Progress runs from 0 to max - min and maps to size min + progress; setting the max first
        // keeps the setProgress below from being clamped to the bar's earlier range.
        seekBar.setMax(maxIconSize - minIconSize);
        // Example: with a default of 100 and a current size of 110, the scale is 1.1, the label
        // reads "110 %" and progress becomes 110 - 70 = 40.
        float scale = (float) GLModel3DView.iconSize / (float) GLModel3DView.defaultIconSize;
        dstIcon.setScale(scale);

        dstScale.setText(String.valueOf(Math.round(scale * 100.0f) + " %"));

        seekBar.setProgress(GLModel3DView.iconSize - minIconSize);
        // The listener is attached last, so the setProgress above does not reach
        // onProgressChanged; that is why the preview and label were set by hand.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Preview only: the launcher is not changed until onStopTrackingTouch.
        float n = (float) (minIconSize + progress) / (float) GLModel3DView.defaultIconSize;
        dstIcon.setScale(n);
        dstScale.setText(String.valueOf(Math.round(n * 100.0f) + " %"));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // nothing
    }

    /**
     * The size under the finger when it lifts becomes the launcher's icon size.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LauncherActivity launcher = LauncherApplication.getInstance().getLauncherActivity();
        if (launcher != null) {
            launcher.setIconSize(minIconSize + seekBar.getProgress());
        }
    }
}
