package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLViewGroup;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.GroupElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.HostedViewInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.EventFilter;

import java.util.ArrayList;

/**
 * Pop-up list of actions. State 0 acts on an element of the custom-screen editor, state 3 on the
 * screen's background, state 4 on the app drawer. Element and background actions go to the
 * parent as EventFilter commands (3 delete or, with arg1 1, ungroup; 4 deselect; 8 and 9
 * duplicate an element or a group; 10 background colour; 11 background image); the style action
 * opens the tool panel's decor tab; filter, sort and hidden apps are messages to the editor, the
 * drawer and the hidden-apps screen.
 * The owner measures and lays the menu out; rows stack from a quarter row down, and side and
 * offsetY place the pointer mark on its edge.
 */
public class GLSmartMenuView extends GLViewGroup implements GLView.OnClickListener {
	public static final int STATE_ELEMENT = 0;
	public static final int STATE_BACKGROUND = 3;
	public static final int STATE_DRAWER = 4;

	private static final int ACTION_STYLE = 0;
	private static final int ACTION_DUPLICATE = 1;
	private static final int ACTION_UNGROUP = 2;
	private static final int ACTION_DELETE = 3;
	private static final int ACTION_DONE = 4;
	private static final int ACTION_IMAGE = 5;
	private static final int ACTION_COLOR = 6;
	private static final int ACTION_FILTER = 7;
	private static final int ACTION_SORT = 8;
	private static final int ACTION_HIDDEN_APPS = 9;

	/** Row height; a menu of n rows is n rows plus half a row high. */
	public static int itemHeight;
	/** The drawer measures its menu rows with this. */
	public static int itemWidth;
	public static int menuWidth;
	public static int wideMenuWidth;

	private static final ArrayList<GLSmartMenuView> menus = new ArrayList<GLSmartMenuView>();

	private final ArrayList<GLTextView> items = new ArrayList<GLTextView>();
	private int menuState = STATE_ELEMENT;
	private boolean shown = false;
	private boolean pickEnabled = false;
	private int side = 0;
	private int offsetY = 0;
	private XElement element;
	private XScreenToolPanel panel;
	private int hiddenVisibility = INVISIBLE;

	public GLSmartMenuView(Context context) {
		this(context, null);
	}

	public GLSmartMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = DensityUtils.dpToPx(48);
		itemWidth = itemHeight;
		menuWidth = DensityUtils.dpToPx(160);
		wideMenuWidth = DensityUtils.dpToPx(240);
		setBackgroundColor(getResources().getColor(R.color.xscreen_smart_menu_bg));
		menus.add(this);
	}

	/** Hides every menu that is showing. */
	public static void dismissAll() {
		for (GLSmartMenuView menu : menus) {
			if (menu.shown) {
				menu.show(menu.menuState, false);
			}
		}
	}

	public void setPanel(XScreenToolPanel panel) {
		this.panel = panel;
	}

	/**
	 * Shows the element menu for the element, or hides the menu whatever it shows.
	 */
	public void show(XElement element, boolean show) {
		this.element = element;
		if (show && element != null) {
			menuState = STATE_ELEMENT;
			boolean group = element instanceof GroupElement;
			if (group || element instanceof HostedViewInfo) {
				setItems(group ? ACTION_DUPLICATE : -1, group ? ACTION_UNGROUP : -1, ACTION_DELETE, ACTION_DONE);
			} else {
				setItems(ACTION_STYLE, ACTION_DUPLICATE, ACTION_DELETE, ACTION_DONE);
			}
		}
		setShownState(show && element != null);
	}

	/**
	 * Shows or hides the menu of a state: STATE_BACKGROUND or STATE_DRAWER.
	 */
	public void show(int state, boolean show) {
		if (show) {
			menuState = state;
			if (state == STATE_BACKGROUND) {
				setItems(ACTION_IMAGE, ACTION_COLOR, ACTION_FILTER);
			} else if (state == STATE_DRAWER) {
				setItems(ACTION_SORT, ACTION_HIDDEN_APPS);
			}
		}
		setShownState(show);
	}

	/** Hides the menu if it shows the given state. */
	public void dismiss(int state, boolean animate) {
		if (shown && menuState == state) {
			show(state, false);
		}
	}

	/**
	 * The drawer's toggle: show opens its menu, otherwise the menu takes the given visibility.
	 */
	public void setVisibilityAnimated(int visibility, boolean show) {
		hiddenVisibility = visibility;
		show(STATE_DRAWER, show);
	}

	private void setShownState(boolean show) {
		shown = show;
		setVisibility(show ? VISIBLE : hiddenVisibility);
		if (getGLParent() != null) {
			((GLView) getGLParent()).requestLayout();
		}
	}

	public int getMenuState() {
		return menuState;
	}

	public boolean isExpanded() {
		return shown;
	}

	public int getItemCount() {
		return items.size();
	}

	public int getRowCount() {
		return items.size();
	}

	/** 0: the menu stands right of its target, pointer on the left edge; 1: left of it. */
	public void setSide(int side) {
		this.side = side;
		invalidate();
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
		invalidate();
	}

	/** The background filter needs an image background; it is greyed out and inert otherwise. */
	public void setPickEnabled(boolean enabled) {
		pickEnabled = enabled;
		for (GLTextView item : items) {
			if ((Integer) item.getTag() == ACTION_FILTER) {
				item.setTextColor(getResources().getColor(enabled ? R.color.xscreen_smart_menu_item_color
						: R.color.xscreen_wallpapermenu_text_disable));
			}
		}
	}

	private void setItems(int... actions) {
		removeAllViews();
		items.clear();
		for (int action : actions) {
			if (action < 0) {
				continue;
			}
			GLTextView item = new GLTextView(mContext);
			item.setText(titleOf(action));
			item.setTextColor(getResources().getColor(R.color.xscreen_smart_menu_item_color));
			item.setGravity(Gravity.CENTER);
			item.setTag(action);
			item.setOnClickListener(this);
			addView(item);
			items.add(item);
		}
	}

	private static int titleOf(int action) {
		switch (action) {
			case ACTION_STYLE:
				return R.string.xscreen_smart_menu_style;
			case ACTION_DUPLICATE:
				return R.string.xscreen_smart_menu_duplicate;
			case ACTION_UNGROUP:
				return R.string.xscreen_smart_menu_ungroup;
			case ACTION_DELETE:
				return R.string.xscreen_smart_menu_delete;
			case ACTION_DONE:
				return R.string.xscreen_smart_menu_done;
			case ACTION_IMAGE:
				return R.string.xscreen_smart_menu_image;
			case ACTION_COLOR:
				return R.string.xscreen_smart_menu_color;
			case ACTION_FILTER:
				return R.string.xscreen_smart_menu_filter;
			case ACTION_HIDDEN_APPS:
				return R.string.appdrawer_hidden_apps;
			default:
				return R.string.xscreen_smart_menu_sort;
		}
	}

	@Override
	public void onClick(GLView view) {
		int action = (Integer) view.getTag();
		if (action == ACTION_FILTER && !pickEnabled) {
			return;
		}
		XElement target = element;
		show(menuState, false);
		switch (action) {
			case ACTION_STYLE:
				if (panel != null) {
					panel.showDecorTab(panel.getPanelState(), true);
				}
				break;
			case ACTION_DUPLICATE:
				command(target instanceof GroupElement ? 9 : 8, 0, target);
				break;
			case ACTION_UNGROUP:
				command(3, 1, target);
				break;
			case ACTION_DELETE:
				command(3, 0, target);
				break;
			case ACTION_DONE:
				command(4, 0, null);
				break;
			case ACTION_IMAGE:
				command(11, 0, null);
				break;
			case ACTION_COLOR:
				command(10, 0, null);
				break;
			case ACTION_FILTER:
				MessageDispatcher.getInstance().sendMessage(-1, 7, 26, null);
				break;
			case ACTION_SORT:
				MessageDispatcher.getInstance().sendMessage(-1, 2, 58, null);
				break;
			case ACTION_HIDDEN_APPS:
				MessageDispatcher.getInstance().sendMessage(-1, 10, 0, null);
				break;
			default:
				break;
		}
	}

	private void command(int cmd, int arg1, Object data) {
		if (getGLParent() instanceof EventFilter) {
			((EventFilter) getGLParent()).accept(this, cmd, arg1, 0, data);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, View.MeasureSpec.getSize(heightMeasureSpec));
		for (GLTextView item : items) {
			item.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = itemHeight / 4;
		for (GLTextView item : items) {
			item.layout(0, top, r - l, top + itemHeight);
			top += itemHeight;
		}
	}

	@Override
	protected void dispatchDraw(GLCanvas canvas) {
		super.dispatchDraw(canvas);
		if (menuState == STATE_ELEMENT || menuState == STATE_BACKGROUND) {
			// the pointer mark on the edge that faces the target
			int size = itemHeight / 8;
			int left = side == 0 ? 0 : getWidth() - size;
			canvas.setDrawColor(getResources().getColor(R.color.xscreen_smart_menu_item_color));
			canvas.fillRect(left, offsetY - size, left + size, offsetY + size);
		}
	}

	@Override
	public void cleanup() {
		menus.remove(this);
		super.cleanup();
	}
}
