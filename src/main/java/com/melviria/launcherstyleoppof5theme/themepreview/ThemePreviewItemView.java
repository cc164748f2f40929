/*
 * A GL view group that draws one screen tile of the theme preview: a full-size background and
 * thumbnail, a centred check mark, and a small index label tucked into the check's top-right
 * corner. Once setPreview attaches a live view, dispatchDraw paints the background and that view
 * scaled down to the tile; until then it paints the thumbnail, whose drawable comes from the
 * preview info. setChecked swaps the check drawable and decides whether the index label is drawn.
 * isPreviewShown and isPlaceholderSelected combine the attached view with the checked flag, and
 * ThemePreviewLayout.applyTheme uses the latter to decide how each tile becomes a workspace
 * screen.
 */
package com.melviria.launcherstyleoppof5theme.themepreview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;

/**
 * 模板预览板块的单个XScreen预览窗口。
 */
public class ThemePreviewItemView extends GLViewGroup {
    private GLView backgroundView;
    private GLView thumbView;
    private GLView checkView;
    /**
     * Live view drawn scaled into this tile; while it is null the thumbnail is drawn instead.
     */
    private GLView previewView;
    private GLView textContainer;
    private GLTextView indexText;
    private boolean selected = false;
    /**
     * Stays -1 until setIndex is called; values of zero or below show no label.
     */
    private int index = -1;
    /**
     * Pixel edge of the square check mark; the index label box is a third of this on each side.
     */
    private int checkSize;
    private XScreenPreInfo previewInfo;

    public ThemePreviewItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        backgroundView = new GLView(mContext, null);
        addView(backgroundView);

        thumbView = new GLView(mContext, null);
        addView(thumbView);

        checkView = new GLView(mContext, null);
        checkView.setBackgroundResource(R.drawable.llstore_upload_themes_unselect);
        addView(checkView);

        checkSize = getResources().getDimensionPixelSize(R.dimen.theme_preview_check_view_size);

        textContainer = GLLayoutInflater.from(mContext).inflate(R.layout.theme_preview_text, null);
        addView(textContainer);

        indexText = (GLTextView) textContainer.findViewById(R.id.index_text);
    }

    public void setChecked(boolean selected) {
        this.selected = selected;
        if (this.selected) {
            checkView.setBackgroundResource(R.drawable.llstore_upload_themes_selected);
        } else {
            checkView.setBackgroundResource(R.drawable.llstore_upload_themes_unselect);
        }
    }

    public void setIndex(int index) {
        this.index = index;
        // Only positive indexes are shown, so setIndex(3) shows "3" while 0 or -1 clears the text.
        if (index <= 0) {
            indexText.setText("");
        } else {
            indexText.setText(index + "");
        }

    }

    public int getIndex() {
        return index;
    }

    public boolean isChecked() {
        return selected;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;

        thumbView.layout(0, 0, w, h);
        backgroundView.layout(0, 0, w, h);

        // Centres the check; for a 300x400 tile with checkSize 60 the check spans (120,170) to
        // (180,230).
        int checkLeft = w / 2 - checkSize / 2;
        int checkRight = checkLeft + checkSize;
        int checkTop = h / 2 - checkSize / 2;
        int checkBottom = checkTop + checkSize;
        checkView.layout(checkLeft, checkTop, checkRight, checkBottom);

        // With checkSize 60 the label box runs from (160,170) to (180,190), a 20x20 square that
        // matches the checkSize/3 measure in onMeasure.
        int textLeft = checkRight - checkSize / 3;
        int textTop = checkTop + checkSize / 3;
        textContainer.layout(textLeft, checkTop, checkRight, textTop);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as given whatever their mode, so the parent decides the tile size.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));

        thumbView.measure(widthMeasureSpec, heightMeasureSpec);
        backgroundView.measure(widthMeasureSpec, heightMeasureSpec);

        int checkWidthSpec = View.MeasureSpec.makeMeasureSpec(checkSize, View.MeasureSpec.EXACTLY);
        int checkHeightSpec = View.MeasureSpec.makeMeasureSpec(checkSize, View.MeasureSpec.EXACTLY);
        checkView.measure(checkWidthSpec, checkHeightSpec);

        int textWidthSpec = View.MeasureSpec.makeMeasureSpec(checkSize / 3, View.MeasureSpec.EXACTLY);
        int textHeightSpec = View.MeasureSpec.makeMeasureSpec(checkSize / 3, View.MeasureSpec.EXACTLY);
        textContainer.measure(textWidthSpec, textHeightSpec);
    }

    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        // The scale maps the preview's own size onto the tile; a 1080x1920 preview in a 270x480
        // tile is drawn at 0.25 on both axes, and save/restore keeps that scale off the border and
        // check drawn afterwards.
        if (previewView != null) {
            drawChild(canvas, backgroundView, getDrawingTime());
            float scaleX = (float) getWidth() / previewView.getWidth();
            float scaleY = (float) getHeight() / previewView.getHeight();
            canvas.save();
            canvas.scale(scaleX, scaleY);
            previewView.draw(canvas);
            canvas.restore();

        } else {
            drawChild(canvas, thumbView, getDrawingTime());
        }
        // Border and check are drawn after the content so they sit on top; the index label appears
        // only while the tile is checked.
        drawBorder(canvas);
        drawChild(canvas, checkView, getDrawingTime());
        if (selected) {
            drawChild(canvas, textContainer, getDrawingTime());
        }
    }

    private void drawBorder(GLCanvas canvas) {
        // Two rectangles one pixel apart are drawn in translucent black over the whole tile.
        canvas.setDrawColor(0x55000000);
        canvas.drawRect(0, 0, getWidth(), getHeight());
        canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1);
    }

    /**
     * The drawable replaces the thumbnail only when the info supplies one, so a null info or null
     * drawable leaves the previous thumbnail in place.
     */
    public void setPreview(GLView view, XScreenPreInfo preInfo) {
        this.previewView = view;
        previewInfo = preInfo;
        if (previewInfo != null) {
            Drawable drawable = previewInfo.getPreviewDrawable();
            if (drawable != null) {
                thumbView.setBackgroundDrawable(drawable);
            }
        }
    }

    public void setBackground(Drawable drawable) {
        backgroundView.setBackgroundDrawable(drawable);
    }

    public XScreenPreInfo getPreviewInfo() {
        return previewInfo;
    }

    public boolean isPreviewShown() {
        // True for an unchecked tile that has a live view attached.
        return previewView != null && !selected;
    }

    public boolean isPlaceholderSelected() {
        // A checked tile with no live view; applyTheme turns such tiles into new screens built
        // from their preview info.
        return previewView == null && selected;
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    public GLView getPreviewView() {
        return this.previewView;
    }

}
