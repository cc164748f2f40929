/*
 * Vertical wheel picker for a whole number between 1 and 99. The view is three rows tall, the
 * middle row holds the selected value, and scrollOffset in pixels decides which values are drawn.
 * Touches drag the offset; on release, a fling or a snap is animated with a Scroller.
 * computeScroll follows that Scroller until the offset rests on a row boundary, and then
 * currentValue is derived from it. Ranges of more than three values wrap around, while shorter
 * ones stop at their ends. onLayout reapplies the value once the row height is known.
 */
package com.melviria.launcherstyleoppof5theme.settings.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.melviria.launcherstyleoppof5theme.R;

public class NumberSelectorView extends View {
    /**
     * FLING covers both a flick and the short snap to the nearest row after a slow drag. IDLE
     * means the offset is settled on a row.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_FLING = 2;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG
            | Paint.DITHER_FLAG);
    private float lastTouchY;
    /**
     * A value v is centred when this is (minValue - v + 1) * itemHeight. So maxScrollOffset, one
     * row height, centres the minimum, and minScrollOffset centres the maximum.
     */
    private int scrollOffset;
    private int scrollState = STATE_IDLE;
    private int minValue;
    private int maxValue;
    private int minScrollOffset;
    private int maxScrollOffset;
    private int currentValue;
    private int viewWidth;
    private int itemHeight;
    private int textBaseline;
    private int centerX, centerY;
    /**
     * Negative half widths of runs of one and two "1" characters, used as x offsets so numbers are
     * drawn roughly centred on centerX.
     */
    private int[] textOffsets;
    private int digitCount;
    private int valueCount;
    private int touchSlop;
    private float maxFlingVelocity;
    private float minFlingVelocity;

    /**
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme). This may
     *                 either be an attribute resource, whose value will be retrieved
     *                 from the current theme, or an explicit style resource.
     */
    public NumberSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Index 2 of the styleable gives the text colour and index 1 the text size, each falling
        // back to a resource default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        int color = a.getColor(2,
                getResources().getColor(R.color.pref_setting_dialog_number_textColor));
        float size = a.getDimension(1,
                context.getResources().getDimension(
                        R.dimen.pref_setting_dialog_number_textSize));
        a.recycle();

        // Default range is 2 to 10. itemHeight is still 0 here, so both scroll bounds are 0 until
        // onLayout recomputes them.
        setRange(2, 10);

        paint.setTextSize(size);
        paint.setColor(color);
        updateTextMetrics();

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        // A fling needs ten times the platform's minimum fling velocity, and the same figure
        // converts release speed into whole rows.
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 10;
        scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
    }

    public NumberSelectorView(Context context) {
        this(context, null);
    }

    public NumberSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Resizes textOffsets when the digit count changes. The baseline is placed a third of the font
     * height below each row centre, which roughly centres the digits vertically.
     */
    private void updateTextMetrics() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        StringBuilder sb = new StringBuilder();
        if (textOffsets == null || textOffsets.length != digitCount) {
            textOffsets = new int[digitCount];
        }
        for (int i = 0; i < digitCount; i++) {
            sb.append("1");
            textOffsets[i] = (int) (-paint.measureText(sb.toString()) / 2);
        }
        textBaseline = (int) ((fm.descent - fm.ascent) / 3);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Row height is a third of the view height. The value is reapplied so scrollOffset is
        // recomputed in the new pixel units: height 300 gives itemHeight 100, and value 5 in range
        // 2 to 10 gives offset -200.
        if (changed) {
            viewWidth = right - left;
            itemHeight = (bottom - top) / 3;
            centerX = viewWidth / 2;
            centerY = itemHeight / 2;
            updateScrollBounds();
            setCurrentValue(currentValue);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setRange(int min, int max) {
        // Rejects min ≤ 0, max above 99 and max below min. min equal to max is allowed and gives
        // one fixed value.
        if (max - min < 0 || min <= 0 || max > 99) {
            throw new IllegalArgumentException();
        }
        this.minValue = min;
        this.maxValue = max;
        valueCount = max - min + 1;

        // Counts the digits of max: 10 goes to 1 and then 0, giving 2, while 9 gives 1.
        int tmp = max / 10;
        int digit = 1;
        while (tmp > 0) {
            digit++;
            tmp = tmp / 10;
        }
        digitCount = digit;
        updateTextMetrics();
        updateScrollBounds();
    }

    /**
     * Range 2 to 10 with itemHeight 100 gives valueCount 9, maxScrollOffset 100 and
     * minScrollOffset -700. A single value pins both bounds to one row height.
     */
    private void updateScrollBounds() {
        if (valueCount == 1) {
            minScrollOffset = maxScrollOffset = itemHeight;
        } else {
            maxScrollOffset = itemHeight;
            minScrollOffset = (2 - valueCount) * itemHeight;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The quotient counts whole rows scrolled and the remainder shifts every row. Offset -250
        // with itemHeight 100 gives startValue minValue + 2 and a shift of -50.
        int partialOffset = scrollOffset / itemHeight;
        int remainOffset = scrollOffset % itemHeight;
        int startValue = minValue - partialOffset;

        canvas.save();
        // Starting half a row above the top makes the first step below land on row 0's centre.
        // Four rows are drawn so a partly scrolled fourth row fills the gap left by the remainder.
        canvas.translate(centerX, -centerY + remainOffset);
        for (int i = 0; i <= 3; i++) {
            canvas.translate(0, itemHeight);
            boolean drawItem = true;
            int currentValue = startValue + i;

            // With more than three values the numbers wrap, so scrolling past the maximum shows
            // the minimum again. Otherwise, values outside the range leave their row empty.
            if (valueCount > 3) {
                while (currentValue < minValue) {
                    currentValue += valueCount;
                }
                while (currentValue > maxValue) {
                    currentValue -= valueCount;
                }
            } else {
                drawItem = currentValue >= minValue && currentValue <= maxValue;
            }
            if (drawItem) {
                canvas.drawText(String.valueOf(currentValue),
                        textOffsets[getDigitIndex(currentValue)],
                        textBaseline,
                        paint);
            }
        }
        canvas.restore();
    }

    /**
     * Returns 1 for two-digit values and 0 otherwise. setRange caps max at 99 and gives
     * textOffsets two slots whenever a two-digit value can occur.
     */
    private final int getDigitIndex(int value) {
        return value / 10 > 0 ? 1 : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dis;
        boolean update = false;
        float y = event.getY();
        int oldOffset = scrollOffset;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The tracker is reused across gestures. Only MOVE events are added to it, not the
                // DOWN.
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                // A drag starts only after the finger moves touchSlop pixels. Once dragging, any
                // move over one pixel shifts the offset, which is clamped or wrapped after each
                // step.
                if (scrollState == STATE_IDLE) {
                    if (Math.abs(lastTouchY - y) >= touchSlop) {
                        scrollOffset += (int) (y - lastTouchY);
                        lastTouchY = y;
                        scrollState = STATE_DRAGGING;
                        clampScrollOffset();
                    }
                } else if (scrollState == STATE_DRAGGING) {
                    if (Math.abs(lastTouchY - y) > 1f) {
                        scrollOffset += (int) (y - lastTouchY);
                        lastTouchY = y;
                        clampScrollOffset();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float initialVelocity = velocityTracker.getYVelocity();
                velocityTracker.clear();

                // dy ends in (-itemHeight, 0], and scrollOffset - dy is the row boundary at or
                // above the offset. Offset -230 with itemHeight 100 gives dy -30 and dis 30.
                int dy = scrollOffset % itemHeight;

                while (dy > 0) {
                    dy -= itemHeight;
                }
                dis = -dy;
                // Velocity over the threshold, truncated, gives whole rows to travel, and the move
                // is sized to end on a boundary. Offset -230, itemHeight 100 and 2.7 times the
                // threshold give 2 rows, moveDown 200 - 70 = 130, and a final offset of -100.
                if (Math.abs(initialVelocity) > minFlingVelocity) { //滚动
                    int velocity = (int) (initialVelocity / minFlingVelocity);
                    int moveUp = velocity * itemHeight;
                    int moveDown = moveUp - (dy + itemHeight);
                    scroller.startScroll(0, scrollOffset, 0, moveDown, 800);
                    scrollState = STATE_FLING;
                    update = true;
                } else if (scrollState == STATE_DRAGGING) {
                    if (dy == 0) { //对齐
                        clampScrollOffset();
                        setCurrentValueBySroll(scrollOffset);
                        scrollState = STATE_IDLE;
                    } else if (dis > centerY) { //向下对齐
                        scroller.startScroll(0, scrollOffset, 0, -(dy + itemHeight));
                        scrollState = STATE_FLING;
                    } else if (dis <= centerY) { //向上对齐
                        scroller.startScroll(0, scrollOffset, 0, -dy);
                        scrollState = STATE_FLING;
                    }
                    update = true;
                }
                break;
        }
        if (oldOffset != scrollOffset || update) {
            postInvalidate();
        }
        return true;
    }

    /**
     * With more than three values, the offset wraps by one full cycle of valueCount rows once it
     * is two rows past either bound. Bounds 100 and -700 with itemHeight 100 wrap at 300 and -900
     * by 900 pixels. Shorter ranges stop at the bounds.
     */
    private void clampScrollOffset() {
        if (valueCount > 3) {
            while (scrollOffset >= maxScrollOffset + itemHeight * 2) {
                scrollOffset -= maxScrollOffset - minScrollOffset + itemHeight;
            }
            while (scrollOffset <= minScrollOffset - itemHeight * 2) {
                scrollOffset += maxScrollOffset - minScrollOffset + itemHeight;
            }
        } else {
            if (scrollOffset > maxScrollOffset) {
                scrollOffset = maxScrollOffset;
            } else if (scrollOffset < minScrollOffset) {
                scrollOffset = minScrollOffset;
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Only the fling state follows the scroller. When it finishes, the offset takes the
        // scroller's final position, clamped, and the value is read from it.
        if (scrollState == STATE_FLING && scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            if (scroller.isFinished()) {
                scrollOffset = scroller.getFinalY();
                clampScrollOffset();
                setCurrentValueBySroll(scrollOffset);
                scrollState = STATE_IDLE;
            }
            postInvalidate();
        }
    }

    /**
     * Reverses setCurrentValue: the centred value is minValue + 1 - scrollOffset / itemHeight with
     * truncation, folded once into range. For range 2 to 10, offset -200 gives 5, and offset 200
     * gives 1, which folds to 10.
     */
    private void setCurrentValueBySroll(int scrollOffset) {
        int positive = -scrollOffset / itemHeight;
        if (valueCount == 1) {
            currentValue = minValue;
        } else {
            currentValue = positive + minValue + 1;
            if (currentValue < minValue) {
                currentValue += valueCount;
            }
            if (currentValue > maxValue) {
                currentValue -= valueCount;
            }
        }
    }

    //设值
    public void setCurrentValue(int value) {
        // Clamps to the current range first. Before layout itemHeight is 0, so the offset stays 0
        // until onLayout calls this again.
        value = value >= minValue ? value : minValue;
        this.currentValue = value <= maxValue ? value : maxValue;
        if (valueCount == 1) {
            scrollOffset = minScrollOffset;
        } else {
            scrollOffset = (minValue - currentValue + 1) * itemHeight;
        }
        postInvalidate();
    }

    //取值
    public int getCurrentValue() {
        // During a drag or fling, the value is recomputed from the live offset, and that also
        // overwrites the stored currentValue.
        if (scrollState != STATE_IDLE) {
            setCurrentValueBySroll(scrollOffset);
        }
        return currentValue;
    }
}
