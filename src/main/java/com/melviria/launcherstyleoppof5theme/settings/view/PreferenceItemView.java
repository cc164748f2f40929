/*
 * A settings row built from XML attributes: an icon, a title, an optional summary, a divider and a
 * new-feature image. It may also carry a click intent whose action can map to an
 * IPreferenceAcitoner created by reflection. Touches drive a press effect drawn behind the
 * children: after a 150 ms delay, pressAnimator fades in an overlay and grows a circle from the
 * touch point, and a shorter releaseAnimator finishes the effect for quick taps. The static
 * pressing and pressedView fields let only one row show the effect at a time. The click's action
 * runs either at once or when the effect resets, depending on how far the animation got.
 */
package com.melviria.launcherstyleoppof5theme.settings.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ClassUtil;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.settings.NewFeatureManager;
import com.melviria.launcherstyleoppof5theme.settings.action.IPreferenceAcitoner;
import com.melviria.launcherstyleoppof5theme.settings.activity.PreferenceActivity;
import com.melviria.launcherstyleoppof5theme.test.ABTest;

import java.net.URISyntaxException;
import java.text.MessageFormat;

public class PreferenceItemView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Screen density is read once and then shared by every row through pxToDp and dpToPx.
     */
    private static boolean densityReady = false;
    private static float density = 1.0f;

    /**
     * Shared by all rows: while one row holds the press, the others consume touches in
     * onTouchEvent and don't start a new effect.
     */
    private static boolean pressing;
    private static View pressedView;

    /**
     * The touch point and the circle's full radius, fixed on ACTION_DOWN and read in dispatchDraw.
     */
    private int touchX, touchY;
    private int pressRadius;
    /**
     * Runs from 0 to 1 and drives both the overlay alpha and the circle radius.
     */
    private float pressProgress;

    private ValueAnimator pressAnimator = new ValueAnimator();;
    private ValueAnimator releaseAnimator = new ValueAnimator();

    private Paint paint = new Paint();
    /**
     * releasePending means the effect came from a quick click and should reset when its animation
     * ends. actionReady means the press animation finished with the finger still down, so a click
     * or a lift may act at once. pendingAction means a click is waiting for the effect to end.
     * suppressClick is set by resetPress, so the first click after a reset does not start another
     * release effect.
     */
    private boolean releasePending;
    private boolean actionReady;
    private boolean pendingAction;
    private boolean suppressClick;

    /**
     * Optional custom handler; when it is set, performAction and the lifecycle forwarders go to it
     * instead of starting clickIntent directly.
     */
    protected IPreferenceAcitoner actioner;

    protected View contentView;
    protected ImageView icon;
    protected ImageView newFeatureImage;
    protected TextView title;
    protected TextView summary;
    private View divider;

    protected Intent clickIntent;

    /**
     * Shared constructor. The layout argument lets a caller inflate another row layout, provided
     * it has the same child ids: image, new_feature_image, title, summary and item_divider.
     */
    protected PreferenceItemView(Context context, AttributeSet attrs, int defStyle, int layout) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        // Attributes are read by index within the PreferenceItemView styleable, so these indices
        // must match the order declared there.
        Drawable titleIcon = ta.getDrawable(0);
        CharSequence titleText = ta.getText(3);
        int titleColor = ta.getColor(2,
                getResources().getColor(R.color.pref_setting_item_title_color));
        float titleSize = ta.getDimension(1,
                context.getResources().getDimension(R.dimen.pref_setting_item_title_size));
        CharSequence summaryText = ta.getText(6);
        int summaryColor = ta.getColor(5,
                context.getResources().getColor(R.color.pref_setting_item_summary_color));
        float summarySize = ta.getDimension(4,
                context.getResources().getDimension(R.dimen.pref_setting_item_summary_size));
        boolean initialDividerVisible = ta.getBoolean(7, true);
        String clickIntentUri = ta.getString(8);
        ta.recycle();

        LayoutInflater flater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = flater.inflate(layout, this);

        ImageView icon = (ImageView) contentView.findViewById(R.id.image);
        if (titleIcon != null) {
            icon.setImageDrawable(titleIcon);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
        this.icon = icon;

        newFeatureImage = (ImageView) contentView.findViewById(R.id.new_feature_image);

        TextView titleView = (TextView) contentView.findViewById(R.id.title);
        if (titleText != null) {
            titleView.setText(titleText);
        }
        // TextView.setTextSize takes scaled pixels, so the pixel dimension is divided by density
        // first; for example, 42 px at density 3 becomes 14.
        titleView.setTextSize(pxToDp(titleSize));
        titleView.setTextColor(titleColor);
        title = titleView;

        TextView summaryView = (TextView) contentView.findViewById(R.id.summary);
        summaryView.setTextSize(pxToDp(summarySize));
        summaryView.setTextColor(summaryColor);
        // An absent or empty summary is removed from the layout with GONE rather than left as
        // blank space.
        if (TextUtils.isEmpty(summaryText)) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(summaryText);
        }
        summary = summaryView;

        divider = findViewById(R.id.item_divider);
        setDivider(initialDividerVisible);

        if (!TextUtils.isEmpty(clickIntentUri)) {
            // A {0} in the attribute stands for this app's package name, as in
            // component={0}/.SomeActivity.
            if (clickIntentUri.contains("{0}")) {
                clickIntentUri = MessageFormat.format(clickIntentUri, getContext().getPackageName());
            }
            try {
                // The attribute holds only the body of an intent URI; wrapIntentUri adds the
                // leading #Intent; and the trailing ;end that Intent.parseUri expects.
                clickIntent = Intent.parseUri(wrapIntentUri(clickIntentUri), 0);
                createActioner(clickIntent);
            } catch (URISyntaxException e) {
                throw new RuntimeException("Please check the attribute, \"clickIntent\" in layout file, \n"
                        + " And use it with \"component={0}/.pref.activity.DeskSettingSecondActivity\"", e);
            }
        }

        setContentDescription("PreferenceItemView");
        setOnClickListener(this);
        setOnLongClickListener(this);

        // Prepare animation
        pressAnimator = new ValueAnimator();
        pressAnimator.setFloatValues(0.0f, 1.0f);
        pressAnimator.setDuration(600);
        // One update listener serves both animators, so pressProgress and the redraw follow
        // whichever animator is running.
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                pressProgress = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        };
        pressAnimator.addUpdateListener(updateListener);
        // Per-run state: whether this run was cancelled and how far it had got, reset at each
        // start.
        pressAnimator.addListener(new AnimatorListenerAdapter() {
            boolean cancelled;
            float cancelProgress;

            public void onAnimationStart(Animator animation) {
                cancelled = false;
                cancelProgress = 0;
                super.onAnimationStart(animation);
            }

            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                cancelProgress = (Float) ((ValueAnimator) animation).getAnimatedValue();
                super.onAnimationCancel(animation);
            }

            public void onAnimationEnd(Animator animation) {
                // The work is posted so it runs after the animator callback returns; the end
                // callback also follows a cancel, which is where cancelled is read.
                post(new Runnable() {
                    public void run() {
                        // Cancelled means the finger lifted early: a run that had already reached
                        // 1 resets at once, otherwise releaseAnimator plays the rest from the same
                        // point. A full run with a release pending resets; otherwise the finger is
                        // still down, and actionReady lets the lift or the click act.
                        if (cancelled) {
                            if (cancelProgress >= 1f) {
                                resetPress();
                            } else {
                                resumeRelease(cancelProgress);
                            }
                        } else {
                            if (releasePending) {
                                resetPress();
                                releasePending = false;
                            } else {
                                actionReady = true;
                            }
                        }
                    }
                });
            }
        });

        // Prepare animation
        releaseAnimator = new ValueAnimator();
        releaseAnimator.addUpdateListener(updateListener);
        releaseAnimator.addListener(new AnimatorListenerAdapter() {
            // A release always ends by resetting the press, which also runs any pending action.
            public void onAnimationEnd(Animator animation) {
                post(new Runnable() {
                    public void run() {
                        releasePending = false;
                        resetPress();
                    }
                });
            }
        });
    }

    public PreferenceItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceItemView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, R.layout.pref_setting_item_view);
    }

    public void setNewFeature(boolean show) {
        if (show) {
            newFeatureImage.setVisibility(View.VISIBLE);
        } else {
            newFeatureImage.setVisibility(View.GONE);
        }
    }

    public boolean hasNewFeature() {
        return (newFeatureImage.getVisibility() == View.VISIBLE);
    }

    /**
     * Clears the shared press and redraws without the overlay, then runs the waiting click action
     * if there is one; it returns true only when an action ran.
     */
    private boolean resetPress() {
        pressing = false;
        pressedView = null;
        suppressClick = true;
        postInvalidate();
        if (pendingAction) {
            performAction();
            return true;
        }
        return false;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children, so the text and icon stay on top. The colors carry no alpha
        // bits, so setAlpha supplies the opacity, from 0 to 255 as progress goes from 0 to 1.
        if (pressing) {
            float progress = pressProgress;
            paint.setColor(0x454545);
            int alpha = (int) (255 * progress);
            paint.setAlpha(alpha);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setColor(0x6a6a6a);
            paint.setAlpha(alpha);
            // The circle grows from zero to pressRadius, which reaches past the farthest corner,
            // so at progress 1 it covers the whole row.
            float radius = pressRadius * progress;
            canvas.drawCircle(touchX, touchY, radius, paint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Feedback runs after normal dispatch, so it sees every event, including events a child
        // consumed.
        boolean handled = super.dispatchTouchEvent(ev);
        onTouchFeedback(ev);
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_DOWN reaches this method before the children get it, which is where the effect is
        // armed.
        startPress(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Another row owns the press, so this row swallows the event and doesn't react.
        if (pressing && pressedView != this) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void startPress(MotionEvent ev) {
        // No new press starts while any row is in the middle of an effect.
        if (pressing) {
            return;
        }

        // Prepare the pressing effect
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            // A fresh down cancels any effect still waiting to start from an earlier down.
            handler.removeMessages(MSG_START_PRESS_EFFECT);
            suppressClick = false;
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
            int cornerX = 0;
            int cornerY = 0;
            int w = getWidth();
            int h = getHeight();
            int halfWidth = w / 2;
            int halfHeight = h / 2;
            // The farthest corner is the one diagonally opposite the quadrant that holds the
            // touch.
            if (touchX < halfWidth) {
                if (touchY < halfHeight) {
                    cornerX = w;
                    cornerY = h;
                } else {
                    cornerX = w;
                    cornerY = 0;
                }
            } else {
                if (touchY < halfHeight) {
                    cornerX = 0;
                    cornerY = h;
                } else {
                    cornerX = 0;
                    cornerY = 0;
                }
            }
            // Example: a 400 by 100 row touched at (50, 20) uses corner (400, 100). The distance
            // is the square root of 350 squared plus 80 squared, about 359.03, which rounds to
            // 359. Adding 20 dp (60 px at density 3) gives 419.
            double dis = Math.sqrt(Math.pow(touchX - cornerX, 2) + Math.pow(touchY - cornerY, 2));
            pressRadius = (int) (dis + 0.5) + dpToPx(20);

            Message m = Message.obtain(handler, MSG_START_PRESS_EFFECT);
            // The effect starts only if the finger stays down for 150 ms; a lift or cancel before
            // then removes this message.
            handler.sendMessageDelayed(m, ACTION_DELAY_MILLS);
        }
            break;
        }
    }

    private static final int ACTION_DELAY_MILLS = 150;

    private static final int MSG_START_PRESS_EFFECT = 100;

    /**
     * The Handler takes the looper of the thread that builds the view, so for a view built on the
     * UI thread, showPressEffect runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_START_PRESS_EFFECT:
                showPressEffect();
                break;
            }
        }
    };

    /**
     * Handles lift and cancel. For the row that owns the press: if the press animation has
     * finished, it resets now and runs any pending action, clearing actionReady only when an
     * action ran. If the animation is still running, it cancels it, so the cancel path plays the
     * release. Other rows just drop a press effect that has not started yet.
     */
    public void onTouchFeedback(MotionEvent ev) {
        if (pressing && pressedView == this) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (actionReady) {
                    if (resetPress()) {
                        actionReady = false;
                    }
                    return;
                }
                if (pressAnimator.isRunning()) {
                    pressAnimator.cancel();
                }
                break;
            }
        } else {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeMessages(MSG_START_PRESS_EFFECT);
                break;
            }
        }
    }

    /**
     * Plays the remaining part of the effect in a fixed 350 ms, whatever progress it starts from.
     */
    private void resumeRelease(float progress) {
        releaseAnimator.setFloatValues(progress, 1.0f);
        releaseAnimator.setDuration(350);
        releaseAnimator.start();
    }

    public void onClick(View v) {
        Context context = getContext();

        // Lets the activity's NewFeatureManager react to the click before the action is decided.
        if (context instanceof PreferenceActivity) {
            NewFeatureManager helper = ((PreferenceActivity) context).getHelper();
            if (helper != null) {
                helper.onPreferenceClicked(this);
            }
        }

        // If the full press is already shown, it acts at once. Otherwise it marks the action
        // pending, and if a press is in progress, the end of that press runs it.
        if (actionReady) {
            performAction();
            actionReady = false;
            return;
        }
        pendingAction = true;
        if (pressing) {
            return;
        }
        // A quick tap with no press effect plays a complete release effect, and its end runs the
        // pending action. A click right after a reset gets no second effect; the flag is just
        // cleared.
        if (!suppressClick) {
            releasePending = true;
            startRelease();
        } else {
            suppressClick = false;
        }
    }

    private void showPressEffect() {
        pressing = true;
        pressedView = this;
        pressAnimator.start();
    }

    private void startRelease() {
        // Takes the shared press as showPressEffect does, but plays the short 350 ms release from
        // 0 instead of the 600 ms press.
        pressing = true;
        pressedView = this;
        releaseAnimator.setFloatValues(0.0f, 1.0f);
        releaseAnimator.setDuration(350);
        releaseAnimator.start();
    }

    private void performAction() {
        // The actioner takes priority; otherwise the intent starts with the slide-in transition.
        // The cast expects the row to live in an Activity, and any exception here is logged, not
        // thrown. pendingAction is cleared in every case.
        if (actioner != null) {
            actioner.doAction(getContext(), this, clickIntent);
        } else if (clickIntent != null) {
            try {
                getContext().startActivity(clickIntent);
                ((Activity) getContext()).overridePendingTransition(R.anim.activity_right_in, R.anim.activity_fade_out);
            } catch (Exception e) {
                Logger.e(PreferenceItemView.class, "PreferenceItemView", "Can not start an actioner", e);
            }
        }
        pendingAction = false;
    }

    public void setDivider(boolean visible) {
        if (visible) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.INVISIBLE);
        }
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setSummaryText(int resId) {
        setSummaryText(getContext().getString(resId));
    }

    public void setSummaryText(CharSequence text) {
        CharSequence oldText = summary.getText();
        // Sets the text when it is empty or different. A null text hides the summary, and any
        // non-null text, even an empty one, makes it visible.
        if (TextUtils.isEmpty(text) || !text.equals(oldText)) {
            summary.setText(text);
            setSummaryVisible(text != null);
        }
    }

    public CharSequence getSummaryText() {
        return summary.getText();
    }

    public void setSummaryVisible(boolean visible) {
        if (visible) {
            summary.setVisibility(View.VISIBLE);
        } else {
            summary.setVisibility(View.GONE);
        }
    }

    /**
     * Replacing the intent rebuilds the actioner. Null clears it, but an intent whose action lacks
     * the prefix keeps any earlier actioner.
     */
    public void setClickIntent(Intent intent) {
        clickIntent = intent;
        createActioner(clickIntent);
    }

    private static final String PLACE_HOLDER = "#Intent;{0};end";
    private static final String ACTION_PREFIX = "lab_pref_";

    /**
     * Maps an action such as lab_pref_Foo to the class Foo in the package of IPreferenceAcitoner
     * and creates it with its no-argument constructor. If lookup or creation fails, the error is
     * logged and the earlier actioner is kept.
     */
    private void createActioner(final Intent intent) {
        if (intent == null) {
            actioner = null;
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (!action.startsWith(ACTION_PREFIX)) {
            return;
        }
        String simpleName = action.substring(ACTION_PREFIX.length());

        String className = MessageFormat.format("{0}.{1}", ClassUtil.getPackageName(IPreferenceAcitoner.class),
                simpleName);
        try {
            Class<? extends IPreferenceAcitoner> clazz = (Class<? extends IPreferenceAcitoner>) Class
                    .forName(className);
            IPreferenceAcitoner actioner = clazz.newInstance();
            this.actioner = actioner;
        } catch (Exception e) {
            Logger.e(PreferenceItemView.class, "PreferenceItemView", "Can not create an actioner", e);
        }
    }

    private String wrapIntentUri(String clickIntentUri) {
        // Example: "action=foo" becomes "#Intent;action=foo;end".
        return MessageFormat.format(PLACE_HOLDER, clickIntentUri);
    }

    /**
     * initActioner, dispatchActivityResult and destroyActioner pass setup, activity results and
     * teardown to the actioner, and do nothing when there is none.
     */
    public void initActioner() {
        if (actioner != null) {
            actioner.doInit(getContext(), this, clickIntent);
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (actioner != null) {
            actioner.onActivityResult(getContext(), requestCode, resultCode, data);
        }
    }

    public void destroyActioner() {
        if (actioner != null) {
            actioner.onDestroy(getContext());
        }
    }

    public static int pxToDp(float px) {
        initDensity();
        // Truncates: 42 px and 43 px at density 3 both give 14.
        return (int) (px / density);
    }

    public static int dpToPx(float dp) {
        initDensity();
        // Rounds to the nearest pixel: 13 dp at density 1.5 gives 19.5 + 0.5, which is 20.
        return (int) (density * dp + 0.5f);
    }

    private static void initDensity() {
        if (!densityReady) {
            // Uses the system display metrics rather than a per-context value, so all rows share
            // one density.
            density = Resources.getSystem().getDisplayMetrics().density;
            densityReady = true;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        Log.i("jane.doe", "onLongClick");
        String title = this.title.getText().toString();
        if (!TextUtils.isEmpty(title) && title.equals(getResources().getString(R.string.pref_about_copyright))) {
            String user = ABTest.getInstance(LauncherApplication.getInstance().getApplicationContext()).getUser();
            Toast toast = Toast.makeText(v.getContext(), "abTest user type :\t " + user, Toast.LENGTH_LONG);
            toast.show();
        }

        return false;
    }

}
