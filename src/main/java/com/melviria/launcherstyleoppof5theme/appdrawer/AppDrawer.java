/*
 * Runs the app drawer as a GL frame layout. The drawer opens and closes with a circular hit-effect
 * animation that travels between a rect over the middle of five dock cells and the screen center.
 * It also hosts a smart menu popup and a dialog for choosing and saving the app sort order. Open
 * and close requests arrive through handleMessage from the MessageDispatcher it registers with in
 * its constructor. openDrawer and closeDrawer each start two ValueAnimators that share
 * currentRadius, currentY and evaluator, which updateHitEffectBounds turns into the bounds
 * dispatchDraw paints. The opening, scaling, closing and fadingOut flags gate re-entry, touch
 * input and which layers are drawn.
 */
package com.melviria.launcherstyleoppof5theme.appdrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.Animation;
import com.go.gl.animation.AnimationSet;
import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLImageView;
import com.melviria.launcherstyleoppof5theme.AppSettings;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.appdrawer.views.DrawerLayout;
import com.melviria.launcherstyleoppof5theme.common.database.AppInfoDao;
import com.melviria.launcherstyleoppof5theme.common.drag.DragController;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.guide.GLGuideDemoView;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.common.views.icon.GLModel3DView;
import com.melviria.launcherstyleoppof5theme.common.views.indicator.AppDrawerIndicatorView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.TimeFormatAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.GLSmartMenuView;

import java.util.ArrayList;

/**
 * Main app drawer view control
 */
public class AppDrawer extends GLFrameLayout implements ActionCallback, CountingHandler, CountProvider {
    /**
     * Found by id in onFinishInflate; it is scaled on open, and scaled and faded on close.
     */
    private DrawerLayout drawerLayout;
    private GLImageView menuButton;

    /**
     * Set in onFinishInflate; screenHeight includes the navigation bar height when that bar is
     * visible, so it spans the full display.
     */
    private int screenWidth, screenHeight;
    /**
     * Screen center used as the hit effect's horizontal center and as the vertical end point of
     * its travel; centerY is half of the nav-bar-inclusive screenHeight.
     */
    private int centerX, centerY;
    /**
     * True from openDrawer until the open radius animator ends, and from animateCloseFade until
     * its animator ends; dispatchDraw uses it to decide whether children are drawn only during
     * scaling or fadingOut.
     */
    private boolean animating;
    //effect drawable
    private BitmapGLDrawable hitEffect;
    /**
     * Copied from GLModel3DView.iconSize on each open; it gives the hit effect's smallest radius
     * (iconSize / 2) and the size of the rect from computeMenuRect.
     */
    private int iconSize;
    /**
     * Created on open and set to null when the close ends or on home; while it is null the
     * animator listeners stop changing currentRadius and currentY, and they only reapply the last
     * values.
     */
    private IntEvaluator evaluator;

    /**
     * Radius and vertical center of the hit effect, written by the animators and read by
     * updateHitEffectBounds.
     */
    private int currentRadius;
    private int currentY;

    /**
     * Created in code, not inflated, and added last so it sits above the other children; its size
     * and position are set by measureMenu and layoutMenu.
     */
    private GLSmartMenuView smartMenu;

    private AppDrawerIndicatorView indicatorView;
    /**
     * -1 means not read yet; applySortOrder then loads the saved value from AppSettings, and
     * showSortDialog always reloads both values.
     */
    private int sortType = -1;
    private int sortDirection = -1;
    //dialogs will be added to this array when they are displayed.
    //they are dismissed when the drawer closes.
    private ArrayList<Dialog> dialogs = new ArrayList<Dialog>();

    /**
     * Set only by a close message whose arg1 is 1 and cleared on each open; its only effect is to
     * skip GLTopCoverView.popTop when the close finishes.
     */
    private boolean skipCloseAnimation = false;

    /**
     * opening spans the open radius animator and blocks a second openDrawer; scaling spans the
     * drawer and indicator scale-in, during which dispatchDraw draws children over the effect.
     */
    private boolean opening = false, scaling = false;

    /**
     * Blocks a second closeDrawer until animateCloseFade finishes; touches are swallowed while it
     * is set.
     */
    private boolean closing = false;

    /**
     * True while the drawer's close scale and fade runs, so dispatchDraw keeps drawing children
     * over the shrinking effect during that time.
     */
    private boolean fadingOut = false;

    /**
     * Registers with the dispatcher and module registry at construction, before the child views
     * are found in onFinishInflate.
     */
    public AppDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        MessageDispatcher.getInstance().registerMessageReceiver(this);
        ModuleRegistry.getInstance().registerModule(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bottom padding equal to the navigation bar height keeps the content above that bar.
        if (ScreenUtils.isNavigationBarVisible(mContext)) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), ScreenUtils.getNavigationBarHeight(mContext));
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        indicatorView = (AppDrawerIndicatorView) findViewById(R.id.drawer_indicator);
        drawerLayout.setScrollListener(indicatorView);
        menuButton = (GLImageView) findViewById(R.id.drawer_menu);

        // The screen size comes from DensityUtils rather than from this view's measured size, so
        // the animation geometry does not depend on layout.
        screenWidth = DensityUtils.screenWidth;
        screenHeight = DensityUtils.screenHeight;
        if (ScreenUtils.isNavigationBarVisible(mContext)) {
            screenHeight += ScreenUtils.getNavigationBarHeight(mContext);
        }
        centerX = DensityUtils.screenWidth / 2;
        centerY = screenHeight / 2;

        // The smart menu is handed to drawerLayout as well as added here, so both the layout and
        // this view work with the same instance.
        smartMenu = new GLSmartMenuView(mContext);
        smartMenu.setVisibility(GLView.INVISIBLE);
        drawerLayout.setSmartMenu(smartMenu);
        addView(smartMenu);

        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(GLView v) {
                // Toggles the menu: hidden with the flag false, shown with true, the same way
                // onMenuPressed does it.
                if (smartMenu != null) {
                    //open or close the smart menu
                    if (smartMenu.isVisible()) {
                        smartMenu.setVisibilityAnimated(GLView.INVISIBLE, false);
                    } else {
                        smartMenu.setVisibilityAnimated(GLView.VISIBLE, true);
                    }
                }
            }
        });
    }

    @Override
    public void draw(GLCanvas canvas) {
        super.draw(canvas);
    }

    /**
     * Routes dispatcher codes: 0 opens, 1 closes (with skipCloseAnimation taken from arg1), 59 and
     * 60 call applySortOrder(false) and applySortOrder(true), 58 shows the sort dialog and 61
     * saves app positions. It returns false in every case.
     */
    @Override
    public boolean handleMessage(int type, int msg, Message obj) {
        switch (msg) {
            case 0:
                openDrawer();
                break;
            case 1:
                skipCloseAnimation = false;
                // obj may be null, and then the close runs with skipCloseAnimation left false.
                if (obj != null) {
                    if (obj.arg1 == 1) {
                        skipCloseAnimation = true;
                    }
                }
                closeDrawer();
                break;

            case 59:
                applySortOrder(false);
                break;
            case 60:
                applySortOrder(true);
                break;
            case 58:
                showSortDialog();
                break;
            case 61:
                refreshAppData();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Shows a list dialog of sort choices with the saved choice preselected. A tap saves the
     * matching type and direction, re-sorts through SortUtils and sends a delayed dispatcher
     * message. The dialog is tracked in dialogs so closeDrawer can dismiss it.
     */
    private void showSortDialog() {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.xscreen_timeformat_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(layout);
        final AlertDialog dialog = builder.show();
        dialogs.add(dialog);

        ((TextView)layout.findViewById(R.id.title)).setText(R.string.xscreen_appdrawer_title_sort);

        layout.findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
        Button btnCancel = (Button) layout.findViewById(R.id.cancel);
        Button btnOk = (Button) layout.findViewById(R.id.ok);
        // Only Cancel is shown; tapping a row both picks the choice and closes the dialog.
        btnOk.setVisibility(View.GONE);
        ListView listView = (ListView) layout.findViewById(R.id.time_list);
        listView.setDivider(null);

        String[] arr = getResources().getStringArray(R.array.app_sort_type_array);
        TimeFormatAdapter timeFormatAdapter = new TimeFormatAdapter(mContext, arr);
        timeFormatAdapter.setShowFontPreview(false);

        //get saved sort type
        AppSettings appSettings = AppSettings.getInstance();
        sortType = appSettings.getInt("appdrawer_sort_type", 0);
        sortDirection = appSettings.getInt("appdrawer_sort_direction", 0);
        // Maps the saved (type, direction) to a list row, the reverse of the click switch below:
        // type 1 with direction 0 gives row 2, type 1 otherwise gives row 1, type 2 gives row 3,
        // and any other type gives row 0. For example, a saved type 1 and direction 1 preselects
        // row 1.
        int selectIndex = 0;
        switch (sortType) {
            case 1:
                if (sortDirection == 0) {
                    selectIndex = 2;
                } else {
                    selectIndex = 1;
                }
                break;
            case 2:
                selectIndex = 3;
                break;
            default:
                break;
        }

        timeFormatAdapter.setSelectedIndex(selectIndex);
        listView.setAdapter(timeFormatAdapter);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // The dismiss listener keeps dialogs holding only dialogs that are still open, whether
        // they close through Cancel, a row tap or the system.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                //remove dismissed dialog from the list
                dialogs.remove(dialog);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dialog != null) {
                    dialog.dismiss();
                }

                //store the chosen sort type and direction, then re-sort the apps
                switch (position) {
                    // Row 0 flips the direction of type 0 each time it is picked: a saved
                    // direction 0 becomes 1, and anything else becomes 0.
                    case 0:
                        sortType = 0;
                        AppSettings.getInstance().putInt(getCount(), "appdrawer_sort_type", 0);
                        //toggle the direction of sort type 0
                        if (sortType == 0 && sortDirection == 0) {
                            sortDirection = 1;
                            AppSettings.getInstance().putInt(getCount(),
                                    "appdrawer_sort_direction", 1);
                            SortUtils.loadAndSortApps(0, 1);
                        } else {
                            sortDirection = 0;
                            AppSettings.getInstance().putInt(getCount(),
                                    "appdrawer_sort_direction", 0);
                            SortUtils.loadAndSortApps(0, 0);
                        }
                        break;
                    case 1:
                        sortType = 1;
                        sortDirection = 1;
                        AppSettings.getInstance().putInt(getCount(), "appdrawer_sort_type", 1);
                        AppSettings.getInstance().putInt(getCount(),
                                "appdrawer_sort_direction", 1);

                        SortUtils.loadAndSortApps(1, 1);
                        break;

                    case 2:
                        sortType = 1;
                        sortDirection = 0;
                        AppSettings.getInstance().putInt(getCount(), "appdrawer_sort_type", 1);
                        AppSettings.getInstance().putInt(getCount(),
                                "appdrawer_sort_direction", 0);
                        SortUtils.loadAndSortApps(1, 0);
                        break;

                    case 3:
                        sortType = 2;
                        sortDirection = 1;
                        AppSettings.getInstance().putInt(getCount(), "appdrawer_sort_type", 2);
                        AppSettings.getInstance().putInt(getCount(),
                                "appdrawer_sort_direction", 1);
                        SortUtils.loadAndSortApps(2, 1);
                        break;
                    default:
                        break;
                }

                // Sent after every row tap, including an unknown position, with a 100 ms delay.
                MessageDispatcher.getInstance().sendMessageDelayed(-1, 2, 61, null, 100, true);
            }
        });
    }

    /**
     * The constant 2 from this method is the first argument of every AppSettings.putInt call here.
     */
    @Override
    public int getCount() {
        return 2;
    }

    /**
     * This method, isHandlerEnabled and isHandlerVisible all report the view's visibility.
     */
    @Override
    public boolean isHandlerActive() {
        return isVisible();
    }

    /**
     * The first back press only hides an open smart menu; the next one sends two dispatcher
     * messages and starts the close animation. It returns true either way, so the press is always
     * consumed.
     */
    @Override
    public boolean onBackPressed() {
        if (smartMenu != null && smartMenu.isVisible()) {
            smartMenu.setVisibilityAnimated(GLView.INVISIBLE, false);
        } else {
            MessageDispatcher.getInstance().sendMessage(-1, 1, 0, null);
            MessageDispatcher.getInstance().sendMessage(-1, 3, 0, null);
            closeDrawer();
        }
        return true;
    }

    @Override
    public boolean isHandlerEnabled() {
        return isVisible();
    }

    /**
     * With LauncherActivity.homeFlags[1] set, this behaves like back. Otherwise the drawer is hidden
     * at once with no animation, and the effect drawable is released.
     */
    @Override
    public boolean onHomePressed() {
        boolean returnValue = true;
        if (LauncherActivity.homeFlags[1]) {
            returnValue = onBackPressed();
        } else {
            // Unlike closeDrawer, this path does not dismiss tracked dialogs, reset closing or
            // call GLTopCoverView.popTop.
            MessageDispatcher.getInstance().sendMessage(-1, 1, 0, null);
            MessageDispatcher.getInstance().sendMessage(-1, 3, 0, null);
            setVisibility(GLView.INVISIBLE);
            KeyEventHandlerRegistry.getInstance().unregisterHandler(this);

            this.invalidate();
            //release the effect drawable
            if (hitEffect != null) {
                hitEffect.clear();
            }
            evaluator = null;
        }

        return returnValue;
    }

    @Override
    public boolean isHandlerVisible() {
        return isVisible();
    }

    @Override
    public boolean onMenuPressed() {
        if (smartMenu != null) {
            //open or close the smart menu
            if (smartMenu.isVisible()) {
                smartMenu.setVisibilityAnimated(GLView.INVISIBLE, false);
            } else {
                smartMenu.setVisibilityAnimated(GLView.VISIBLE, true);
            }
        }
        return true;
    }

    @Override
    public void cleanup() {
        super.cleanup();
    }

    /**
     * Ignored while an open is in progress. It shows the drawer, indicator and menu button,
     * rebuilds the effect drawable and evaluator, and then starts the effect's travel and growth
     * animations together.
     */
    private void openDrawer() {
        if (opening) {
            return;
        }
        //reset value
        skipCloseAnimation = false;

        // The cover is pushed only when the guide demo is not showing; closing pops it unless
        // skipCloseAnimation is set.
        if (!GLGuideDemoView.isShowing) {
            GLTopCoverView.pushTop(1);
        }

        opening = true;
        fadingOut = false;
        setVisibility(GLView.VISIBLE);
        indicatorView.setVisibility(GLView.VISIBLE);
        menuButton.setVisibility(GLView.VISIBLE);

        animating = true;

        // A new effect drawable is built on every open. It is released by clear() when the close
        // finishes or when onHomePressed runs.
        Drawable drawable = getResources().getDrawable(R.drawable.appdrawer_hiteffect);
        hitEffect = new BitmapGLDrawable((BitmapDrawable) drawable);
        evaluator = new IntEvaluator();

        iconSize = GLModel3DView.iconSize;
        // The effect starts as a circle the size of the dock icon, and animateOpen later grows it
        // from this radius.
        currentRadius = iconSize / 2;
        animateHitEffectIn();
        animateOpen();
    }

    /**
     * Moves the effect's center from the middle of the dock icon rect up to centerY over 188 ms.
     * For example, an icon center at y 1780 and a centerY of 960 give currentY 1370 at fraction
     * 0.5.
     */
    private void animateHitEffectIn() {

        Rect bounds = computeMenuRect();
        // Sets the first bounds directly from the icon rect, so the effect sits on the icon before
        // the first update arrives.
        hitEffect.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);

        final int iconY = bounds.top + (bounds.bottom - bounds.top) / 2;

        //hit effect animation
        ValueAnimator effect = new ValueAnimator();
        effect.setFloatValues(0.0f, 1.0f);
        effect.setDuration(188);
        effect.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (evaluator != null) {
                    currentY = (Integer) (evaluator.evaluate(value, iconY, centerY));
                }
                updateHitEffectBounds();
                // Cancels itself if the view has been detached, so the animator stops touching a
                // removed view.
                if (getGLParent() == null) {
                    animation.cancel();
                }
                AppDrawer.this.invalidate();
            }
        });

        effect.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        effect.start();
    }

    /**
     * Places an iconSize square in the middle of five equal columns, vertically centered in the
     * dock. For example, with width 1080, height 1920, dock 240, padding 20 and icon 144:
     * cellWidth 216, left 432 + 36 = 468, top 1660 + 48 = 1708, giving a rect of 468,1708 to
     * 612,1852.
     */
    private Rect computeMenuRect() {
        //calculate icon position
        int dockHeight = mContext.getResources().getDimensionPixelSize(R.dimen.dock_layout_height);
        int paddingBottom = mContext.getResources().getDimensionPixelSize(R.dimen.dock_padding_bottom);

        int cellWidth = screenWidth / 5;

        Rect bounds = new Rect();
        bounds.left = cellWidth * 2 + (cellWidth - iconSize)
                / 2;
        bounds.top = (screenHeight - dockHeight - paddingBottom) + (dockHeight - iconSize) / 2;
        bounds.right = bounds.left + iconSize;
        bounds.bottom = bounds.top + iconSize;
        return bounds;
    }

    /**
     * Grows the radius from iconSize / 2 to half the screen diagonal over 188 ms after a 62 ms
     * delay, so the circle covers the whole screen by the end. For example, a 1080x1920 screen has
     * center 540,960 and an end radius of (int) sqrt(1213200) = 1101.
     */
    private void animateOpen() {
        final int startRadius = iconSize / 2;
        final int endRadius = (int) Math.sqrt((centerX * centerX) + (centerY * centerY));

        //hit effect animation
        ValueAnimator effect = new ValueAnimator();
        effect.setFloatValues(0.0f, 1.0f);
        effect.setDuration(188);
        effect.setStartDelay(62);
        effect.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) (animation.getAnimatedValue());
                if (evaluator != null) {
                    currentRadius = (Integer) (evaluator
                            .evaluate(fraction, startRadius, endRadius));
                }
                updateHitEffectBounds();
                if (getGLParent() == null) {
                    animation.cancel();
                }
                AppDrawer.this.invalidate();
            }
        });

        effect.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Scaling starts 100 ms after the radius animator starts, so children are drawn
                // only once the circle has partly grown.
                TaskRunner.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        scaling = true;
                        // The same interpolator is used by the drawer scale and by the indicator
                        // set, so both ease the same way.
                        Interpolator interpolator = InterpolatorFactory.getInterpolator(8, 0, new float[]{0.7f, 0.1f});
                        // The drawer grows from half size to full size around the screen center
                        // over 250 ms.
                        ScaleAnimation anim = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, centerX, centerY);
                        anim.setInterpolator(interpolator);
                        anim.setDuration(250);
                        drawerLayout.startAnimation(anim);

                        int indicatorHeight = mContext.getResources()
                                .getDimensionPixelSize(R.dimen.indicator_height);
                        ScaleAnimation scaleAnim =
                                new ScaleAnimation(0.5f, 1, 0.5f, 1, 1, 0.5f,
                                        1, 0.5f);
                        // The indicator slides down from a quarter screen height above its place,
                        // less the indicator height, while it scales in from half size.
                        TranslateAnimation transAnim = new TranslateAnimation(0, 0, -screenHeight * 1 / 4 + indicatorHeight, 0);
                        AnimationSet set = new AnimationSet(true);
                        set.addAnimation(scaleAnim);
                        set.addAnimation(transAnim);
                        set.setDuration(250);
                        set.setInterpolator(interpolator);
                        set.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The back key handler is registered only once the indicator
                                // animation ends, so back, home and menu presses during the open
                                // are not routed here.
                                scaling = false;
                                //register for back event
                                if (!GLGuideDemoView.isShowing) {
                                    KeyEventHandlerRegistry.getInstance().registerHandler(
                                            AppDrawer.this);
                                }
                            }
                        });
                        indicatorView.startAnimation(set);
                    }
                }, 100);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ends after 250 ms, which can come before scaling finishes; isBusy reports both
                // phases.
                animating = false;
                opening = false;
                AppDrawer.this.invalidate();
            }
        });
        effect.start();
    }

    /**
     * Builds a square of side 2 * currentRadius centered at (centerX, currentY). For example,
     * radius 72 at currentY 1780 on a 1080-wide screen gives 468,1708 to 612,1852.
     */
    private void updateHitEffectBounds() {
        int left = centerX - currentRadius;
        int top = currentY - currentRadius;
        int right = centerX + currentRadius;
        int bottom = currentY + currentRadius;
        hitEffect.setBounds(left, top, right, bottom);
    }

    /**
     * Ignored while a close is running. It dismisses every tracked dialog and then runs the shrink
     * and the return of the effect in parallel.
     */
    private void closeDrawer() {
        if (closing) {
            return;
        }

        closing = true;

        //dismiss dialogs
        if (dialogs != null) {
            for (Dialog dialog : dialogs) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialogs.clear();
        }

        //scale in animation
        animateCloseScale();
        //move the hit effect back to the dock icon
        animateCloseFade();
    }

    /**
     * Shrinks the radius from half the screen diagonal back to iconSize / 2 over 225 ms. At the
     * same time it scales the drawer to 0.3 around a point three fifths down the screen and fades
     * it out in 150 ms.
     */
    private void animateCloseScale() {
        fadingOut = true;
        final int startRadius = (int) Math.sqrt((centerX * centerX) + (centerY * centerY));
        final int endRadius = iconSize / 2;

        ValueAnimator effect = new ValueAnimator();
        effect.setFloatValues(0.0f, 1.0f);
        effect.setDuration(225);
        effect.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) (animation.getAnimatedValue());
                if (evaluator != null) {
                    currentRadius = (Integer) (evaluator
                            .evaluate(fraction, startRadius, endRadius));
                }
                updateHitEffectBounds();
                if (getGLParent() == null) {
                    animation.cancel();
                }
                AppDrawer.this.invalidate();
            }
        });

        effect.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears opening in case a close interrupted an open, so a later openDrawer is not
                // blocked.
                opening = false;
            }
        });
        effect.start();

        AnimationSet set = new AnimationSet(true);
        set.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the drawer's fade ends, dispatchDraw draws only the effect while animating
                // is still true.
                fadingOut = false;
            }
        });
        ScaleAnimation anim = new ScaleAnimation(1, 0.3f, 1, 0.3f, centerX, screenHeight * 3 / 5);
        set.addAnimation(anim);
        set.addAnimation(new AlphaAnimation(1, 0.0f));
        set.setDuration(150);
        // setFillAfter(true) keeps the drawer scaled down and transparent after the set ends; the
        // scale animation of the next open starts from half size.
        set.setFillAfter(true);
        drawerLayout.startAnimation(set);
        // The indicator and menu button are hidden at once rather than animated.
        indicatorView.setVisibility(GLView.INVISIBLE);
        menuButton.setVisibility(GLView.INVISIBLE);
    }

    /**
     * After a 75 ms delay, moves the effect's center from centerY back to the dock icon center
     * over 225 ms. The whole close therefore takes 300 ms, longer than the 225 ms shrink.
     */
    private void animateCloseFade() {
        animating = true;

        Rect bounds = computeMenuRect();
        final int iconY = bounds.top + (bounds.bottom - bounds.top) / 2;
        //hit effect animation
        ValueAnimator effect = new ValueAnimator();
        effect.setFloatValues(0.0f, 1.0f);
        effect.setDuration(225);
        effect.setStartDelay(75);
        effect.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (evaluator != null) {
                    currentY = (Integer) (evaluator.evaluate(value, centerY, iconY));
                }
                updateHitEffectBounds();
                if (getGLParent() == null) {
                    animation.cancel();
                }
                AppDrawer.this.invalidate();
            }
        });

        effect.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding, unregistering the key handler and clearing closing all wait until this
                // point, so a new close is not accepted until the effect is back on the icon.
                animating = false;
                //make invisible
                AppDrawer.this.setVisibility(GLView.INVISIBLE);
                KeyEventHandlerRegistry.getInstance().unregisterHandler(AppDrawer.this);
                if (!skipCloseAnimation) {
                    GLTopCoverView.popTop();
                }
                closing = false;
                AppDrawer.this.invalidate();

                //release the effect drawable
                if (hitEffect != null) {
                    // clear() releases the drawable created in openDrawer; the next open builds a
                    // new one.
                    hitEffect.clear();
                }
                evaluator = null;
            }
        });
        effect.start();
    }

    /**
     * Passes the controller to the inflated drawer layout, which it looks up again by id instead
     * of using the field.
     */
    public void addDragSource(DragController dragController) {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        drawerLayout.setDragController(dragController);
    }

    /**
     * Re-sorts from the saved order. With now true, every type except 2 is re-sorted with its
     * saved direction. With now false, only type 2 is re-sorted, always with direction 1. Either
     * path sends the same delayed dispatcher message as a dialog choice.
     */
    private void applySortOrder(boolean now) {
        if (sortType == -1) {
            sortType = AppSettings.getInstance().getInt("appdrawer_sort_type", 0);
        }
        if (sortDirection == -1) {
            sortDirection = AppSettings.getInstance().getInt("appdrawer_sort_direction", 0);
        }
        if (now) {
            //sort type 2 is not re-sorted here
            if (sortType != 2) {
                SortUtils.loadAndSortApps(sortType, sortDirection);
                MessageDispatcher.getInstance().sendMessageDelayed(-1, 2, 61, null, 100, true);
            }
        } else {
            if (sortType == 2) {
                SortUtils.loadAndSortApps(2, 1);
                MessageDispatcher.getInstance().sendMessageDelayed(-1, 2, 61, null, 100, true);
            }
        }
    }

    /**
     * Posts a task that writes the current app positions, taken from a copy of AppManager's list,
     * through AppInfoDao.
     */
    private void refreshAppData() {
        TaskRunner.post(new Runnable() {
            public void run() {
                AppInfoDao manager = new AppInfoDao(LauncherApplication.getInstance()
                        .getContentResolver());
                manager.updateScreenItemListPositions(AppManager.getInstance().getAppsCopy());
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are consumed and dropped while the drawer is opening or closing, so the user
        // cannot scroll or tap during the animations.
        if (opening || closing) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Nothing is drawn unless LauncherActivity.homeFlags[1] is set. While animating, the hit effect is
     * always drawn underneath. Children are drawn only while "scaling" (opening) or "fadingOut"
     * (closing), so between those phases only the growing or shrinking effect shows.
     */
    @Override
    protected void dispatchDraw(GLCanvas canvas) {
        if (LauncherActivity.homeFlags[1]) {
            if (animating) {
                //draw hit effect first
                canvas.drawDrawable(hitEffect);
                if (scaling) {
                    super.dispatchDraw(canvas);
                }
                if (fadingOut) {
                    super.dispatchDraw(canvas);
                }
            } else {
                //draw hit effect first
                canvas.drawDrawable(hitEffect);
                super.dispatchDraw(canvas);
            }
        }
    }

    /**
     * Busy covers both the radius growth and the later scale-in, which can outlast it.
     */
    public boolean isBusy() {
        return opening || scaling;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The menu is measured after the frame's own children.
        measureMenu();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        layoutMenu();
    }

    /**
     * Menu size from measureMenu, and the menu button's visible rect and screen location, which
     * layoutMenu reads once and then caches.
     */
    private int menuWidth = 0;
    private int menuHeight = 0;
    private Rect menuBounds = null;
    private int[] menuLocation = {0, 0};

    private void measureMenu() {
        int itemWidth = GLSmartMenuView.itemWidth;
        menuWidth = GLSmartMenuView.menuWidth;
        int numRow = smartMenu.getRowCount();
        // Height is one item width per row plus half an item width; for example, 3 rows of 200 px
        // give 700.
        menuHeight = numRow * itemWidth + itemWidth / 2;
        smartMenu.measure(menuWidth, menuHeight);
    }

    /**
     * Right-aligns the menu with the menu button and puts its bottom 8 dp above the button's top.
     * For example, a button at x 900 and y 1700 with width 100, a 400-wide menu and 8 dp of 24 px
     * give a menu from 600,976 to 1000,1676 for a height of 700.
     */
    private void layoutMenu() {
        // The button's rect and location are read only on the first layout, so later changes in
        // the button's position are not picked up.
        if (menuBounds == null) {
            menuBounds = new Rect();
            menuButton.getLocalVisibleRect(menuBounds);
            menuButton.getLocationOnScreen(menuLocation);
        }

        int padding = DensityUtils.dpToPx(8);

        int menuX = menuLocation[0] + menuBounds.width() - menuWidth;
        int menuY = menuLocation[1] - padding - menuHeight;
        int menuRightX = menuLocation[0] + menuBounds.width();
        int menuBottomY = menuLocation[1] - padding;
        smartMenu.layout(menuX, menuY, menuRightX, menuBottomY);
    }
}
