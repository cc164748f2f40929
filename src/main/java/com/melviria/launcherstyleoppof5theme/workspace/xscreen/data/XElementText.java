/*
 * Holds a text element's data (content, leading and trailing text, size, color, font, case mode
 * and shadow) and drives its GLTextView. The element is built with defaults from the shared
 * StyleCache, or rebuilt from saved attributes. collectChanges writes these values back under the
 * same attribute ids that the restoring constructor reads. createView measures the combined text,
 * then either sizes the element to fit the text or fits the text size into the element. Setters
 * record old and new values in OperationHistory and apply them to the view. They call notifyParent
 * only while history is replaying. Color, shadow-color and shadow-radius edits need saveX, then
 * applyX while the user adjusts, then resetX to record one undoable step.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.manager.SoundPlayer;
import com.melviria.launcherstyleoppof5theme.common.manager.StyleCache;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.AnimationPlayer;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.effect.XElementColorAnimation;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;

import java.util.List;

/**
 * 文本元素数据信息类
 */
public class XElementText extends XElement implements XElementColorAnimation.ColorAnimationListener {

    /**
     * Padding in pixels for 5dp. Half of it is the text view's top inset in createView, and all of
     * it is the margin between the measured text and the element's width and height.
     */
    private int padding = DensityUtils.dpToPx(5.0F);
    public String content; // 文本内容
    public int textSize; // 文本字体大小
    public int textColor; // 文本颜色
    public String fontName; // 字体
    public int caseMode; // 大小写模式
    public ArgbColor shadow; // 阴影

    public String headText = ""; // 前导文本
    public String tailText = ""; // 后导文本

    // 标记是否允许文本宽度超出元素宽度
    protected boolean allowOverflow = false;

    // Set by elements whose text comes from live data: their content is neither saved nor recorded
    // in the edit history.
    protected boolean restoring = false;
    /**
     * Saved and restored around super.applySize in setContent, so a content resize leaves it
     * unchanged. collectChanges skips the content attribute only when both this and restoring are
     * set.
     */
    protected boolean layoutLocked = false;

    /**
     * Builds a new element from the cached style: text color from StyleCache key 1 and font from
     * key 2, else the defaults from toAlignment and textFor.
     */
    public XElementText() {
        caseMode = 0;
        content = textFor(0);
        textSize = toAlignment(3);

        // Only if style cache has text color, we get it from the style cache,
        // otherwise the default text color is used.
        if (StyleCache.getInstance().getValue(1) != -1) {
            // -1 means no cached color. -1 is also 0xFFFFFFFF, so a cached opaque white falls
            // through to the default white and ends up with the same value.
            textColor = StyleCache.getInstance().getValue(1);
        } else {
            textColor = toAlignment(1);
        }

        if (StyleCache.getInstance().getText(2) != null) {
            fontName = StyleCache.getInstance().getText(2);
        } else {
            fontName = textFor(2);
        }

        shadow = StyleCache.getInstance().getPrimaryColor();
    }

    /**
     * Rebuilds an element from its saved attributes. It starts from the defaults, then overwrites
     * whatever attributes are present. Ids that are not listed below are ignored, so their fields
     * keep the defaults.
     */
    public XElementText(XScreenItem item) {
        super(item);

        caseMode = 0;
        content = textFor(0);
        textSize = toAlignment(3);
        textColor = toAlignment(1);
        fontName = textFor(2);
        headText = "";
        tailText = "";

        shadow = new ArgbColor();

        // The ids match collectChanges: 58 head, 59 tail, 0 content, 1 color, 2 font, 4 shadow
        // radius, 7 shadow color, 5 and 6 shadow offsets, 72 case mode. Id 3 is read but ignored,
        // so textSize stays at 24 until it is fitted to the element size.
        List<XAttribute> elements = ((ElementInfo) item.getItemInfo())
                .getElements();

        for (int i = 0; i < elements.size(); i++) {
            final XAttribute ea = elements.get(i);
            if (ea.getAttrId() == 58) {
                headText = nullIfNullWord(ea.getValue());
            } else if (ea.getAttrId() == 59) {
                tailText = nullIfNullWord(ea.getValue());
            } else if (ea.getAttrId() == 0) {
                content = nullIfNullWord(ea.getValue());
            } else if (ea.getAttrId() == 3) {
                // 字体大小不从属性中恢复
            } else if (ea.getAttrId() == 1) {
                textColor = parseDimen(ea.getValue());
            } else if (ea.getAttrId() == 2) {
                fontName = nullIfNullWord(ea.getValue());
            } else if (ea.getAttrId() == 4) {
                // shadow was just assigned above, so these checks only matter if that assignment
                // changes.
                if (shadow == null)
                    shadow = new ArgbColor();
                shadow.radius = parseInt(ea.getValue());
            } else if (ea.getAttrId() == 7) {
                if (shadow == null)
                    shadow = new ArgbColor();
                shadow.color = parseDimen(ea.getValue());
            } else if (ea.getAttrId() == 5) {
                if (shadow == null)
                    shadow = new ArgbColor();
                shadow.offsetX = parseInt(ea.getValue());
            } else if (ea.getAttrId() == 6) {
                if (shadow == null)
                    shadow = new ArgbColor();
                shadow.offsetY = parseInt(ea.getValue());
            } else if (ea.getAttrId() == 72) {
                caseMode = parseInt(ea.getValue());
            }

        }

    }

    /**
     * The shadow is copied into a new ArgbColor so later shadow edits on the clone do not change
     * this element. When shadow is null, the clone keeps whatever shadow it already had.
     */
    @Override
    protected void copyTo(XElement clone) {
        super.copyTo(clone);
        XElementText cloneItem = ((XElementText) clone);
        cloneItem.padding = padding;
        cloneItem.content = content;
        cloneItem.textSize = textSize;
        cloneItem.textColor = textColor;
        cloneItem.fontName = fontName;
        cloneItem.caseMode = caseMode;
        cloneItem.headText = headText;
        cloneItem.tailText = tailText;
        if (shadow != null) {
            cloneItem.shadow = new ArgbColor();
            cloneItem.shadow.radius = shadow.radius;
            cloneItem.shadow.offsetX = shadow.offsetX;
            cloneItem.shadow.offsetY = shadow.offsetY;
            cloneItem.shadow.color = shadow.color;
        }
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * Default numeric values per attribute id: 1 (text color) is opaque white, 3 (text size) is 24
     * and 8 is 0. Other ids use the superclass defaults.
     */
    @Override
    protected int toAlignment(int attr) {
        switch (attr) {
            case 1:
                return 0xFFFFFFFF;
            case 3:
                return 24;
            case 8:
                return 0;
            default:
                return super.toAlignment(attr);
        }
    }

    @Override
    protected boolean defaultFlag(int flag) {
        switch (flag) {
            case 9:
                return false;
            default:
                return super.defaultFlag(flag);
        }
    }

    /**
     * Default string values per attribute id: 0 is the hint text resource and 2 is "0", which
     * createView turns into Typeface.defaultFromStyle(0).
     */
    @Override
    protected String textFor(int attr) {
        switch (attr) {
            case 0:
                return LauncherApplication.a().getString(
                        R.string.xscreen_text_element_hint);
            case 2:
                return "0";
            default:
                return super.textFor(attr);
        }
    }

    /**
     * Each add call gets the current value, its default and the attribute id the restoring
     * constructor reads. The three lists are passed through unchanged.
     */
    @Override
    public void collectChanges(List<XAttribute> newChanges,
                               List<XAttribute> deprecated, List<XAttribute> retains) {

        super.collectChanges(newChanges, deprecated, retains);

        // 监测是否有改变
        if (!restoring || !layoutLocked)
            addStringChange(content, textFor(0), 0,
                    newChanges, deprecated, retains);
        addDimenChange(textColor, toAlignment(1), 1,
                newChanges, deprecated, retains);
        addStringChange(fontName, textFor(2), 2, newChanges,
                deprecated, retains);
        addStringChange(headText, "", 58,
                newChanges, deprecated, retains);
        addStringChange(tailText, "", 59,
                newChanges, deprecated, retains);
        addIntChange(caseMode, 0, 72,
                newChanges, deprecated, retains);

        // shadow is read without a null check here, so it must be non-null when changes are
        // collected.
        addIntChange(shadow.radius, 0,
                4, newChanges, deprecated, retains);

        addDimenChange(shadow.color, 0xFF000000,
                7, newChanges, deprecated, retains);

        addIntChange(shadow.offsetX, 0,
                5, newChanges, deprecated, retains);

        addIntChange(shadow.offsetY, 0,
                6, newChanges, deprecated, retains);
    }

    /**
     * Builds the view for the text. If width and height are still -1, the element takes its size
     * from the measured text. Otherwise the text size is fitted into the existing size.
     */
    @Override
    public GLView createView(Context context) {
        GLTextView v = new GLTextView(context) {

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // A press plays the element's sound and animation. Every event, including the
                // press, then goes to super so normal touch handling still runs.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        SoundPlayer.getInstance().playSound(soundType, soundEnabled);
                        AnimationPlayer.getInstance().playAnimation(this);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return super.dispatchTouchEvent(ev);
            }

        };

        //前导文本+显示文本内容+后导文本 显示
        v.setText(headText + content + tailText);

        // The measurement is only used for its line count here: one line shows as a single line
        // cut with an ellipsis at the end, and more lines wrap.
        int lines = measureText(v, new int[]{0, 0});
        //add ellipsize
        if (lines <= 1) {
            v.getTextView().setSingleLine(true);
            v.getTextView()
                    .setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        } else {
            v.getTextView().setSingleLine(false);
        }

        v.setTextSize(textSize);
        v.setTextColor(textColor);

        // fontName is either a number or an asset path. "0" to "3" select
        // Typeface.defaultFromStyle (normal, bold, italic, bold italic). A non-numeric name is
        // loaded from assets. Any other number leaves tf null, which sets the default typeface.
        if (fontName != null) {

            int fontId = -1;
            try {
                fontId = Integer.valueOf(fontName);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // 设置字体
            try {
                Typeface tf = null;
                if (fontId == -1) {
                    tf = Typeface.createFromAsset(LauncherApplication.a()
                            .getApplicationContext().getAssets(), fontName);
                } else if (fontId >= 0 && fontId <= 3) {
                    tf = Typeface.defaultFromStyle(fontId);
                }
                // Failures loading an asset font are caught and printed, so the view keeps its
                // previous typeface.
                v.getTextView().setTypeface(tf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Turning off font padding makes the measured ascent-to-descent height match what is
        // drawn. The top inset is later replaced with a centering value.
        v.getTextView().setPadding(0, padding / 2, 0, 0);
        v.getTextView().setIncludeFontPadding(false);

        if (-1 != width && -1 != height) {
            // 字体缩放
            fitTextSize(v);
        } else {
            // Example: if the text measured 120×30 and padding were 10, the element would become
            // 130×40.
            int[] ws = new int[] {0, 0};
            measureText(v, ws);
            width = ws[0] + padding;
            height = ws[1] + padding;
        }

        if (shadow != null) {
            v.getTextView().setShadowLayer(shadow.radius, shadow.offsetX,
                    shadow.offsetY, shadow.color);
        }

        return v;
    }

    /**
     * 计算文字内容的大小与高度
     *
     * @param v    文本的view
     * @param size 计算后的宽度与高度保存的数组
     * @return textview文本的行数
     */
    private int measureText(GLTextView v, int[] size) {
        Rect tb = new Rect();
        TextPaint p = v.getTextView().getPaint();
        // String.split drops trailing empty strings, so "ab\n" counts as one line while "a\n\nb"
        // counts as three.
        String[] tokens = (headText + content + tailText).split("\n");

        int mw = 0;
        for (int i = 0; i < tokens.length; i++) {
            int w = 0;
            // Empty lines count as zero width but still add one line of height.
            if ("".equals(tokens[i]))
                w = 0;
            else {
                // A line's width is the larger of its ink bounds and its advance width, so glyphs
                // that reach past their advance are not clipped.
                p.getTextBounds(tokens[i], 0, tokens[i].length(), tb);
                w = (int) p.measureText(tokens[i]);
                // 取边界宽度与测量宽度中的较大值
                w = Math.max(tb.width(), w);
            }
            mw = Math.max(mw, w);
        }

        // Height is the line height rounded up, times the line count, plus 2. For example, ascent
        // -20.3 and descent 5.1 give 26 per line, so three lines give 80.
        Paint.FontMetrics fm = p.getFontMetrics();
        // 文字内容的高度额外加 2
        int mh = (int) Math.ceil(fm.descent - fm.ascent) * tokens.length + 2;

        // When size is null the result goes into a local array, so the caller only gets the line
        // count.
        if (size == null) {
            size = new int[2];
        }

        size[0] = mw;
        size[1] = mh;
        // Callers use the line count to choose between single-line with ellipsis and wrapping.
        return tokens.length;
    }

    /**
     * Resizes through the superclass, then refits the text size to the new bounds if a view
     * exists.
     */
    @Override
    public void applySize(int dw, int dh) {
        super.applySize(dw, dh);
        GLTextView v = (GLTextView) getView2();
        if (v != null) {
            fitTextSize(v);
        }
    }

    // 刷新文本大小
    void refresh() {
        // Refits the text size to the current bounds without changing them. It does nothing before
        // the view exists.
        GLTextView v = (GLTextView) getView2();
        if (v != null) {
            fitTextSize(v);
        }
    }

    // 字体自适应大小
    private void fitTextSize(GLTextView v) {
        // The first loop grows the size one step at a time while the text still fits inside width
        // and height minus padding. At the first size that does not fit, it steps back one. The
        // width check is skipped when allowOverflow is set.
        int overflows = 0;
        int mw, mh;
        int[] s = new int[]{0, 0};
        while (true) {
            textSize += 1;
            v.setTextSize(textSize);
            measureText(v, s);
            mw = s[0];
            mh = s[1];
            if ((allowOverflow || mw <= width - padding)
                    && mh <= height - padding) {

                // Counts growth steps. The loop stops after more than 10000, so a very large box
                // cannot grow the size forever.
                overflows++;
            } else {
                // If the starting size already did not fit, this returns to the starting size and
                // the second loop below shrinks it.
                textSize -= 1;
                v.setTextSize(textSize);
                measureText(v, s);
                mw = s[0];
                mh = s[1];
                break;
            }
            if (overflows > 10000)
                break;
        }

        // The second loop shrinks the size until the text fits or the size reaches 0. For example,
        // starting at 30 in a box that fits 20, the first loop tries 31 and returns to 30, then
        // this loop steps down to 20.
        overflows = 0;
        while (true) {
            measureText(v, s);
            mw = s[0];
            mh = s[1];
            if ((allowOverflow || mw <= width - padding)
                    && mh <= height - padding) {
                break;
            } else if (textSize > 0) {
                textSize -= 1;
                v.setTextSize(textSize);
            } else {
                break;
            }
            overflows++;
            if (overflows > 10000)
                break;
        }

        int x = padding / 2;
        // mh is the height last measured at the final size. Using (height - mh) / 2 as the top
        // inset centers the text vertically. The result is negative if even size 0 does not fit.
        int y = (height - mh) / 2;
        v.getTextView().setPadding(0, y, 0, 0);

    }

    /**
     * 设置前导文本
     *
     * @param headText the txt to set
     */
    public void setHeadText(String headText) {
        // The old and new leading text are recorded, but only if this call opened the recording.
        // endRecording is then called only by that same opener.
        Class<?>[] types = new Class<?>[]{String.class};
        String[] params = {this.headText};
        String[] paramsTo = {headText};
        boolean rc = OperationHistory.getInstance().beginRecording();
        if (rc) {
            OperationHistory.getInstance().addOperate(this, types, params,
                    paramsTo);
        }

        this.headText = headText;
        // Re-applying the current content re-measures and re-lays out the view with the new
        // leading text.
        setContent(content);

        if (rc) {
            OperationHistory.getInstance().endRecording();
        }

        // During replay, the parent is told of the change.
        if (OperationHistory.getInstance().isReplaying()) {
            notifyParent();
        }
    }

    /**
     * 设置后导文本
     *
     * @param tailText the txt to set
     */
    public void setTailText(String tailText) {
        // Same recording pattern as setHeadText, for the trailing text.
        Class<?>[] types = new Class<?>[]{String.class};
        String[] params = {this.tailText};
        String[] paramsTo = {tailText};
        boolean rc = OperationHistory.getInstance().beginRecording();
        if (rc) {
            OperationHistory.getInstance().addOperate(this, types, params,
                    paramsTo);
        }

        this.tailText = tailText;
        // Re-lays out the view with the new trailing text.
        setContent(content);

        if (rc) {
            OperationHistory.getInstance().endRecording();
        }

        if (OperationHistory.getInstance().isReplaying()) {
            notifyParent();
        }
    }

    /**
     * 设置文本内容
     *
     * @param text the txt to set
     */
    public void setContent(String text) {
        // While restoring, nothing is recorded and the parent is not notified, but the view is
        // still updated.
        boolean opMarked = false;
        if (!restoring) {
            Class<?>[] types = new Class<?>[]{String.class};
            String[] params = {content};
            String[] paramsTo = {text};
            opMarked = OperationHistory.getInstance().beginRecording();
            if (opMarked) {
                OperationHistory.getInstance().addOperate(this, types, params,
                        paramsTo);
            }
        }

        content = text;

        GLTextView v = (GLTextView) getView2();

        if (v != null) {
            v.setText(headText + content + tailText);

            int[] rs = new int[]{0, 0};
            // The new size is derived from the measured combined text plus padding.
            int lines = measureText(v, rs);

            // dw can be negative, so the width shrinks to fit the text. For example, if padding
            // were 10, text 100 wide in a 150-wide element gives dw = -40 and a width of 110. With
            // allowOverflow the width is kept.
            int dw = rs[0] + padding - this.width;
            int dh = rs[1] + padding - this.height;
            // The height only grows: dh is clamped at 0, so shorter text never shrinks the
            // element.
            dh = dh < 0 ? 0 : dh;

            boolean old = layoutLocked;
            super.applySize(width + (allowOverflow ? 0 : dw), height + dh);
            layoutLocked = old;

            int x = padding / 2;
            // Centers the text vertically with a top inset, based on the new height.
            int y = (height - rs[1]) / 2;
            v.getTextView().setPadding(0, y, 0, 0);

            // Same rule as createView: a single line gets an end ellipsis, and multiple lines
            // wrap.
            if (lines <= 1) {
                v.getTextView().setSingleLine(true);
                v.getTextView()
                        .setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            } else {
                v.getTextView().setSingleLine(false);
            }

        }

        if (!restoring) {
            if (opMarked) {
                OperationHistory.getInstance().endRecording();
            }

            if (OperationHistory.getInstance().isReplaying()) {
                notifyParent();
            }
        }

    }

    /**
     * 设置文本对齐方式
     *
     * @param gravity
     */
    public void setGravity(int gravity) {
        // Only affects an existing view. Gravity is not stored, so it is not kept in the saved
        // attributes.
        GLTextView v = (GLTextView) getView2();
        if (v != null) {
            v.setGravity(gravity);
        }
    }

    public void setAlpha(int alpha) {
        // Replaces the top 8 bits with alpha and keeps RGB: (c << 8) >>> 8 clears the alpha byte.
        // For example, alpha 0x80 on 0xFFFFFFFF gives 0x80FFFFFF. Alpha must be 0–255 or it spills
        // into the sign bits only.
        this.textColor = (alpha << 24) | (((textColor << 8) >>> 8));
        applyColor(textColor);
    }

    /**
     * The text color from before an edit began. setColor records it as the undo value.
     */
    private int savedColor;

    /**
     * 在计划执行的操作之前备份值.
     */
    public void saveColor() {
        // Starts an edit: keeps the current color and opens a recording that resetColor closes.
        savedColor = textColor;
        OperationHistory.getInstance().beginRecording();
    }

    /**
     * 以备份值记录颜色修改并结束记录.
     */
    public void resetColor() {
        // The -1 argument is ignored outside replay. setColor then records savedColor → the
        // current textColor, and the recording opened by saveColor is closed.
        setColor(-1);
        OperationHistory.getInstance().endRecording();
    }

    public void setColor(int color) {
        // During replay the given color is applied. Otherwise the argument is unused and the
        // change already made by applyColor is recorded.
        if (OperationHistory.getInstance().isReplaying()) {
            applyColor(color);
            notifyParent();
        } else {
            Class<?>[] types = {int.class};
            Integer[] params = {savedColor};
            Integer[] paramsTo = {textColor};
            OperationHistory.getInstance().addOperate(this, types, params, paramsTo);
        }
    }

    public void applyColor(int color) {
        // Also stores the color under StyleCache key 1, so a new element built with the
        // no-argument constructor starts with this color.
        StyleCache.getInstance().setValue(1, color, true);
        textColor = color;
        updateTextColor(color);
    }

    public void updateTextColor(int color) {
        GLTextView v = (GLTextView) getView2();
        if (v != null) {
            v.setTextColor(color);
            // Only the view changes here, not textColor. The transition and deselect code use this
            // to show a temporary color.
            v.postInvalidate();
        }
    }

    /**
     * 设置字体
     *
     * @param fontName
     */
    public void setFontName(String fontName) {

        // Records the old and new font with the same recording rule as the other setters, then
        // updates the cached font (key 2), which new elements use.
        Class<?>[] types = new Class<?>[]{String.class};
        String[] params = {this.fontName};
        String[] paramsTo = {fontName};
        boolean rc = OperationHistory.getInstance().beginRecording();
        if (rc) {
            OperationHistory.getInstance().addOperate(this, types, params,
                    paramsTo);
        }

        StyleCache.getInstance().setText(2, fontName);

        this.fontName = fontName;
        GLTextView v = (GLTextView) getView2();
        // Same font rules as createView. Here the view is used without a null check, so a view
        // must already exist when the name is non-null.
        if (fontName != null) {

            int fontId = -1;
            try {
                fontId = Integer.valueOf(fontName);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // 设置字体
            try {
                Typeface tf = null;
                if (fontId == -1) {
                    tf = Typeface.createFromAsset(LauncherApplication.a()
                            .getApplicationContext().getAssets(), fontName);
                } else if (fontId >= 0 && fontId <= 3) {
                    tf = Typeface.defaultFromStyle(fontId);
                }
                v.getTextView().setTypeface(tf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Re-applying the content re-measures with the new typeface, so the element width follows
        // the font's glyph widths.
        setContent(content);

        if (rc) {
            OperationHistory.getInstance().endRecording();
        }

        if (OperationHistory.getInstance().isReplaying()) {
            notifyParent();
        }
    }

    /**
     * During replay this sets the case mode and content together. Otherwise it records savedText
     * and savedStyle (filled in by applyCase) → the given values, as one step with two parameters.
     */
    public void setContentAndStyle(String content, int style) {
        if (OperationHistory.getInstance().isReplaying()) {
            this.caseMode = style;
            setContent(content);
            notifyParent();
        } else {
            Class<?>[] types = new Class<?>[]{String.class, int.class};
            Object[] params = {this.savedText, this.savedStyle};
            Object[] paramsTo = {content, style};
            OperationHistory.getInstance().addOperate(this, types, params, paramsTo);
        }
    }

    /**
     * The content and case mode from before the last applyCase. They are the undo values that
     * setContentAndStyle records.
     */
    private String savedText;
    private int savedStyle;

    /**
     * 文本大小写设定
     *
     * @param caseTo
     */
    public void applyCase(int caseTo) {
        // Changes the letter case of content in place: 0 makes it capitalized ("hELLO" → "Hello"),
        // 1 upper case, 2 lower case. Other values only store caseMode.
        boolean rc = OperationHistory.getInstance().beginRecording();

        this.savedText = this.content;
        this.savedStyle = this.caseMode;
        this.caseMode = caseTo;

        // With empty content, text stays null and content is left as it is.
        if (caseTo == 0) {
            String text = null;

            if (content.length() > 0) {
                text = content.substring(0, 1).toUpperCase();
            }

            if (content.length() > 1) {
                text += content.substring(1, content.length()).toLowerCase();
            }

            if (text != null) {
                this.content = text;
            }
        } else if (2 == caseTo) {
            if (content.length() > 0) {
                content = content.toLowerCase();
            }
        } else if (1 == caseTo) {
            if (content.length() > 0) {
                content = content.toUpperCase();
            }
        }

        // Re-lays out the view for the changed text.
        setContent(this.content);

        if (rc) {
            // Only the call that opened the recording adds the combined content-and-case step and
            // closes it.
            setContentAndStyle(this.content, this.caseMode);
            OperationHistory.getInstance().endRecording();
        }
    }

    /**
     * The shadow color from before an edit, used by setShadowColor as the undo value.
     */
    private int savedShadowColor;

    /**
     * Starts a shadow color edit. It creates the shadow if needed so the saved value and later
     * records have an object to read.
     */
    public void saveShadowColor() {
        if (shadow == null) {
            shadow = new ArgbColor();
        }
        savedShadowColor = shadow.color;
        OperationHistory.getInstance().beginRecording();
    }

    public void resetShadowColor() {
        // As with resetColor, -1 is ignored outside replay. The recorded step is savedShadowColor
        // → the current shadow.color.
        setShadowColor(-1);
        OperationHistory.getInstance().endRecording();
    }

    /**
     * Same pattern as setColor: apply during replay, otherwise record saved → current.
     */
    public void setShadowColor(int shadowColor) {
        if (OperationHistory.getInstance().isReplaying()) {
            applyShadowColor(shadowColor);
            notifyParent();
        } else {
            Class<?>[] types = {int.class};
            Integer[] params = {savedShadowColor};
            Integer[] paramsTo = {shadow.color};
            OperationHistory.getInstance().addOperate(this, types, params, paramsTo);
        }
    }

    public void applyShadowColor(int shadowColor) {
        // Caches the shadow color under key 7 (the same id as its attribute) before applying it to
        // the view.
        StyleCache.getInstance().setValue(7, shadowColor, true);
        if (shadow == null) {
            shadow = new ArgbColor();
        }
        shadow.color = shadowColor;
        applyShadow();
    }

    /**
     * The shadow radius from before an edit, used as the undo value by setShadowRadius.
     */
    private int savedShadowRadius;

    /**
     * Starts a radius edit, creating the shadow if needed, and opens the recording that
     * resetShadowRadius closes.
     */
    public void saveShadowRadius() {
        if (shadow == null) {
            shadow = new ArgbColor();
        }
        savedShadowRadius = shadow.radius;
        OperationHistory.getInstance().beginRecording();
    }

    public void resetShadowRadius() {
        // As with the other reset methods, -1 is ignored outside replay. The recorded step is
        // saved radius → current radius.
        setShadowRadius(-1);
        OperationHistory.getInstance().endRecording();
    }

    /**
     * Apply during replay, otherwise record the saved → current radius.
     */
    public void setShadowRadius(int shadowRadius) {
        if (OperationHistory.getInstance().isReplaying()) {
            applyShadowRadius(shadowRadius);
            notifyParent();
        } else {
            Class<?>[] types = {int.class};
            Integer[] params = {savedShadowRadius};
            Integer[] paramsTo = {shadow.radius};
            OperationHistory.getInstance().addOperate(this, types, params, paramsTo);
        }
    }

    /**
     * Caches the radius under key 4, then pushes the full shadow to the view.
     */
    public void applyShadowRadius(int shadowRadius) {
        StyleCache.getInstance().setValue(4, shadowRadius, true);
        if (shadow == null) {
            shadow = new ArgbColor();
        }
        shadow.radius = shadowRadius;
        applyShadow();
    }

    /**
     * Records both offsets as one step. The old values are read from shadow before the null check
     * below, so shadow must already exist.
     */
    public void setShadowOffset(int shadowDx, int shadowDy) {
        Class<?>[] types = {int.class, int.class};
        Integer[] params = {shadow.offsetX, shadow.offsetY};
        Integer[] paramsTo = {shadowDx, shadowDy};
        boolean rc = OperationHistory.getInstance().beginRecording();
        if (rc) {
            OperationHistory.getInstance().addOperate(this, types, params, paramsTo);
        }
        // Caches the offsets under keys 5 and 6, the same ids as their attributes.
        StyleCache.getInstance().setValue(5, shadowDx, true);
        StyleCache.getInstance().setValue(6, shadowDy, true);
        if (shadow == null) {
            shadow = new ArgbColor();
        }
        shadow.offsetX = shadowDx;
        shadow.offsetY = shadowDy;
        applyShadow();
        if (rc) {
            OperationHistory.getInstance().endRecording();
        }
        if (OperationHistory.getInstance().isReplaying()) {
            notifyParent();
        }
    }

    /**
     * Pushes all four shadow values to the view together, since a text shadow is set as a whole.
     * It does nothing before the view exists.
     */
    private void applyShadow() {
        GLTextView v = (GLTextView) getView2();
        if (v != null) {
            v.getTextView().setShadowLayer(shadow.radius, shadow.offsetX,
                    shadow.offsetY, shadow.color);
            v.postInvalidate();
        }
    }

    @Override
    public void initTransition() {
        // During a transition the view shows animationColor without changing textColor. onDeselected
        // restores textColor.
        updateTextColor(animationColor);
    }

    /**
     * Puts the view back to the stored textColor after a temporary color.
     */
    @Override
    public void clearSelectedState() {
        updateTextColor(textColor);
    }


}
