/*
 * Provides the edit tool bar for an element on a custom screen. It has five tabs (position, decor,
 * attribute, delete, select), a switcher that slides the tab row in and out, and a setting
 * container that hosts the panel of the chosen tab. A tab click goes through onClick to a toggle
 * method, then to switchPanel and a create method, which builds or reuses currentLayout and puts
 * it in the container with vertical or sideways slides. currentTab, previousTab, the per-tab
 * indexes and the animating flag are shared by all these paths, and animating blocks clicks and
 * overlapping slides. Touches on the tabs start a drag that is reported to a PanelTouchListener,
 * and short presses become clicks.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.Animation;
import com.go.gl.animation.TranslateAnimation;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLRelativeLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XMusicService;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ClockItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ClockItem2;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ClockWidgetInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.BatteryShapeData;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.CirqueBatteryItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.DateItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.GroupElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ImageShapeData;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.PolygonShapeInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ShapeColorItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.WeatherIconWidget;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.WeatherItem;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElementText;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XScreenImageElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenCircleDecor;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenCircularClockDecore;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenDecor;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenDigitBatteryDecore;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenDigitalClockDecore;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenDigitalDateDecore;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenImageBatteryDecor;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenImageDecor;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenImageMusicDecor;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenPointerClockDecore;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenPolygonDecor;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenSquareDecor;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenTextDeCor;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenWeatherDecor;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;

import java.util.ArrayList;

/**
 * XToolPanel
 * 总页面更多工具条
 */
public class XScreenToolPanel extends GLRelativeLayout implements
        GLView.OnClickListener, GLView.OnTouchListener {

    private GLFrameLayout titleFrame;
    /**
     * Starts at 1280 and is overwritten in bindListeners with the larger of the screen width and
     * height. Being public static, the last inflated panel sets it for every reader.
     */
    public static int screenSize = 1280;
    /**
     * Vertical travel, 5 dp converted to pixels once when the class loads. A drag at least this
     * long while a setting panel is open closes that panel.
     */
    private static final int touchSlop = DensityUtils.dpToPx(5);
    /**
     * Static, so each inflated panel overwrites it in initViews and every instance then animates
     * the same container.
     */
    private static GLFrameLayout settingContainer;
    private XToolPanelTitleView titleView;
    private XToolPanelSettingView settingView;
    /**
     * Raw screen Y of the last down on a tab. Move events measure their travel from it.
     */
    private int touchDownY;
    private VelocityTracker velocityTracker;
    /**
     * System maximum fling speed. It caps the velocity tracker so one fast sample cannot dominate
     * velocitySum.
     */
    private float maxFlingVelocity;
    /**
     * Ten times the system minimum fling speed. It is the reference speed in the scrollDuration
     * formula in onTouch.
     */
    private float minFlingSpeed;
    /**
     * velocitySum and moveCount are reset on each down and grow on each move, so their ratio is
     * the average absolute vertical speed of the gesture.
     */
    private float velocitySum;
    private int moveCount;
    private int dimTextColor;
    /**
     * Text and tab background colors are read once from resources in bindListeners.
     * updateTabColors and updateTabStates switch between them.
     */
    private int textColorNormal;
    private int textColorPressed;
    private int tabColorNormal;
    private int tabColorPressed;
    /**当前所在的桌面*/
    private XScreenView screenView;

	/**
	 * Wall-clock time of the last down on a tab. A release within 150 ms of it counts as a tap and
	 * is turned into a click.
	 */
	private long touchDownTime;

    /**
     * Panel built by the last create method. The toggle methods put it into settingContainer, and
     * other panels are compared or cast against it.
     */
    private GLView currentLayout;

    private GLView toolPanelLayout;
    private GLView titleLayout;
    private GLView positionLayout;
    private GLView attributeLayout;
    private GLView decorLayout;
    private GLView deleteLayout;
    private GLView selectLayout;

    private GLImageView switcher;
    private GLImageView positionImage;
    private GLImageView attributeImage;
    private GLImageView decorImage;
    private GLImageView deleteImage;
    private GLImageView selectImage;
    private GLTextView positionText;
    private GLTextView attributeText;
    private GLTextView decorText;
    private GLTextView deleteText;
    private GLTextView selectText;

    /**
     * True while the tab row is meant to be shown. setSwitcherState changes it, and
     * animateTitleSlide mirrors it onto the switcher's selected state.
     */
    private boolean switcherOn = true;

    /**
     * The first five ordinals (position 0, decor 1, attribute 2, delete 3, select 4) index the tab
     * arrays below. Tab.none has ordinal 5, so it matches no tab and nothing is highlighted. The
     * toggle methods also compare ordinals to pick the sideways slide direction.
     */
    public enum Tab {
        position, decor, attribute, delete, select, none
    }
    private Tab currentTab = Tab.none;
    private Tab previousTab = Tab.none;

    /**
     * Element being edited, or null. Every tab click needs a non-null element.
     */
    private XElement item;
    private Point touchPoint;
    /**
     * 0 for a plain element, 1 for a GroupElement, 2 for a HostedViewInfo, as set by
     * updateItemType. It decides which tabs react to clicks and which icons are dimmed.
     */
    private int itemType = 0;
    /**
     * Each index is -1 while its tab's panel has not been built for the current element. Then
     * switchPanel(0, true) inflates a new panel. Any other value reuses currentLayout without
     * inflating.
     */
    private int positionIndex = -1;
    private int decorIndex = -1;
    private int attributeIndex = -1;
    private int selectIndex = -1;

    /**
     * True while a setting, title or whole-panel animation runs. onClick returns at once,
     * animateSettingSlide ignores the call, and showForItem ignores a repeat of the same element.
     */
    private boolean animating = false;
    /**
     * Set on a down over a tab in onTouch and cleared on up or cancel in dispatchTouchEvent. Only
     * while it is set are moves reported to panelListener.
     */
    private boolean dragging = false;

    /**
     * -1 means no drag has closed the setting panel. Otherwise it holds the duration computed from
     * the drag speed in onTouch, which later setting slides and the delayed click after a tap use.
     */
    private int scrollDuration = -1;

    /**
     * Distance from the touch point to the top of the panel, fixed at the down event. scrollOffset
     * is the finger position minus this, so the panel follows the finger without jumping.
     */
    private int touchOffset = 0;
    private int scrollOffset = 0;
    /**
     * Receives the tab's previous index each time a create method runs.
     */
    private int lastIndex;
    /**
     * True when the last drag ended low on the screen (see dispatchTouchEvent). It flips the
     * vertical slide direction of the setting panel and the layout in onLayout.
     */
    private boolean expanded = false;

    private PanelTouchListener panelListener;

    /**
     * Dialogs opened by this panel and by the panels it builds, which receive this same list
     * through setDialogs. Hiding the panel without animation dismisses them all and empties the
     * list.
     */
    private ArrayList<Dialog> dialogs = new ArrayList<Dialog>();

    /**
     * Gets the start of a drag on a tab, each move with the vertical offset the panel should take,
     * and the release with the final expanded state.
     */
    public interface PanelTouchListener {
        public void onTouchStart();

        public void onTouchMove(int x, int y);

        public void onTouchRelease(boolean expanded, int x, int y);
    }

    /**
     * tabViews, tabImages, tabTexts and the three icon tables are parallel arrays indexed by Tab
     * ordinal. initViews fills the view arrays in the same order as the icon tables.
     */
    private final GLView[] tabViews = { null, null, null, null, null };
    private final GLImageView[] tabImages = { null, null, null, null, null };
    private final GLTextView[] tabTexts = { null, null, null, null, null };
    private final int[] iconNormal = {
            R.drawable.custom_tools_icon_position,
            R.drawable.custom_tools_icon_decor,
            R.drawable.custom_tools_icon_attribute,
            R.drawable.custom_tools_icon_delete,
            R.drawable.custom_tools_icon_select };
    private final int[] iconDim = { R.drawable.custom_tools_icon_position_dim,
            R.drawable.custom_tools_icon_decor_dim,
            R.drawable.custom_tools_icon_attribute_dim,
            R.drawable.custom_tools_icon_delete_dim,
            R.drawable.custom_tools_icon_select_dim };
    private final int[] iconSelected = {
            R.drawable.custom_tools_icon_position_selected,
            R.drawable.custom_tools_icon_decor_selected,
            R.drawable.custom_tools_icon_attribute_selected,
            R.drawable.custom_tools_icon_delete_selected,
            R.drawable.custom_tools_icon_select_selected };

    /**手指移动过后置为true，抬起时重置*/
    boolean moved = false;

    public XScreenToolPanel(Context context) {
        super(context);
    }

    public XScreenToolPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * initViews has to run before bindListeners, because bindListeners registers listeners on the
     * views that initViews looks up.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        bindListeners();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        GLLayoutInflater glLayoutInflater = GLLayoutInflater.from(mContext);

        // The title and setting layouts are inflated without a parent and added here. The
        // findViewById lookups below search these added children, so adding them has to come
        // first.
        titleView = (XToolPanelTitleView) glLayoutInflater.inflate(R.layout.xtool_panel_title_layout, null);
        settingView = (XToolPanelSettingView) glLayoutInflater.inflate(R.layout.xtool_panel_setting_layout, null);
        addView(settingView);
        addView(titleView);
        toolPanelLayout = findViewById(R.id.toolpanel_layout);

        titleLayout = findViewById(R.id.title_layout);
        positionLayout = findViewById(R.id.position_layout);
        attributeLayout = findViewById(R.id.attribute_layout);
        decorLayout = findViewById(R.id.decor_layout);
        deleteLayout = findViewById(R.id.delete_layout);
        selectLayout = findViewById(R.id.select_layout);

        switcher = (GLImageView) findViewById(R.id.switcher);
        positionImage = (GLImageView) findViewById(R.id.position_image);
        attributeImage = (GLImageView) findViewById(R.id.attribute_image);
        decorImage = (GLImageView) findViewById(R.id.decor_image);
        deleteImage = (GLImageView) findViewById(R.id.delete_image);
        selectImage = (GLImageView) findViewById(R.id.select_image);

        positionText = (GLTextView) findViewById(R.id.position_text);
        attributeText = (GLTextView) findViewById(R.id.attribute_text);
        decorText = (GLTextView) findViewById(R.id.decor_text);
        deleteText = (GLTextView) findViewById(R.id.delete_text);
        selectText = (GLTextView) findViewById(R.id.select_text);

        titleFrame = (GLFrameLayout) findViewById(R.id.title_framelayout);
        settingContainer = (GLFrameLayout) findViewById(R.id.setting_layout);

        // Tab ordinal order, which is not the on-screen field order: decor comes before attribute.
        tabViews[0] = positionLayout;
        tabViews[1] = decorLayout;
        tabViews[2] = attributeLayout;
        tabViews[3] = deleteLayout;
        tabViews[4] = selectLayout;

        tabImages[0] = positionImage;
        tabImages[1] = decorImage;
        tabImages[2] = attributeImage;
        tabImages[3] = deleteImage;
        tabImages[4] = selectImage;

        tabTexts[0] = positionText;
        tabTexts[1] = decorText;
        tabTexts[2] = attributeText;
        tabTexts[3] = deleteText;
        tabTexts[4] = selectText;


        // No tab is active after inflation, so updateTabColors would highlight nothing until a tab
        // is clicked.
        currentTab = Tab.none;

        // switcherOn starts true, so the switcher is shown selected from the start.
        switcher.setSelected(switcherOn);
    }

    public void setPanel(XScreenPanel xScreenPanel) {

    }

    public void setQuickEditView(XScreenQuickEditView mquickEditView) {

    }
    /**
     * 绑定所需的监听器
     */
    private void bindListeners() {
        // Each tab and the switcher get both listeners. onTouch handles drags and, for short
        // presses, issues the click that onClick then handles.
        positionLayout.setOnClickListener(this);
        attributeLayout.setOnClickListener(this);
        decorLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        switcher.setOnClickListener(this);

        positionLayout.setOnTouchListener(this);
        attributeLayout.setOnTouchListener(this);
        decorLayout.setOnTouchListener(this);
        deleteLayout.setOnTouchListener(this);
        selectLayout.setOnTouchListener(this);
        switcher.setOnTouchListener(this);

        // Uses the larger screen dimension, so the value does not depend on orientation.
        screenSize = Math.max(DensityUtils.screenWidth,
                DensityUtils.screenHeight);

        maxFlingVelocity = ViewConfiguration.get(mContext)
                .getScaledMaximumFlingVelocity();
        minFlingSpeed = ViewConfiguration.get(mContext)
                .getScaledMinimumFlingVelocity() * 10;

        // Fixed opaque grey for the labels of tabs that do not apply to the current element.
        dimTextColor = 0xff666666;
        textColorNormal = getResources().getColor(
                R.color.xscreen_text_selector_normal);
        textColorPressed = getResources().getColor(
                R.color.xscreen_text_selector_press);
        tabColorNormal = getResources().getColor(
                R.color.xscreen_tab_selector_normal);
        tabColorPressed = getResources().getColor(
                R.color.xscreen_tab_selector_press);
    }

    /**
     * 切换面板时，使当前面板和下一个面板以切换动画的方式切换
     * @param toRight		true时当前面板向右滑出，否则向左滑出
     */
    private void slideSettingView(boolean toRight) {
            // Cross-slides two panels sideways over 200 ms. The panel now in the container leaves
            // by the container width, and currentLayout enters from the opposite side. With
            // toRight true and a width of 720, the old panel moves 0 to 720 and the new one -720
            // to 0. It relies on the container's first child being the panel now shown.
            final GLView currentFragment = settingContainer.getChildAt(0);
            int distance = toRight ? settingContainer.getWidth() : -settingContainer.getWidth();
            Animation animOut = new TranslateAnimation(0, distance, 0, 0);
            animOut.setDuration(200);
            Animation animIn =new TranslateAnimation(-distance, 0, 0, 0);
            animIn.setDuration(200);
            currentFragment.startAnimation(animOut);
            currentLayout.startAnimation(animIn);

            // When the outgoing animation starts, the container is emptied and given only
            // currentLayout. When it ends, the outgoing panel's animation is cleared and its
            // resources released through cleanup.
            animOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    settingContainer.clearDisappearingChildren();
                    settingContainer.removeAllViews();
                    settingContainer.addView(currentLayout);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    currentFragment.clearAnimation();
                    currentFragment.cleanup();
                }
            });
    }

    /**
     * 切换或替换面板到那个当前选中的坐标控制面板
     * @param first      是否显示
     */
    private void togglePositionPanel(boolean first) {
        // first true opens the position panel and first false closes whatever setting panel is
        // visible. With no element, opening does nothing.
        if(first) {
            if(item != null) {
                // An index of -1 means the panel must be inflated fresh. Otherwise currentLayout
                // is still the position panel from the last visit and is only rebound to the
                // element.
                if(positionIndex == -1) {
                    switchPanel(0, true);
                } else {
                    switchPanel(positionIndex, false);
                }
                // If the container is hidden, the panel becomes its only child and slides in
                // vertically. If it is already showing another tab, the two panels cross-slide
                // instead.
                if(settingContainer.getVisibility() == GLView.GONE) {
                    settingContainer.removeAllViews();
                    settingContainer.addView(currentLayout);
                    animateSettingSlide(true, true, scrollDuration);
                } else {
                    // The panel moves right when the previous tab sits later in Tab order. Going
                    // from select (4) to position (0) gives toRight true.
                    boolean toRight = previousTab.ordinal() > currentTab.ordinal();
                    slideSettingView(toRight);
                }
            }
        } else {
            if(settingContainer.getVisibility() != GLView.GONE) {
                animateSettingSlide(false, true, scrollDuration);
            }
        }
    }

    /**
     * 切换或替换到属性面板
     * @param first    是否显示
     */
    private void toggleAttributePanel(boolean first) {
        // Same flow as togglePositionPanel, using attributeIndex to choose between inflating and
        // reusing.
        if(first) {
            if(item != null) {
                if(attributeIndex == -1) {
                    switchPanel(0, true);
                } else {
                    switchPanel(attributeIndex, false);
                }
                if(settingContainer.getVisibility() == GLView.GONE) {
                    settingContainer.removeAllViews();
                    settingContainer.addView(currentLayout);
                    animateSettingSlide(true, true, scrollDuration);
                } else {
                    boolean toRight = previousTab.ordinal() > currentTab.ordinal();
                    slideSettingView(toRight);
                }
            }
        } else {
            if(settingContainer.getVisibility() != GLView.GONE) {
                animateSettingSlide(false, true, scrollDuration);
            }
        }
    }

    /**
     * 切换或替换面板到装饰控制面板
     * @param first      是否显示
     * @param refresh	      是否刷新面板
     */
    private void toggleDecorPanel(boolean first, boolean refresh) {
        // refresh matters only when the container is already visible. On a tab change it rebuilds
        // and slides the panel in vertically again. On the same tab it asks the current panel, as
        // an XScreenDecor, to refresh in place. Without refresh it cross-slides like the other
        // tabs.
        if(first) {
            if(item != null) {
                if(decorIndex == -1) {
                    switchPanel(0, true);
                } else {
                    switchPanel(decorIndex, false);
                }
                if(settingContainer.getVisibility() == GLView.GONE) {
                     settingContainer.removeAllViews();
                    settingContainer.addView(currentLayout);
                    animateSettingSlide(true, true, scrollDuration);
                } else if(refresh) {
                    if(previousTab != currentTab) {
                        settingContainer.removeAllViews();
                        settingContainer.addView(currentLayout);
                        animateSettingSlide(true, true, scrollDuration);
                    } else {
                        ((XScreenDecor)currentLayout).refresh();
                    }
                } else {
                    boolean toRight = previousTab.ordinal() > currentTab.ordinal();
                    slideSettingView(toRight);
                }
            }
        } else {
            if(settingContainer.getVisibility() != GLView.GONE) {
                animateSettingSlide(false, true, scrollDuration);
            }
        }
    }

    /**
     * 删除选中的素材
     */
    private void requestDelete() {
    	// The open setting panel slides away first. The confirmation dialog opens even when there
    	// is no element, though onClick only calls this with one set.
    	if (item != null) {
	        if(settingContainer.getVisibility() != GLView.GONE) {
	            animateSettingSlide(false, true, scrollDuration);
	        }
	    }
   		showDeleteConfirmDialog();
    }

    /**
     * 弹出删除确认对话框
     */
    private void showDeleteConfirmDialog() {
    	// The dialog is shown before its title and buttons are set, and it is added to dialogs at
    	// the end, so showForItem can dismiss it.
    	final TextViewDialog dialog = new TextViewDialog(mContext);
        dialog.show();
    	dialog.setTitle(R.string.xscreen_delete_element_message);
    	dialog.setOkButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        // Confirming tells the parent to remove the element, then clears the element and
		        // all tab indexes. updateTabStates(false) with a null element dims every tab.
		        notifyDeleteItem();
		        dialog.dismiss();
		        item = null;
		        positionIndex = -1;
		        decorIndex = -1;
		        attributeIndex = -1;
		        updateTabStates(false);
		        Workspace workspace =
                        (Workspace) ModuleRegistry
                                .getInstance()
                                .getModule(1);
		        // Scans the elements of every XScreenView in the workspace for the listed types.
		        // The inner break stops at the first match and the outer break then leaves the
		        // screen loop. The music service is stopped only when no screen holds such an
		        // element.
		        boolean otherFlag = false;
		        int count = workspace.getChildCount();
		        for(int i = 0; i < count; i++) {
		        	GLView view = workspace.getChildAt(i);
		        	if(view instanceof XScreenView) {
		        		for(XElement element : ((XScreenView)view).getElements()) {
		        			// 仍有音乐相关素材时不停止音乐服务
		        			if(element.getType() == 34 ||
		        					element.getType() == 35 ||
		        					element.getType() == 31 ||
		        					element.getType() == 33 ||
		        					element.getType() == 32 ||
		        					element.getType() == 29 ||
		        					element.getType() == 30) {
		        				otherFlag = true;
		        				break;
		        			}
		        		}
		        		if(otherFlag) {
		        			break;
		        		}
		        	}
		        }
		        if(!otherFlag) {
		            ComponentName name=new ComponentName(LauncherApplication.getInstance().getApplicationContext(),XMusicService.class);
		            Intent intent=new Intent();
		            intent.setComponent(name);
		            LauncherApplication.getInstance().getApplicationContext().stopService(intent);
		        }
			}
		});
    	dialog.setCancelButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	// Runs for both buttons and any other dismissal. It clears the active tab and its
    	// highlight, resets the delete tab background set while it was pressed, and drops the
    	// dialog from the list.
    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    		@Override
    		public void onDismiss(DialogInterface dialog) {
    			currentTab = Tab.none;
    			updateTabColors();
    			deleteLayout.setBackgroundColor(tabColorNormal);
    			dialogs.remove(dialog);
    		}
		});
    	dialogs.add(dialog);
    }

    /**通知父视图删除当前素材*/
    private void notifyDeleteItem() {
        // Does nothing without an element or when the parent is not an EventFilter. Otherwise it
        // hands the element to the parent's accept method.
        if(item != null) {
        	if(getGLParent() instanceof EventFilter) {
        		EventFilter filter = (EventFilter)getGLParent();
        		filter.accept(this, 3, 0, 0, item);
        	}
        }
    }

    /**
     * 切换或替换到素材范围面板
     * @param first      是否显示
     */
    private void toggleSelectPanel(boolean first) {
        // Same flow as togglePositionPanel, using selectIndex. createSelectPanel also passes the
        // current screen view to the panel.
        if(first) {
            if(item != null) {
                if(selectIndex == -1) {
                    switchPanel(0, true);
                } else {
                    switchPanel(selectIndex, false);
                }
                if(settingContainer.getVisibility() == GLView.GONE) {
                     settingContainer.removeAllViews();
                    settingContainer.addView(currentLayout);
                    animateSettingSlide(true, true, scrollDuration);
                } else {
                    boolean toRight = previousTab.ordinal() > currentTab.ordinal();
                    slideSettingView(toRight);
                }
            }
        } else {
            if(settingContainer.getVisibility() != GLView.GONE) {
                animateSettingSlide(false, true, scrollDuration);
            }
        }
    }

    public GLView getCurrentLayout() {
        return currentLayout;
    }

    /**
     * 切换面板
     * @param index
     * @param isRefresh
     */
    private void switchPanel(int index, boolean isRefresh) {
        // Leaving the select tab unhooks the old select panel from the screen view and element, so
        // it no longer holds them while hidden.
        if(currentTab != Tab.select && currentLayout != null && currentLayout instanceof ToolPanelSelectLayout) {
        	((ToolPanelSelectLayout)currentLayout).setScreenView(null);
        	((ToolPanelSelectLayout)currentLayout).setElement(null);
        }
        // Dispatches on currentTab, which the caller sets first. With Tab.none nothing is built.
        // The delete branch only reaches an empty method.
        if(currentTab == Tab.position) {
            createPositionPanel(index, isRefresh);
        } else if(currentTab == Tab.attribute) {
            createAttributePanel(index, isRefresh);
        } else if(currentTab == Tab.decor) {
            createDecorPanel(index, isRefresh);
        } else if(currentTab == Tab.delete) {
            deleteItem(index);
        } else if(currentTab == Tab.select) {
            createSelectPanel(index, isRefresh);
        }
        // When an element is set, a message with obj false goes through MessageDispatcher on every
        // tab except attribute.
        if(item != null) {
            Message msg = new Message();
            if(currentTab != Tab.attribute) {
                msg.obj = false;
                MessageDispatcher.getInstance().sendMessage(-1, 7, 41, msg);
            }
        }
    }

    /**
     * 创建面板
     * @param index     所选按钮Button对应的标签索引
     * @param load		    是否渲染
     */
    private void createPositionPanel(int index, boolean load) {
        // Saves the old index and stores the new one. load inflates a fresh panel. Without load,
        // currentLayout is rebound only if it already is a position panel, and otherwise it is
        // left as is.
        lastIndex = positionIndex;
        positionIndex = index;
        if(load) {
            GLLayoutInflater glLayoutInflater = GLLayoutInflater.from(mContext);
            currentLayout = (ToolPanelPositionLayout)glLayoutInflater.inflate(R.layout.xscreen_toolpanel_position, null);
        }
        if(currentLayout != null && currentLayout instanceof ToolPanelPositionLayout) {
            ((ToolPanelPositionLayout)currentLayout).bindData(item);
        }
    }

    /**
     * 当点击属性控制按钮切换构建另一个面板
     * @param index     所选按钮Button对应的标签索引
     * @param load		    是否渲染
     */
    private void createAttributePanel(int index, boolean load) {
        // Same pattern as createPositionPanel. A freshly inflated panel also gets the shared
        // dialog list.
        lastIndex = attributeIndex;
        attributeIndex = index;
        if(load) {
            GLLayoutInflater glLayoutInflater = GLLayoutInflater.from(mContext);
            ToolPanelAttributeLayout attributeLayout = (ToolPanelAttributeLayout)glLayoutInflater.inflate(R.layout.xscreen_toolpanel_attribute, null);
            attributeLayout.setDialogs(dialogs);
            currentLayout = attributeLayout;
        }
        if(currentLayout != null && currentLayout instanceof ToolPanelAttributeLayout) {
            ((ToolPanelAttributeLayout)currentLayout).setItem(item);
        }
    }

    /**
     * 当点击装饰器按钮，切换另一个面板
     * @param index       所选按钮Button对应的标签索引
     * @param load	    是否渲染
     */
    private void createDecorPanel(int index, boolean load) {
        // Picks the decor panel class from the element type and casts the element to the data
        // class that panel expects. Some decor classes serve several types, such as the digit
        // battery panel for 7, 30, 34 and 35. A type without a case, or a null element, leaves
        // currentLayout unchanged. Without load, only the index is updated.
        lastIndex = decorIndex;
        decorIndex = index;
        if(load) {
            if(item != null) {
		        int type = item.getType();
		        GLLayoutInflater glLayoutInflater = GLLayoutInflater.from(mContext);
		        switch(type) {
		        case 0:
		        	XScreenTextDeCor textDeCor = (XScreenTextDeCor)glLayoutInflater.inflate(R.layout.xscreen_textdecor, null);
		        	textDeCor.setDialogs(dialogs);
		        	textDeCor.setTextData((XElementText) item);
		        	currentLayout = textDeCor;
		        	break;
		        case 1:
		        	XScreenImageDecor imageDecor = (XScreenImageDecor)glLayoutInflater.inflate(R.layout.xscreen_imagedecor, null);
		        	imageDecor.setDialogs(dialogs);
		        	imageDecor.setImageData((XScreenImageElement) item);
		        	currentLayout = imageDecor;
		        	break;
		        case 2:
		        	XScreenCircleDecor circleDecor = (XScreenCircleDecor)glLayoutInflater.inflate(R.layout.xscreen_circledecor, null);
		        	circleDecor.setDialogs(dialogs);
		        	circleDecor.setDecorData((ShapeColorItem) item);
		        	currentLayout = circleDecor;
		        	break;
		        case 3:
		        	XScreenPolygonDecor polygonDecor = (XScreenPolygonDecor)glLayoutInflater.inflate(R.layout.xscreen_polygondecor, null);
		        	polygonDecor.setDialogs(dialogs);
		        	polygonDecor.setInfo((PolygonShapeInfo) item);
		        	currentLayout = polygonDecor;
		        	break;
		        case 4:
		        	XScreenSquareDecor squareDecor = (XScreenSquareDecor)glLayoutInflater.inflate(R.layout.xscreen_squaredecor, null);
		        	squareDecor.setDialogs(dialogs);
		        	squareDecor.setDecorData((ImageShapeData) item);
		        	currentLayout = squareDecor;
		        	break;
		        case 5:
		        	XScreenImageBatteryDecor imageBatteryDecor =
		        		(XScreenImageBatteryDecor)glLayoutInflater.inflate(R.layout.xscreen_imagebattery_decor, null);
		        	imageBatteryDecor.setDialogs(dialogs);
		        	imageBatteryDecor.setElement((BatteryShapeData) item);
		        	currentLayout = imageBatteryDecor;
		        	break;
		        // Types 5 and 6 use the same layout and decor class but pass different element
		        // classes to setElement.
		        case 6:
		        	XScreenImageBatteryDecor imageBatteryDecor2 =
		        		(XScreenImageBatteryDecor)glLayoutInflater.inflate(R.layout.xscreen_imagebattery_decor, null);
		        	imageBatteryDecor2.setDialogs(dialogs);
		        	imageBatteryDecor2.setElement((CirqueBatteryItem) item);
		        	currentLayout = imageBatteryDecor2;
		        	break;
		        case 7:
		        case 30:
		        case 34:
		        case 35:
		        	XScreenDigitBatteryDecore digitBatteryDecore =
		        		(XScreenDigitBatteryDecore)glLayoutInflater.inflate(R.layout.xscreen_digitbattery_decore, null);
		        	digitBatteryDecore.setDialogs(dialogs);
		        	digitBatteryDecore.bindElement((XElementText)item);
		        	currentLayout = digitBatteryDecore;
		        	break;
		        case 8:
		        case 9:
		        case 10:
		        case 11:
		        case 12:
		        	XScreenDigitalClockDecore digitalClockDecore =
		        		(XScreenDigitalClockDecore)glLayoutInflater.inflate(R.layout.xscreen_digitalclock_decore, null);
		        	digitalClockDecore.setDialogs(dialogs);
		        	digitalClockDecore.setData((ClockItem2)item);
		        	currentLayout = digitalClockDecore;
		        	break;
		        case 13:
			        XScreenPointerClockDecore pointerClockDecore =
		        		(XScreenPointerClockDecore)glLayoutInflater.inflate(R.layout.xscreen_pointerclock_decore, null);
			        pointerClockDecore.setDialogs(dialogs);
			        pointerClockDecore.setInfo((ClockWidgetInfo) item);
			        currentLayout = pointerClockDecore;
			        break;
		        case 14:
			        XScreenCircularClockDecore clockDecore =
		        		(XScreenCircularClockDecore)glLayoutInflater.inflate(R.layout.xscreen_circularclock_decore, null);
			        clockDecore.setDialogs(dialogs);
			        clockDecore.setDecorData((ClockItem) item);
			        currentLayout = clockDecore;
			        break;
		        case 15:
		        case 16:
		        case 17:
		        case 18:
		        case 19:
		        case 20:
		        	XScreenDigitalDateDecore digitalDateDecore =
		        		(XScreenDigitalDateDecore)glLayoutInflater.inflate(R.layout.xscreen_digitaldate_decore, null);
		        	digitalDateDecore.setDialogs(dialogs);
		        	digitalDateDecore.setData((DateItem)item);
		        	currentLayout = digitalDateDecore;
		        	break;
		        // Type 23 uses the same weather panel as 21 to 27 but binds a WeatherIconWidget
		        // instead of a WeatherItem.
		        case 23:
		        	XScreenWeatherDecor iconWeatherDecor =
		        			(XScreenWeatherDecor)glLayoutInflater.inflate(R.layout.xscreen_weather_decor, null);
		        	iconWeatherDecor.setDialogs(dialogs);
		        	iconWeatherDecor.setData((WeatherIconWidget)item);
		        	currentLayout = iconWeatherDecor;
		        	break;
		        case 21:
		        case 22:
		        case 24:
		        case 25:
		        case 26:
		        case 27:
		        	XScreenWeatherDecor weatherDecor =
		        			(XScreenWeatherDecor)glLayoutInflater.inflate(R.layout.xscreen_weather_decor, null);
		        	weatherDecor.setDialogs(dialogs);
		        	weatherDecor.setData((WeatherItem)item);
		        	currentLayout = weatherDecor;
		        	break;
		        case 29:
		        case 31:
		        case 32:
		        case 33:
		        	XScreenImageMusicDecor musicDecor =
		        			(XScreenImageMusicDecor)glLayoutInflater.inflate(R.layout.xscreen_music_decor, null);
		        	musicDecor.setDialogs(dialogs);
		        	musicDecor.setMusicData(item);
		        	currentLayout = musicDecor;
		        	break;
		        }
            }
        }
    }

    private void deleteItem(int index) {
    }

    /**
     * 素材范围面板创建
     * @param index       所选按钮Button对应的标签索引
     * @param load            是否渲染
     */
    private void createSelectPanel(int index, boolean load) {
        // Same pattern as the other create methods. The panel is also given the current screen
        // view and element, which switchPanel clears again when another tab is chosen.
        lastIndex = selectIndex;
        selectIndex = index;
        if(load) {
            GLLayoutInflater glLayoutInflater = GLLayoutInflater.from(mContext);
            ToolPanelSelectLayout selectLayout = (ToolPanelSelectLayout)glLayoutInflater.inflate(R.layout.xscreen_toolpanel_select, null);
            selectLayout.setDialogs(dialogs);
            currentLayout = selectLayout;
        }
        if(currentLayout != null && currentLayout instanceof ToolPanelSelectLayout) {
        	((ToolPanelSelectLayout)currentLayout).setScreenView(screenView);
            ((ToolPanelSelectLayout)currentLayout).setElement(item);
        }
   }

    /**
     * 装饰器面板的滑动
     * @param show   是否展现面板
     * @param duration   动画时长，不大于0时使用默认时长
     */
    private void animateSettingSlide(final boolean show, boolean ease, int duration) {
        // A call made while any animation runs is dropped, so a repeated close during a drag does
        // not restart the slide. The slide direction depends on expanded: an expanded panel moves
        // to or from below by its height, otherwise to or from above. For a height of 400, showing
        // while not expanded runs from -400 to 0.
        if(!animating) {
            int fromY, toY;
            if(show) {
                if(expanded) {
                    fromY = settingContainer.getHeight();
                    toY = 0;
                } else {
                    fromY = -settingContainer.getHeight();
                    toY = 0;
                }
            } else {
                if(expanded) {
                    fromY = 0;
                    toY = settingContainer.getHeight();
                } else {
                    fromY = 0;
                    toY = -settingContainer.getHeight();
                }
            }
            Animation animation;
            animation = new TranslateAnimation(0, 0, fromY, toY);
            // A duration of zero or less, including scrollDuration's -1, falls back to 200 ms.
            animation.setDuration(duration > 0 ? duration :  200);
            animation.setFillAfter(false);

            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                // A closing slide empties the container and hides it. An opening slide makes it
                // visible only once the slide has finished.
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    if(!show) {
                    	 settingContainer.removeAllViews();

                    	 settingContainer.setVisibility(GLFrameLayout.GONE);
                    } else {

                    	 settingContainer.setVisibility(GLFrameLayout.VISIBLE);
                    }


                }
            });

            animating = true;
            settingContainer.startAnimation(animation);
        }
    }

    /**
     * Always clears the active tab and syncs the switcher with switcherOn, but animates only when
     * ease is true. Any open setting panel slides away first, and the 200 ms start offset lets
     * that default-length slide finish before the tab row moves.
     */
    private void animateTitleSlide(final boolean show, boolean ease, final Runnable callback) {
        switcher.setSelected(switcherOn);
        currentTab = Tab.none;
        updateTabColors();
        if(ease) {
            if(settingContainer.getVisibility() != GLView.GONE) {
                animateSettingSlide(false, ease, scrollDuration);
            }
            Animation animation;
            int fromX, toX;
            if(show) {
                // The tab row slides in from its own width to the left, or out the same way. Its
                // visibility and the callback follow at the end, and showDecorTab uses the
                // callback to open the decor panel after the row has appeared.
                fromX = -titleLayout.getWidth();
                toX = 0;
            } else {
                fromX = 0;
                toX = -titleLayout.getWidth();
            }
            int duration = 250;
            animation = new TranslateAnimation(fromX, toX, 0, 0);
            animation.setDuration(duration);
            animation.setFillAfter(false);
            animation.setStartOffset(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    animating = false;
                    titleLayout.setVisibility(show ? GLView.VISIBLE : GLView.GONE);
                    if(callback != null) {
                        callback.run();
                    }
                }
            });
            animating = true;
            titleLayout.setHasPixelOverlayed(false);
            titleLayout.startAnimation(animation);
        }
    }

    private void hideKeyboard() {
        // Hides the soft keyboard for this view's window, so text editing in one panel does not
        // stay open over the next.
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * 某个button被点击后由此来回调
     */
    @Override
    public void onClick(GLView v) {
        // Clicks are ignored while any animation runs. The workspace's current screen tag is read
        // for the tab branches.
        if(v != null) {
            if(animating) {
                return;
            }
	    Workspace workspace = (Workspace) ModuleRegistry
	    .getInstance().getModule(1);
	    Object tag = workspace.getCurrentScreenView().getTag();
            switch(v.getId()) {
            case R.id.position_layout:
            	// Position needs an element that is not a HostedViewInfo. Clicking the active tab
            	// again switches to Tab.none, and the toggle then closes the panel. The other
            	// tabs' indexes are reset so they rebuild later. This tab's own index is kept, so
            	// reopening it reuses currentLayout.
            	if (item != null && itemType != 2) {
		            hideKeyboard();
		            attributeIndex = -1;
		            decorIndex = -1;
		            selectIndex = -1;
		            previousTab = currentTab;
	                if(currentTab == Tab.position) {
	                    currentTab = Tab.none;
	                } else {
	                    currentTab = Tab.position;
	                }
	                updateTabColors();
		            togglePositionPanel(currentTab == Tab.position);
		            if(tag instanceof XScreen) {
		            	XScreen xscreen = (XScreen)tag;
		            	long xpkgId = xscreen.getXPkgId();
		            	int xindex = xscreen.getIndex();
		            }
            	}
            	break;
            case R.id.select_layout:
            	// Select needs an element that is not a GroupElement. Otherwise it follows the
            	// position branch.
            	if (item != null && itemType != 1) {
            		hideKeyboard();
		            positionIndex = -1;
		            attributeIndex = -1;
		            decorIndex = -1;
		            previousTab = currentTab;
	                if(currentTab == Tab.select) {
	                    currentTab = Tab.none;
	                } else {
	                    currentTab = Tab.select;
	                }
	                updateTabColors();
	                toggleSelectPanel(currentTab == Tab.select);
            	}
            	break;
            case R.id.decor_layout:
            	// Decor and attribute react only for plain elements, with itemType 0.
            	if (item != null && itemType == 0) {
            		hideKeyboard();
            		positionIndex = -1;
            		attributeIndex = -1;
            		selectIndex = -1;
            		previousTab = currentTab;
                    if(currentTab == Tab.decor) {
                        currentTab = Tab.none;
                    } else {
                        currentTab = Tab.decor;
                    }
                    updateTabColors();
                    toggleDecorPanel(currentTab == Tab.decor, false);
                    if(tag instanceof XScreen) {
    	            	XScreen xscreen = (XScreen)tag;
    	            	long xpkgId = xscreen.getXPkgId();
    	            	int xindex = xscreen.getIndex();
    	            }
            	}
                break;
            case R.id.attribute_layout:
                if (item != null && itemType == 0) {
                    hideKeyboard();
                    positionIndex = -1;
                    decorIndex = -1;
                    selectIndex = -1;
                    previousTab = currentTab;
                    if(currentTab == Tab.attribute) {
                        currentTab = Tab.none;
                    } else {
                        currentTab = Tab.attribute;
                    }
                    updateTabColors();
                    toggleAttributePanel(currentTab == Tab.attribute);
        	            if(tag instanceof XScreen) {
        	            	XScreen xscreen = (XScreen)tag;
        	            	long xpkgId = xscreen.getXPkgId();
        	            	int xindex = xscreen.getIndex();

        	            }
                }
                break;
            case R.id.delete_layout:
            	if (item != null) {
		            // Delete is not a toggle. It always becomes the active tab, with previousTab
		            // cleared, until the confirmation dialog's dismiss listener resets it.
		            previousTab = Tab.none;
		            currentTab = Tab.delete;
		            updateTabColors();
		            requestDelete();
			         if(tag instanceof XScreen) {
		                 	XScreen xscreen = (XScreen)tag;
		                 	long xpkgId = xscreen.getXPkgId();
		                 	int xindex = xscreen.getIndex();

		                 }
            	}
            	break;
            case R.id.switcher:
                // State 0 flips switcherOn and slides the tab row accordingly.
                setSwitcherState(0);
                break;
            }
        }
    }

    /**
     * 颜色更新
     */
    private void updateTabColors() {
        // The tab matching currentTab gets the pressed background, selected icon and pressed text,
        // and Tab.none matches none. For the other tabs the icons follow itemType: a hosted
        // element (2) leaves only select normal, a group (1) only position, and a plain element
        // all of them.
        int index = currentTab.ordinal();
        for(int i=0; i<tabViews.length; i++) {
            if(i == index) {
                tabViews[i].setBackgroundColor(tabColorPressed);
                tabImages[i].setBackgroundResource(iconSelected[i]);
                tabTexts[i].setTextColor(textColorPressed);
            } else {
                tabViews[i].setBackgroundColor(tabColorNormal);
                if(itemType == 2) {
                    if(i == Tab.select.ordinal()) {
                        tabImages[i].setBackgroundResource(iconNormal[i]);
                        tabTexts[i].setTextColor(textColorNormal);
                    } else {
                        tabImages[i].setBackgroundResource(iconDim[i]);
                        tabTexts[i].setTextColor(dimTextColor);
                    }
                } else	if (itemType == 1) {
                    if(i == Tab.position.ordinal()) {

                        tabImages[i].setBackgroundResource(iconNormal[i]);
                        tabTexts[i].setTextColor(textColorNormal);
                    } else {
                        tabImages[i].setBackgroundResource(iconDim[i]);
                        tabTexts[i].setTextColor(dimTextColor);
                    }
                }else {
                	tabImages[i].setBackgroundResource(iconNormal[i]);
                    tabTexts[i].setTextColor(textColorNormal);
                }
            }
        }

    }

    public void showForItem(boolean animate, XElement element, Point point, boolean fade) {
        // A repeat request for the element already shown is dropped while an animation runs. Any
        // other call resets all tab indexes, so panels are rebuilt for the new element.
        if(item == element && element != null) {
            if(animating) {
                return;
            }
        }
        positionIndex = -1;
        attributeIndex = -1;
        decorIndex = -1;
        selectIndex = -1;

        this.item = element;
        this.touchPoint = point;
        // animate false means the panel is being hidden, so every open dialog is dismissed and the
        // list is emptied.
        if(!animate) {
            for(Dialog dialog : dialogs) {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialogs.clear();
        }
        // fade picks a 100 ms alpha change. Otherwise the whole panel slides vertically. animate
        // decides between show and hide in both cases.
        if(fade) {
            animatePanelAlpha(animate);
        } else {
            animatePanelSlide(animate);
        }
    }

    /**
     * Fades the whole panel in or out over 100 ms and keeps the final alpha. Visibility is set and
     * animating cleared only at the end.
     */
    private void animatePanelAlpha(final boolean show) {
        float fromAlpha = show ? 0.0f : 1.0f;
        float toAlpha = show ? 1.0f : 0.0f;
        Animation animation= new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(100);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
            	if(show) {
		    setVisibility(VISIBLE);
		} else {
		    setVisibility(GONE);
		}
            	animating = false;

            }
        });
        setHasPixelOverlayed(false);
        startAnimation(animation);
        animating = true;
    }

    /**
     * 下滑切换动画
     * @param show    是否可见
     */
    private void animatePanelSlide(final boolean show) {
        // The panel travels its container height plus the current drag offset plus the status bar
        // height. With a height of 400, scrollOffset 0 and a 50 px status bar, showing runs from
        // -450 to 0.
        Animation animation;
        int fromY, toY, delay = 0;
        if(show) {
            fromY = - settingContainer.getHeight() - scrollOffset - ScreenUtils.getStatusBarHeight(mContext);
            toY = 0;
        } else {
            fromY = 0;
            toY = - settingContainer.getHeight() - scrollOffset - ScreenUtils.getStatusBarHeight(mContext);
            // Hiding clears the active tab. If a setting panel is open, it slides away first and
            // the whole panel waits 200 ms, the default setting slide length.
            currentTab = Tab.none;
            updateTabColors();
            if(settingContainer.getVisibility() != GLView.GONE) {
                animateSettingSlide(false, true, scrollDuration);
                fromY = 0;
                delay = 200;
            }
        }
        int duration = 250;
        animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(duration);
        animation.setFillAfter(true);
        animation.setStartOffset(delay);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                if(show) {
			       setVisibility(VISIBLE);

                } else {
                    // When hidden, the last built panel releases its resources through cleanup.
                    if(currentLayout != null) {
                        currentLayout.cleanup();
                    }
                    setVisibility(GONE);
                }
                animating = false;
            }
        });
        // Tab icons are refreshed for the new element before the slide starts. Plain elements get
        // all tabs enabled (or all dimmed when null), and groups and hosted views go through
        // updateTabIcons.
        updateItemType(item);
        if(itemType == 0) {
            updateTabStates(true);
        } else {
            updateTabIcons();
        }

        startAnimation(animation);
        animating = true;
    }

    public void updateItem(boolean animate, XElement element, Point point) {
        // Does nothing when the element is unchanged. Otherwise it behaves like bindItem.
        if(item != element) {
            this.item = element;
            this.touchPoint = point;
            updateItemType(item);
            if(itemType == 2) {
                selectSelectTab();
            } else if(itemType == 1) {
                selectPositionTab();
            } else {
                refreshPanel(animate);
            }
        }
    }

    /**
     * Always rebinds. Hosted views jump to the select tab and groups to the position tab, while
     * plain elements rebuild the panel of the active tab.
     */
    public void bindItem(boolean animate, XElement element, Point point) {
        this.item = element;
        this.touchPoint = point;
        updateItemType(item);
        if(itemType == 2) {
            selectSelectTab();
        } else if(itemType == 1) {
            selectPositionTab();
        } else {
            refreshPanel(animate);
        }
    }

    /**
     * With a setting panel open, switching to another tab resets every index and calls
     * toggleSelectPanel. That method reaches the panel only through switchPanel, which dispatches
     * on currentTab, so for Tab.position it builds the position panel. The same tab is rebuilt in
     * place through refreshPanel.
     */
    private void selectTab(Tab tab) {
        int target = tab.ordinal();
		if(settingContainer.getVisibility() != GLView.GONE) {
			if(currentTab != tab) {
		        hideKeyboard();
				positionIndex = -1;
		        attributeIndex = -1;
		        decorIndex = -1;
		        selectIndex = -1;
		        previousTab = currentTab;
		        currentTab = tab;
		        updateTabColors();
		        toggleSelectPanel(true);
		    } else {
			    refreshPanel(true);
		    }
		    // Afterwards the target shows as selected and every other tab as dimmed. With the
		    // container hidden, the target shows as normal and the rest dimmed.
		    for(int i=0; i<tabViews.length; i++) {
		        if(i == target) {
		            tabImages[i].setBackgroundResource(iconSelected[i]);
		            tabTexts[i].setTextColor(textColorPressed);
		        } else {
		            tabImages[i].setBackgroundResource(iconDim[i]);
		            tabTexts[i].setTextColor(dimTextColor);
		        }
		    }
		} else {
			for(int i=0; i<tabViews.length; i++) {
				if(i == target) {
					tabImages[i].setBackgroundResource(iconNormal[i]);
					tabTexts[i].setTextColor(textColorNormal);
				} else {
					tabImages[i].setBackgroundResource(iconDim[i]);
					tabTexts[i].setTextColor(dimTextColor);
				}
			}
		}

    }

    private void selectSelectTab() {
        selectTab(Tab.select);
    }

    /**
     * 切换至坐标控制面板
     */
    private void selectPositionTab() {
        selectTab(Tab.position);
    }

    /**
     * 刷新面板
     * @param isRefresh    是否刷新
     */
    private void refreshPanel(boolean isRefresh) {
        // Rebuilds the panel of the active tab with a fresh inflate. Position, decor and select
        // take their index from the current panel as an XScreenDecor, while attribute uses
        // attributeIndex. With Tab.none nothing is built.
        if(currentTab == Tab.position) {
            switchPanel(((XScreenDecor)currentLayout).getCurrentIndex(), true);
        } else if(currentTab == Tab.attribute) {
            switchPanel(attributeIndex, true);
        } else if(currentTab == Tab.decor) {
            switchPanel(((XScreenDecor)currentLayout).getCurrentIndex(), true);
        } else if(currentTab == Tab.select) {
            switchPanel(((XScreenDecor)currentLayout).getCurrentIndex(), true);
        }
        // isRefresh false closes the open setting panel and clears the active tab. isRefresh true
        // swaps the rebuilt panel in without animation. When the container is hidden, all indexes
        // are reset instead.
        if(settingContainer.getVisibility() != GLView.GONE) {
            if(!isRefresh) {
                animateSettingSlide(false, true, scrollDuration);
                currentTab = Tab.none;
                updateTabColors();
            } else {
                settingContainer.removeAllViews();
                settingContainer.addView(currentLayout);
            }
        } else {
            positionIndex = -1;
            attributeIndex = -1;
            decorIndex = -1;
            selectIndex = -1;
        }
        updateTabStates(false);
    }

    /**
     * Null and any other element class give 0. GroupElement gives 1 and HostedViewInfo gives 2.
     */
    private void updateItemType(XElement element) {

        itemType = 0;
        if(element != null && element instanceof GroupElement) {
            itemType = 1;
        } else if(element != null && element instanceof HostedViewInfo) {
            itemType = 2;
        }
    }

    private void updateTabIcons() {

        // For a group, only the position tab is shown as usable.
        if(itemType == 1) {
            int index = Tab.position.ordinal();
            for(int i=0; i<tabViews.length; i++) {
                if(i == index) {
                    tabImages[i].setBackgroundResource(iconNormal[i]);
                    tabTexts[i].setTextColor(textColorNormal);
                } else {
                    tabImages[i].setBackgroundResource(iconDim[i]);
                    tabTexts[i].setTextColor(dimTextColor);
                }
            }
        } else {
            // For other types the active tab is cleared. For a plain element, an open setting
            // panel closes with a 10 ms slide. Position, attribute, decor and delete are dimmed.
            // Select is dimmed for a plain element and otherwise shown with its normal icon and
            // opaque white text (-1).
            currentTab = Tab.none;
            updateTabColors();
            if(itemType == 0) {
                if(settingContainer.getVisibility() != GLView.GONE) {
                    animateSettingSlide(false, true, 10);
                }
            }
            int colorDim = dimTextColor;
            positionImage.setBackgroundResource(R.drawable.custom_tools_icon_position_dim);
            attributeImage.setBackgroundResource(R.drawable.custom_tools_icon_attribute_dim);
            decorImage.setBackgroundResource(R.drawable.custom_tools_icon_decor_dim);
            deleteImage.setBackgroundResource(R.drawable.custom_tools_icon_delete_dim);
                if(itemType == 0) {

                    selectImage.setBackgroundResource(R.drawable.custom_tools_icon_select_dim);
                    selectText.setTextColor(colorDim);
                } else {

                    selectImage.setBackgroundResource(R.drawable.custom_tools_icon_select);
                    selectText.setTextColor(-1);
                }
                positionText.setTextColor(colorDim);
                attributeText.setTextColor(colorDim);
                decorText.setTextColor(colorDim);
                deleteText.setTextColor(colorDim);

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before the children get the event. The down that sets dragging reaches onTouch
        // inside the super call at the end, so only later moves and releases are handled here.
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch(ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragging) {
            	int titleHeight = getBottom();
            	// The panel counts as expanded when the finger is more than 182.5 dp above the
            	// screen bottom is not true, or when the panel's bottom lies past the screen
            	// height. On a 1920 px screen at density 3 the line is about 1373 px, so a finger
            	// at 1500 gives expanded.
            	if(y <= DensityUtils.screenHeight - DensityUtils.dpToPx(182.5f) && titleHeight <= DensityUtils.screenHeight) {
            		expanded = false;
            	} else {
            		expanded = true;
            	}
                if(panelListener != null) {
                    if(expanded) {
                        // Expanded, the offset also subtracts the container height minus the
                        // switcher height, matching the touchOffset set at down.
                        scrollOffset = y - touchOffset - (settingContainer.getHeight() - switcher.getHeight());
                    } else {
                        scrollOffset = y - touchOffset;
                    }
                    panelListener.onTouchMove(x, scrollOffset);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
            	int titleHeight = getBottom();
            	if(y <= DensityUtils.screenHeight - DensityUtils.dpToPx(182.5f) && titleHeight <= DensityUtils.screenHeight) {
            		expanded = false;
            	} else {
            		expanded = true;
            	}
                if(panelListener != null) {
                    // The release reports the panel's final top plus the switcher height and ends
                    // the drag.
                    panelListener.onTouchRelease(expanded, x, y - touchOffset + switcher.getHeight());
                }
                dragging = false;
            }
            break;
        }
        // Events are always passed on, so the tab views still get their touch callbacks.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw (GLCanvas  canvas) {
        // Clips children to this view's bounds, so panels that are sliding in or out are not drawn
        // outside the tool bar.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Overrides the default placement. Expanded, the setting view gets 65 dp of bottom padding
        // and the title view is pushed down by 150 dp. Otherwise the padding moves to the top and
        // both views share the panel's full area.
        if(expanded) {
            settingView.setPadding(0, 0, 0, DensityUtils.dpToPx(65));
            settingView.layout(l, 0, r, b - t);
            titleView.layout(l, DensityUtils.dpToPx(150), r, DensityUtils.dpToPx(150) + b - t);
        } else {
            settingView.setPadding(0, DensityUtils.dpToPx(65), 0, 0);
            settingView.layout(l, 0, r, b - t);
            titleView.layout(l, 0, r, b - t);
        }

    }

    public void setPanelListener(PanelTouchListener listener) {
        this.panelListener = listener;
    }

    @Override
    public boolean onTouch(GLView v, MotionEvent event) {
        if(v != null) {
            switch(event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                switch(v.getId()) {
                    case R.id.position_layout:
                    case R.id.select_layout:
                    case R.id.decor_layout:
                    case R.id.attribute_layout:
                    case R.id.delete_layout:
                    case R.id.switcher:
                    	 // Each down over a tab or the switcher starts a new gesture. The velocity
                    	 // tracker is reused after its first creation, and the speed sums, start Y
                    	 // and start time are reset.
                    	 if(velocityTracker == null) {
                             velocityTracker = VelocityTracker.obtain();
                         } else {
                             velocityTracker.clear();
                         }
                         velocitySum = 0;
                         moveCount = 0;
                         touchDownY = (int) event.getRawY();
                         touchDownTime = System.currentTimeMillis();
                         // touchOffset is the finger's raw Y minus the panel top, corrected by the
                         // status bar height. When expanded, the hidden part of the container
                         // above the switcher is also subtracted.
                         if(expanded) {
                        	 touchOffset = (int) event.getRawY() - getTop() - (settingContainer.getHeight() - switcher.getHeight()) + ScreenUtils.getStatusBarHeight((LauncherActivity)mContext);
                         } else {
                        	 touchOffset = (int) event.getRawY() - getTop() + ScreenUtils.getStatusBarHeight((LauncherActivity)mContext);
                         }

                         dragging = true;
                         if(panelListener != null) {
                             panelListener.onTouchStart();
                         }
                         break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Velocity is in pixels per second, capped at the system maximum fling speed.
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float vy = velocityTracker.getYVelocity();
                // The tracker keeps every sample since the down event.
                // velocitySum / moveCount is the average absolute vertical speed.
                velocitySum += Math.abs(vy);
                moveCount++;
                int dy = Math.abs((int) event.getRawY() - touchDownY);
                // A drag of at least touchSlop while a setting panel is open closes it. The
                // duration 200 × moveCount × minFlingSpeed / (6 × velocitySum) reduces to 200 ×
                // minFlingSpeed / (6 × average speed), capped at 200 ms. With minFlingSpeed 500
                // and an average of 1000 px/s, that is about 16 ms. A zero sum divides to
                // infinity, and the cap then gives 200.
                if(settingContainer.getVisibility() != GLView.GONE) {
                    if(dy >= touchSlop) {
                        scrollDuration = (int) (200 * moveCount * minFlingSpeed / (6*velocitySum));
                        scrollDuration = Math.min(scrollDuration, 200);
                        animateSettingSlide(false,  true, scrollDuration);
                        currentTab = Tab.none;
                        updateTabColors();
                    }
                }
            	moved = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                switch(v.getId()) {
                case R.id.position_layout:
                case R.id.select_layout:
                case R.id.decor_layout:
                case R.id.attribute_layout:
                case R.id.delete_layout:
                case R.id.switcher:
                {
                	// A release within 150 ms counts as a tap, and the click is issued here. If a
                	// drag just started closing the panel, the click waits scrollDuration so the
                	// slide can finish, and scrollDuration is reset to -1. In the other paths it
                	// keeps its value for later slides.
                	if (System.currentTimeMillis() - touchDownTime < 150) {
                		if(scrollDuration != -1) {
                			final GLView view = v;
	                        postDelayed(new Runnable() {
	                            public void run() {
	                                view.performClick();
	                            }
	                        }, scrollDuration);
	                        scrollDuration = -1;
	                    } else {
	                        v.performClick();
	                    }
	                } else {
	                    // A longer press with no panel open just drops the tab highlight.
	                    if(!settingContainer.isVisible()) {
	                        currentTab = Tab.none;
	                        updateTabColors();
	                    }
	                }
                }
                    break;
                }

		if(moved)
                {
                moved = false;
		        Workspace workspace = 
		                (Workspace) ModuleRegistry
		                        .getInstance()
		                        .getModule(1);
		        Object tag = workspace.getCurrentScreenView().getTag();
	                 if(tag instanceof XScreen) 
	                 {
		                 	XScreen xscreen = (XScreen)tag;
		                 	long xpkgId = xscreen.getXPkgId();
		                 	int xindex = xscreen.getIndex();

		                 }
                }
                break;
            }
            // Every event on a non-null view is consumed.
            return true;
        }
        return false;
    }

    /**
     * Each refresh method acts only when the container is visible and its shown panel has the
     * matching class. Otherwise the call is ignored.
     */
    public void refreshPosition() {
        if(settingContainer.isVisible()) {
            GLView currentFragment = settingContainer.getChildAt(0);
            if(currentFragment != null && currentFragment instanceof ToolPanelPositionLayout) {
                ((ToolPanelPositionLayout)currentFragment).refreshCurrentValue();
            }
        }
    }

    /**
     * A position panel refreshes its zoom values and a square decor panel resyncs its fillet bar.
     */
    public void refreshDecor() {
        if(settingContainer.isVisible()) {
            GLView currentFragment = settingContainer.getChildAt(0);
            if(currentFragment != null && currentFragment instanceof ToolPanelPositionLayout) {
                ((ToolPanelPositionLayout)currentFragment).refreshZoomValues();
            } else if(currentFragment != null && currentFragment instanceof XScreenSquareDecor) {
                ((XScreenSquareDecor)currentFragment).syncFilletBar();
            }
        }
    }

    public void resetPosition() {
        if(settingContainer.isVisible()) {
            GLView currentFragment = settingContainer.getChildAt(0);
            if(currentFragment != null && currentFragment instanceof ToolPanelPositionLayout) {
                ((ToolPanelPositionLayout)currentFragment).refreshRotateValues();
            }
        }
    }

    /**
     * Changes only icons and text colors, not backgrounds. With no element every tab is dimmed.
     * With an open panel and clear false, the active tab shows as selected. Otherwise every tab
     * shows as normal.
     */
    public void updateTabStates(boolean clear) {
        int i;
        if(item == null) {
            for(i=0; i<tabViews.length; i++) {
                tabImages[i].setBackgroundResource(iconDim[i]);
                tabTexts[i].setTextColor(dimTextColor);
            }
        } else if(settingContainer.getVisibility() != GLView.GONE && !clear) {
            int index = currentTab.ordinal();
            for(i=0; i<tabViews.length; i++) {
                if(i == index) {
                    tabImages[i].setBackgroundResource(iconSelected[i]);
                    tabTexts[i].setTextColor(textColorPressed);
                } else {
                    tabImages[i].setBackgroundResource(iconNormal[i]);
                    tabTexts[i].setTextColor(textColorNormal);
                }
            }
        } else {
            for(i=0; i<tabViews.length; i++) {
                tabImages[i].setBackgroundResource(iconNormal[i]);
                tabTexts[i].setTextColor(textColorNormal);
            }
        }
    }

    /**获取当前活动面板状态*/
    public int getPanelState() {
        // Returns 2 when a setting panel is visible, else 1 when the tab row is visible, else 0.
        // The setting check comes first.
        if(settingContainer != null && settingContainer.isVisible()) {
            return 2;
        }
        if(titleLayout != null && titleLayout.isVisible()) {
            return 1;
        }
        return 0;
    }

    /**
     * 显示decor界面
     * @param state
     * @param animated
     */
    public void showDecorTab(int state, final boolean animated) {
    	// State 0 turns the switcher on, slides the tab row in and opens the decor panel from the
    	// slide's end callback. States 1 and 2 open it at once. Any other state does nothing.
    	// decorIndex is not reset, so a decor panel already built is reused, and animated reaches
    	// toggleDecorPanel as its refresh flag.
    	Runnable showAction = null;
        switch(state) {
        case 0:
            switcherOn = true;
            showAction = new Runnable() {
                public void run() {
                    hideKeyboard();
                    positionIndex = -1;
                    attributeIndex = -1;
                    selectIndex = -1;
                    previousTab = currentTab;
                    currentTab = Tab.decor;
                    updateTabColors();
                    toggleDecorPanel(currentTab == Tab.decor, animated);
                }
            };
            animateTitleSlide(switcherOn, true, showAction);
            break;
        case 1:
        case 2:
            showAction = new Runnable() {
                public void run() {
                    hideKeyboard();
                    positionIndex = -1;
                    attributeIndex = -1;
                    selectIndex = -1;
                    previousTab = currentTab;
                    currentTab = Tab.decor;
                    updateTabColors();
                    toggleDecorPanel(currentTab == Tab.decor, animated);
                }
            };
            showAction.run();
            break;
        }
    }

    /**
     * All tab indexes are reset before the state is checked, even when the call then returns
     * without animating. State 1 only turns the row on and 2 only off, returning if it is already
     * in that state. Other values re-run the slide with the current state.
     */
    public void setSwitcherState(int state) {
        hideKeyboard();
        positionIndex = -1;
        attributeIndex = -1;
        decorIndex = -1;
        selectIndex = -1;
        switch(state) {
        case 0:
            switcherOn = !switcherOn;
            break;
        case 1:
            if(!switcherOn) {
                switcherOn = true;
            } else {
                return;
            }
            break;
        case 2:
            if(switcherOn) {
                switcherOn = false;
            } else {
                return;
            }
            break;
        }
        animateTitleSlide(switcherOn, true, null);
    }

    public void setScreenView(XScreenView screenView) {
        this.screenView = screenView;
    }

    public void refreshTextDecor() {
        // Calls release on the shown text decor panel, but only while it is the visible panel.
        if(settingContainer.isVisible()) {
            GLView currentFragment = settingContainer.getChildAt(0);
            if(currentFragment != null && currentFragment instanceof XScreenTextDeCor) {
                ((XScreenTextDeCor)currentFragment).release();
            }
        }
    }
}
