/*
 * Describes a filled circle element with one ARGB fill color. The color comes from attribute 10 or
 * a default, is written back only when it differs from that default, and is drawn by a
 * CircleImageView inside a GLShapeImageView wrapper. For element types 2 to 4, each color set is
 * also stored in StyleCache under key 10, and the no-arg constructor reads that key, so a new item
 * starts with the last color set. Color edits are a pair of calls, refreshShadow then
 * refreshBorder, that records one OperationHistory entry from the starting color to the final one.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;
import android.view.View;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewWrapper;
import com.melviria.launcherstyleoppof5theme.common.manager.StyleCache;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.CircleImageView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLShapeImageView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ShapeImageView;

import java.util.List;

public class ShapeColorItem extends XScreenImageElement {

    /**
     * getType() is a virtual call made during construction; here it returns 2, so the StyleCache
     * branch runs. A cached -1, which is also opaque white, counts as no value and falls back to
     * 0xff229cd0.
     */
    public ShapeColorItem() {
        this.width = DensityUtils.dpToPx(60f);
        this.height = DensityUtils.dpToPx(60f);
        switch (getType()) {
            case 2:
            case 3:
            case 4:
                if (StyleCache.getInstance().getValue(10) != -1) {
                    this.color = StyleCache.getInstance().getValue(10);
                } else {
                    this.color = toAlignment(10);
                }
                break;
            default:
                this.color = toAlignment(10);
                break;
        }
    }

    public ShapeColorItem(XScreenItem item) {
        super(item);
        // The default is set first so an item without attribute 10 still has a color. If attribute
        // 10 appears more than once, the last one wins.
        this.color = toAlignment(10);

        List<XAttribute> attrs = ((ElementInfo) item.getItemInfo()).getElements();
        for (int i = 0; i < attrs.size(); i++) {
            XAttribute attr = attrs.get(i);
            switch (attr.getAttrId()) {
                case 10:
                    this.color = parseDimen(attr.getValue());
                    break;
            }
        }
    }

    @Override
    protected void copyTo(XElement another) {
        super.copyTo(another);
        ((ShapeColorItem) another).color = this.color;
    }

    @Override
    protected int toAlignment(int attrId) {
        // Defaults by attribute id: 10 is the fill color used by both constructors and
        // collectChanges, 11 is 0, and the rest come from the base class.
        switch (attrId) {
            case 10:
                return 0xff229cd0;
            case 11:
                return 0;
            default:
                return super.toAlignment(attrId);
        }
    }

    @Override
    protected String textFor(int attrId) {
        switch (attrId) {
            case 12:
                return null;
            default:
                return super.textFor(attrId);
        }
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void collectChanges(List<XAttribute> attrs, List<XAttribute> changed, List<XAttribute> add) {
        super.collectChanges(attrs, changed, add);
        // Writes attribute 10 only when color differs from 0xff229cd0.
        addDimenChange(color, toAlignment(10), 10, attrs, changed, add);
    }

    @Override
    public GLView createView(Context context) {
        GLViewWrapper realView = new GLShapeImageView(context);
        ShapeImageView view = new CircleImageView(context);
        // The override below sets the fill color after the base styling, so the new view shows the
        // current color at once.
        applyToView(context, view);
        realView.setView(view, null);
        return realView;
    }

    public int color;

    @Override
    protected void applyToView(Context context, ShapeImageView view) {
        super.applyToView(context, view);
        view.setFillColor(color);
    }

    private int savedColor;

    /**
     * 背景透明度
     *
     * @param alpha
     */
    public void setAlpha(int alpha) {
        // Replaces only the top byte of color. The expression parses as color & ((color << 8) >>>
        // 8), which equals color & 0x00ffffff. For alpha 0x80 and color 0xff229cd0 the result is
        // 0x80229cd0. Only the low 8 bits of alpha survive the shift, and no history entry is
        // made.
        int temp = alpha << 24;
        color = temp | (color & (color << 8) >>> 8);
        setColor(color);
    }

    public void refreshShadow() {
        // Snapshot that the entry made in refreshBorder starts from, so this call must come first.
        savedColor = this.color;
        OperationHistory.getInstance().beginRecording();
    }

    public void refreshBorder() {
        applyColor(color);
        OperationHistory.getInstance().endRecording();
    }

    public void applyColor(int color) {
        // In replay the argument is applied. Otherwise it is unused, and the entry runs from
        // savedColor to the current color.
        if (OperationHistory.getInstance().isReplaying()) {
            setColor(color);
            notifyParent();
        } else {
            Class<?>[] types = new Class[]{int.class};
            Integer[] fors = new Integer[]{savedColor};
            Integer[] lasts = new Integer[]{this.color};
            OperationHistory.getInstance().addOperate(this, types, fors, lasts);
        }
    }


    public void setColor(int color) {
        switch (getType()) {
            case 2:
            case 3:
            case 4:
                // This is the key that the no-arg constructor reads for its starting color.
                StyleCache.getInstance().setValue(10, color,false);
                break;
            default:
                break;
        }
        this.color = color;
        updateView(this.color);
    }

    public void updateView(int color) {
        GLViewWrapper realView = (GLViewWrapper) getView2();
        if (realView != null) {
            View v = realView.getView();
            if (v != null && v instanceof ShapeImageView) {
                ShapeImageView view = (ShapeImageView) v;
                int colorValue = view.getFillColor();
                // setFillColor is skipped when the view already shows this color. A missing
                // wrapper or a view that is not a ShapeImageView leaves the method doing nothing.
                if (color != colorValue) {
                    view.setFillColor(color);
                }
            }
        }
    }

    /**
     * Shows animationColor without changing color; clearSelectedState puts the stored color back.
     */
    @Override
    public void initTransition() {
        updateView(animationColor);
    }

    @Override
    public void clearSelectedState() {
        // Puts back the stored color that initTransition replaced on screen.
        updateView(this.color);
    }
}
