/*
 * Runs the edit mode of a custom screen. Message 18 inflates the panels, binds an XScreenView and
 * turns editMode on, and message 19 tears all of this down after a save, discard or exit.
 * dispatchTouchEvent sees touches first: it closes open panels, feeds the swipe detector that
 * opens the add, layer and save panels, and otherwise tracks taps and long presses that select an
 * element for the quick edit frame and tool panel. Additions, removals and background images stay
 * in session lists until commitChanges writes them to the item managers or discardChanges drops
 * them. Selection and element changes are recorded in OperationHistory, and undo or redo replays
 * them through the same methods.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;
import android.widget.Toast;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.view.GLViewParent;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.GestureDetector2;
import com.melviria.launcherstyleoppof5theme.common.GestureListener;
import com.melviria.launcherstyleoppof5theme.common.PointerSnapshot;
import com.melviria.launcherstyleoppof5theme.common.ScrollSwipeDetector;
import com.melviria.launcherstyleoppof5theme.common.glext.drawable.EffectChain;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MusicManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenItemManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ScreenManager;
import com.melviria.launcherstyleoppof5theme.common.manager.StyleCache;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.common.info.ElementInfo;
import com.melviria.launcherstyleoppof5theme.common.items.XScreenItem;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.views.GLTopCoverView;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenFiles;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.ClockWidgetInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.GroupElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.MusicData;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XScreenImageElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.LoadingDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel.XScreenAddPanelSaveTab;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel.XScreenElementsDragPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel.XScreenElementsPanelV2;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.colorpick.XScreenEditColorPickLayer;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.history.OperationHistory;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.transition.XElementTransitionEditPanel;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLShapeImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Receives work from several sources: clicks on its panels, its own touch handling, EventFilter
 * commands through accept, dispatcher messages through handleMessage, key presses once message 18
 * registers it with KeyEventHandlerRegistry, and undo or redo replays from OperationHistory.
 */
public class XScreenEditView extends GLViewGroup implements GLView.OnClickListener, EffectChain.CaptureCallback,
		GestureListener, ScrollSwipeDetector.ScrollListener,
		CountingHandler, ActionCallback,
		XScreenView.OnSaveResultListener,
		XScreenQuickEditView.QuickEditListener,
		XScreenToolPanel.PanelTouchListener, OperationHistory.HistoryListener,
		XScreenElementsDragPanel.DragListener, GLViewLifecycle,
		EventFilter {
	/**
	 * Values of touchState. performClick sets SM_QUICK_PANEL_INTERCEPT on a tap on empty screen
	 * area after hiding the tool panel and quick edit frame. While it holds, dispatchTouchEvent
	 * swallows every event, and the next UP, back, menu or home press restores the panels and
	 * returns to SM_NONE.
	 */
	private static final int SM_NONE = 0;
	private static final int SM_QUICK_PANEL_INTERCEPT = 1;

	/**
	 * Static flag shared by all instances. Message 18 sets it and message 19 clears it, next to
	 * switching the GLShapeImageView views into and out of edit mode.
	 */
	public static boolean editMode = false;

	/**
	 * Dialog most recently opened by one of the show...Dialog methods or showColorPicker. Each
	 * dismiss listener clears it only while it is still that dialog, so a newer dialog is not
	 * forgotten. setSelectedElement and onHomePressed dismiss it.
	 */
	private Dialog currentDialog;
	/**
	 * Progress dialog of a running save. dismissLoading closes it, and its dismiss listener is
	 * what calls finishSave.
	 */
	private AlertDialog loadingDialog;
	/**
	 * True from message 18 until the first element selection through message 5, which consumes it.
	 */
	private boolean pendingOpen;
	/**
	 * Swipe detector whose callbacks arrive in onScrollStart, onScroll and onScrollEnd of this
	 * view.
	 */
	private ScrollSwipeDetector gestureDetector2;
	private GLSmartMenuView smartMenu;
	private XElementTransitionEditPanel transitionPanel;
	/**
	 * Full-screen layer shown while the user picks a color from the screen. Message 54 hands it a
	 * ColorPickerDialog, and message 55 samples the chosen point and passes the color back to that
	 * dialog.
	 */
	private XScreenEditColorPickLayer colorPickLayer;
	/**
	 * Panel that onScrollStart chose to receive the rest of the swipe, or null when the swipe
	 * opens or closes nothing. onScrollEnd forwards the end and clears it.
	 */
	private ScrollSwipeDetector.ScrollListener dispatchTarget;
	private XScreenAddPanelSaveTab saveTab;
	/**
	 * Copy of a DOWN event that landed on an element. performLongClick replays it 150 ms after
	 * selecting the element and then recycles it. The comparisons with it in dispatchTouchEvent
	 * keep the replayed event away from the swipe detector.
	 */
	private MotionEvent pendingEvent;
	/**
	 * Coordinates of the last DOWN that reached the edit handling. onClick uses them to find the
	 * element under a tap on the quick edit frame, and the MOVE case measures touch slop against
	 * them.
	 */
	private float touchDownX;
	private float touchDownY;
	/**
	 * Set by LongPressChecker when a long press was handled, so that the following UP does not
	 * also count as a click.
	 */
	private boolean longPressTriggered;
	private LongPressChecker longPressChecker;
	/**
	 * Created once by showSaveEffectDialog and reused on later calls.
	 */
	private TextViewDialog effectDialog;

	private XScreenPanel menuPanel;
	private XScreenPanel addPanel;
	private XScreenPanel layerPanel;
	private XScreenPanel2 wallpaperPanel;
	XScreenToolPanel toolPanel;
	/**
	 * One shared press drawable. Each menu click retargets it to the clicked view, sets it as that
	 * view's background and plays it.
	 */
	private CircleRevealDrawable pressEffect;
	/**
	 * Created afresh by message 26 and null until then, so every use checks it for null.
	 */
	private XScreenFilterEffectsPanel filterPanel;
	private XScreenElementsDragPanel dragPanel;
	private GLImageView previewBackView;
	private GLTextView previewTipsView;
	XScreenQuickEditView quickEditView;
	/**
	 * Frame of the selected element, widened by the quick edit view's four insets, in this view's
	 * coordinates. It is null while nothing is selected, and onMeasure and onLayout size and place
	 * quickEditView only when it is set.
	 */
	Rect quickEditBounds;
	/**
	 * Element currently being edited, or null. Only setSelectedElement changes it, apart from the
	 * reset in message 18.
	 */
	XElement selectedElement;

	private XScreenView screenView;
	/**
	 * Element view under the current DOWN, found by screenView.findTouchedView. It is cleared when
	 * the finger leaves that view and on UP and CANCEL. performClick and performLongClick act on
	 * its tag.
	 */
	private GLView touchedView;
	/**
	 * Set to this view when a DOWN hits no element, so a tap or long press on empty area can be
	 * told apart from one on an element. It is cleared once the finger moves beyond touch slop.
	 */
	private GLView pendingTapView;
	/**
	 * Gesture detector fed from onInterceptTouchEvent. When it consumes an event, the pending long
	 * press is cancelled and this view intercepts the event.
	 */
	private GestureDetector2 touchHandler;
	private int touchState = SM_NONE;

	private final int longPressDelay = 150;
	/**
	 * Sentinel meaning that savedX and savedY hold no position. Message 20 captures the element
	 * position the first time it moves an element. Up, cancel, message 18 and message 19 set both
	 * back to this value.
	 */
	private int unsetPosition = (-10000);
	private int savedX = unsetPosition;
	private int savedY = unsetPosition;

	/**
	 * Path of the background file being produced. Accept command 11 sets it before image picking,
	 * and applyPickedColor sets it before writing a color image.
	 */
	private String tempImagePath = null;
	/**
	 * Background image files written during this session, in order. commitChanges deletes every
	 * one except the current background. discardChanges deletes them all and reloads the saved
	 * background.
	 */
	public ArrayList<String> newImagePaths = new ArrayList<String>();
	/**
	 * Elements created in this session and not yet persisted. commitChanges adds their items to
	 * ScreenItemManager. Removing one of them moves it to deletedElements instead of
	 * removedElements.
	 */
	private ArrayList<XElement> addedElements = new ArrayList<XElement>();
	/**
	 * Persisted elements removed in this session. commitChanges removes their items from
	 * ScreenItemManager and releases their views.
	 */
	private ArrayList<XElement> removedElements = new ArrayList<XElement>();
	/**
	 * Elements both added and removed in this session. They never reach storage; their views are
	 * only released on commit, discard or a confirmed exit.
	 */
	private ArrayList<XElement> deletedElements = new ArrayList<XElement>();
	/**
	 * Vertical offset of the tool panel below the status bar. onTouchMove and onTouchRelease set
	 * it from the panel drag, and clampToolPanelOffset keeps it in range.
	 */
	private int toolPanelOffset = 0;
	/**
	 * Which part of the selected element the image picked through accept command 12 is for.
	 * applyPendingEffect reads it.
	 */
	private int pendingType = -1;
	private boolean saving = false;
	/**
	 * Set by commitChanges and cleared by discardChanges and message 18. After a commit, message
	 * 19 keeps the top cover for 2000 ms instead of 300 ms.
	 */
	private boolean committed = false;
	/**
	 * Becomes true once a message 20 drag passes the touch slop on either axis. It stays true
	 * until message 18 resets it.
	 */
	private boolean moved = false;
	private Rect touchRect = new Rect();
	private Rect dragRect = new Rect();
	private Rect layoutRect = new Rect();
	private Rect hitRect = new Rect();
	/**
	 * True between onBodyPress and onBodyRelease, while the element body is being dragged. onClick
	 * does not open the smart menu during that time.
	 */
	private boolean interacting = false;
	/**
	 * Rectangle passed with accept command 13. positionMenuAtRect places the menu to its left.
	 */
	private Rect menuAnchorRect = null;
	/**
	 * Guards initPanels so the panels are inflated only once. handleMessage ignores every message
	 * except 18 while this is false.
	 */
	private boolean inflated = false;
	/**
	 * Size of the smart menu, computed by the measureMenu methods and read by the menu placement
	 * methods during layout.
	 */
	private int panelWidth = 0, panelHeight = 0;

	/**
	 * Passed to pickImage by accept command 11 and run when the background image is ready.
	 */
	private Runnable imageCapturedRunnable = new Runnable() {
		@Override
		public void run() {
			applyPendingImage();
		}
	};

	/**
	 * Passed to pickImage by accept command 12 and run when the image for the selected element is
	 * ready.
	 */
	private Runnable effectRunnable = new Runnable() {
		@Override
		public void run() {
			applyPendingEffect();
		}
	};

	/**
	 * Records whether the save-effect dialog was opened from onHomePressed. In that case, keeping
	 * or discarding the effect also leaves edit mode through message 19.
	 */
	private boolean exitAfterDialogFlag = false;

	/**
	 * Each constructor registers the view with MessageDispatcher, so handleMessage receives
	 * messages, message 18 included, before any panel exists.
	 */
	public XScreenEditView(Context context) {
		super(context);
		MessageDispatcher.getInstance().registerMessageReceiver(this);
	}

	public XScreenEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		MessageDispatcher.getInstance().registerMessageReceiver(this);
	}

	public XScreenEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		MessageDispatcher.getInstance().registerMessageReceiver(this);
	}

	/**
	 * Undoes both registrations. Message 19 may already have removed the key handler.
	 */
	@Override
	public void cleanup() {
		super.cleanup();
		KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
		MessageDispatcher.getInstance().unregisterMessageReceiver(this);
	}

	/**
	 * Inflates and adds every child panel once and wires their listeners. Message 18 calls it, and
	 * it must run before measure, layout and the touch code, which use these fields without null
	 * checks.
	 */
	private void initPanels() {
		if (inflated) {
			return;
		}

		GLLayoutInflater inflater = GLLayoutInflater.from(getContext());
		menuPanel = (XScreenPanel) inflater.inflate(R.layout.xscreen_menu_panel, null);
		addView(menuPanel);
		// These lookups search this view group after the menu panel has been added to it, and they
		// route the menu buttons to onClick.
		findViewById(R.id.xscreen_menupanel_scroller).setOnClickListener(this);
		findViewById(R.id.xscreen_menupanel_background).setOnClickListener(this);
		findViewById(R.id.xscreen_menupanel_layer).setOnClickListener(this);
		findViewById(R.id.xscreen_menupanel_add).setOnClickListener(this);
		findViewById(R.id.xscreen_menupanel_preview).setOnClickListener(this);
		findViewById(R.id.xscreen_menupanel_save).setOnClickListener(this);
		pressEffect = new CircleRevealDrawable();
		pressEffect.setContent(getResources().getDrawable(R.drawable.xscreen_press));

		previewBackView = new GLImageView(mContext);
		previewBackView.setImageDrawable(getResources().getDrawable(R.drawable.xscreen_preview_back));
		addView(previewBackView);
		previewBackView.setVisibility(INVISIBLE);
		previewBackView.setOnClickListener(this);

		previewTipsView = (GLTextView) inflater.inflate(R.layout.xscreen_preview_tips, null);
		addView(previewTipsView);

		// The add, save, layer and wallpaper panels start invisible. The menu buttons, swipes or
		// messages 49 and 50 open them.
		addPanel = (XScreenPanel) inflater.inflate(R.layout.xscreen_add_panel_v2, null);
		addView(addPanel);
		addPanel.setVisibility(INVISIBLE);

		saveTab = (XScreenAddPanelSaveTab) inflater.inflate(R.layout.xscreen_add_panel_save_tab_v2, null);
		// onClick handles the save tab's save button and its undo and redo buttons.
		saveTab.findViewById(R.id.xsceen_addpanel_save_botton).setOnClickListener(this);
		saveTab.findViewById(R.id.xsceen_edit_pre).setOnClickListener(this);
		saveTab.findViewById(R.id.xsceen_edit_next).setOnClickListener(this);
		saveTab.setShownState(false);
		addView(saveTab);
		saveTab.setVisibility(INVISIBLE);

		dragPanel = (XScreenElementsDragPanel) inflater.inflate(R.layout.xscreen_add_element_drag_panel_v2, null);
		// The drag panel reports drops to onTouchUp2.
		dragPanel.setDragListener(this);
		addView(dragPanel);

		layerPanel = (XScreenPanel) inflater.inflate(R.layout.xscreen_layer_panel_v2, null);
		addView(layerPanel);
		layerPanel.setVisibility(INVISIBLE);

		wallpaperPanel = (XScreenPanel2) inflater.inflate(R.layout.xscreen_wallpapermenu_pannel, null);
		addView(wallpaperPanel);
		wallpaperPanel.setVisibility(INVISIBLE);

		toolPanel = (XScreenToolPanel) inflater.inflate(R.layout.xscreen_tool_panel, null);
		// The tool panel, transition panel and quick edit view are each inserted at child index 0
		// instead of being appended, which puts them ahead of the panels added earlier in child
		// order.
		addView(toolPanel, 0);
		toolPanel.setVisibility(GONE);

		transitionPanel = new XElementTransitionEditPanel(mContext, null);
		transitionPanel.setVisible(false);
		addView(transitionPanel, 0);

		// The quick edit view draws the frame around the selected element and reports body, resize
		// and rotate drags to the QuickEditListener methods of this view.
		quickEditView = new XScreenQuickEditView(mContext);
		quickEditView.setQuickEditListener(this);
		addView(quickEditView, 0);
		quickEditView.setVisibility(INVISIBLE);
		quickEditView.setOnClickListener(this);
		toolPanel.setQuickEditView(quickEditView);

		// Two detectors are used. touchHandler sees events during interception, and
		// gestureDetector2 detects the panel swipes that arrive in onScrollStart and the methods
		// after it.
		touchHandler = new GestureDetector2(mContext, this);
		gestureDetector2 = new ScrollSwipeDetector();
		gestureDetector2.setDirections(15);
		gestureDetector2.setListener(this);

		smartMenu = new GLSmartMenuView(mContext);
		smartMenu.setVisibility(INVISIBLE);
		addView(smartMenu);

		smartMenu.setPanel(toolPanel);

		colorPickLayer = (XScreenEditColorPickLayer) inflater.inflate(R.layout.xscreen_edit_color_pick_layer, null);
		colorPickLayer.setVisible(false);
		addView(colorPickLayer);

		inflated = true;
	}

	/**
	 * History listener that keeps the undo and redo buttons in step with what OperationHistory can
	 * do.
	 */
	@Override
	public void onHistoryChanged() {
		updateNavButtons();
	}

	/**
	 * Enables the save tab's previous and next buttons from canUndo and canRedo. It does nothing
	 * before the save tab exists.
	 */
	private void updateNavButtons() {
		if (saveTab != null) {
			saveTab.findViewById(R.id.xsceen_edit_pre).setEnabled(OperationHistory.getInstance().canUndo());
			saveTab.findViewById(R.id.xsceen_edit_next).setEnabled(OperationHistory.getInstance().canRedo());
		}
	}

	/**
	 * Places every panel by hand after the default layout. Most panels start at menuAreaTop, just
	 * below the status bar. The drag, transition and color pick layers cover the full height from
	 * 0.
	 */
	@Override
	protected void onLayout
	(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int menuAreaTop = top + ScreenUtils.getStatusBarHeight(mContext);
		int heightUsedByMenuPanel = 0;
		if(menuPanel != null){
			// The full menu height applies when the panel is shown and settled, or hidden but
			// still animating. The scroller height applies when it is shown but animating, or
			// hidden and settled. For example, while the panel slides closed it keeps the full
			// height until the animation ends.
			if((menuPanel.isPanelShown() && !menuPanel.isAnimating())||
              (!menuPanel.isPanelShown() && menuPanel.isAnimating())) {
               heightUsedByMenuPanel = (int)getResources().getDimension(R.dimen.xscreen_menupanel_height);
			}else{
               heightUsedByMenuPanel = (int)getResources().getDimension(R.dimen.xscreen_menupanel_scroller_height);
			}
			// the menu panel sits at the bottom, as tall as its state needs
			menuPanel.layout(left, bottom - heightUsedByMenuPanel, right, bottom);
		}

		if(addPanel != null){
			addPanel.layout(left, menuAreaTop, right, bottom);
		}
		if(saveTab != null){
			saveTab.layout(left, menuAreaTop, right, bottom);
		}
		if(dragPanel != null){
			dragPanel.layout(left, 0, right, bottom);
		}
        if(transitionPanel != null){
        	transitionPanel.layout(left, 0, right, bottom);
        }
        if(layerPanel != null){
            layerPanel.layout(left, menuAreaTop, right, bottom);
        }
		// The wallpaper menu sits at the left edge directly above the function bar. Its bottom is
		// the function bar height above the screen bottom, and its top is the wallpaper menu
		// height above that.
		if(wallpaperPanel != null){
            wallpaperPanel.layout(
              left,
              bottom - (int)getResources().getDimension(R.dimen.xscreen_menupanel_funcbar_height) -
                      (int)getResources().getDimension(R.dimen.xscreen_wallpapermenu_height),
              (int)getResources().getDimension(R.dimen.xscreen_wallpapermenu_width) + left,
              bottom  - (int)getResources().getDimension(R.dimen.xscreen_menupanel_funcbar_height));
		}
		// The tool panel has a fixed height and is moved down by toolPanelOffset, so dragging
		// changes only its top. An offset of 0 puts it right under the status bar.
		if(toolPanel != null){
          toolPanel.layout(left,
                   menuAreaTop + toolPanelOffset,
                   right,
                   menuAreaTop + toolPanelOffset +
						   (int)getResources().getDimension(R.dimen.xscreen_toolpanel_height));
		}
		// The filter panel, when present, fills a band of xscreen_margin_175 height at the bottom.
		if(filterPanel != null){
           int height = (int)getResources().getDimension(R.dimen.xscreen_margin_175);
           filterPanel.layout(left, bottom - height, right, bottom);
		}

		// The preview back button keeps its drawable's intrinsic size and is pinned to the top
		// right corner under the status bar.
		if(previewBackView != null){
           Drawable drawable = previewBackView.getDrawable();
           previewBackView.layout(right - drawable.getIntrinsicWidth(), menuAreaTop, right, menuAreaTop + drawable.getIntrinsicHeight());
		}
		// The tips text sits just below the back button, 75 dp tall and inset 15 dp from both
		// sides of the screen width. It reads the back button's drawable, so it relies on
		// previewBackView existing as well.
		if(previewTipsView != null){
           Drawable drawable = previewBackView.getDrawable();
           previewTipsView.layout(left + DensityUtils.dpToPx(15.0F), menuAreaTop + drawable.getIntrinsicHeight(), left + DensityUtils.screenWidth - DensityUtils.dpToPx(15.0F), menuAreaTop + drawable.getIntrinsicHeight() + DensityUtils.dpToPx(75.0F));
		}
		// The quick edit frame is placed from quickEditBounds. The move, resize and selection code
		// recompute those bounds before calling requestLayout.
		if(quickEditBounds != null){
			quickEditView.layout(quickEditBounds.left, quickEditBounds.top, quickEditBounds.right, quickEditBounds.bottom);
		}
        if(colorPickLayer != null){
           colorPickLayer.layout(left, 0, right, bottom);
        }
		// The smart menu is placed last, because its position depends on selectedElement or
		// menuAnchorRect and on the panel size measured in onMeasure.
		layoutMenuByState(heightUsedByMenuPanel);
	}

	/**
	 * Chooses how to place the smart menu from its menu state. State 0 goes beside the selected
	 * element, states 1 and 2 are centred on the screen, and state 3 goes to the left of
	 * menuAnchorRect. Any other state leaves the menu where it is.
	 */
	private void layoutMenuByState(int heightUsedByMenuPanel) {
		if (smartMenu == null)
			return;

		int menuState = smartMenu.getMenuState();
		switch (menuState) {
			case 0:
				positionMenuNearElement(0);
				break;
			case 1:
			case 2:
				centerMenu(0);
				break;
			case 3:
				positionMenuAtRect();
				break;
			default:
				break;
		}
	}

	/**
	 * Places the smart menu beside the selected element, on the side away from the half of the
	 * screen that holds the element centre. It keeps the menu vertically on screen and points its
	 * arrow at the element middle. Bounds are read as left, top, right, bottom.
	 */
	private void positionMenuNearElement(int topOffset) {
		if (selectedElement == null)
			return;
		int[] bounds = selectedElement.getBounds();
		int elementX = bounds[0];
		int elementY = bounds[1];
		int elementW = bounds[2] - bounds[0];
		int elementH = bounds[3] - bounds[1];

		int centerX = elementW / 2 + elementX;
		int centerY = elementH / 2 + elementY;
		int margin = DensityUtils.dpToPx(20.0F);

		// The centre is clamped to the screen width, so an element hanging off an edge still gets
		// a menu on screen.
		if (centerX < 0) {
			centerX = 0;
		} else if (centerX > DensityUtils.screenWidth) {
			centerX = DensityUtils.screenWidth;
		}

		// keep the menu vertically inside the area below the status bar
		int menuBottom = panelHeight + elementY;
		int menuTop = ScreenUtils.getStatusBarHeight(mContext);
		// There are three vertical cases. An element at or above the status bar puts the menu top
		// at the status bar. A menu that would pass the screen bottom is pushed up so its bottom
		// meets the screen bottom. Otherwise the menu top lines up with the element top. With
		// panelHeight 300, screen height 2000 and element top 1800, the menu spans 1700 to 2000.
		if (elementY <= menuTop) {
			menuBottom = panelHeight + menuTop;
		} else if (menuBottom >= DensityUtils.screenHeight) {
			menuBottom = DensityUtils.screenHeight;
			menuTop = menuBottom - panelHeight;
		} else {
			menuTop = elementY;
		}

		// arrow position relative to the menu top, clamped to the menu height
		int elementOffset = elementY - menuTop;
		// The arrow offset starts at 10 dp. It becomes the element middle measured from the menu
		// top, clamped to stay 10 dp away from the menu bottom. With 10 dp as 30 px and
		// panelHeight 300, a middle at 50 puts the arrow at 50, a middle at 290 is clamped to 270,
		// and a middle at or below 30 keeps 30.
		int arrowY = elementH / 2 + elementOffset;
		int arrowOffset = DensityUtils.dpToPx(10.0F);
		if (arrowY > arrowOffset) {
			if (arrowY >= panelHeight - arrowOffset) {
				arrowOffset = panelHeight - arrowOffset;
			} else {
				arrowOffset = arrowY;
			}
		}
		smartMenu.setOffsetY(arrowOffset);
		// Left-half elements get side 0 and a menu starting one margin to the right of the centre,
		// pulled back to end at the screen edge if it would overflow. Right-half elements get side
		// 1 and a menu ending one margin to the left of the centre, pinned to x 0 if it would
		// start off screen. With centre x 200, a margin of 60 px and panelWidth 400 on a 1080 px
		// screen, the menu spans 260 to 660.
		if (centerX < DensityUtils.screenWidth / 2) {
			smartMenu.setSide(0);
			int menuLeft = centerX + margin;
			int menuRight = panelWidth + menuLeft;
			if (menuRight > DensityUtils.screenWidth) {
				smartMenu.layout(DensityUtils.screenWidth - panelWidth, menuTop,
						DensityUtils.screenWidth, menuBottom);
			} else {
				smartMenu.layout(menuLeft, menuTop, menuRight, menuBottom);
			}
		} else {
			smartMenu.setSide(1);
			int menuRight = centerX - margin;
			int menuLeft = centerX - margin - panelWidth;
			if (menuLeft < 0) {
				smartMenu.layout(0, menuTop, panelWidth, menuBottom);
			} else {
				smartMenu.layout(menuLeft, menuTop, menuRight, menuBottom);
			}
		}
	}

	/**
	 * Centres the smart menu on the whole screen using the measured panel size. For example, a
	 * 1080 by 2000 screen with a 400 by 300 panel gives left 340 and top 850.
	 */
	private void centerMenu(int offsetY) {
		int left = (DensityUtils.screenWidth - panelWidth) / 2;
		int top = (DensityUtils.screenHeight - panelHeight) / 2;
		smartMenu.layout(left, top, left + panelWidth, top + panelHeight);
	}

	/**
	 * Places the smart menu on side 1 with its right edge on menuAnchorRect.left, and centres it
	 * vertically on the rectangle's centre where it fits. With panelHeight 300 and screen height
	 * 2000: centre 1000 gives top 850, bottom 1150 and arrow offset 150; centre 100 keeps the top
	 * at the cached status bar height and the arrow at 100; centre 1900 pins the menu to 1700
	 * through 2000 with the arrow at 150.
	 */
	private void positionMenuAtRect() {
		if (menuAnchorRect == null) {
			return;
		}
		int left = menuAnchorRect.left;
		int top = ScreenUtils.getCachedStatusBarHeight(mContext);
		int offsetY = menuAnchorRect.centerY();
		int bottom;
		if (offsetY < panelHeight / 2) {
			bottom = panelHeight + top;
		} else if (offsetY >= DensityUtils.screenHeight - panelHeight / 2) {
			offsetY = panelHeight / 2;
			bottom = DensityUtils.screenHeight;
			top = DensityUtils.screenHeight - panelHeight;
		} else {
			int half = panelHeight / 2;
			top = offsetY - half;
			bottom = offsetY + half;
			offsetY = half;
		}
		smartMenu.setOffsetY(offsetY);
		smartMenu.setSide(1);
		smartMenu.layout(left - panelWidth, top, left, bottom);
	}

	/**
	 * Full-height panels get the parent height minus the status bar, with the parent's mode. The
	 * menu, wallpaper and tool panels and the preview views get their sizes from dimension
	 * resources and drawables.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the panels exist only after message 18 has inflated them
		if (!inflated) {
			return;
		}
		int mode = View.MeasureSpec.getMode(heightMeasureSpec);
		int panelHeightSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec) -
						ScreenUtils.getStatusBarHeight(mContext),
				mode);

		int height;
		// Uses the same shown and animating rule as onLayout, so the measured and laid-out menu
		// heights agree.
		if((menuPanel.isPanelShown() && !menuPanel.isAnimating())||
				(!menuPanel.isPanelShown() && menuPanel.isAnimating())) {
			height = (int)getResources().getDimension(R.dimen.xscreen_menupanel_height);
		}else{
			height = (int)getResources().getDimension(R.dimen.xscreen_menupanel_scroller_height);
		}
		menuPanel.measure(widthMeasureSpec, height);
		addPanel.measure(widthMeasureSpec, panelHeightSpec);
		saveTab.measure(widthMeasureSpec, panelHeightSpec);
		dragPanel.measure(widthMeasureSpec, panelHeightSpec);
		transitionPanel.measure(widthMeasureSpec, panelHeightSpec);
		colorPickLayer.measure(widthMeasureSpec, panelHeightSpec);
		layerPanel.measure(widthMeasureSpec, panelHeightSpec);

		wallpaperPanel.measure((int)getResources().getDimension(R.dimen.xscreen_wallpapermenu_width),
				(int)getResources().getDimension(R.dimen.xscreen_wallpapermenu_height));
		toolPanel.measure(widthMeasureSpec,
				(int)getResources().getDimension(R.dimen.xscreen_toolpanel_height));

		if(filterPanel != null) {
			filterPanel.measure(widthMeasureSpec,
					(int) getResources().getDimension(R.dimen.xscreen_margin_175));
		}
		Drawable drawable = previewBackView.getDrawable();
		previewBackView.measure(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		previewTipsView.measure(DensityUtils.screenWidth, DensityUtils.dpToPx(75.0F));
		if (quickEditBounds != null) {
			quickEditView.measure(quickEditBounds.width(), quickEditBounds.height());
		}

		// The smart menu is measured last, because its size depends on its item count and menu
		// state.
		measureMenuByState();
	}

	/**
	 * Dispatches on the same menu states as layoutMenuByState, so the state measured here is the
	 * state placed during layout.
	 */
	private void measureMenuByState() {
		if (smartMenu == null)
			return;
		int menuState = smartMenu.getMenuState();
		switch (menuState) {
			case 0:
				measureMenuNormal();
				break;
			case 1:
			case 2:
				measureMenuWide();
				break;
			case 3:
				measureMenuCompact();
				break;
			default:
				break;
		}
	}

	/**
	 * Measures the smart menu for state 0 only while an element is selected; otherwise panelWidth
	 * and panelHeight keep their last values. The height is half an item plus one item per entry,
	 * so itemHeight 100 with 4 items gives 450.
	 */
	private void measureMenuNormal() {
		if (selectedElement != null) {
			int itemH = GLSmartMenuView.itemHeight;
			int menuW = GLSmartMenuView.menuWidth;
			int columns = smartMenu.getItemCount();
			panelWidth = menuW;
			panelHeight = itemH / 2 + columns * itemH;
			smartMenu.measure(panelWidth, panelHeight);
		}
	}

	/**
	 * States 1 and 2 use the wide menu width. The height rule is the same as for state 0.
	 */
	private void measureMenuWide() {
		int itemH = GLSmartMenuView.itemHeight;
		int menuW = GLSmartMenuView.wideMenuWidth;
		int columns = smartMenu.getItemCount();
		panelWidth = menuW;
		panelHeight = itemH / 2 + columns * itemH;
		smartMenu.measure(panelWidth, panelHeight);
	}

	/**
	 * State 3 uses the normal menu width and the same height rule, but unlike state 0 it needs no
	 * selected element.
	 */
	private void measureMenuCompact() {
		int itemH = GLSmartMenuView.itemHeight;
		int menuW = GLSmartMenuView.menuWidth;
		int columns = smartMenu.getItemCount();
		panelWidth = menuW;
		panelHeight = itemH / 2 + columns * itemH;
		smartMenu.measure(panelWidth, panelHeight);
	}

	/**
	 * Handles the menu buttons, the save tab buttons, the quick edit frame and the preview back
	 * button. Most menu buttons do nothing while any panel is animating. Each menu button that
	 * acts also plays pressEffect on itself.
	 */
	@Override
	public void onClick(GLView v) {
		int viewId = v.getId();
		// Module 1 is cast to Workspace, and its current screen view's tag is read for the XScreen
		// checks below.
		Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
		Object tag = workspace.getCurrentScreenView().getTag();

		switch (viewId) {
			case R.id.xsceen_addpanel_save_botton:
				// Hides the save tab over 250 ms and sends a dispatcher message carrying 7 and 40.
				// Case 40 of handleMessage here opens showSaveDialog.
				saveTab.animateHide(250L);
				MessageDispatcher.getInstance().sendMessage(-1, 7, 40, null);
				break;
			case R.id.xscreen_menupanel_scroller:
				// Toggles the menu panel between its full height and its scroller height, unless
				// some panel is animating.
				if (!isAnyPanelOpen()) {
					menuPanel.setShown(!menuPanel.isPanelShown());
				}
				break;
			case R.id.xscreen_menupanel_background:
				// Before opening the wallpaper panel, passes it the current background color. Its
				// filter is enabled only for a real image: a null background, or a 1x1 one as
				// written by applyPickedColor, disables it.
				if (!isAnyPanelOpen()) {
					((XScreenWallpaperMenuPanel) wallpaperPanel).setSelectedColor(screenView.getBackgroundPixelColor());
					if ((screenView.getBackgroundDrawable() == null) ||
							((screenView.getBackgroundDrawable().getIntrinsicWidth()==1) &&
									(screenView.getBackgroundDrawable().getIntrinsicHeight()==1))) {
						((XScreenWallpaperMenuPanel) wallpaperPanel).setFilterEnabled(false);
					} else {
						((XScreenWallpaperMenuPanel) wallpaperPanel).setFilterEnabled(true);
					}
					wallpaperPanel.setShown(!wallpaperPanel.isPanelShown());
					pressEffect.setTarget(v);
					v.setBackgroundDrawable(pressEffect);
					pressEffect.start();
					pressEffect.hide();
				}
				if (tag instanceof XScreen) {
					XScreen xScreen = (XScreen) tag;
					xScreen.getXPkgId();
					xScreen.getIndex();
				}
				break;
			case R.id.xscreen_menupanel_layer: {
				if (!isAnyPanelOpen()) {
					// The layer panel is filled with the background preview and the current
					// element list only when it is about to open, so it shows the state at opening
					// time.
					boolean visible = !layerPanel.isPanelShown();
					if (visible) {
						((XScreenLayerPanelV2) layerPanel).setPreviewDrawable(screenView.getBackgroundDrawable());
						((XScreenLayerPanelV2) layerPanel).setElements(screenView.getElements(), selectedElement);
					}
					layerPanel.setShown(!layerPanel.isPanelShown());
					pressEffect.setTarget(v);
					v.setBackgroundDrawable(pressEffect);
					pressEffect.start();
					pressEffect.hide();
				}
				if (tag instanceof XScreen) {
					XScreen xScreen = (XScreen) tag;
					xScreen.getXPkgId();
					xScreen.getIndex();
				}
				break;
			}
			case R.id.xscreen_menupanel_add:
				if (!isAnyPanelOpen()) {
					addPanel.setShown(!addPanel.isPanelShown());
					pressEffect.setTarget(v);
					v.setBackgroundDrawable(pressEffect);
					pressEffect.start();
					pressEffect.hide();
				}
				if (tag instanceof XScreen) {
					XScreen xScreen = (XScreen) tag;
					xScreen.getXPkgId();
					xScreen.getIndex();
				}
				break;
			// Only the confirmation dialog opens here. Preview mode starts when its OK button
			// calls hideToolPanel.
			case R.id.xscreen_menupanel_preview:
				if (!isAnyPanelOpen()) {
					showPreviewDialog(v);
					pressEffect.setTarget(v);
					v.setBackgroundDrawable(pressEffect);
					pressEffect.start();
					pressEffect.hide();
				}
				if (tag instanceof XScreen) {
					XScreen xScreen = (XScreen) tag;
					xScreen.getXPkgId();
					xScreen.getIndex();
				}
				break;
			case R.id.xscreen_menupanel_save:
				// Without an SD card nothing can be saved, so the edits are discarded and message
				// 19 leaves edit mode at once. Otherwise showSaveDialog asks how to save.
				if (!FileUtils.checkSdCardAvailable(getContext())) {
					discardChanges();
					handleMessage(-1, 19, null);
				} else {
					showSaveDialog();
				}
				pressEffect.setTarget(v);
				v.setBackgroundDrawable(pressEffect);
				pressEffect.start();
				pressEffect.hide();

				if (tag instanceof XScreen) {
					XScreen xScreen = (XScreen) tag;
					xScreen.getXPkgId();
					xScreen.getIndex();
				}
				break;
			// Undo and redo run only when the history allows them. The buttons are refreshed
			// afterwards even when nothing ran.
			case R.id.xsceen_edit_pre:
				if (OperationHistory.getInstance().canUndo()) {
					OperationHistory.getInstance().undo();
				}
				updateNavButtons();
				break;
			case R.id.xsceen_edit_next:
				if (OperationHistory.getInstance().canRedo()) {
					OperationHistory.getInstance().redo();
				}
				updateNavButtons();
				break;
			default:
				// A tap on the quick edit frame selects the element under the DOWN point in
				// touchDownX and touchDownY, unless that element or its listener is locked.
				// Tapping the element that is already selected opens the smart menu instead, but
				// not while its body is being dragged.
				if (quickEditView == v) {
					touchedView = screenView.findTouchedView(touchDownX, touchDownY, null);
					if ((touchedView != null) && (touchedView.getTag() != null) && (touchedView.getTag() instanceof XElement)) {
						if (touchedView.getTag() != selectedElement) {
							XElement element = (XElement) touchedView.getTag();
							if (!element.isLocked() &&
									(element.getListener() == null || !element.getListener().isLocked())) {
								selectElement(element);
							} else {
								Toast.makeText(mContext, R.string.lock_element_cannot_edit_tip, Toast.LENGTH_SHORT).show();
							}

						} else if (!interacting && smartMenu != null && smartMenu.getVisibility() != VISIBLE) {
							smartMenu.show(selectedElement, true);
						}
					}
					touchedView = null;
					break;
				}
				if (previewBackView == v) {
					exitPreview();
				}
				break;
		}
	}

	/**
	 * Adds the new elements to the screen with animation and records the first one as an add in
	 * the history, with the previous selection. It then marks all of them as new for
	 * commitChanges. res must not be empty.
	 */
	private void addElements(ArrayList<XElement> res) {
		screenView.addElementsAnimated(res);
		onElementAdded(res.get(0), selectedElement, true);
		addedElements.addAll(res);
	}

	/**
	 * Enters preview mode. It closes the menu panel if it is settled open, hides the tool panel
	 * and quick edit frame, shows the back button and tips, and sends dispatcher message 21 twice,
	 * with 1 and with 3. exitPreview reverses each step and sends 22.
	 */
	private void hideToolPanel() {
		if (!menuPanel.isAnimating() && menuPanel.isPanelShown()) {
			menuPanel.setShown(false);
		}
		if (toolPanel.isVisible()) {
			toolPanel.setPanel(null);
			toolPanel.setPanelListener(null);
			toolPanel.showForItem(false, null, null, true);
			toolPanel.setVisibility(GONE);
		}
		quickEditView.setVisibility(GLView.INVISIBLE);

		previewBackView.setVisibility(VISIBLE);
		showPreviewTips();

		MessageDispatcher.getInstance().sendMessage(-1, 1, 21, null);
		MessageDispatcher.getInstance().sendMessage(-1, 3, 21, null);
	}

	/**
	 * Hides only the tool panel and quick edit frame and leaves the menu panel alone.
	 * restoreEditPanels brings both back.
	 */
	private void hideEditPanels() {
		if (toolPanel.isVisible()) {
			toolPanel.setPanel(null);
			toolPanel.setPanelListener(null);
			toolPanel.showForItem(false, null, null, true);
			toolPanel.setVisibility(GONE);
		}
		quickEditView.setVisibility(GLView.INVISIBLE);
	}

	/**
	 * Fades the tips text in. Fill-after is off, so the view returns to its normal state when the
	 * animation ends. Message 29 plays it again while preview mode is showing.
	 */
	private void showPreviewTips() {
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.5f);
		animation.setDuration(2000L);
		animation.setFillAfter(false);
		animation.setRepeatCount(1);
		animation.setRepeatMode(2);
		previewTipsView.setHasPixelOverlayed(false);
		previewTipsView.startAnimation(animation);
	}

	/**
	 * Reselecting the stored element recomputes its frame, so the edit state after preview matches
	 * the state before it. The tool panel and menu panel are then shown again.
	 */
	private void exitPreview() {
		if (selectedElement != null) {
			quickEditView.setVisibility(GLView.VISIBLE);
			selectElement(selectedElement);
		}
		toolPanel.setPanel(menuPanel);
		toolPanel.setPanelListener(this);
		toolPanel.showForItem(true, selectedElement, null, true);
		toolPanel.setVisibility(GLView.VISIBLE);
		menuPanel.setShown(true);
		previewBackView.setVisibility(GLView.INVISIBLE);

		MessageDispatcher.getInstance().sendMessage(-1, 1, 22, null);
		MessageDispatcher.getInstance().sendMessage(-1, 3, 22, null);
	}

	/**
	 * Works like exitPreview, but leaves the menu panel, back button and messages alone. It is
	 * used to leave the quick-panel intercept state.
	 */
	private void restoreEditPanels() {
		if (selectedElement != null) {
			quickEditView.setVisibility(GLView.VISIBLE);
			selectElement(selectedElement);
		}
		toolPanel.setPanel(menuPanel);
		toolPanel.setPanelListener(this);
		toolPanel.showForItem(true, selectedElement, null, true);
		toolPanel.setVisibility(GLView.VISIBLE);
	}

	/**
	 * Reports whether any of the five panels is animating; a panel that is shown and settled does
	 * not count. The non-short-circuit | operator calls every isAnimating.
	 */
	private boolean isAnyPanelOpen() {
		return menuPanel.isAnimating() |
				wallpaperPanel.isAnimating() |
				layerPanel.isAnimating() |
				addPanel.isAnimating() |
				saveTab.isAnimating();
	}

	/**
	 * Exit prompt for a screen that already has a background file. Overwrite saves over it, the
	 * middle button returns to editing, and the cancel button discards the edits and leaves edit
	 * mode. The save button commits first and then starts the loading dialog, whose dismissal
	 * finishes the save.
	 */
	private void showSaveOverrideDialog() {
		saving = true;
		final TextViewDialog dialog = new TextViewDialog(mContext);
		dialog.show();
		dialog.setTitle(R.string.xscreen_save_dialog_tips);

		dialog.setOkButton(R.string.xscreen_save_overide, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (screenView != null) {
					commitChanges();
					showLoadingSaveDialog(true);
					Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
					Object tag = workspace.getCurrentScreenView().getTag();
					if (tag instanceof XScreen) {
						XScreen xScreen = (XScreen) tag;
						xScreen.getXPkgId();
						xScreen.getIndex();
					}
				}
			}
		});

		dialog.setMiddleButton(R.string.xscreen_back_edit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCancelButton(R.string.xscreen_discard_edit, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (screenView != null) {
					discardChanges();
					handleMessage(-1, 19, null);
					Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
					Object tag = workspace.getCurrentScreenView().getTag();
					if (tag instanceof XScreen) {
						XScreen xScreen = (XScreen) tag;
						xScreen.getXPkgId();
						xScreen.getIndex();
					}
				}
			}
		});

		// Forgets the dialog only if no newer dialog has replaced it as currentDialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == currentDialog) {
					currentDialog = null;
				}
			}
		});
		currentDialog = dialog;
	}

	/**
	 * The same prompt for a screen without a background file. Its save button stores a new screen
	 * instead of overwriting.
	 */
	private void showSaveNewDialog() {
		saving = true;
		final TextViewDialog dialog = new TextViewDialog(mContext);
		dialog.show();
		dialog.setTitle(R.string.xscreen_save_dialog_tips);

		dialog.setOkButton(R.string.xscreen_save_new, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (screenView != null) {
					commitChanges();
					showLoadingSaveDialog(false);
					Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
					Object tag = workspace.getCurrentScreenView().getTag();
					if (tag instanceof XScreen) {
						XScreen xScreen = (XScreen) tag;
						xScreen.getXPkgId();
						xScreen.getIndex();
					}
				}
			}
		});

		dialog.setMiddleButton(R.string.xscreen_back_edit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setCancelButton(R.string.xscreen_discard_edit, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (screenView != null) {
					discardChanges();
					handleMessage(-1, 19, null);
					Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
					Object tag = workspace.getCurrentScreenView().getTag();
					if (tag instanceof XScreen) {
						XScreen xScreen = (XScreen) tag;
						xScreen.getXPkgId();
						xScreen.getIndex();
					}
				}
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == currentDialog) {
					currentDialog = null;
				}
			}
		});
		currentDialog = dialog;
	}

	/**
	 * Save prompt opened from the menu and by message 40. Without an XScreen or a background file,
	 * it offers only saving as new, and its middle button just closes it. Otherwise the cancel
	 * button overwrites and the OK button saves as new.
	 */
	private void showSaveDialog() {
		saving = true;
		final TextViewDialog dialog = new TextViewDialog(mContext);
		dialog.show();
		dialog.setTitle(R.string.xscreen_save_dialog_tips);
		// The tag is cast without a type check, so screenView must carry an XScreen tag or none.
		XScreen xScreen = (XScreen) screenView.getTag();
		if (xScreen == null || !xScreen.hasBackgroundFile()) {
			dialog.setCancelEnabled(false);
			dialog.setMiddleButton(R.string.xscreen_save, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setOkButton(R.string.xscreen_save_new, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (screenView != null) {
						commitChanges();
						showLoadingSaveDialog(false);
					}
				}
			});
		} else {
			dialog.setMiddleVisibility(GONE);
			dialog.setCancelButton(R.string.xscreen_save_overide, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (screenView != null) {
						commitChanges();
						showLoadingSaveDialog(true);
					}
				}
			});
			dialog.setOkButton(R.string.xscreen_save_new, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (screenView != null) {
						commitChanges();
						showLoadingSaveDialog(false);
					}
				}
			});
		}

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == currentDialog) {
					currentDialog = null;
				}
			}
		});
		currentDialog = dialog;
	}

	/**
	 * Returns true at the first sign of unsaved work: new background files, an applied filter
	 * bitmap, added or removed elements, or a pre-existing element whose isChanged or hasChanges
	 * is set. Reading the filter flag also clears it, so a second call may return false where the
	 * first returned true.
	 */
	private boolean hasUnsavedElements() {
		if (newImagePaths.size() > 0) {
			return true;
		}
		if (filterPanel != null) {
			if (filterPanel.isBitmapApplied()) {
				filterPanel.setBitmapApplied(false);
				return true;
			}
		}
		if (addedElements.size() > 0 || removedElements.size() > 0) {
			return true;
		}
		int count = countItems();
		for (int i = 0; i < count; i++) {
			XElement item = getItemAt(i);
			// Elements added in this session are skipped here, because the list check above
			// already covers them.
			if (-1 == addedElements.indexOf(item)) {
				if (item.isChanged() || item.hasChanges()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes the session to storage in a fixed order: the background first, then added items,
	 * removed items, and finally changed pre-existing elements with their group children. It then
	 * releases the views of removed and deleted elements and empties all three lists.
	 */
	private void commitChanges() {
		boolean backgroundChanged = false;
		if (screenView != null) {
			XScreen xScreen = (XScreen) screenView.getTag();

			// Session image files other than the current background are deleted, the current path
			// becomes the screen's saved path, and the previously saved file is deleted. For
			// example, with new files a, b and c and c on screen, a and b are removed and c is
			// kept.
			if (newImagePaths.size() > 0) {
				String curPath = screenView.getBackgroundPath();
				for (int i = 0, size = newImagePaths.size(); i < size; i++) {
					String path = newImagePaths.get(i);
					if (path != null) {
						if (curPath == null || !path.equals(curPath)) {
							File file = new File(path);
							if (file.exists()) {
								file.delete();
							}
						}
					}
				}
				newImagePaths.clear();
				String oldPath = xScreen.getBgImgPath();
				xScreen.setBgImgPath(curPath);
				if (oldPath != null) {
					File file2 = new File(oldPath);
					if (file2.exists()) {
						file2.delete();
					}
				}
				backgroundChanged = true;
			} else if (filterPanel != null &&
					filterPanel.getResultPath() != null) {
				// A filtered background replaces the saved path in the same way. The filter's
				// result path is cleared afterwards, so a later commit or discard does not touch
				// that file.
				String oldPath = xScreen.getBgImgPath();
				xScreen.setBgImgPath(filterPanel.getResultPath());
				if (oldPath != null) {
					File oldFile = new File(oldPath);
					if (oldFile.exists()) {
						oldFile.delete();
					}
				}
				filterPanel.setResultPath(null);
				backgroundChanged = true;
			}
			// Only a changed background is written back through ScreenManager.
			if (backgroundChanged) {
				ScreenManager.getInstance().updateXScreen(xScreen);
			}

			ArrayList<XScreenItem> addItemList = new ArrayList<XScreenItem>();
			// Each new element syncs its resources, saves its config and collects its attribute
			// changes. Its added and modified attributes become the element list of its
			// ElementInfo, and all the items are then added in one batch.
			for (int i = 0, size = addedElements.size(); i < size; i++) {
				XElement element = addedElements.get(i);
				XScreenItem item = element.attrs;

				element.syncResources();

				element.saveToConfig();

				ArrayList added = new ArrayList();
				ArrayList<XAttribute> removed = new ArrayList<XAttribute>();
				ArrayList<XAttribute> modified = new ArrayList<XAttribute>();
				element.collectChanges(added, removed, modified);

				added.addAll(modified);
				((ElementInfo) item.getItemInfo()).setElements(added);
				addItemList.add(item);

				element.getTransition().reset();
			}
			if (addItemList.size() > 0) {
				ScreenItemManager.getInstance().addItems(addItemList, false);
			}

			ArrayList<XScreenItem> removeItemList = new ArrayList<XScreenItem>();
			// Removed elements lose their listener before their items are removed in one batch.
			for (int i = 0, size = removedElements.size(); i < size; i++) {
				XElement element = removedElements.get(i);
				element.clearListener();
				removeItemList.add(element.attrs);
			}
			if (removeItemList.size() > 0) {
				ScreenItemManager.getInstance().removeScreenItems(removeItemList);
			}

			// Walks every item in the flat order of getItemAt, group children included. An element
			// not added in this session has its own config updated only when isChanged is set,
			// while its child attribute changes are added, modified or removed separately. The
			// transition of every element is reset, new elements included.
			for (int i = 0, count = countItems(); i < count; i++) {
				XElement element = getItemAt(i);
				if (-1 == addedElements.indexOf(element)) {
					element.syncResources();
					if (element.isChanged()) {
						element.saveToConfig();
						ScreenItemManager.getInstance().updateScreenItem(element.attrs);
					}

					ArrayList added = new ArrayList();
					ArrayList<XAttribute> removed = new ArrayList<XAttribute>();
					ArrayList<XAttribute> modified = new ArrayList<XAttribute>();
					element.collectChanges(added, removed, modified);

					if (added.size() > 0 || modified.size() > 0) {
						added.addAll(modified);
						ScreenItemManager.getInstance()
								.addGroupChildren(element.attrs, added);
					}
					if (removed.size() > 0) {
						ScreenItemManager.getInstance()
								.removeGroupChildren(element.attrs, removed);
					}
				}

				element.getTransition().reset();
			}

			// committed decides whether message 19 uses the 2000 ms cover delay.
			committed = true;
			addedElements.clear();
			for (int i = 0, size = removedElements.size(); i < size; i++) {
				XElement element = removedElements.get(i);
				element.releaseView(mContext);
			}
			removedElements.clear();
			for (int i = 0, size = deletedElements.size(); i < size; i++) {
				XElement element = deletedElements.get(i);
				element.releaseView(mContext);
			}
			deletedElements.clear();
		}
	}

	/**
	 * Undoes the session without storing anything. It deletes the new background files or the
	 * filter result and reloads the saved background, detaches the elements, releases the views of
	 * removed and deleted elements, clears the lists and finally removes all elements from the
	 * screen view.
	 */
	private void discardChanges() {
		if (screenView != null) {
			if (newImagePaths.size() > 0) {
				for (int i = 0, size = newImagePaths.size(); i < size; i++) {
					String path = newImagePaths.get(i);
					if (path != null) {
						File file = new File(path);
						if (file.exists()) {
							file.delete();
						}
					}
				}
				newImagePaths.clear();
				String imagePath = ((XScreen) screenView.getTag()).getBgImgPath();
				screenView.loadBackgroundImage(imagePath);
			} else if (filterPanel != null &&
					filterPanel.getResultPath() != null) {
				File oldFile = new File(filterPanel.getResultPath());
				if (oldFile.exists()) {
					oldFile.delete();
				}
				filterPanel.setResultPath(null);
				String imagePath = ((XScreen) screenView.getTag()).getBgImgPath();
				screenView.loadBackgroundImage(imagePath);
			}

			// New elements only lose their listener, while removed and pre-existing elements are
			// detached through onDetach.
			for (int i = 0, size = addedElements.size(); i < size; i++) {
				XElement element = addedElements.get(i);
				element.clearListener();
			}
			for (int i = 0, size = removedElements.size(); i < size; i++) {
				XElement element = removedElements.get(i);
				element.onDetach();
			}

			for (int i = 0, count = countItems(); i < count; i++) {
				XElement element = getItemAt(i);
				if (-1 == addedElements.indexOf(element)) {
					element.onDetach();
				}
			}

			committed = false;
			addedElements.clear();
			for (int i = 0, size = removedElements.size(); i < size; i++) {
				XElement element = removedElements.get(i);
				element.releaseView(mContext);
			}
			removedElements.clear();
			for (int i = 0, size = deletedElements.size(); i < size; i++) {
				XElement element = deletedElements.get(i);
				element.releaseView(mContext);
			}
			deletedElements.clear();

			// The elements are removed from the screen view last, after every list has been
			// cleared.
			screenView.removeAllElements();
		}
	}

	// counts top-level elements plus the children of every group
	int countItems() {
		// Elements of type 10000 are cast to GroupElement and count as one plus their children.
		// For [A, G with two children, B] the count is 5.
		int sum = 0;

		for (int i = 0; i < screenView.getElements().size(); i++) {
			XElement element = screenView.getElements().get(i);
			if (element.getType() == 10000) {
				sum += ((GroupElement) element).getChildren().size() + 1;
			} else {
				sum += 1;
			}
		}

		return sum;
	}

	/**
	 * Maps a flat index onto the order used by countItems: each element, followed by its children
	 * when it is a group. For [A, G with children c0 and c1, B], indexes 0 to 4 give A, G, c0, c1
	 * and B. An index past the end returns null.
	 */
	XElement getItemAt(int index) {
		XElement element;
		for (int idx = 0, sum = 0, size = screenView.getElements().size(); idx < size; idx++) {
			element = screenView.getElements().get(idx);
			if (element.getType() == 10000) {
				GroupElement group = (GroupElement) element;
				if (sum == index) {
					return group;
				}
				// A group reached with sum below index adds its child count. For index 3 at G, sum
				// goes from 1 to 3, and the child is 3 - (3 - 2) - 1 = 1, that is c1. The ++sum
				// below then accounts for the group itself.
				if (sum < index) {
					sum += group.getChildren().size();
					if (sum >= index) {
						return group.getChild(index - (sum - group.getChildren().size()) - 1);
					}
				}
			} else if (sum == index) {
				return element;
			}
			++sum;
		}

		return null;
	}

	/**
	 * The menu panel is made visible on attach unless preview mode is on, and onDetached hides it
	 * when preview mode is on.
	 */
	@Override
	public void onAttached(GLView view) {
		if (menuPanel == view && INVISIBLE == previewBackView.getVisibility()) {
			menuPanel.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onDetached(GLView view) {
		if (menuPanel == view && previewBackView.getVisibility() == VISIBLE) {
			menuPanel.setVisibility(INVISIBLE);
		}
	}

	/**
	 * EventFilter entry point. Each command either selects an element or changes the set of
	 * elements, keeping addedElements, removedElements and deletedElements in step with the
	 * screen. Commands 0, 4 and 5 return the result of selectElement, which is always true; every
	 * other path returns false.
	 */
	@Override
	public boolean accept(Object sender, int cmd, int arg1, int arg2, Object data) {
		switch (cmd) {
			case 0:
				// A group's bounds are refreshed before it is selected, because the quick edit
				// frame is computed from the selected element's position and size.
				if (data instanceof GroupElement) {
					((GroupElement) data).updateBounds();
				}
				return selectElement((XElement) data);
			case 3: {
				// Command 3 removes data. With arg1 1 and a group, it ungroups instead and keeps
				// the children on screen. The history records either a dissolved group or a
				// removed element, and the element is then filed as deleted if it was added in
				// this session, or as removed otherwise.
				boolean ungroup = arg1 == 1;
				selectElement(null);
				if (ungroup && data instanceof GroupElement) {
					ArrayList<XElement> children = new ArrayList<XElement>();
					GroupElement group = (GroupElement) data;
					for (int i = 0; i < group.getChildren().size(); i++) {
						children.add(group.getChild(i));
					}
					screenView.ungroupFolder((GroupElement) data);
					onGroupDissolved(group, children, true);
				} else {
					screenView.removeElementView((XElement) data);
					onElementRemoved((XElement) data, true);
				}
				XElement element = (XElement) data;
				if (-1 != addedElements.indexOf(element)) {
					addedElements.remove(element);
					deletedElements.add(element);
				} else {
					removedElements.add(element);
				}
				// A removed group takes its children with it, so each child is filed in the same
				// way.
				if (!ungroup && data instanceof GroupElement) {
					GroupElement group = (GroupElement) data;
					int count = group.getChildren().size();
					for (int i = 0; i < count; i++) {
						XElement child = group.getChild(i);
						if (-1 != addedElements.indexOf(child)) {
							addedElements.remove(child);
							deletedElements.add(child);
						} else {
							removedElements.add(child);
						}
					}
					return false;
				}
				break;
			}
			case 4:
			case 5:
				return selectElement(null);
			// Command 7 adds data with animation and records the add. An element already in
			// addedElements is not listed twice.
			case 7: {
				XElement element = (XElement) data;
				ArrayList<XElement> added = new ArrayList<XElement>();
				added.add(element);
				screenView.addElementsAnimated(added);
				onElementAdded(element, selectedElement, true);
				if (-1 == addedElements.indexOf(element)) {
					addedElements.add(element);
					return false;
				}
				break;
			}
			// Command 8 duplicates an element through the screen view, shows the copy in the layer
			// panel and records it as new.
			case 8: {
				XElement newElement = screenView.duplicateElement((XElement) data);
				((XScreenLayerPanelV2) layerPanel).setElement(newElement);
				onElementAdded(newElement, selectedElement, true);
				if (-1 == addedElements.indexOf(newElement)) {
					addedElements.add(newElement);
					return false;
				}
				break;
			}
			// Command 9 duplicates a group. The copy and each of its children are listed as new,
			// skipping any that are already listed.
			case 9: {
				GroupElement group = (GroupElement) screenView.duplicateElement((XElement) data);
				((XScreenLayerPanelV2) layerPanel).setElement(group);
				onElementAdded(group, selectedElement, true);
				if (-1 == addedElements.indexOf(group)) {
					addedElements.add(group);
				}
				int count = group.getChildren().size();
				for (int i = 0; i < count; i++) {
					XElement child = group.getChild(i);
					if (-1 == addedElements.indexOf(child)) {
						addedElements.add(child);
					}
				}
				return false;
			}
			case 10:
				// the wallpaper menu panel hands over the colour it picked; the wallpaper dialog asks
				// for a picker
				if (sender instanceof XScreenWallpaperMenuPanel) {
					applyPickedColor((Integer) data);
					return false;
				}
				// Any other sender, such as the wallpaper dialog, gets a color picker seeded with
				// the current background pixel color.
				showColorPicker(screenView.getBackgroundPixelColor());
				return false;
			case 11: {
				// the 32 passed to pickImage matches case 32 in handleMessage, which also calls
				// applyPendingImage
				String path = tempImagePath = XScreenFiles.getUniqueFilePath(screenView.getScreenId());
				((LauncherActivity) mContext).pickImage(screenView.getWidth(), screenView.getHeight(),
						screenView.getWidth(), screenView.getHeight(),
						32, path, imageCapturedRunnable, false);
				return false;
			}
			// Command 12 replaces an image of the selected image element. arg1 goes to
			// pendingType, the element's name is set to a fresh file path derived from its left
			// coordinate, and the picked image comes back through effectRunnable or message 33.
			// The command ignores elements that are not XScreenImageElement.
			case 12:
				if (selectedElement != null) {
					if (!(selectedElement instanceof XScreenImageElement)) {
						return false;
					}
					pendingType = arg1;

					String path = ((XScreenImageElement) selectedElement).name =
							XScreenFiles.getUniqueFilePathAt(screenView.getScreenId(), selectedElement.left);
					((LauncherActivity) mContext).pickImage(selectedElement.width, selectedElement.height,
							selectedElement.width, selectedElement.height,
							33, path, effectRunnable, selectedElement.getType() == 1);
					return false;
				}
				break;
			// Command 13 toggles the smart menu in state 3. A visible menu is hidden; otherwise
			// the menu opens at the Rect in data, or at the previous anchor when data is null.
			case 13:
				if (smartMenu != null) {
					if (smartMenu.isVisible()) {
						smartMenu.show(3, false);
						return false;
					}
					if (data != null) {
						menuAnchorRect = (Rect) data;
					}
					smartMenu.show(3, true);
					// a 1x1 background is what applyPickedColor writes for a plain color, so
					// the menu offers its filter only for a real image
					if (screenView.getBackgroundDrawable() != null &&
							(screenView.getBackgroundDrawable().getIntrinsicWidth() != 1 ||
									screenView.getBackgroundDrawable().getIntrinsicHeight() != 1)) {
						smartMenu.setPickEnabled(true);
						return false;
					}
					smartMenu.setPickEnabled(false);
					return false;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Opens a color dialog with alpha enabled. Each color change is applied at once as a new
	 * background file, so each change adds one entry to newImagePaths.
	 */
	private void showColorPicker(int color) {
		ColorPickerDialog dlg = new ColorPickerDialog(mContext, color);
		dlg.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				applyPickedColor(color);
			}
		});
		dlg.setAlphaEnabled(true);
		dlg.show();
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == currentDialog) {
					currentDialog = null;
				}
			}
		});
		currentDialog = dlg;
	}

	// writes a 1x1 bitmap of the picked color and uses it as the background
	private void applyPickedColor(int color) {
		// For example, picking 0xFF336699 writes a 1x1 PNG holding that single pixel to a new
		// unique path for this screen.
		int[] pixels = new int[] {color};
		Bitmap bitmap = Bitmap.createBitmap(pixels, 1, 1, Bitmap.Config.ARGB_8888);

		tempImagePath = XScreenFiles.getUniqueFilePath(screenView.getScreenId());
		File file = new File(tempImagePath);
		// Creates the parent directory and the file when they do not exist. Failures are ignored,
		// and the write below runs only if the file exists.
		if (!file.exists()) {
			File f = file.getParentFile();
			if (!f.exists())
				f.mkdirs();
			try {
				file.createNewFile();
			} catch (Exception e) {
			}
		}
		if (file.exists()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
			} finally {
				try {
					if (fos != null)
						fos.close();
				} catch (Throwable t) {
				}
			}
		}

		// The path joins newImagePaths, so a commit keeps it or a discard deletes it. The layer
		// panel preview is refreshed when that panel is open.
		newImagePaths.add(tempImagePath);
		screenView.loadBackgroundImage(tempImagePath);
		if (layerPanel.isPanelShown()) {
			((XScreenLayerPanelV2) layerPanel).setPreviewDrawable(
					screenView.getBackgroundDrawable());
		}
	}

	/**
	 * runs after the background crop; tempImagePath is the path set in accept case 11
	 */
	private void applyPendingImage() {
		// The path is recorded before loading, so commit and discard handle the file the same way
		// as a picked color.
		String path = tempImagePath;
		newImagePaths.add(path);
		screenView.loadBackgroundImage(path);
		if (layerPanel.isPanelShown()) {
			((XScreenLayerPanelV2) layerPanel).setPreviewDrawable(
					screenView.getBackgroundDrawable());
		}
	}

	/**
	 * applies the crop started by accept case 12 to the part of the element chosen by
	 * pendingType
	 */
	private void applyPendingEffect() {
		// Does nothing if the selection is null or not an image element by the time the picker
		// returns. A plain image element keeps the path in tempFiles and loads it.
		if (selectedElement != null && selectedElement instanceof XScreenImageElement) {
			String path = ((XScreenImageElement) selectedElement).name;
			// A clock widget uses pendingType 0 to 3 for its top text, bottom text, middle text
			// and header, each keeping its current style. Other values do nothing.
			if (selectedElement instanceof ClockWidgetInfo) {
				switch (pendingType) {
					case 0:
						((ClockWidgetInfo) selectedElement).setTopText(path, ((ClockWidgetInfo) selectedElement).topStyle);
						break;
					case 1:
						((ClockWidgetInfo) selectedElement).setBottomText(path, ((ClockWidgetInfo) selectedElement).bottomStyle);
						break;
					case 2:
						((ClockWidgetInfo) selectedElement).setMiddleText(path, ((ClockWidgetInfo) selectedElement).middleStyle);
						break;
					case 3:
						((ClockWidgetInfo) selectedElement).setHeader(path, ((ClockWidgetInfo) selectedElement).headerStyle);
						break;
					default:
						break;
				}
			}else if(selectedElement instanceof MusicData){
				// music parts, as XScreenImageMusicDecor numbers them: 0 play, 1 next, 2 previous,
				// 3 default album art, 4 pause
				MusicData music = (MusicData) selectedElement;
				// Each music part is stored and then applied, both with index 0.
				switch (pendingType) {
					case 0:
						music.setImagePath(path, 0);
						music.applyImagePath(path, 0);
						break;
					case 1:
						music.setVariantImage(path, 0);
						music.applyVariantImage(path, 0);
						break;
					case 2:
						music.setAltImage(path, 0);
						music.applyAltImage(path, 0);
						break;
					case 3:
						music.setPlayingImage(path, 0);
						music.applyPlayingImage(path, 0);
						break;
					case 4:
						music.setPlayingFallback(path, 0);
						music.applyPlayingFallback(path, 0);
						break;
					default:
						break;
				}
			} else {
				((XScreenImageElement) selectedElement).tempFiles.add(path);
				((XScreenImageElement) selectedElement).setImage(mContext, path);
			}
		}
	}

	/**
	 * Start of a body drag on the quick edit frame. interacting stays true until onBodyRelease.
	 */
	@Override
	public void onBodyPress() {
		interacting = true;
		if (selectedElement != null) {
			selectedElement.beginMove();
		}
	}

	/**
	 * True when the element's vertical centre lies below the screen height minus 66 dp and minus
	 * the value of ScreenUtils.getLargeIconDensity. With a 2000 px screen, 66 dp as 198 px and
	 * that value 150, an element at y 1600 with height 200 gives 1700 > 1652, so the result is
	 * true.
	 */
	private boolean isMenuOverlappingBottom() {
		int elementY = selectedElement.y;
		return selectedElement.height / 2 + elementY > DensityUtils.screenHeight
				- DensityUtils.dpToPx(66.0F) - ScreenUtils.getLargeIconDensity((LauncherActivity) mContext);
	}

	/**
	 * Moves the selected element by the drag deltas cast to int, so each call drops fractions: two
	 * calls of 2.7 move it 4 pixels. The smart menu closes, the menu panel closes if the element
	 * centre nears the bottom, and the frame is rebuilt around the new position.
	 */
	@Override
	public void onMove(float dx, float dy) {
		if (smartMenu.isVisible()) {
			smartMenu.show(null, false);
		}
		if (selectedElement != null) {
			selectedElement.applyPosition(selectedElement.x + ((int) dx), selectedElement.y + ((int) dy));

			if (menuPanel.isPanelShown() && isMenuOverlappingBottom()) {
				menuPanel.setShown(false);
			}

			// Frame example: an element at (100, 200) sized 50 by 40, with insets of 10 on each
			// side, gets bounds (90, 190, 160, 250).
			quickEditBounds = new Rect(selectedElement.x - quickEditView.getLeftInset(),
					selectedElement.y - quickEditView.getTopInset(),
					selectedElement.x + selectedElement.width + quickEditView.getRightInset(),
					selectedElement.y + selectedElement.height + quickEditView.getBottomInset());
			quickEditView.requestLayout();
		}
	}

	/**
	 * Refreshes the tool panel position and ends the move, even when the drag was cancelled.
	 */
	@Override
	public void onBodyRelease(boolean canceled) {
		toolPanel.refreshPosition();
		interacting = false;
		if (selectedElement != null) {
			selectedElement.endMove();
		}
	}

	@Override
	public void onResizePress() {
		if (selectedElement != null) {
			selectedElement.beginResize();
		}
	}

	/**
	 * Resizes by the int-truncated deltas, rebuilds the frame as onMove does, and refreshes the
	 * tool panel's text decoration.
	 */
	@Override
	public void onResize(float dw, float dh) {
		if (selectedElement != null) {
			selectedElement.applySize(selectedElement.width + ((int) dw)
					, selectedElement.height + ((int) dh));

			quickEditBounds = new Rect(selectedElement.x - quickEditView.getLeftInset(),
					selectedElement.y - quickEditView.getTopInset(),
					selectedElement.x + selectedElement.width + quickEditView.getRightInset(),
					selectedElement.y + selectedElement.height + quickEditView.getBottomInset());
			quickEditView.requestLayout();
			toolPanel.refreshTextDecor();
		}
	}

	@Override
	public void onResizeRelease(boolean canceled) {
		if (selectedElement != null) {
			selectedElement.endResize();
		}
	}

	@Override
	public void onRotatePress() {
		if (selectedElement != null) {
			selectedElement.beginRotate();
		}
	}

	/**
	 * Adds the truncated rotation delta to the element's rotation and resets the tool panel
	 * position.
	 */
	@Override
	public void onRotate(float dr) {
		if (selectedElement != null) {
			selectedElement.applyRotation(
					selectedElement.rotation + ((int) dr));
			toolPanel.resetPosition();
		}
	}

	@Override
	public void onRotateRelease(boolean canceled) {
		if (selectedElement != null) {
			selectedElement.endRotate();
		}
	}

	/**
	 * Shorthand for setSelectedElement with tapSound true.
	 */
	public boolean selectElement(XElement element) {
		return setSelectedElement(element, true);
	}

	/**
	 * Central selection change. Switching to a different element dismisses currentDialog. An
	 * inactive element, or one whose listener is inactive, clears the selection instead. Otherwise
	 * the quick edit frame moves to the element and the tool panel is updated or shown; for null,
	 * both are hidden. Always returns true.
	 */
	public boolean setSelectedElement(XElement newElement, boolean tapSound) {
		boolean tapped = true;
		if (newElement != selectedElement && currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
		if ((newElement != null) && (!newElement.isActive() ||
				(newElement.getListener() != null && !newElement.getListener().isActive()))) {
			tapped = selectElement(null);
		} else {
			boolean recording;
			// Only a switch to a different, non-null element is recorded. The first array holds
			// the old selection and the second the new one, each paired with false. When
			// beginRecording returns false, no operation is added and endRecording is skipped.
			if (selectedElement != newElement && newElement != null) {
				Class[] paramTypes = new Class[] { XElement.class, boolean.class };
				Object[] params = new Object[] { selectedElement, false };
				Object[] oldParams = new Object[] { newElement, false };
				recording = OperationHistory.getInstance().beginRecording();
				if (recording) {
					OperationHistory.getInstance().addOperate(this, paramTypes,
							params, oldParams);
				}
			} else {
				recording = false;
			}

			if (newElement != null) {
				// A non-null quickEditBounds means the frame is already in use, so the tool panel
				// is only updated. Otherwise the tool panel is attached to the menu panel and
				// shown if it is not yet visible.
				if (quickEditBounds != null) {
					selectedElement = newElement;
					quickEditView.setItem(selectedElement);
					quickEditBounds = new Rect(selectedElement.x - quickEditView.getLeftInset(), selectedElement.y - quickEditView.getTopInset(),
							selectedElement.x + selectedElement.width + quickEditView.getRightInset(), selectedElement.y + selectedElement.height
							+ quickEditView.getBottomInset());
					quickEditView.requestLayout();
					quickEditView.setVisibility(GLView.VISIBLE);
					if (selectedElement != null) {
						toolPanel.updateItem(true, selectedElement, null);
					}
				} else {
					selectedElement = newElement;
					quickEditView.setItem(selectedElement);
					quickEditBounds = new Rect(selectedElement.x - quickEditView.getLeftInset(),
							selectedElement.y - quickEditView.getTopInset(),
							selectedElement.x + selectedElement.width + quickEditView.getRightInset(),
							selectedElement.y + selectedElement.height + quickEditView.getBottomInset());
					quickEditView.requestLayout();
					quickEditView.setVisibility(GLView.VISIBLE);
					if (selectedElement != null) {
						if (toolPanel.isVisible()) {
							toolPanel.updateItem(true, selectedElement, null);
						} else {
							toolPanel.setPanel(menuPanel);
							toolPanel.setPanelListener(this);
							toolPanel.showForItem(true, selectedElement, null, false);
							toolPanel.setVisibility(GLView.VISIBLE);
						}
					}
				}
			} else {
				// Clearing the selection tells a visible tool panel that there is no item, and
				// hides the frame.
				if (toolPanel.isVisible()) {
					toolPanel.updateItem(false, null, null);
				}
				selectedElement = null;
				quickEditBounds = null;
				quickEditView.setItem(selectedElement);
				quickEditView.setVisibility(GLView.INVISIBLE);
			}

			if (recording) {
				OperationHistory.getInstance().endRecording();
			}
		}
		return tapped;
	}

	/**
	 * When touchHandler consumes the event, the pending long press is cancelled and the event
	 * stays with this view instead of reaching the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (touchHandler.consumeTouch(event)) {
			cancelLongPress();
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	/**
	 * Routes every touch itself and returns true in every mode except preview, where the normal
	 * dispatch decides. Outside preview and the intercept state, open panels get the first chance
	 * to close, then the children see the event, the swipe detector may take it over, and whatever
	 * is left is tracked here as a tap or long press.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = true;
		int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
		// Any finished gesture forgets the saved drag origin used by message 20.
		if (MotionEvent.ACTION_UP == maskedAction || MotionEvent.ACTION_CANCEL == maskedAction) {
			savedX = unsetPosition;
			savedY = unsetPosition;
		}

		if (previewBackView.getVisibility() == VISIBLE) {
			handled = super.dispatchTouchEvent(event);
		} else if (SM_QUICK_PANEL_INTERCEPT == touchState) {
			if (MotionEvent.ACTION_UP == (event.getAction() & MotionEvent.ACTION_MASK)) {
				restoreEditPanels();
				touchState = SM_NONE;
			}
		} else {
			// The drag panel sees every event first, whatever happens below.
			dragPanel.handleTouch(event);
			float x = event.getX();
			float y = event.getY();
			// while a panel animates, or outside a visible filter panel, the touch is swallowed
			if (!isAnyPanelOpen() && (filterPanel == null || !filterPanel.isVisible() ||
					isTransformedTouchPointInView(x, y, filterPanel, null))) {
				// On DOWN, a touch outside a visible smart menu, outside an open wallpaper panel,
				// or above the tab of an open save tab only closes that panel. The event then goes
				// to the swipe detector, and no child sees it.
				if (MotionEvent.ACTION_DOWN == (event.getAction() & MotionEvent.ACTION_MASK)) {
					touchDownX = x;
					touchDownY = y;

					if (smartMenu.isVisible()) {
						if (!isTransformedTouchPointInView(x, y, smartMenu, null)) {
							smartMenu.show(null, false);
							gestureDetector2.onSwipeTouchEvent(event);
							return handled;
						}
					} else if (wallpaperPanel.isPanelShown()) {
						if (!isTransformedTouchPointInView(x, y, wallpaperPanel, null)) {
							if (!wallpaperPanel.isAnimating() && wallpaperPanel.isPanelShown()) {
								wallpaperPanel.setShown(false);
							}
							gestureDetector2.onSwipeTouchEvent(event);
							return handled;
						}
					} else if (saveTab.isPanelShown() && y < saveTab.getHeight() - saveTab.getTabHeight()) {
						if (!saveTab.isAnimating() && saveTab.isPanelShown()) {
							saveTab.setShown(false);
						}
						gestureDetector2.onSwipeTouchEvent(event);
						return handled;
					}
				}

				if (screenView != null) {
					// The children get the event first, and dispatched records whether one of them
					// took it.
					boolean dispatched = super.dispatchTouchEvent(event);
					int action = event.getAction() & MotionEvent.ACTION_MASK;

					boolean filterPanelVisible = (filterPanel != null) && filterPanel.isVisible();

					boolean smartMenuVisible = smartMenu.isVisible() || smartMenu.isExpanded() ||
							wallpaperPanel.isPanelShown() || wallpaperPanel.isAnimating();

					// Swipes are tracked only while no filter panel, smart menu or wallpaper panel
					// is up.
					boolean mainPanelsVisible = !filterPanelVisible && !smartMenuVisible;

					if (mainPanelsVisible && MotionEvent.ACTION_DOWN == action) {
						gestureDetector2.onSwipeTouchEvent(event);
					}

					// When a child took the event, a swipe can still take over, but only while the
					// layer or add panel is visible. A recognised swipe cancels both long-press
					// timers. The replayed pendingEvent never goes to the swipe detector.
					if (dispatched) {
						if (mainPanelsVisible && event != pendingEvent && MotionEvent.ACTION_DOWN != action) {
							boolean layerPanelVisible = (layerPanel.getVisibility() == VISIBLE);
							boolean addPanelVisible = (addPanel.getVisibility() == VISIBLE);
							if ((layerPanelVisible || addPanelVisible) && gestureDetector2.onSwipeTouchEvent(event)) {
								cancelLongPress();
								cancelLongPress2();
							}
						}
					} else if (mainPanelsVisible && event != pendingEvent && MotionEvent.ACTION_DOWN != action &&
							gestureDetector2.onSwipeTouchEvent(event)) {
						cancelLongPress();
						cancelLongPress2();
					} else {
						// Events that no child and no swipe took become taps and long presses.
						// DOWN finds the touched element, or marks empty space, and schedules the
						// long press. UP clicks if no long press fired. MOVE cancels the long
						// press once the finger leaves the element or, on empty space, moves
						// beyond touch slop. CANCEL drops everything.
						switch (action) {
							case MotionEvent.ACTION_DOWN:
								touchedView = screenView.findTouchedView(x, y, null);
								if (touchedView != null) {
									pendingEvent = MotionEvent.obtain(event);
								}
								if (touchedView == null) {
									pendingTapView = this;
								} else {
									pendingTapView = null;
								}
								// The long-press check is posted after the long-press timeout
								// minus the tap timeout; with 500 ms and 100 ms it runs 400 ms
								// after the DOWN.
								scheduleLongPress(ViewConfiguration.getTapTimeout());
								break;
							case MotionEvent.ACTION_UP:
								if (touchedView != null) {
									if (!longPressTriggered) {
										cancelLongPress2();
										performClick();
									}
									touchedView = null;
								}
								if (null != pendingTapView) {
									if (!longPressTriggered) {
										cancelLongPress2();
										performClick();
									}
									pendingTapView = null;
								}
								break;
							case MotionEvent.ACTION_MOVE:
								if (touchedView != null && !screenView.isTouchInsideView(x, y, touchedView)) {
									if (!longPressTriggered) {
										cancelLongPress2();
									}
									touchedView = null;
								}
								if (pendingTapView != null) {
									float diffX = x - touchDownX;
									float diffY = y - touchDownY;
									if (!(Math.abs(diffX) > ViewConfiguration.getTouchSlop()) &&
											!(Math.abs(diffY) > ViewConfiguration.getTouchSlop())) {
										break;
									}
									if (!longPressTriggered) {
										cancelLongPress2();
									}
									pendingTapView = null;
								}
								break;
							case MotionEvent.ACTION_CANCEL:
								if (!longPressTriggered) {
									cancelLongPress2();
								}
								touchedView = null;
								pendingTapView = null;
								break;
							default:
								break;
						}
					}
				}
			}
		}
		return handled;
	}

	/**
	 * For the quick edit frame of an element rotated by a positive angle, the point first goes
	 * through the element's rotatePoint, so the hit test uses the frame's unrotated coordinates.
	 */
	@Override
	protected boolean isTransformedTouchPointInView(float x, float y, GLView child, PointF outLocalPoint) {
		boolean result;
		if ((child == quickEditView) && (quickEditView.getVisibility() == GLView.VISIBLE) &&
				(selectedElement != null) && (selectedElement.rotation > 0)) {
			float[] temp = selectedElement.rotatePoint(x, y);
			result = super.isTransformedTouchPointInView(temp[0], temp[1], child, outLocalPoint);
		} else {
			result = super.isTransformedTouchPointInView(x, y, child, outLocalPoint);
		}
		return result;
	}

	/**
	 * Run by LongPressChecker. A long press on an unlocked element selects it and, 150 ms later,
	 * replays the stored DOWN so the quick edit frame starts dragging; on a locked element it
	 * shows a toast. On empty area it opens the wallpaper dialog. Both cases give haptic feedback
	 * and return true.
	 */
	@Override
	public boolean performLongClick() {
		boolean handled;
		if ((touchedView != null) && (touchedView.getTag() != null) && (touchedView.getTag() instanceof XElement)) {
			XElement element = (XElement) touchedView.getTag();
			if (!element.isLocked() &&
					(element.getListener() == null || !element.getListener().isLocked())) {
				selectElement(element);
				if (pendingEvent != null) {
					// replay the down event so the quick edit view can start dragging
					postDelayed(new Runnable() {
						@Override
						public void run() {
							dispatchTouchEvent(pendingEvent);
							pendingEvent.recycle();
							pendingEvent = null;
						}
					}, 150L);
				}
			} else {
				Toast.makeText(mContext, R.string.lock_element_cannot_edit_tip, Toast.LENGTH_SHORT).show();
			}

			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			handled = true;
		} else if (pendingTapView != null) {
			showWallpaperDialog();
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			handled = true;
		} else {
			handled = super.performLongClick();
		}
		return handled;
	}

	/**
	 * Run on UP when no long press fired. A tap on an element selects it, or warns that it is
	 * locked. A tap on empty area enters the intercept state and hides the edit panels. Both cases
	 * play the click sound.
	 */
	@Override
	public boolean performClick() {
		boolean handled;
		if ((touchedView != null) && (touchedView.getTag() != null) && (touchedView.getTag() instanceof XElement)) {
			XElement element = (XElement) touchedView.getTag();
			if (!element.isLocked() &&
					(element.getListener() == null || !element.getListener().isLocked())) {
				selectElement(element);
			} else {
				Toast.makeText(mContext, R.string.lock_element_cannot_edit_tip, Toast.LENGTH_SHORT).show();
			}

			playSoundEffect(SoundEffectConstants.CLICK);
			handled = true;
		} else if (pendingTapView != null && (SM_QUICK_PANEL_INTERCEPT != touchState)) {
			touchState = SM_QUICK_PANEL_INTERCEPT;
			hideEditPanels();
			playSoundEffect(SoundEffectConstants.CLICK);
			handled = true;
		} else {
			handled = super.performClick();
		}
		return handled;
	}

	/**
	 * Resets longPressTriggered and records the window attach count before posting, so a checker
	 * that runs after the view was detached and reattached does nothing.
	 */
	private void scheduleLongPress(int delayAdj) {
		longPressTriggered = false;
		if (longPressChecker == null) {
			longPressChecker = new LongPressChecker();
		}
		longPressChecker.recordAttachCount();
		postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout() - delayAdj);
	}

	/**
	 * Removes a posted LongPressChecker, if one has been created.
	 */
	private void cancelLongPress2() {
		if (longPressChecker != null) {
			removeCallbacks(longPressChecker);
		}
	}

	/**
	 * Also forwards the screen view to the tool panel when it exists. Message 19 passes null here.
	 */
	public void setScreenView(XScreenView screenView) {
		this.screenView = screenView;

		if (toolPanel != null) {
			toolPanel.setScreenView(screenView);
		}
	}

	/**
	 * Closes one layer per press, in priority order: the color pick layer, the transition panel,
	 * the intercept state, preview, the smart menu, then the add, layer, save and wallpaper
	 * panels, and then the filter panel. Only when none of these is open does it reach the exit
	 * logic, which discards without storage, prompts to save when there is unsaved work, or
	 * confirms the exit.
	 */
	@Override
	public boolean onBackPressed() {
		boolean ok;

		if (colorPickLayer.isVisible()) {
			toolPanel.showForItem(true, selectedElement, null, true);
			colorPickLayer.setColorPicker(null);
			ok = true;
		} else if (transitionPanel.isVisible()) {
			transitionPanel.toggle(false, null);

			GLView panel = toolPanel.getCurrentLayout();
			if (panel != null && panel instanceof ToolPanelAttributeLayout) {
				((ToolPanelAttributeLayout) panel).setTransitionEnabled(false);
			}

			quickEditView.setVisible(true);
			ok = true;
		} else if (SM_QUICK_PANEL_INTERCEPT == touchState) {
			restoreEditPanels();
			touchState = SM_NONE;
			ok = true;
		} else if (previewBackView.getVisibility() == VISIBLE) {
			exitPreview();
			ok = true;
		} else {
			ok = smartMenu.isVisible();
			if (ok) {
				smartMenu.show(null, false);
			} else {
				// An animating panel is not closed and the search moves on to the next panel, but
				// ok still records that the panel was shown.
				ok |= addPanel.isPanelShown();
				if (!addPanel.isAnimating() && addPanel.isPanelShown()) {
					addPanel.setShown(false);
				} else {
					ok |= layerPanel.isPanelShown();
					if (!layerPanel.isAnimating() && layerPanel.isPanelShown()) {
						layerPanel.setShown(false);
					} else {
						ok |= saveTab.isPanelShown();
						if (!saveTab.isAnimating() && saveTab.isPanelShown()) {
							saveTab.setShown(false);
						} else {
							ok |= wallpaperPanel.isPanelShown();
							if (!wallpaperPanel.isAnimating() && wallpaperPanel.isPanelShown()) {
								wallpaperPanel.setShown(false);
							} else {
								if (filterPanel != null) {
									ok |= filterPanel.isVisible();
									// A visible filter panel is handled here. While editing with
									// user changes, the keep-or-discard dialog opens. While
									// editing without changes, the preview is dropped and the
									// panel closes. Otherwise the panel returns to PanelMode.none.
									if (ok) {
										if (filterPanel.isEditing()) {
											if (filterPanel.isUserEdited()) {
												showSaveEffectDialog(false);
												return ok;
											}
											filterPanel.applyBitmap((Bitmap) null);
											screenView.setPreviewDrawable(null);
											onFilterDone(true);
											return ok;
										}
										filterPanel.setMode(XScreenFilterEffectsPanel.PanelMode.none, true);
										return ok;
									}
								}
								// The exit checks run, and ok becomes true, only once every
								// overlay is closed.
								if (!FileUtils.checkSdCardAvailable(getContext())) {
									discardChanges();
									handleMessage(-1, 19, null);
								} else if (hasUnsavedElements()) {
									XScreen xScreen = (XScreen) screenView.getTag();
									if (xScreen != null && xScreen.hasBackgroundFile()) {
										showSaveOverrideDialog();
									} else {
										showSaveNewDialog();
									}
								} else {
									showExitDialog();
								}
								ok = true;
							}
						}
					}
				}
			}
		}

		return ok;
	}

	/**
	 * Confirm-exit dialog for a session without unsaved work. OK releases the views of deleted
	 * elements and leaves edit mode through message 19.
	 */
	private void showExitDialog() {
		final TextViewDialog dialog = new TextViewDialog(mContext);
		dialog.show();
		dialog.setTitle(R.string.xscreen_exit_message);

		dialog.setOkButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				for (int i = 0, size = deletedElements.size(); i < size; i++) {
					XElement element = deletedElements.get(i);
					element.releaseView(mContext);
				}
				deletedElements.clear();

				handleMessage(-1, 19, null);
			}
		});

		dialog.setMiddleButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == currentDialog) {
					currentDialog = null;
				}
			}
		});
		currentDialog = dialog;
	}

	/**
	 * Asks before entering preview. OK enters preview through hideToolPanel and then plays the
	 * press effect on the button that opened the dialog.
	 */
	private void showPreviewDialog(final GLView target) {
		final TextViewDialog dialog = new TextViewDialog(mContext);
		dialog.show();
		dialog.setTitle(R.string.xscreen_preview_message);

		dialog.setOkButton(R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				hideToolPanel();
				pressEffect.setTarget(target);
				target.setBackgroundDrawable(pressEffect);
				pressEffect.start();
				pressEffect.hide();
			}
		});

		dialog.setMiddleButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == currentDialog) {
					currentDialog = null;
				}
			}
		});
		currentDialog = dialog;
	}

	/**
	 * Asks whether to keep the filter effect. Keep registers this view as the screen's capture
	 * listener, so the result arrives in onCaptured, and then applies the effect. Discard drops
	 * the bitmap and the preview at once. With exit true, both choices end by leaving edit mode
	 * through message 19.
	 */
	private void showSaveEffectDialog(boolean exit) {
		exitAfterDialogFlag = exit;

		if (effectDialog == null) {
			effectDialog = new TextViewDialog(mContext);
		}
		// The dialog object is reused, so it is shown only if it is not already showing, and its
		// title and buttons are set again each time.
		if (!effectDialog.isShowing())
			effectDialog.show();
		effectDialog.setTitle(R.string.xscreen_saveeffect_message);
		effectDialog.setOkButton(R.string.xscreen_keep, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				effectDialog.dismiss();
				screenView.setCaptureListener(XScreenEditView.this);
				filterPanel.applyEffect();
			}
		});
		effectDialog.setMiddleButton(R.string.xscreen_discard, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				effectDialog.dismiss();
				filterPanel.applyBitmap((Bitmap) null);
				if (screenView != null) {
					screenView.setPreviewDrawable(null);
				}
				onFilterDone(true);
				if (exitAfterDialogFlag) {
					handleMessage(-1, 19, null);
				}
			}
		});
	}

	@Override
	public int getCount() {
		return 7;
	}

	/**
	 * Key handling is active, enabled and visible only while this view is visible.
	 */
	@Override
	public boolean isHandlerActive() {
		return isVisible();
	}

	@Override
	public boolean isHandlerEnabled() {
		return isVisible();
	}

	/**
	 * unlike onBackPressed, this closes every menu and dialog in one go and then runs the
	 * save or exit prompt
	 */
	@Override
	public boolean onHomePressed() {
		boolean finish;
		if (SM_QUICK_PANEL_INTERCEPT == touchState) {
			restoreEditPanels();
			touchState = SM_NONE;
			finish = true;
		} else {
			// Outside the intercept state, every menu and dialog is dismissed, including a color
			// picker opened from the wallpaper panel.
			if (smartMenu.isVisible()) {
				smartMenu.show(null, false);
			}
			GLSmartMenuView.dismissAll();
			if (currentDialog != null) {
				currentDialog.dismiss();
			}
			if (wallpaperPanel != null) {
				ColorPickerDialog dialog = ((XScreenWallpaperMenuPanel) wallpaperPanel).
						getColorPickerDialog();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
			// A visible filter panel with user changes opens the keep-or-discard dialog with exit
			// set, and the method returns. Without changes, the panel is closed before the exit
			// checks run.
			if (filterPanel != null) {
				finish = filterPanel.isVisible();
				if (finish) {
					if (filterPanel.isEditing()) {
						if (filterPanel.isUserEdited()) {
							showSaveEffectDialog(true);
							return finish;
						}
						filterPanel.applyBitmap((Bitmap) null);
						screenView.setPreviewDrawable(null);
						onFilterDone(true);
					} else {
						if (filterPanel.isUserEdited()) {
							showSaveEffectDialog(true);
							return finish;
						}
						filterPanel.setMode(XScreenFilterEffectsPanel.PanelMode.none, true);
						onFilterDone(true);
					}
				}
			}
			// same exit rules as onBackPressed: discard without storage, prompt when
			// something is unsaved, otherwise confirm exit
			if (!FileUtils.checkSdCardAvailable(getContext())) {
				discardChanges();
				handleMessage(-1, 19, null);
			} else if (hasUnsavedElements()) {
				XScreen xScreen = (XScreen) screenView.getTag();
				if (xScreen != null && xScreen.hasBackgroundFile()) {
					showSaveOverrideDialog();
				} else {
					showSaveNewDialog();
				}
			} else {
				showExitDialog();
			}
			finish = true;
		}
		return finish;
	}

	@Override
	public boolean isHandlerVisible() {
		return isVisible();
	}

	/**
	 * Toggles the save tab by its visibility, but only when no filter, layer, add, transition or
	 * color pick layer is up and the save tab is not animating. In the intercept state it restores
	 * the panels instead. Always reports the key as handled.
	 */
	@Override
	public boolean onMenuPressed() {
		if (SM_QUICK_PANEL_INTERCEPT == touchState) {
			restoreEditPanels();
			touchState = SM_NONE;
		} else if ((filterPanel == null || !filterPanel.isVisible()) &&
				!layerPanel.isPanelShown() && !addPanel.isPanelShown() &&
				!transitionPanel.isVisible() && !colorPickLayer.isVisible() &&
				!saveTab.isAnimating()) {
			if (saveTab.getVisibility() == VISIBLE) {
				saveTab.setShown(false);
			} else {
				saveTab.setShown(true);
			}
		}
		return true;
	}

	/**
	 * Dispatcher entry point. Until message 18 has inflated the panels, every other message is
	 * ignored. The method returns false for every message.
	 */
	@Override
	public boolean handleMessage(int sender, int what, Message msg) {
		XElement target = null;
		if (what == 18 || inflated) {
			switch (what) {
				case 5:
					// Message 5 selects the element in msg.obj without the tap sound, while the
					// view is visible. The first selection after message 18 runs inside its own
					// beginRecording and endRecording pair. With no element and arg1 1, the tool
					// panel is shown with no item.
					if (getVisibility() == VISIBLE) {
						XElement element = msg == null ? null : (XElement) msg.obj;
						if (element != null) {
							if (pendingOpen) {
								pendingOpen = false;
								boolean recording = OperationHistory.getInstance().beginRecording();
								setSelectedElement(element, false);
								if (recording) {
									OperationHistory.getInstance().endRecording();
								}
								break;
							}
							setSelectedElement(element, false);
							break;
						}
						if (msg != null && msg.arg1 == 1 && toolPanel != null) {
							toolPanel.setPanel(menuPanel);
							toolPanel.setPanelListener(this);
							toolPanel.showForItem(true, null, null, false);
						}
					}
					break;
				case 6:
					// Message 6 re-applies the selection when msg.obj is the element already
					// selected, which rebuilds its frame and tool panel state.
					if (getVisibility() == VISIBLE) {
						if (msg != null) {
							target = (XElement) msg.obj;
						}
						if (target != null && selectedElement != null && target == selectedElement) {
							setSelectedElement(target, false);
						}
					}
					break;
				case 18: {
					// Message 18 enters edit mode. Panels are created once, the history is cleared
					// and attached, pendingOpen and committed are reset, and the top cover is
					// pushed.
					initPanels();
					OperationHistory.getInstance().clear();
					OperationHistory.getInstance().setListener(this);
					updateNavButtons();
					pendingOpen = true;
					committed = false;
					GLTopCoverView.pushTop(5);
					Workspace workspace = (Workspace) ModuleRegistry.getInstance().getModule(1);
					int childCount = workspace.getChildCount();
					boolean found = false;
					// Scans each XScreenView in the workspace for an element whose type is 29
					// through 35. If one exists, an enabled MusicManager is disabled.
					for (int i = 0; i < childCount; i++) {
						GLView child = workspace.getChildAt(i);
						if (child instanceof XScreenView) {
							for (XElement element : ((XScreenView) child).getElements()) {
								if (element.getType() == 34 || element.getType() == 35
										|| element.getType() == 31 || element.getType() == 33
										|| element.getType() == 32 || element.getType() == 29
										|| element.getType() == 30) {
									found = true;
									break;
								}
							}
							if (found) {
								break;
							}
						}
					}
					if (found && MusicManager.getInstance().isEnabled()) {
						MusicManager.getInstance().setEnabled(false);
					}
					XScreenView view;
					// Only a message carrying an XScreenView binds a screen, registers the key
					// handler and shows the view. editMode is set either way.
					if (msg != null && msg.obj instanceof XScreenView) {
						view = (XScreenView) msg.obj;
					} else {
						view = null;
					}
					if (view != null) {
						KeyEventHandlerRegistry.getInstance().registerHandler(this);
						savedX = unsetPosition;
						savedY = unsetPosition;
						setScreenView(view);
						setVisibility(VISIBLE);
						selectedElement = null;
						menuPanel.setVisibility(VISIBLE);
						menuPanel.setShown(true);
						moved = false;
					}
					editMode = true;
					// Shape image views enter edit mode. For a group, only the children's views
					// are visited, not the group's own view.
					if (screenView != null) {
						ArrayList<XElement> elements = screenView.getElements();
						int size = elements.size();
						for (int i = 0; i < size; i++) {
							XElement element = elements.get(i);
							if (element instanceof GroupElement) {
								GroupElement group = (GroupElement) element;
								int count = group.getChildren().size();
								for (int j = 0; j < count; j++) {
									GLView childView = group.getChild(j).getView2();
									if (childView instanceof GLShapeImageView) {
										((GLShapeImageView) childView).enterEditMode();
									}
								}
							} else {
								GLView elementView = element.getView2();
								if (elementView instanceof GLShapeImageView) {
									((GLShapeImageView) elementView).enterEditMode();
								}
							}
						}
					}
					break;
				}
				case 19: {
					// Message 19 leaves edit mode. The history is cleared and detached, shape
					// image views leave edit mode, the key handler is unregistered, the style
					// cache is reset, and the screen view and selection are cleared. finishSave,
					// the exit dialog and the discard buttons all end here.
					OperationHistory.getInstance().clear();
					OperationHistory.getInstance().setListener(null);
					editMode = false;
					if (screenView != null) {
						ArrayList<XElement> elements = screenView.getElements();
						int size = elements.size();
						for (int i = 0; i < size; i++) {
							XElement element = elements.get(i);
							if (element instanceof GroupElement) {
								GroupElement group = (GroupElement) element;
								int count = group.getChildren().size();
								for (int j = 0; j < count; j++) {
									GLView childView = group.getChild(j).getView2();
									if (childView instanceof GLShapeImageView) {
										((GLShapeImageView) childView).exitEditMode();
									}
								}
							} else {
								GLView elementView = element.getView2();
								if (elementView instanceof GLShapeImageView) {
									((GLShapeImageView) elementView).exitEditMode();
								}
							}
						}
					}
					KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
					StyleCache.getInstance().reset();
					savedX = unsetPosition;
					savedY = unsetPosition;
					setScreenView(null);
					if (selectedElement != null) {
						selectElement(null);
					}
					// From preview mode, the panels are restored and the view disappears at once.
					// Otherwise the open panels are closed first, and the view and tool panel are
					// hidden 500 ms later. Either way, the top cover is released after 2000 ms
					// when changes were committed and after 300 ms otherwise.
					if (previewBackView.getVisibility() == VISIBLE) {
						exitPreview();
						setVisibility(GONE);
						GLTopCoverView.popTopDelayed(committed ? 2000L : 300L);
						saving = false;
						break;
					}
					if (addPanel.isPanelShown()) {
						addPanel.setShown(false);
					}
					if (layerPanel.isPanelShown()) {
						layerPanel.setShown(false);
					}
					if (saveTab.isPanelShown()) {
						saveTab.setShown(false);
					}
					if (wallpaperPanel.isPanelShown()) {
						wallpaperPanel.setShown(false);
					}
					menuPanel.setShownState(false);
					postDelayed(new Runnable() {
						@Override
						public void run() {
							toolPanel.setVisibility(GONE);
							setVisibility(GONE);
						}
					}, 500L);
					GLTopCoverView.popTopDelayed(committed ? 2000L : 300L);
					saving = false;
					toolPanel.setPanel(null);
					toolPanel.setPanelListener(null);
					toolPanel.showForItem(false, null, null, false);
					break;
				}
				case 20:
					// Message 20 moves the selected element by cumulative offsets from where the
					// drag began. With touch slop 8 and the element at (100, 200), offsets (3, 2)
					// are ignored. Offsets (12, 5) set moved, save (100, 200) and place the
					// element at (112, 205). A later (20, 10) places it at (120, 210).
					if (getVisibility() == VISIBLE && msg != null) {
						int dx = msg.arg1;
						int dy = msg.arg2;
						if (!moved && (Math.abs(dx) > getTouchSlop() || Math.abs(dy) > getTouchSlop())) {
							moved = true;
						}
						if (moved && selectedElement != null) {
							if (unsetPosition == savedX && unsetPosition == savedY) {
								savedX = selectedElement.x;
								savedY = selectedElement.y;
							}
							selectedElement.applyPosition(dx + savedX, dy + savedY);
						}
					}
					break;
				// Message 26 opens the filter panel. It closes the layer panel and replaces any
				// earlier filter panel with a fresh one; 100 ms later the edit panels are hidden
				// and the filter panel animates in.
				case 26: {
					if (!layerPanel.isAnimating() && layerPanel.isPanelShown()) {
						layerPanel.setShown(false);
					}
					if (filterPanel != null) {
						removeView(filterPanel);
					}
					filterPanel = (XScreenFilterEffectsPanel) GLLayoutInflater.from(getContext()).
							inflate(R.layout.xscreen_filtereffect_layout, null);
					filterPanel.setVisibility(GONE);
					addView(filterPanel);
					postDelayed(new Runnable() {
						@Override
						public void run() {
							onFilterDone(false);
						}
					}, 100L);
					break;
				}
				case 29:
					if (getVisibility() == VISIBLE && previewBackView.getVisibility() == VISIBLE) {
						showPreviewTips();
					}
					break;
				case 31:
					Toast.makeText(mContext, R.string.element_max_size, Toast.LENGTH_SHORT)
							.show();
					break;
				// Messages 32 and 33 are a second route to the same work as imageCapturedRunnable
				// and effectRunnable.
				case 32:
					applyPendingImage();
					break;
				case 33:
					applyPendingEffect();
					break;
				// Message 35 re-enables touch on the quick edit frame and unhooks it from the tool
				// panel.
				case 35:
					if (quickEditView != null) {
						quickEditView.setTouchDisabled(false);
						toolPanel.setQuickEditView(null);
					}
					break;
				case 37:
					if (addPanel.isPanelShown()) {
						addPanel.setShown(false);
					}
					break;
				// Message 38 creates an element of type arg1 through the add panel and adds it
				// directly. Message 39 starts dragging the new element instead, and its drop
				// arrives in onTouchUp2.
				case 38: {
					int type = msg.arg1;
					XElement element = ((XScreenElementsPanelV2) addPanel).createElementData(type);
					ArrayList<XElement> res = new ArrayList<XElement>();
					res.add(element);
					addElements(res);
					break;
				}
				case 39: {
					int type = msg.arg1;
					XElement element = ((XScreenElementsPanelV2) addPanel).createElementData(type);
					dragPanel.startDrag(element);
					break;
				}
				case 40:
					showSaveDialog();
					break;
				// Message 41 shows the transition panel for the selected element while hiding the
				// frame, or does the reverse. msg.obj must be a Boolean.
				case 41: {
					boolean showTransition = (Boolean) msg.obj;
					quickEditView.setVisible(!showTransition);
					transitionPanel.toggle(showTransition, selectedElement);
					break;
				}
				case 49:
					if (addPanel != null && !addPanel.isPanelShown()) {
						addPanel.setShown(true);
					}
					break;
				// Message 50 fills the layer panel with current data before opening it, as the
				// menu button does.
				case 50:
					if (layerPanel != null && !layerPanel.isPanelShown()) {
						((XScreenLayerPanelV2) layerPanel).setPreviewDrawable(
								screenView.getBackgroundDrawable());
						((XScreenLayerPanelV2) layerPanel).setElements(
								screenView.getElements(), selectedElement);
						layerPanel.setShown(true);
					}
					break;
				case 52:
					transitionPanel.refresh();
					break;
				case 53: {
					GLView view = toolPanel.getCurrentLayout();
					if (view != null && view instanceof ToolPanelAttributeLayout) {
						((ToolPanelAttributeLayout) view).refreshTransitionRecord();
					}
					break;
				}
				// Message 54 hands a color dialog to the pick layer and hides the tool panel while
				// the user points at the screen.
				case 54: {
					Object obj = msg.obj;
					if (obj != null && obj instanceof ColorPickerDialog) {
						ColorPickerDialog dialog = (ColorPickerDialog) obj;
						colorPickLayer.setColorPicker(dialog);
						toolPanel.showForItem(false, null, null, true);
					}
					break;
				}
				// Message 55 samples the screen at (arg1, arg2). Coordinates past the bitmap edge
				// are clamped to the last pixel and negative ones to 0, so with a 100 px wide
				// bitmap, x 150 reads column 99. The color goes to the pending dialog, which is
				// then shown, and the tool panel is shown again.
				case 55: {
					final int pickX = msg.arg1;
					final int pickY = msg.arg2;
					// sample the screen color at the picked point
					screenView.requestBitmapCapture(new GLView.OnBitmapCapturedListener() {
						@Override
						public void onBitmapCaptured(Bitmap bitmap) {
							if (bitmap != null) {
								int width = bitmap.getWidth();
								int height = bitmap.getHeight();
								if (pickX >= width) {
									width--;
								} else {
									width = pickX;
								}
								if (pickY >= height) {
									height--;
								} else {
									height = pickY;
								}
								int color = bitmap.getPixel(width < 0 ? 0 : width, height < 0 ? 0 : height);
								ColorPickerDialog picker = colorPickLayer.getColorPicker();
								if (picker != null) {
									picker.setColor(color);
									picker.show();
								}
								colorPickLayer.setColorPicker(null);
							}
						}
					});
					toolPanel.showForItem(true, selectedElement, null, true);
					break;
				}
				// Messages 56 and 63 rebind the tool panel to the selected element. Message 63
				// does so only while the view is visible and msg.obj is that element.
				case 56:
					if (toolPanel != null && selectedElement != null) {
						toolPanel.bindItem(true, selectedElement, null);
					}
					break;
				case 57: {
					GLView view = toolPanel.getCurrentLayout();
					if (view != null && view instanceof ToolPanelAttributeLayout) {
						((ToolPanelAttributeLayout) view).refreshAnimationChoice();
					}
					break;
				}
				// Message 62 refreshes the layer panel's element list while the view is visible.
				case 62:
					if (getVisibility() == VISIBLE) {
						((XScreenLayerPanelV2) layerPanel).setElements(screenView.getElements(), selectedElement);
					}
					break;
				case 63:
					if (getVisibility() == VISIBLE) {
						XElement element = msg == null ? null : (XElement) msg.obj;
						if (element != null && selectedElement != null && element == selectedElement) {
							toolPanel.bindItem(true, selectedElement, null);
						}
					}
					break;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * With exit false, the edit panels are swapped out for the filter panel. With exit true, they
	 * are swapped back: the element is reselected and the preview back button is hidden.
	 */
	private void onFilterDone(boolean exit) {
		if (exit) {
			menuPanel.setShown(true);
			if (selectedElement != null) {
				quickEditView.setVisibility(GLView.VISIBLE);
				selectElement(selectedElement);
			}
			if (selectedElement != null) {
				toolPanel.setPanel(menuPanel);
				toolPanel.setPanelListener(this);
				toolPanel.showForItem(true, selectedElement, null, true);
				toolPanel.setVisibility(GLView.VISIBLE);
			}
			if (filterPanel != null) {
				filterPanel.animatePanel(false, null);
			}
			previewBackView.setVisibility(GLView.INVISIBLE);
		} else {
			if (!menuPanel.isAnimating() && menuPanel.isPanelShown()) {
				menuPanel.setShown(false);
			}
			if (toolPanel.isVisible()) {
				toolPanel.setPanel(null);
				toolPanel.setPanelListener(null);
				toolPanel.showForItem(false, null, null, true);
				toolPanel.setVisibility(GONE);
			}
			if (filterPanel != null) {
				filterPanel.animatePanel(true, screenView);
			}
			quickEditView.setVisibility(GLView.INVISIBLE);
		}
	}

	@Override
    public void onTouchStart() {
    }

    /**
     * The tool panel drag offset follows dy directly, is clamped, and triggers a new layout.
     */
    @Override
    public void onTouchMove(int dx, int dy) {
        toolPanelOffset = dy;
        clampToolPanelOffset();
        toolPanel.requestLayout();
    }

    /**
     * A successful release puts the panel top at lastTop less 215 dp. With 215 dp as 645 px and
     * lastTop 900, the offset is 255 before clamping.
     */
    @Override
    public void onTouchRelease(boolean success, int lastTop, int screenHeight) {
        if (success) {
            toolPanelOffset = lastTop - DensityUtils.dpToPx(215.0F);
            clampToolPanelOffset();
            toolPanel.requestLayout();
        }
    }

    /**
     * Keeps the offset between 0 and the screen height less 215 dp and the status bar. On a 2000
     * px screen, with 645 px and a 60 px status bar, the range is 0 to 1295.
     */
    private void clampToolPanelOffset() {
        if (toolPanelOffset < 0) {
            toolPanelOffset = 0;
        } else if (toolPanelOffset > DensityUtils.screenHeight - DensityUtils.dpToPx(215.0F)
				- ScreenUtils.getStatusBarHeight((LauncherActivity) mContext)) {
			toolPanelOffset = DensityUtils.screenHeight - DensityUtils.dpToPx(215.0F)
					- ScreenUtils.getStatusBarHeight((LauncherActivity) mContext);
		}
    }

    /**
     * Shows the loading dialog and asks the screen view to save its preview, with this view as
     * listener. dismissLoading then closes the dialog, and the dialog's dismiss listener runs
     * finishSave with the same override flag.
     */
    private void showLoadingSaveDialog(final boolean override) {
		Context context = getContext();
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finishSave(override);
			}
		});
		loadingDialog.show();
		screenView.saveScreenPreview(override, this);
	}

	/**
	 * Save result callback. The flag that finishSave uses is the one captured when the loading
	 * dialog was created.
	 */
	@Override
	public void dismissLoading(boolean override) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Receives the filtered capture after the Keep button. It stores the capture as the filter's
	 * bitmap, hides the loading indicator and restores the edit panels; when the dialog came from
	 * onHomePressed, it also leaves edit mode.
	 */
	@Override
	public void onCaptured(Bitmap bitmap) {
		filterPanel.applyBitmap(bitmap);
		filterPanel.hideLoading();
		onFilterDone(true);
		if (exitAfterDialogFlag) {
			handleMessage(-1, 19, null);
		}
	}

	/**
	 * Leaves edit mode, then sends a dispatcher message with arguments 7, 16 and 0, whose what is
	 * 0 for an overwrite and 1 for a new screen.
	 */
	private void finishSave(boolean override) {
		handleMessage(-1, 19, null);
		Message msg = new Message();
		msg.what = override ? 0 : 1;
		MessageDispatcher.getInstance().sendMessage(7, 16, 0, msg);
	}

    /**
     * These GestureListener callbacks take no action and return false.
     */
    @Override
    public boolean onGesturePoint(PointerSnapshot snapshot, float downX, float downY) {
        return false;
    }

    @Override
    public boolean onScrollGesture(PointerSnapshot snapshot, float dx, float dy, int speed) {
        return false;
    }

    @Override
    public boolean onTwoPointGesture(PointerSnapshot snapshot, float relScale, float centerX, float centerY,
                                  float locFocusX, float locFocusY, float spacing, float locSpacing) {
        return false;
    }

    @Override
    public boolean onGesture(PointerSnapshot snapshot) {
        return false;
    }

    /**
     * Drop from the drag panel. The dragged view is taken out of its parent; if it carries an
     * XElement, the element joins the screen, is recorded as an add and is listed as new. endDrag
     * runs in every case, including a null view.
     */
    @Override
    public void onTouchUp2(GLView dragView) {
        if (dragView != null) {
            GLViewParent glParent = dragView.getGLParent();
            if (glParent != null) {
                ((GLViewGroup) glParent).removeView(dragView);

                Object tag = dragView.getTag();
                if(tag != null && tag instanceof XElement){
                    XElement element = (XElement)tag;
                    screenView.addElement(element);
                    onElementAdded(element, selectedElement, true);
                    addedElements.add(element);
				}
            }
        }
        dragPanel.endDrag();
    }

    /**
     * Chooses at most one panel to receive the swipe, each only while the other two are hidden.
     * Direction 8 opens and 4 closes the add panel. Direction 1 opens and 2 closes the save tab.
     * Direction 4 opens and 8 closes the layer panel, the closing only while layer.isScrolling()
     * is false.
     */
    @Override
    public void onScrollStart(MotionEvent downEvent, int direction, int value) {
		dispatchTarget = null;
		boolean layerPanelVisible = (layerPanel.getVisibility() == GLView.VISIBLE);
		boolean addPanelVisible = (addPanel.getVisibility() == GLView.VISIBLE);
		boolean saveTabVisible = (saveTab.getVisibility() == GLView.VISIBLE);
		// pick the panel that a swipe in this direction opens or closes
		if (!layerPanelVisible && !saveTabVisible) {
			if (direction == 8 && !addPanelVisible) {
				dispatchTarget = (XScreenElementsPanelV2) addPanel;
			} else if (direction == 4 && addPanelVisible) {
				dispatchTarget = (XScreenElementsPanelV2) addPanel;
			}
		}
		if (!layerPanelVisible && !addPanelVisible) {
			if (direction == 1 && !saveTabVisible) {
				dispatchTarget = saveTab;
			} else if (direction == 2 && saveTabVisible) {
				dispatchTarget = saveTab;
			}
		}
		if (!saveTabVisible && !addPanelVisible) {
			// The layer panel receives the background preview and the element list before it
			// opens.
			XScreenLayerPanelV2 layer = (XScreenLayerPanelV2) layerPanel;
			if (direction == 4 && !layerPanelVisible) {
				dispatchTarget = layer;
				((XScreenLayerPanelV2) layerPanel).setPreviewDrawable(
						screenView.getBackgroundDrawable());
				((XScreenLayerPanelV2) layerPanel).setElements(screenView.getElements(),
						selectedElement);
			} else if (!layer.isScrolling() && direction == 8 && layerPanelVisible) {
				dispatchTarget = layer;
			}
		}

		if (dispatchTarget != null)
			dispatchTarget.onScrollStart(downEvent, direction, value);
	}

	@Override
	public void onScroll(MotionEvent currentDown, int deltaX, int deltaY) {
		if (dispatchTarget != null)
			dispatchTarget.onScroll(currentDown, deltaX, deltaY);
	}

	/**
	 * The target gets the end of the swipe and is then forgotten, so the next swipe chooses again.
	 */
	@Override
	public void onScrollEnd(MotionEvent completedDown, int direction, int velocityX, int velocityY) {
		if (dispatchTarget != null) {
			dispatchTarget.onScrollEnd(completedDown, direction, velocityX, velocityY);
			dispatchTarget = null;
		}
	}

	// adds an element; when replayed by the history it removes or restores it
	public void onElementAdded(XElement element, XElement previous, boolean remove) {
		// Outside a replay, nothing is added here: the add is recorded with remove true in the
		// first array and false in the second, and the element is selected inside the same
		// recording. During a replay, remove true takes the element off the screen and reselects
		// previous, and remove false restores and selects it. The session lists and group children
		// follow either way.
		if (OperationHistory.getInstance().isReplaying()) {
			if (remove) {
				screenView.removeElementView(element);
				selectElement(previous);
				if (-1 != addedElements.indexOf(element)) {
					addedElements.remove(element);
					deletedElements.add(element);
				} else {
					removedElements.add(element);
				}
				if (element instanceof GroupElement) {
					GroupElement group = (GroupElement) element;
					int count = group.getChildren().size();
					for (int i = 0; i < count; i++) {
						XElement child = group.getChild(i);
						if (-1 != addedElements.indexOf(child)) {
							addedElements.remove(child);
							deletedElements.add(child);
						} else {
							removedElements.add(child);
						}
					}
				}
			} else {
				// Restoring moves an element back out of removedElements, or from deletedElements
				// back to addedElements when it was new.
				screenView.restoreElement(element);
				selectElement(element);
				if (-1 != removedElements.indexOf(element)) {
					removedElements.remove(element);
				} else {
					deletedElements.remove(element);
					addedElements.add(element);
				}
				if (element instanceof GroupElement) {
					GroupElement group = (GroupElement) element;
					int count = group.getChildren().size();
					for (int i = 0; i < count; i++) {
						XElement child = group.getChild(i);
						if (-1 != removedElements.indexOf(child)) {
							removedElements.remove(child);
						} else {
							deletedElements.remove(child);
							addedElements.add(child);
						}
					}
				}
			}
		} else {
			Class[] paramTypes = new Class[] { XElement.class, XElement.class, boolean.class };
			Object[] params = new Object[] { element, previous, true };
			Object[] oldParams = new Object[] { element, previous, false };
			OperationHistory.getInstance().beginRecording();
			OperationHistory.getInstance().addOperate(this, paramTypes, params, oldParams);
			selectElement(element);
			OperationHistory.getInstance().endRecording();
		}
	}

	/**
	 * Outside a replay, only records the removal; accept has already removed the view. During a
	 * replay, restore false removes the element again, and restore true brings back the element
	 * and its group children, updating the session lists.
	 */
	public void onElementRemoved(XElement element, boolean restore) {
		if (OperationHistory.getInstance().isReplaying()) {
			if (!restore) {
				screenView.removeElementView(element);
				selectElement(null);
				if (-1 != addedElements.indexOf(element)) {
					addedElements.remove(element);
					deletedElements.add(element);
				} else {
					removedElements.add(element);
				}
				if (element instanceof GroupElement) {
					GroupElement group = (GroupElement) element;
					int count = group.getChildren().size();
					for (int i = 0; i < count; i++) {
						XElement child = group.getChild(i);
						if (-1 != addedElements.indexOf(child)) {
							addedElements.remove(child);
							deletedElements.add(child);
						} else {
							removedElements.add(child);
						}
					}
				}
			} else {
				screenView.restoreElement(element);
				selectElement(element);
				if (-1 != removedElements.indexOf(element)) {
					removedElements.remove(element);
				} else {
					addedElements.add(element);
				}
				if (element instanceof GroupElement) {
					GroupElement group = (GroupElement) element;
					int count = group.getChildren().size();
					for (int i = 0; i < count; i++) {
						XElement child = group.getChild(i);
						if (-1 != removedElements.indexOf(child)) {
							removedElements.remove(child);
						} else {
							addedElements.add(child);
						}
					}
				}
			}
		} else {
			Class[] paramTypes = new Class[] { XElement.class, boolean.class };
			Object[] params = new Object[] { element, true };
			Object[] oldParams = new Object[] { element, false };
			OperationHistory.getInstance().beginRecording();
			OperationHistory.getInstance().addOperate(this, paramTypes, params, oldParams);
			OperationHistory.getInstance().endRecording();
		}
	}

	/**
	 * Records or replays an ungroup. A replay with restore false ungroups again; with restore true
	 * it regroups the stored children and selects the group. Only the group itself moves between
	 * the session lists, and the children stay on screen.
	 */
	public void onGroupDissolved(GroupElement group, ArrayList<XElement> children, boolean restore) {
		if (OperationHistory.getInstance().isReplaying()) {
			if (!restore) {
				screenView.ungroupFolder(group);
				selectElement(null);
				if (-1 != addedElements.indexOf(group)) {
					addedElements.remove(group);
					deletedElements.add(group);
				} else {
					removedElements.add(group);
				}
			} else {
				screenView.regroupFolder(group, children);
				selectElement(group);
				if (-1 != removedElements.indexOf(group)) {
					removedElements.remove(group);
				} else {
					addedElements.add(group);
				}
			}
		} else {
			Class[] paramTypes = new Class[] { GroupElement.class, children.getClass(), boolean.class };
			Object[] params = new Object[] { group, children, true };
			Object[] oldParams = new Object[] { group, children, false };
			OperationHistory.getInstance().beginRecording();
			OperationHistory.getInstance().addOperate(this, paramTypes, params, oldParams);
			OperationHistory.getInstance().endRecording();
		}
	}

	/**
	 * Opens a recording, which finishEditing closes. setElementFlipped and setElementEnabled add
	 * operations without opening a recording themselves.
	 */
	public void startEditing() {
		OperationHistory.getInstance().beginRecording();
	}

	/**
	 * Outside a replay, records the current shown state and selection in the first array and the
	 * requested values in the second, without changing the element. During a replay, sets the
	 * element's shown state and, with refresh, updates the group bounds and selects groupModify.
	 */
	public void setElementFlipped(XElement element, boolean flipped, boolean refresh, XElement groupModify) {
		if (OperationHistory.getInstance().isReplaying()) {
			element.setShown(flipped);
			if (refresh) {
				if (groupModify != null && groupModify instanceof GroupElement) {
					((GroupElement) groupModify).updateBounds();
				}
				selectElement(groupModify);
			}
		} else {
			Class[] paramTypes = new Class[] { XElement.class, boolean.class, boolean.class, XElement.class };
			Object[] params = new Object[] { element, element.isShown(), refresh, selectedElement };
			Object[] oldParams = new Object[] { element, flipped, refresh, groupModify };
			OperationHistory.getInstance().addOperate(this, paramTypes,
					params, oldParams);
		}
	}

	public void finishEditing() {
		OperationHistory.getInstance().endRecording();
	}

	/**
	 * Same as startEditing; endEdit closes the recording it opens.
	 */
	public void beginEdit() {
		OperationHistory.getInstance().beginRecording();
	}

	/**
	 * Follows the pattern of setElementFlipped for the locked state. A replay calls setLocked with
	 * the recorded value.
	 */
	public void setElementEnabled(XElement element, boolean enabled, boolean refresh, XElement groupModify) {
		if (OperationHistory.getInstance().isReplaying()) {
			element.setLocked(enabled);
			if (refresh) {
				if (groupModify != null && groupModify instanceof GroupElement) {
					((GroupElement) groupModify).updateBounds();
				}
				selectElement(groupModify);
			}
		} else {
			Class[] paramTypes = new Class[] { XElement.class, boolean.class, boolean.class, XElement.class };
			Object[] params = new Object[] { element, element.isLocked(), refresh, selectedElement };
			Object[] oldParams = new Object[] { element, enabled, refresh, groupModify };
			OperationHistory.getInstance().addOperate(this, paramTypes,
					params, oldParams);
		}
	}

	public void endEdit() {
		OperationHistory.getInstance().endRecording();
	}

	/**
	 * Opened by a long press on empty area. It offers a background image through accept command
	 * 11, the filter through a dispatcher message carrying 26 when the background is a real image,
	 * and a plain color through accept command 10. The sender here is not the wallpaper menu
	 * panel, so command 10 opens the color picker. Each choice closes the dialog.
	 */
	private void showWallpaperDialog() {
		final boolean filterEnabled = !((screenView.getBackgroundDrawable() == null) ||
				((screenView.getBackgroundDrawable().getIntrinsicWidth()==1) &&
						(screenView.getBackgroundDrawable().getIntrinsicHeight()==1)));
		// The dialog is shown before its content view is set. It is then sized to the screen width
		// minus the padding on both sides, and to 200 dp in height.
		final Dialog dialog = new AlertDialog.Builder(mContext, R.style.LLDialogTheme).show();
		View view = LayoutInflater.from(mContext).inflate(R.layout.xscreen_wallpapermenu_dialog, null);
		view.findViewById(R.id.xscreen_wallpapermenu_selectimage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XScreenEditView.this.accept(this, 11, 0, 0, null);
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.xscreen_wallpapermenu_imagefilter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(filterEnabled) {
					MessageDispatcher.getInstance().sendMessage(-1, 7, 26, null);
				}else{
					Toast.makeText(mContext, R.string.xscreen_set_background_first, Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
		// Without a real image, the filter item is drawn in the disabled text color but stays
		// clickable, so a tap shows a hint.
		if(filterEnabled){
			((TextView)view.findViewById(R.id.xscreen_wallpapermenu_imagefilter)).setTextColor(mContext.getResources().getColor(R.color.xscreen_smart_menu_item_color));
		}else{
			((TextView)view.findViewById(R.id.xscreen_wallpapermenu_imagefilter)).setTextColor(mContext.getResources().getColor(R.color.xscreen_wallpapermenu_text_disable));
		}

		view.findViewById(R.id.xscreen_wallpapermenu_selectcolor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XScreenEditView.this.accept(this, 10, 0, 0, Integer.valueOf(0));
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		int paddingWidth = (int)getResources().getDimension(R.dimen.xscreen_editpanel_dialog_padding_width);
		dialog.getWindow().setLayout(DensityUtils.screenWidth - paddingWidth * 2, DensityUtils.dpToPx(200.0F));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == currentDialog) {
					currentDialog = null;
				}
			}
		});
		currentDialog = dialog;
	}

	/**
	 * Runs the long press only if this view still has a GL parent and the window attach count
	 * matches the one recorded when it was posted. It sets longPressTriggered when
	 * performLongClick handled the press.
	 */
	class LongPressChecker implements Runnable {
		private int attachCount;

		@Override
		public void run() {
			if ((getGLParent() != null) &&
					(attachCount == getWindowAttachCount()) &&
					performLongClick()) {
				longPressTriggered = true;
			}
		}

		public void recordAttachCount() {
			attachCount = getWindowAttachCount();
		}
	}
}
