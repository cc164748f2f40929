/*
 * Describes an analog clock element on the editable screen. It keeps a color, a scale and an alpha
 * for each of three layers (bezel, hour, minute), reads them from numbered attributes and writes
 * back only the values that differ from their defaults. It builds a CircularClockView inside a
 * GLShapeGraphView wrapper, and the setters turn each scale or alpha into a pixel inset from the
 * element width and push it to that view. Edits go through OperationHistory, either one call per
 * color change or a begin/end pair around a scale and alpha edit. While attached, the item listens
 * to TimeChangeNotifier and passes the current hour and minute to the view.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.data;

import android.content.Context;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewWrapper;
import com.melviria.launcherstyleoppof5theme.common.manager.TimeChangeNotifier;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.CircularClockView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLShapeGraphView;

import java.util.Calendar;
import java.util.List;

public class ClockItem extends XScreenImageElement implements TimeChangeNotifier.TimeListener {
    /**
     * Five dp in pixels, computed once when the class loads. It is only the starting value of the
     * six inset fields, and both constructors overwrite those fields.
     */
    private static final int margin = DensityUtils.dpToPx(5f);

    /**
     * Defaults for a newly placed clock are a 100 dp square with no image source. The inset
     * formulas see scale 0.9 and alpha 1 because field initializers run before this body, even
     * though they are declared below it. With a width of 200 px, bezelInset is (1 - 0.9) * 200 / 2
     * = 10 and bezelInsetX is 0.
     */
    public ClockItem() {
        this.width = DensityUtils.dpToPx(100f);
        this.height = DensityUtils.dpToPx(100f);
        this.sourceType2 = 0;
        this.sourcePath = null;
        bezelInset = (1 - bezelScale) * width / 2;
        hourInset = (1 - hourScale) * width * CircularClockView.hourScale / 2;
        minuteInset = (1 - minuteScale) * width * CircularClockView.minuteScale / 2;

        bezelInsetX = (1 - bezelAlpha) * width / 2;
        hourInsetX = (1 - hourAlpha) * width * CircularClockView.hourScale / 2;
        minuteInsetX = (1 - minuteAlpha) * width * CircularClockView.minuteScale / 2;
    }

    /**
     * Layer colors are ARGB ints: opaque white, a blue and a red. collectChanges uses the same
     * three values as its defaults.
     */
    private int bezelColor = 0xffffffff;
    private int hourColor = 0xff0090ff;
    private int minuteColor = 0xffff0000;
    /**
     * Inner insets in pixels, derived from the matching scale and the width. They are never read
     * from attributes; the constructors and the scale setters keep them in step.
     */
    private float bezelInset = margin;
    private float hourInset = margin;
    private float minuteInset = margin;

    /**
     * Outer insets, derived the same way from the matching alpha; an alpha of 1 gives 0.
     */
    private float bezelInsetX = margin;
    private float hourInsetX = margin;
    private float minuteInsetX = margin;

    /**
     * These are stored as attributes 23 to 25 and 69 to 71. Values of 0.9 and 1 are what
     * collectChanges treats as defaults, so an item left at them writes nothing for them.
     */
    private float bezelScale = 0.9f;
    private float hourScale = 0.9f;
    private float minuteScale = 0.9f;
    private float bezelAlpha = 1f;
    private float hourAlpha = 1f;
    private float minuteAlpha = 1f;

    /**
     * Rebuilds a saved clock. Every style value is first reset to its default, then attributes 20
     * to 25 and 69 to 71 override them.
     */
    public ClockItem(XScreenItem item) {
        super(item);
        // The inherited image source fields are reset as in the no-arg constructor only when
        // attribute 11 has no value.
        if (findValue(11) == null) {
            this.sourceType2 = 0;
        }
        if (findValue(11) == null) {
            this.sourcePath = null;
        }

        bezelColor = 0xffffffff;
        hourColor = 0xff0090ff;
        minuteColor = 0xffff0000;
        bezelScale = 0.9f;
        hourScale = 0.9f;
        minuteScale = 0.9f;

        bezelAlpha = 1f;
        hourAlpha = 1f;
        minuteAlpha = 1f;

        List<XAttribute> attrs = ((ElementInfo) item.getItemInfo()).getElements();
        // Attributes are applied in list order, so with a duplicate id the last value wins, and
        // ids missing from the switch are ignored. A scale or alpha text that Float.parseFloat
        // cannot read throws NumberFormatException out of the constructor.
        for (int i = 0; i < attrs.size(); i++) {
            XAttribute attr = attrs.get(i);
            switch (attr.getAttrId()) {
                case 20:
                    bezelColor = parseDimen(attr.getValue());
                    break;
                case 21:
                    hourColor = parseDimen(attr.getValue());
                    break;
                case 22:
                    minuteColor = parseDimen(attr.getValue());
                    break;
                case 23:
                    bezelScale = Float.parseFloat(nullIfNullWord(attr.getValue()));
                    break;
                case 24:
                    hourScale = Float.parseFloat(nullIfNullWord(attr.getValue()));
                    break;
                case 25:
                    minuteScale = Float.parseFloat(nullIfNullWord(attr.getValue()));
                    break;
                case 69:
                    bezelAlpha = Float.parseFloat(nullIfNullWord(attr.getValue()));
                    break;
                case 70:
                    hourAlpha = Float.parseFloat(nullIfNullWord(attr.getValue()));
                    break;
                case 71:
                    minuteAlpha = Float.parseFloat(nullIfNullWord(attr.getValue()));
                    break;
            }
        }

        // Insets are computed only after the loop because they depend on the final scale and alpha
        // values and on width.
        bezelInset = (1 - bezelScale) * width / 2;
        // Hour and minute insets are further multiplied by the static CircularClockView.hourScale
        // and minuteScale; the bezel inset is not.
        hourInset = (1 - hourScale) * width * CircularClockView.hourScale / 2;
        minuteInset = (1 - minuteScale) * width * CircularClockView.minuteScale / 2;

        bezelInsetX = (1 - bezelAlpha) * width / 2;
        hourInsetX = (1 - hourAlpha) * width * CircularClockView.hourScale / 2;
        minuteInsetX = (1 - minuteAlpha) * width * CircularClockView.minuteScale / 2;
    }

    @Override
    protected void copyTo(XElement another) {
        // The derived insets are copied along with the scales and alphas, so the copy matches
        // without recomputing. The saved* snapshot fields are not copied.
        super.copyTo(another);
        ClockItem ci = (ClockItem) another;
        ci.bezelColor = this.bezelColor;
        ci.hourColor = this.hourColor;
        ci.minuteColor = this.minuteColor;

        ci.bezelInset = this.bezelInset;
        ci.hourInset = this.hourInset;
        ci.minuteInset = this.minuteInset;

        ci.bezelInsetX = this.bezelInsetX;
        ci.hourInsetX = this.hourInsetX;
        ci.minuteInsetX = this.minuteInsetX;

        ci.bezelScale = this.bezelScale;
        ci.hourScale = this.hourScale;
        ci.minuteScale = this.minuteScale;

        ci.bezelAlpha = this.bezelAlpha;
        ci.hourAlpha = this.hourAlpha;
        ci.minuteAlpha = this.minuteAlpha;
    }

    @Override
    protected void onViewAttached(Context context) {
        super.onViewAttached(context);
        // Registration here is undone in detachView; while registered, the notifier can call
        // onTimeChanged.
        TimeChangeNotifier.getInstance().addListener(this);
    }

    @Override
    public void collectChanges(List<XAttribute> attrs, List<XAttribute> changed, List<XAttribute> add) {
        // Each call passes the current value, its default and the attribute id that the
        // constructor reads. Scales and alphas are compared as text: 0.9f + "" is "0.9" and 1f +
        // "" is "1.0", so the default strings match the concatenation exactly. The bezel default
        // of -1 is the same int as 0xffffffff.
        super.collectChanges(attrs, changed, add);
        addDimenChange(bezelColor, -1, 20, attrs, changed, add);
        addDimenChange(hourColor, 0xff0090ff, 21, attrs, changed, add);
        addDimenChange(minuteColor, 0xffff0000, 22, attrs, changed, add);
        addStringChange(bezelScale + "", "0.9", 23, attrs, changed, add);
        addStringChange(hourScale + "", "0.9", 24, attrs, changed, add);
        addStringChange(minuteScale + "", "0.9", 25, attrs, changed, add);
        addStringChange(bezelAlpha + "", "1.0", 69, attrs, changed, add);
        addStringChange(hourAlpha + "", "1.0", 70, attrs, changed, add);
        addStringChange(minuteAlpha + "", "1.0", 71, attrs, changed, add);
    }

    @Override
    public int getType() {
        return 14;
    }

    @Override
    public GLView createView(Context context) {
        // Every other method unwraps this pair through getView2() and getView(), so the casts
        // there depend on these two classes.
        GLViewWrapper realView = new GLShapeGraphView(context);
        CircularClockView view = new CircularClockView(context);
        applyToView(context, view.getBezeView());
        applyToView(context, view.getHourView());
        applyToView(context, view.getMinuteView());
        view.setBezelColor(bezelColor);
        view.setHourColor(hourColor);
        view.setMinuteColor(minuteColor);

        // Inner takes the scale-derived inset with its scale, and outer takes the alpha-derived
        // inset with its alpha, matching the per-layer setters.
        view.setBezelInner(bezelInset, bezelScale);
        view.setHourInner(hourInset, hourScale);
        view.setMinuteInner(minuteInset, minuteScale);

        view.setBezelOuter(bezelInsetX, bezelAlpha);
        view.setHourOuter(hourInsetX, hourAlpha);
        view.setMinuteOuter(minuteInsetX, minuteAlpha);

        realView.setView(view, null);
        return realView;
    }

    @Override
    public void applySize(int width, int height) {
        // After the base class applies the size, each setter reruns so every inset is recomputed
        // from the width field and pushed to the view. For example, if width becomes 300 px, a
        // bezel scale of 0.9 gives bezelInset 15.
        super.applySize(width, height);
        setBezelScale(bezelScale);
        setHourScale(hourScale);
        setMinuteScale(minuteScale);

        setBezelAlpha(bezelAlpha);
        setHourAlpha(hourAlpha);
        setMinuteAlpha(minuteAlpha);
    }

    public void setBezelColor2(int bezelColor) {
        // The history entry holds the parameter type plus the previous and new color. fors must be
        // filled before the field is overwritten below.
        Class<?>[] types = new Class[]{int.class};
        Integer[] fors = new Integer[]{this.bezelColor};
        Integer[] lasts = new Integer[]{bezelColor};
        // The result of beginRecording decides whether this call adds the entry and later calls
        // endRecording. When it returns false, neither happens here.
        boolean replaying = OperationHistory.getInstance().beginRecording();
        if (replaying) {
            OperationHistory.getInstance().addOperate(this, types, fors, lasts);
        }
        this.bezelColor = bezelColor;
        applyBezelColor(bezelColor);
        if (replaying) {
            OperationHistory.getInstance().endRecording();
        }
        // The parent is notified only while the history is replaying.
        if (OperationHistory.getInstance().isReplaying()) {
            notifyParent();
        }
    }

    /**
     * Changes only the view, not the stored field, which lets initTransition and
     * clearSelectedState swap colors on screen. It casts without a null check, so it needs the
     * view built by createView.
     */
    public void applyBezelColor(int bezelColor) {
        ((CircularClockView) ((GLViewWrapper) getView2()).getView()).setBezelColor(bezelColor);
    }

    /**
     * Same recording pattern as setBezelColor2, applied to the hour layer.
     */
    public void setHourColor2(int hourColor) {
        Class<?>[] types = new Class[]{int.class};
        Integer[] fors = new Integer[]{this.hourColor};
        Integer[] lasts = new Integer[]{hourColor};
        boolean replaying = OperationHistory.getInstance().beginRecording();
        if (replaying) {
            OperationHistory.getInstance().addOperate(this, types, fors, lasts);
        }

        this.hourColor = hourColor;
        applyHourColor(hourColor);
        if (replaying) {
            OperationHistory.getInstance().endRecording();
        }
        if (OperationHistory.getInstance().isReplaying()) {
            notifyParent();
        }
    }

    public void applyHourColor(int hourColor) {
        ((CircularClockView) ((GLViewWrapper) getView2()).getView()).setHourColor(hourColor);
    }

    /**
     * Same recording pattern as setBezelColor2, applied to the minute layer.
     */
    public void setMinuteColor2(int minuteColor) {
        Class<?>[] types = new Class[]{int.class};
        Integer[] fors = new Integer[]{this.minuteColor};
        Integer[] lasts = new Integer[]{minuteColor};
        boolean replaying = OperationHistory.getInstance().beginRecording();
        if (replaying) {
            OperationHistory.getInstance().addOperate(this, types, fors, lasts);
        }

        this.minuteColor = minuteColor;
        applyMinuteColor(minuteColor);
        if (replaying) {
            OperationHistory.getInstance().endRecording();
        }
        if (OperationHistory.getInstance().isReplaying()) {
            notifyParent();
        }
    }

    public void applyMinuteColor(int minuteColor) {
        ((CircularClockView) ((GLViewWrapper) getView2()).getView()).setMinuteColor(minuteColor);
    }

    /**
     * These hold the values at the start of a bezel edit and form the "before" side of the history
     * entry. They stay 0 until refreshShadow first runs.
     */
    private float savedBezelScale;
    private float savedBezelAlpha;

    /**
     * Opens a bezel edit by snapshotting scale and alpha and starting a recording. During the
     * edit, setBezelScale and setBezelAlpha change the live values without history. refreshBorder
     * must follow to record the change and close the recording.
     */
    public void refreshShadow() {
        savedBezelScale = bezelScale;
        savedBezelAlpha = bezelAlpha;
        OperationHistory.getInstance().beginRecording();
    }

    public void refreshBorder() {
        // Outside replay, this yields a single entry from the snapshot to the current values for
        // the whole edit.
        setBezelScaleAndAlpha(bezelScale, bezelAlpha);
        OperationHistory.getInstance().endRecording();
    }

    public void setBezelScaleAndAlpha(float scale, float alpha) {
        // When replaying, only the parts that differ are reapplied, then the parent is notified.
        // Otherwise the arguments are not used, and the entry is built from the refreshShadow
        // snapshot and the current fields.
        if (OperationHistory.getInstance().isReplaying()) {
            if (bezelScale != scale) {
                setBezelScale(scale);
            }
            if (bezelAlpha != alpha) {
                setBezelAlpha(alpha);
            }
            notifyParent();
        } else {
            Class<?>[] types = new Class[]{float.class, float.class};
            Float[] fors = new Float[]{savedBezelScale, savedBezelAlpha};
            Float[] lasts = new Float[]{bezelScale, bezelAlpha};
            OperationHistory.getInstance().addOperate(this, types, fors, lasts);
        }
    }

    public void setBezelScale(float bezelScale) {
        this.bezelScale = bezelScale;
        // For example, scale 0.8 with a width of 200 px gives (1 - 0.8) * 200 / 2 = 20 px, and
        // scale 1 gives 0.
        bezelInset = (1 - bezelScale) * width / 2;
        ((CircularClockView) ((GLViewWrapper) getView2()).getView()).setBezelInner(bezelInset, bezelScale);
    }

    private float savedHourScale;
    private float savedHourAlpha;

    /**
     * Hour counterpart of refreshShadow; endHourEdit must follow it.
     */
    public void beginHourEdit() {
        savedHourScale = hourScale;
        savedHourAlpha = hourAlpha;
        OperationHistory.getInstance().beginRecording();
    }

    public void endHourEdit() {
        setHourScaleAndAlpha(hourScale, hourAlpha);
        OperationHistory.getInstance().endRecording();
    }

    /**
     * Same replay and record split as setBezelScaleAndAlpha, for the hour layer.
     */
    public void setHourScaleAndAlpha(float scale, float alpha) {
        if (OperationHistory.getInstance().isReplaying()) {
            if (hourScale != scale) {
                setHourScale(scale);
            }
            if (hourAlpha != alpha) {
                setHourAlpha(alpha);
            }
            notifyParent();
        } else {
            Class<?>[] types = new Class[]{float.class, float.class};
            Float[] fors = new Float[]{savedHourScale, savedHourAlpha};
            Float[] lasts = new Float[]{hourScale, hourAlpha};
            OperationHistory.getInstance().addOperate(this, types, fors, lasts);
        }
    }

    public void setHourScale(float hourScale) {
        this.hourScale = hourScale;
        // Unlike the bezel inset, this is also multiplied by the static
        // CircularClockView.hourScale.
        hourInset = (1 - hourScale) * width * CircularClockView.hourScale / 2;
        ((CircularClockView) ((GLViewWrapper) getView2()).getView()).setHourInner(hourInset, hourScale);
    }

    private float savedMinuteScale;
    private float savedMinuteAlpha;

    /**
     * Minute counterpart of refreshShadow; endMinuteEdit must follow it.
     */
    public void beginMinuteEdit() {
        savedMinuteScale = minuteScale;
        savedMinuteAlpha = minuteAlpha;
        OperationHistory.getInstance().beginRecording();
    }

    public void endMinuteEdit() {
        setMinuteScaleAndAlpha(minuteScale, minuteAlpha);
        OperationHistory.getInstance().endRecording();
    }

    /**
     * Same replay and record split as setBezelScaleAndAlpha, for the minute layer.
     */
    public void setMinuteScaleAndAlpha(float scale, float alpha) {
        if (OperationHistory.getInstance().isReplaying()) {
            if (minuteScale != scale) {
                setMinuteScale(scale);
            }
            if (minuteAlpha != alpha) {
                setMinuteAlpha(alpha);
            }
            notifyParent();
        } else {
            Class<?>[] types = new Class[]{float.class, float.class};
            Float[] fors = new Float[]{savedMinuteScale, savedMinuteAlpha};
            Float[] lasts = new Float[]{minuteScale, minuteAlpha};
            OperationHistory.getInstance().addOperate(this, types, fors, lasts);
        }
    }

    public void setMinuteScale(float minuteScale) {
        this.minuteScale = minuteScale;
        minuteInset = (1 - minuteScale) * width * CircularClockView.minuteScale / 2;
        ((CircularClockView) ((GLViewWrapper) getView2()).getView()).setMinuteInner(minuteInset, minuteScale);
    }


    public void setBezelAlpha(float alpha) {
        this.bezelAlpha = alpha;
        // Alpha 1 gives an outer inset of 0; alpha 0.5 with a width of 200 px gives 50 px.
        bezelInsetX = (1 - alpha) * width / 2;
        ((CircularClockView) ((GLViewWrapper) getView2()).getView()).setBezelOuter(bezelInsetX, alpha);
    }

    public void setHourAlpha(float alpha) {
        this.hourAlpha = alpha;
        // Same formula as the bezel, with the extra CircularClockView.hourScale factor.
        hourInsetX = (1 - alpha) * width * CircularClockView.hourScale / 2;
        ((CircularClockView) ((GLViewWrapper) getView2()).getView()).setHourOuter(hourInsetX, alpha);
    }

    public void setMinuteAlpha(float alpha) {
        this.minuteAlpha = alpha;
        minuteInsetX = (1 - alpha) * width * CircularClockView.minuteScale / 2;
        ((CircularClockView) ((GLViewWrapper) getView2()).getView()).setMinuteOuter(minuteInsetX, alpha);
    }

    public int getBezelColor() {
        return bezelColor;
    }

    public int getHourColor() {
        return hourColor;
    }

    public int getMinuteColor() {
        return minuteColor;
    }

    public float getBezelInset() {
        return bezelInset;
    }

    public float getHourInset() {
        return hourInset;
    }

    public float getMinuteInset() {
        return minuteInset;
    }

    public float getBezelInsetX() {
        return bezelInsetX;
    }

    public float getHourInsetX() {
        return hourInsetX;
    }

    public float getMinuteInsetX() {
        return minuteInsetX;
    }

    public float getBezelScale() {
        return bezelScale;
    }

    public float getHourScale() {
        return hourScale;
    }

    public float getMinuteScale() {
        return minuteScale;
    }

    public float getBezelAlpha() {
        return bezelAlpha;
    }

    public float getHourAlpha() {
        return hourAlpha;
    }

    public float getMinuteAlpha() {
        return minuteAlpha;
    }

    @Override
    public void detachView(Context context) {
        // The listener is removed before the base class detaches the view.
        TimeChangeNotifier.getInstance().removeListener(this);
        super.detachView(context);
    }

    private void updateTime(long time) {
        // Calendar.HOUR is the 12-hour field, from 0 to 11, so 15:40 gives the view hour 3 and
        // minute 40.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        GLViewWrapper realView = (GLViewWrapper) getView2();
        // Unlike the setters, this tolerates a missing wrapper or inner view and then does
        // nothing.
        if (realView != null) {
            CircularClockView view = (CircularClockView) realView.getView();
            if (view != null) {
                view.setHour(cal.get(Calendar.HOUR));
                view.setMinute(cal.get(Calendar.MINUTE));
            }
        }
    }

    @Override
    public void onTimeChanged() {
        // Reads the current system time rather than taking a time from the notifier.
        updateTime(System.currentTimeMillis());
    }

    @Override
    public void initTransition() {
        // All three layers show animationColor while the stored colors stay unchanged;
        // clearSelectedState puts them back.
        applyBezelColor(animationColor);
        applyHourColor(animationColor);
        applyMinuteColor(animationColor);
    }

    @Override
    public void clearSelectedState() {
        // The fields were left unchanged by initTransition, so this restores the last colors set
        // through the constructors or the color setters.
        applyBezelColor(bezelColor);
        applyHourColor(hourColor);
        applyMinuteColor(minuteColor);
    }
}
