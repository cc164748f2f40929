/*
 * Builds the attribute editor for one custom-screen element, with four tabs for action, animation,
 * sound and transition. After inflation, bindViews finds every control and bindListeners routes
 * all of them to the single onClick switch. setItem loads the element's state into the controls,
 * and every later edit writes straight back into that element: source, animation type and colour,
 * sound flag and type, and transition alpha and interpolator. Pickers open as dialogs that are
 * kept in the inherited dialogs list until they are dismissed. Folder opening, action editing and
 * transition recording are announced through MessageDispatcher. setItem must run before the
 * controls are used, because many handlers read the element without a null check.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.go.gl.animation.AlphaAnimation;
import com.go.gl.animation.Animation;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLButton;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.SoundPlayer;
import com.melviria.launcherstyleoppof5theme.common.util.LayoutUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ShortcutFactory;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FolderInfo;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.ElementAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter.TimeFormatAdapter;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.AnimationPlayer;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.ColorPickerDialog;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.search.Searcher;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.search.SearchResult;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.decor.XScreenDecor;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.ColorPickerView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.widget.GLIndicator;

import java.util.List;

/**
 * The class is its own TextWatcher for the picker search box and its own click listener for every
 * control. The elements, currentElement, previousElement, dialogs, colorPicker and mContext it
 * uses come from XScreenDecor.
 */
public class ToolPanelAttributeLayout extends XScreenDecor implements
		TextWatcher, TextView.OnEditorActionListener, GLView.OnClickListener {
	private GLImageView folderImage;
	private GLTextView folderText;
	private GLImageView appsImage;
	private GLImageView shortcutImage;
	private GLView animationColorValue;
	private GLTextView appsText;
	private GLTextView selectAppValue;
	private GLTextView shortcutsText;
	private GLTextView selectShortcutValue;
	private GLTextView selectFolderValue;
	private GLTextView actionTips;
	private GLTextView actionText;
	/**
	 * Shows one page per tab, and updateTabs moves it to the selected tab's index.
	 */
	private GLIndicator indicator;

	/**
	 * Null until setItem is called. The tab, sound, transition and audition handlers dereference
	 * it directly.
	 */
	private XElement screenItem;
	/**
	 * appSearcher and appListAdapter only matter while an app or shortcut picker is open. Each
	 * showAppPicker call replaces both, and a pick sets both to null, so onTextChanged stops
	 * filtering.
	 */
	private Searcher appSearcher;
	private ElementAdapter appListAdapter;
	private boolean dialogShowing = false;

	/**
	 * The value is passed unchanged to updateTabStyles as its case index.
	 */
	private int pickerMode; // 0为无 1为文件夹 2为应用 3为快捷方式

	/**
	 * tabTexts and tabDecors are indexed in the same order as the elements array set in
	 * bindListeners: 0 action, 1 animation, 2 sound, 3 transition.
	 */
	private GLTextView[] tabTexts = new GLTextView[] { null, null, null, null };
	private GLView[] tabDecors = new GLView[] { null, null, null, null };
	private GLTextView[] animationTexts = new GLTextView[] { null, null, null,
			null, null, null };
	/**
	 * Holds an animation type id taken from the tags set in bindViews, or -1 for none.
	 * updateAnimationChecks copies it into screenItem.animationType.
	 */
	private int animationSelection = 3;
	private GLTextView soundSwitcher;
	private GLTextView soundValue;
	private GLImageView soundAudition;
	private GLTextView transitionSwitcher;
	private GLTextView transitionFade;
	private GLTextView transitionInterpolationValue;
	private GLImageView transitionAudition;
	private GLButton transitionClean;
	private GLImageView transitionRecorder;
	/**
	 * soundEnabled mirrors screenItem.soundEnabled. transitionEnabled is the recording switch and
	 * is turned off whenever a tab other than transition is selected. fadeEnabled is derived from
	 * the transition's alpha.
	 */
	private boolean soundEnabled = false;
	private boolean transitionEnabled = false;
	private boolean fadeEnabled = false;

	private long lastClickTime = -1l;
	private final long clickInterval = 500l;

	public ToolPanelAttributeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolPanelAttributeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolPanelAttributeLayout(Context context) {
		super(context);
	}

	/**
	 * bindViews must run before bindListeners, because bindListeners dereferences every field that
	 * bindViews assigns.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
		bindListeners();
	}

	private void bindViews() {
		indicator = (GLIndicator) findViewById(R.id.indicator);
		indicator.setPageCount(4);
		folderImage = (GLImageView) findViewById(R.id.folder_image);
		folderText = (GLTextView) findViewById(R.id.folder_text);
		appsImage = (GLImageView) findViewById(R.id.apps_image);
		shortcutImage = (GLImageView) findViewById(R.id.shortcut_image);
		appsText = (GLTextView) findViewById(R.id.apps_text);
		selectAppValue = (GLTextView) findViewById(R.id.select_app_value);
		shortcutsText = (GLTextView) findViewById(R.id.shortcuts_text);
		selectShortcutValue = (GLTextView) findViewById(R.id.select_shortcut_value);
		selectFolderValue = (GLTextView) findViewById(R.id.select_folder_value);
		actionTips = (GLTextView) findViewById(R.id.action_tips);
		actionText = (GLTextView) findViewById(R.id.action_text);
		tabTexts[0] = (GLTextView) findViewById(R.id.action);
		tabTexts[1] = (GLTextView) findViewById(R.id.animation);
		tabTexts[2] = (GLTextView) findViewById(R.id.sound);
		tabTexts[3] = (GLTextView) findViewById(R.id.transition);
		tabDecors[0] = findViewById(R.id.action_action_decor);
		tabDecors[1] = findViewById(R.id.animation_decor);
		tabDecors[2] = findViewById(R.id.sound_decor);
		tabDecors[3] = findViewById(R.id.transition_decor);
		animationTexts[0] = (GLTextView) findViewById(R.id.animation_spread);
		// Tag key -1 stores the animation type id, and it differs from the array position: spread
		// 0, shake 1, depressed 2, tremble 3, breakout 4, color 5. toggleAnimationChoice and
		// updateAnimationChecks compare against these tags, never against the array index.
		animationTexts[0].setTag(-1, Integer.valueOf(0));
		animationTexts[1] = (GLTextView) findViewById(R.id.animation_depressed);
		animationTexts[1].setTag(-1, Integer.valueOf(2));
		animationTexts[2] = (GLTextView) findViewById(R.id.animation_breakout);
		animationTexts[2].setTag(-1, Integer.valueOf(4));
		animationTexts[3] = (GLTextView) findViewById(R.id.animation_shake);
		animationTexts[3].setTag(-1, Integer.valueOf(1));
		animationTexts[4] = (GLTextView) findViewById(R.id.animation_tremble);
		animationTexts[4].setTag(-1, Integer.valueOf(3));
		animationTexts[5] = (GLTextView) findViewById(R.id.animation_color);
		animationTexts[5].setTag(-1, Integer.valueOf(5));
		animationColorValue = findViewById(R.id.animation_color_value);
		soundSwitcher = (GLTextView) findViewById(R.id.sound_switcher);
		soundValue = (GLTextView) findViewById(R.id.sound_value);
		soundAudition = (GLImageView) findViewById(R.id.sound_audition);
		transitionSwitcher = (GLTextView) findViewById(R.id.transition_switcher);
		transitionFade = (GLTextView) findViewById(R.id.transition_fade);
		transitionInterpolationValue = (GLTextView) findViewById(R.id.transition_interpolation_value);
		transitionAudition = (GLImageView) findViewById(R.id.transition_audition);
		transitionClean = (GLButton) findViewById(R.id.transition_clean);
		transitionRecorder = (GLImageView) findViewById(R.id.transition_recorder);
	}

	private void bindListeners() {
		folderImage.setOnClickListener(this);
		folderText.setOnClickListener(this);
		appsImage.setOnClickListener(this);
		appsText.setOnClickListener(this);
		shortcutImage.setOnClickListener(this);
		shortcutsText.setOnClickListener(this);

		selectAppValue.setOnClickListener(this);
		selectShortcutValue.setOnClickListener(this);
		selectFolderValue.setOnClickListener(this);
		actionText.setOnClickListener(this);
		// The bound of 4 matches the four tabs and the four decor views.
		for (int i = 0; i < 4; i++) {
			tabTexts[i].setOnClickListener(this);
		}

		for (int i = 0; i < animationTexts.length; i++) {
			animationTexts[i].setOnClickListener(this);
		}
		animationColorValue.setOnClickListener(this);
		soundSwitcher.setOnClickListener(this);
		soundValue.setOnClickListener(this);
		soundAudition.setOnClickListener(this);

		transitionSwitcher.setOnClickListener(this);
		transitionFade.setOnClickListener(this);
		transitionInterpolationValue.setOnClickListener(this);
		transitionAudition.setOnClickListener(this);
		transitionClean.setOnClickListener(this);

		// This order fixes the meaning of each index in tabTexts and tabDecors. updateTabs looks
		// up positions in elements, so reordering this array without reordering bindViews would
		// highlight the wrong tab.
		setElements(new DecorElement[] { DecorElement.action,
				DecorElement.animation, DecorElement.sound,
				DecorElement.transition });
		// If no valid element was selected before, the panel falls back to the first one, the
		// action tab.
		if (currentElement == DecorElement.invalid || !hasCurrentElement()) {
			currentElement = elements[0];
		}
	}

	/**
	 * Highlights the tab for newElement and shows its decor, and resets all other tabs. Along the
	 * way it records the old and new positions for the switch animation and the indicator. For
	 * example, going from sound to transition gives oldIndex 2 and newIndex 3. oldIndex is only
	 * recorded in the else branch, so it stays 0 when oldElement equals newElement or is not in
	 * the list.
	 */
	private void updateTabs(DecorElement oldElement,
			DecorElement newElement) {
		int oldIndex = 0;
		int newIndex = 0;
		for (int index = 0; index < 4; index++) {
			if (elements[index] == newElement) {
				tabTexts[index].setTextColor(getResources().getColor(
						R.color.xscreen_text_selector_press));
				tabDecors[index].setVisibility(View.VISIBLE);
				newIndex = index;
			} else {
				if (oldElement == elements[index])
					oldIndex = index;
				tabTexts[index].setTextColor(getResources().getColor(
						R.color.xscreen_text_selector_normal));
				tabDecors[index].setVisibility(View.GONE);
			}
		}
		animateSwitch(tabDecors, oldIndex, newIndex);
		indicator.setPosition(-1, newIndex);

		// 这些类型不支持动作，动作页签置灰
		if (screenItem != null) {
			int itemType = screenItem.getType();
			// The same three type codes are tested in refreshFromItem and onClick, so the three
			// checks must be kept in step.
			if (itemType == 29 || itemType == 33 || itemType == 32) {
				// This must come after the loop, because the loop has just set this tab's colour.
				tabTexts[0].setTextColor(0xff666666);
			}
		}

		// 仅在特效页签时保持录制模式
		if (newElement.compareTo(DecorElement.transition) != 0) {
			transitionEnabled = false;
		}
		// This runs on every tab change, so the recording-state message is sent again even when
		// the flag did not change.
		applyTransitionSwitch();
	}

	/**
	 * The public entry point: it replaces the edited element and reloads every row from it.
	 */
	public void setItem(XElement item) {
		screenItem = item;
		refreshFromItem();
	}

	/**
	 * Maps the element's sourceType to a picker mode: 1 gives app (2), 2 and 3 both give shortcut
	 * (3), 4 gives folder (1), and any other value gives none (0). It then reloads the animation
	 * checks, fade, interpolation label, colour swatch, sound row and recording controls, and
	 * finally redraws the tabs.
	 */
	private void refreshFromItem() {
		if (screenItem != null) {
			if (screenItem.sourceType == 1) {
				selectAppValue.setText(screenItem.getSourceName());
				selectShortcutValue.setText(R.string.xscreen_select_shortcut);
				// Case 2 of updateTabStyles leaves the labels alone, so the texts set just above
				// remain visible.
				pickerMode = 2;
				updateTabStyles(pickerMode);
			} else if (screenItem.sourceType == 3) {
				selectAppValue.setText(R.string.xscreen_select_app);
				selectShortcutValue.setText(screenItem.getSourceName());
				pickerMode = 3;
				updateTabStyles(pickerMode);
			} else if (screenItem.sourceType == 2) {
				selectAppValue.setText(R.string.xscreen_select_app);
				selectShortcutValue.setText(screenItem.getSourceName());
				pickerMode = 3;
				updateTabStyles(pickerMode);
			} else if (screenItem.sourceType == 4) {
				selectAppValue.setText(R.string.xscreen_select_app);
				selectShortcutValue.setText(R.string.xscreen_select_shortcut);
				pickerMode = 1;
				updateTabStyles(pickerMode);
			} else {
				pickerMode = 0;
				updateTabStyles(pickerMode);
				selectAppValue.setText(R.string.xscreen_select_app);
				selectShortcutValue.setText(R.string.xscreen_select_shortcut);
			}

			// Besides showing the choice, this writes animationType back and plays a preview on
			// the element's view.
			refreshAnimationChoice();
			// An alpha of 255 means fade is off, and any other value turns it on. updateFadeRow
			// then rewrites alpha as 0 or 255, so an alpha of 128 becomes 0.
			fadeEnabled = (screenItem.getTransition().alpha == 255) ? false : true;
			updateFadeRow();
			updateInterpolationLabel();
			animationColorValue.setBackgroundColor(screenItem.animationColor);
			soundEnabled = screenItem.soundEnabled;
			updateSoundRow();
			refreshTransitionRecord();
			// 这些类型不支持动作
			int itemType = screenItem.getType();
			// For these types, an open action tab is swapped for the animation tab.
			// previousElement is set so that updateTabs animates away from action.
			if (itemType == 29 || itemType == 33 || itemType == 32) {
				// 当前在动作页签时切换到动画页签
				if (currentElement == DecorElement.action) {
					previousElement = currentElement;
					currentElement = DecorElement.animation;
				} else {
					tabTexts[0].setTextColor(0xff666666);
				}
			}
			// This always runs. When the type check above did not apply, previousElement holds
			// whatever the last click stored.
			updateTabs(previousElement, currentElement);
		}
	}

	/**
	 * updateAnimationChecks writes the type back to the element and replays its animation, so
	 * calling this has visible side effects.
	 */
	public void refreshAnimationChoice() {
		if (screenItem != null) {
			animationSelection = screenItem.animationType;
			updateAnimationChecks(animationSelection);
		}
	}

	/**
	 * Finds the position of the element's interpolatorType in the id array and shows the name at
	 * that same position. The two resource arrays are parallel, so if the type equals the third
	 * id, selectedIndex stops at 2 and the third name is shown.
	 */
	private void updateInterpolationLabel() {
		final Resources res = getResources();
		final String[] names = res
				.getStringArray(R.array.xscreen_transition_interpolation_entry);
		final int[] values = res
				.getIntArray(R.array.xscreen_transition_interpolation_entry_id);
		int selectedIndex = 0;
		for (int id : values) {
			if (id == screenItem.getTransition().interpolatorType) {
				break;
			}
			selectedIndex++;
		}
		transitionInterpolationValue.setText(names[selectedIndex]);
	}

	/**
	 * previousElement is overwritten on every click, including clicks that are not on a tab, and
	 * later updateTabs calls read that value.
	 */
	@Override
	public void onClick(GLView view) {
		if (view != null) {
			previousElement = currentElement;
			switch (view.getId()) {
			case R.id.action:
				// For the three types that do not support actions, the tap is ignored, but
				// previousElement has already been set to the current tab.
				int itemType = screenItem.getType();
				if (itemType != 29 && itemType != 33 && itemType != 32) {
					currentElement = DecorElement.action;
					updateTabs(previousElement, currentElement);
				}
				break;
			case R.id.animation:
				currentElement = DecorElement.animation;
				updateTabs(previousElement, currentElement);
				break;
			case R.id.sound:
				currentElement = DecorElement.sound;
				updateTabs(previousElement, currentElement);
				break;
			case R.id.transition:
				currentElement = DecorElement.transition;
				updateTabs(previousElement, currentElement);
				break;
			case R.id.folder_image:
			case R.id.folder_text:
				// Each tap toggles folder mode. Turning it on attaches a new FolderInfo with a
				// fresh id, so an earlier folder is not reused. Turning it off clears the source.
				if (pickerMode == 1) {
					pickerMode = 0;
				} else {
					pickerMode = 1;
				}
				if (screenItem != null) {
					FolderInfo folderInfo = null;
					if (pickerMode == 1) {
						folderInfo = new FolderInfo(LayoutUtils.generateId(mContext), 0);
					}
					screenItem.setFolderInfo(folderInfo);
				}
				// This runs even when no element is set, so the styles can change without any
				// source being attached.
				updateTabStyles(pickerMode);
				break;
			case R.id.apps_image:
			case R.id.apps_text:
				if (screenItem != null) {
					// Tapping the active app tab clears the source and returns to mode 0.
					// Otherwise the picker opens, and the mode changes only after an item is
					// chosen there.
					if (pickerMode == 2) {
						screenItem.clearSource();
						pickerMode = 0;
						updateTabStyles(pickerMode);
					} else {
						showAppPicker(0);
					}
				}
				break;
			case R.id.shortcut_image:
			case R.id.shortcuts_text:
				if (screenItem != null) {
					// Works the same way as the app tab, but for shortcuts in mode 3.
					if (pickerMode == 3) {
						screenItem.clearSource();
						pickerMode = 0;
						updateTabStyles(pickerMode);
					} else {
						showAppPicker(1);
					}
				}
				break;
			case R.id.action_text:
				if (screenItem != null) {
					// The message carries the element itself and goes through the shared
					// dispatcher.
					Message msg = Message.obtain();
					msg.obj = screenItem;
					MessageDispatcher.getInstance().sendMessage(-1, 1, 51, msg);
				}
				break;
			case R.id.select_app_value:
				showAppPicker(0);
				break;
			case R.id.select_shortcut_value:
				showAppPicker(1);
				break;
			case R.id.select_folder_value:
				// Unlike the folder tab, which toggles, this always enters folder mode.
				pickerMode = 1;
				updateTabStyles(pickerMode);
				if (screenItem != null) {
					Object obj = screenItem.getSource();
					FolderInfo folderInfo = null;
					// An existing FolderInfo source is reused. Otherwise a new folder with a
					// freshly generated id is attached before it is opened.
					if (!(obj instanceof FolderInfo)) {
						folderInfo = new FolderInfo(LayoutUtils.generateId(mContext), 0);
						screenItem.setFolderInfo(folderInfo);
					} else {
						folderInfo = (FolderInfo) obj;
					}
					Message msg = new Message();
					Bundle data = new Bundle();
					// The element's centre is sent along. For example, x 100 and width 60 give an
					// x of 130.
					data.putInt("x", screenItem.x + screenItem.width / 2);
					data.putInt("y", screenItem.y + screenItem.height / 2);
					msg.setData(data);
					msg.obj = folderInfo;
					MessageDispatcher.getInstance().sendMessage(-1, 11, 9, msg);
				}
				break;
			case R.id.animation_spread:
			case R.id.animation_depressed:
			case R.id.animation_breakout:
			case R.id.animation_shake:
			case R.id.animation_tremble:
			case R.id.animation_color:
				toggleAnimationChoice(view);
				break;
			case R.id.animation_color_value:
				showColorPicker();
				break;
			case R.id.sound_switcher:
				soundEnabled = !soundEnabled;
				// Written straight to the element, so no separate save step is needed.
				screenItem.soundEnabled = soundEnabled;
				updateSoundRow();
				break;
			case R.id.sound_value:
				showSoundDialog();
				break;
			case R.id.sound_audition:
				// Plays the stored sound type and passes the element's enabled flag along with it.
				SoundPlayer.getInstance().playSound(screenItem.soundType,
						screenItem.soundEnabled);
				break;
			case R.id.transition_switcher:
				setTransitionEnabled(!transitionEnabled);
				break;
			case R.id.transition_fade:
				// updateFadeRow writes the matching alpha into the transition.
				fadeEnabled = !fadeEnabled;
				updateFadeRow();
				break;
			case R.id.transition_interpolation_value:
				showInterpolationDialog();
				break;
			case R.id.transition_audition:
				auditionTransition();
				break;
			case R.id.transition_clean:
				cleanTransition();
				break;
			}

		}
	}

	/**
	 * Resets the recorded transition, then refreshes the controls, which dim the preview and clean
	 * buttons once there is no animation left, and notifies the dispatcher.
	 */
	private void cleanTransition() {
		screenItem.getTransition().reset();
		refreshTransitionRecord();
		MessageDispatcher.getInstance().sendMessage(-1, 7, 52, null);
	}

	/**
	 * Tapping the selected type clears the choice to -1, and tapping any other type selects it.
	 * For example, with shake (1) selected, tapping shake gives -1, and tapping breakout gives 4.
	 * Rows without a tag are ignored.
	 */
	private void toggleAnimationChoice(GLView view) {
		Object tag = view.getTag(-1);
		if (tag == null)
			return;
		int animation = (Integer) tag;
		if (animationSelection != animation) {
			animationSelection = animation;
		} else {
			animationSelection = -1;
		}
		updateAnimationChecks(animationSelection);
	}

	/**
	 * refreshAnimations runs before getAnimation so that the preview reflects the current edits. A
	 * null animation means nothing has been recorded, so nothing plays.
	 */
	private void auditionTransition() {
		screenItem.getTransition().refreshAnimations();
		Animation animation = screenItem.getTransition().getAnimation();
		if (animation != null) {
			screenItem.getView2().startAnimation(animation);
		}
	}

	/**
	 * Mode 0 lists apps and mode 1 lists shortcuts, as the title choice shows. Each call creates a
	 * new searcher and adapter and registers this class on the search box, so typing filters the
	 * list through onTextChanged. The dialog stays in dialogs until it is dismissed.
	 */
	private void showAppPicker(final int mode) {
		appSearcher = new Searcher(getContext(), mode);
		View dialogContent = LayoutInflater.from(mContext).inflate(
				R.layout.xscreen_element_action_layout, null);
		TextView title = (TextView) dialogContent.findViewById(R.id.title);
		title.setText(mode == 0 ? R.string.xscreen_edit_arttibute_app
				: R.string.xscreen_edit_arttibute_shortcut);
		EditText editText = (EditText) dialogContent
				.findViewById(R.id.searchbox);
		editText.addTextChangedListener(this);
		editText.setOnEditorActionListener(this);
		final ListView listView = (ListView) dialogContent
				.findViewById(R.id.list_view);
		appListAdapter = new ElementAdapter(mContext, mode);
		listView.setAdapter(appListAdapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(dialogContent);
		// builder.show() both creates and displays the dialog, and the same dialog instance is
		// later used to dismiss it.
		final AlertDialog dialog = builder.show();
		dialogs.add(dialog);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialogs.remove(dialog);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The dialog is dismissed before the choice is applied.
				if (dialog != null) {
					dialog.dismiss();
				}
				if (appListAdapter != null) {
					if (mode == 0) {
						// The list holds SearchResult items after a search and AppInfo items
						// otherwise. Any other item sets no source, but the labels and mode below
						// are still updated.
						Object item = appListAdapter.getItem(position);
						SearchResult result = null;
						if (item instanceof SearchResult) {
							result = (SearchResult) item;
							screenItem.setAppInfo(result.appInfo);
						} else if (item instanceof AppInfo) {
							screenItem.setAppInfo((AppInfo) item);
						}
						selectAppValue.setText(screenItem.getSourceName());
						selectShortcutValue
								.setText(R.string.xscreen_select_shortcut);
						pickerMode = 2;
						updateTabStyles(pickerMode);
					} else if (mode == 1) {
						Object item = appListAdapter.getItem(position);
						SearchResult result = null;
						// A ResolveInfo item starts that component for ACTION_CREATE_SHORTCUT with
						// request code 4, and its result arrives later in appPickedCallback. A
						// FakeInfo item is applied right away as the shortcut source.
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CREATE_SHORTCUT);
						if (item instanceof SearchResult) {
							result = (SearchResult) item;
							Object shortcutItem = result.shortcutInfo;
							if (shortcutItem instanceof ResolveInfo) {
								intent.setClassName(
										((ResolveInfo) shortcutItem).activityInfo.packageName,
										((ResolveInfo) shortcutItem).activityInfo.name);
								((LauncherActivity) mContext).startActivityForWorkspace(
										screenItem, intent, 4,
										appPickedCallback);
							} else if (shortcutItem instanceof FakeInfo) {
								screenItem.setFakeInfo((FakeInfo) shortcutItem);
								selectAppValue
										.setText(R.string.xscreen_select_app);
								selectShortcutValue.setText(screenItem
										.getSourceName());
								pickerMode = 3;
								updateTabStyles(pickerMode);
							}
						} else if (item instanceof ResolveInfo) {
							intent.setClassName(
									((ResolveInfo) item).activityInfo.packageName,
									((ResolveInfo) item).activityInfo.name);
							((LauncherActivity) mContext).startActivityForWorkspace(screenItem,
									intent, 4,
									appPickedCallback);
						} else if (item instanceof FakeInfo) {
							screenItem.setFakeInfo((FakeInfo) item);
							selectAppValue.setText(R.string.xscreen_select_app);
							selectShortcutValue.setText(screenItem
									.getSourceName());
							pickerMode = 3;
							updateTabStyles(pickerMode);
						}
					}
					// With these cleared, onTextChanged does nothing until the next picker opens.
					appSearcher = null;
					appListAdapter = null;
				}
			}
		});
	}

	/**
	 * Opens a single-choice list of interpolator names with preview drawables. Tapping a row
	 * writes the type immediately and closes the dialog; there are no OK or Cancel buttons.
	 */
	private void showInterpolationDialog() {
		if (!dialogShowing) {
			dialogShowing = true;
			View dialogContent = LayoutInflater.from(mContext).inflate(
					R.layout.xscreen_timeformat_layout, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(dialogContent);
			final AlertDialog dialog = builder.show();
			dialogs.add(dialog);
			dialogShowing = false;

			TextView title = (TextView) dialogContent.findViewById(R.id.title);
			title.setText(R.string.xscreen_select_interpolation);
			ListView listView = (ListView) dialogContent
					.findViewById(R.id.time_list);
			final String[] names = getResources().getStringArray(
					R.array.xscreen_transition_interpolation_entry);
			final int[] values = getResources()
					.getIntArray(
							R.array.xscreen_transition_interpolation_entry_id);

			TimeFormatAdapter adapter = new TimeFormatAdapter(mContext, names);
			adapter.setShowFontPreview(false);
			// Uses the same parallel-array lookup as updateInterpolationLabel to preselect the
			// current interpolator.
			int selectedIndex = 0;
			for (int id : values) {
				if (id == screenItem.getTransition().interpolatorType) {
					break;
				}
				selectedIndex++;
			}
			adapter.setSelectedIndex(selectedIndex);
			// The six previews are matched by position to the entries of the names array.
			adapter.setPreviewResIds(new int[] {
					R.drawable.custom_tools_transition_interpolation_line,
					R.drawable.custom_tools_transition_interpolation_ease_in,
					R.drawable.custom_tools_transition_interpolation_ease_out,
					R.drawable.custom_tools_transition_interpolation_ease_in_out,
					R.drawable.custom_tools_transition_interpolation_elastic,
					R.drawable.custom_tools_transition_interpolation_bounce });

			listView.setAdapter(adapter);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					dialogs.remove(dialog);
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					transitionInterpolationValue.setText(names[position]);
					// Stores the id at the same position as the tapped name.
					screenItem.getTransition().interpolatorType = values[position];
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * index is a pickerMode value. The active tab's label turns white and its value text takes the
	 * focused colour. Cases 0 and 1 also reset the app and shortcut labels. Cases 2 and 3 leave
	 * the texts alone, so their callers set them. Any value outside 0 to 3 changes nothing.
	 */
	private void updateTabStyles(int index) {
		int unfocused = getResources().getColor(R.color.xscreen_wallpapermenu_text);
		int focused = getResources().getColor(R.color.xscreen_text_selector_press);
		switch (index) {
		case 0:
			folderImage.setSelected(false);
			folderText.setTextColor(unfocused);
			appsImage.setSelected(false);
			shortcutImage.setSelected(false);
			appsText.setTextColor(unfocused);
			shortcutsText.setTextColor(unfocused);
			selectAppValue.setTextColor(unfocused);
			selectShortcutValue.setTextColor(unfocused);
			selectFolderValue.setTextColor(unfocused);
			selectAppValue.setText(R.string.xscreen_select_app);
			selectShortcutValue.setText(R.string.xscreen_select_shortcut);
			break;
		case 1:
			folderImage.setSelected(true);
			folderText.setTextColor(0xffffffff);
			appsImage.setSelected(false);
			shortcutImage.setSelected(false);
			appsText.setTextColor(unfocused);
			shortcutsText.setTextColor(unfocused);
			selectAppValue.setTextColor(unfocused);
			selectShortcutValue.setTextColor(unfocused);
			selectFolderValue.setTextColor(focused);
			selectAppValue.setText(R.string.xscreen_select_app);
			selectShortcutValue.setText(R.string.xscreen_select_shortcut);
			break;
		case 2:
			folderImage.setSelected(false);
			folderText.setTextColor(unfocused);
			appsImage.setSelected(true);
			shortcutImage.setSelected(false);
			appsText.setTextColor(0xffffffff);
			shortcutsText.setTextColor(unfocused);
			selectAppValue.setTextColor(focused);
			selectShortcutValue.setTextColor(unfocused);
			selectFolderValue.setTextColor(unfocused);
			break;
		case 3:
			folderImage.setSelected(false);
			folderText.setTextColor(unfocused);
			appsImage.setSelected(false);
			shortcutImage.setSelected(true);
			appsText.setTextColor(unfocused);
			shortcutsText.setTextColor(0xffffffff);
			selectAppValue.setTextColor(unfocused);
			selectShortcutValue.setTextColor(focused);
			selectFolderValue.setTextColor(unfocused);
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Each keystroke reruns the search on the whole text and replaces the list contents. It has no
	 * effect once appSearcher has been cleared after a pick.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (appSearcher != null) {
			List<SearchResult> results = appSearcher.search(s
					.toString());
			appListAdapter.setXScreenItems(results);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Returning false leaves the editor action unconsumed, so the EditText's default handling
	 * still applies.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return false;
	}

	/**
	 * Checks the row whose tag equals index and unchecks all the others, so -1 leaves every row
	 * unchecked. As a side effect it stores index in screenItem.animationType, then plays the
	 * animation on the element's view.
	 */
	private void updateAnimationChecks(int index) {
		Resources res = getResources();
		Drawable bgChecked = res
				.getDrawable(R.drawable.xscreen_checkbox_checked);
		Drawable bgUnchecked = res
				.getDrawable(R.drawable.xscreen_checkbox_normal);
		screenItem.animationType = index;
		for (int i = 0; i < animationTexts.length; i++) {
			GLTextView child = animationTexts[i];
			// A missing row or tag returns from the method instead of skipping the row, which also
			// skips the playback below.
			if (child == null)
				return;
			Object tagObject = child.getTag(-1);
			if (tagObject == null)
				return;
			if (index == ((Integer) tagObject)) {
				child.getTextView().setCompoundDrawablesWithIntrinsicBounds(bgChecked, null, null, null);
			} else {
				child.getTextView().setCompoundDrawablesWithIntrinsicBounds(bgUnchecked, null, null, null);
			}
		}
		GLView child = screenItem.getView2();
		AnimationPlayer.getInstance().playAnimation(child);
	}

	/**
	 * The row the sound dialog has highlighted; it starts at the item's soundType and OK saves it.
	 */
	private int soundIndex = 0;

	/**
	 * soundIndex starts at the element's soundType. Tapping a row previews that sound and
	 * highlights it without saving anything. OK stores the highlighted type and label, and Cancel
	 * leaves the element unchanged. It shares the interpolation dialog's layout but shows its
	 * bottom button bar.
	 */
	private void showSoundDialog() {
		final Resources res = getResources();
		if (!dialogShowing) {
			dialogShowing = true;
			View dialogContent = LayoutInflater.from(mContext).inflate(
					R.layout.xscreen_timeformat_layout, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setView(dialogContent);
			final AlertDialog dialog = builder.show();
			dialogs.add(dialog);
			dialogShowing = false;

			TextView title = (TextView) dialogContent.findViewById(R.id.title);
			title.setText(R.string.xscreen_select_sound);
			View bottomLayout = dialogContent.findViewById(R.id.bottom_layout);
			bottomLayout.setVisibility(View.VISIBLE);
			Button cancel = (Button) dialogContent.findViewById(R.id.cancel);
			Button ok = (Button) dialogContent.findViewById(R.id.ok);
			ListView listView = (ListView) dialogContent
					.findViewById(R.id.time_list);
			final String[] names = res.getStringArray(R.array.xscreen_sound_name);
			final TimeFormatAdapter adapter = new TimeFormatAdapter(mContext, names);
			adapter.setShowFontPreview(false);
			soundIndex = screenItem.soundType;
			adapter.setSelectedIndex(soundIndex);
			listView.setAdapter(adapter);
			ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// soundIndex here is the last tapped row, or the initial soundType if no row
					// was tapped.
					soundValue.setText(names[soundIndex]);
					screenItem.soundType = soundIndex;
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					dialogs.remove(dialog);
				}
			});
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					soundIndex = position;
					// The preview passes the element's enabled flag, so what plays depends on
					// whether sound is turned on.
					SoundPlayer.getInstance().playSound(soundIndex, screenItem.soundEnabled);
					adapter.setSelectedIndex(position);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Switches the checkbox, pulldown arrow, audition icon and label colour between their active
	 * and dimmed forms. In both cases the label is set only when soundType is a valid index, so
	 * with three names a soundType of 5 leaves the old text.
	 */
	private void updateSoundRow() {
		final Resources res = getResources();
		final String[] names = res.getStringArray(R.array.xscreen_sound_name);

		Drawable switcherBackground;
		Drawable valueBackground;
		int auditionBackground;
		if (soundEnabled) {
			switcherBackground = res
					.getDrawable(R.drawable.xscreen_checkbox_checked);
			valueBackground = res
					.getDrawable(R.drawable.xscreen_pulldown_action_selector);

			auditionBackground = R.drawable.xscreen_soundbg_selector;
			soundValue.setTextColor(res
					.getColorStateList(R.color.xscreen_pulldown_text_selector));
			if (screenItem.soundType >= 0 && screenItem.soundType < names.length) {
				soundValue.setText(names[screenItem.soundType]);
			}
		} else {
			switcherBackground = res
					.getDrawable(R.drawable.xscreen_checkbox_normal);
			valueBackground = res
					.getDrawable(R.drawable.custom_tools_pulldown_icon_dim);
			auditionBackground = R.drawable.custom_tools_icon_sound_preview_dim;
			soundValue.setTextColor(res
					.getColor(R.color.xscreen_color_gray));
			if (screenItem.soundType >= 0 && screenItem.soundType < names.length) {
				soundValue.setText(names[screenItem.soundType]);
			}
		}
		soundSwitcher.getTextView().setCompoundDrawablesWithIntrinsicBounds(switcherBackground, null, null,
				null);
		soundValue.getTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, valueBackground,
				null);
		// Disabling these blocks taps on the picker and the preview while sound is off.
		soundValue.setEnabled(soundEnabled);
		soundAudition.setEnabled(soundEnabled);
		soundAudition.setBackgroundResource(auditionBackground);
	}

	/**
	 * Public so that other code can turn recording mode on or off. The message and the blink
	 * follow through applyTransitionSwitch.
	 */
	public void setTransitionEnabled(boolean enabled) {
		transitionEnabled = enabled;
		applyTransitionSwitch();
	}

	/**
	 * The new flag is sent as a Boolean through the same dispatcher ids in both cases; only the
	 * switch colour differs. The recorder icon blinks while recording is on.
	 */
	private void applyTransitionSwitch() {
		Message msg = new Message();
		msg.obj = transitionEnabled;
		if (transitionEnabled) {
			transitionSwitcher.getTextView().setBackgroundColor(0xffea406c);
			MessageDispatcher.getInstance().sendMessage(-1, 7, 41, msg);
		} else {
			transitionSwitcher.getTextView().setBackgroundColor(0xff07d556);
			MessageDispatcher.getInstance().sendMessage(-1, 7, 41, msg);
		}
		updateRecordAnimation(transitionEnabled);
	}

	/**
	 * The getAnimation check keeps an already-running blink from being restarted. clearAnimation
	 * stops it when recording ends.
	 */
	private void updateRecordAnimation(boolean enabled) {
		if (transitionRecorder != null) {
			if (enabled) {
				if (transitionRecorder.getAnimation() == null) {
					// blink the recorder icon endlessly
					AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
					animation.setDuration(200l);
					animation.setRepeatCount(-1);
					animation.setRepeatMode(2);
					transitionRecorder.setHasPixelOverlayed(false);
					transitionRecorder.startAnimation(animation);
				}
			} else {
				transitionRecorder.clearAnimation();
			}
		}
	}

	/**
	 * Writes alpha 0 when fade is on and 255 when it is off. refreshFromItem's test for alpha
	 * equal to 255 then reads the same state back.
	 */
	private void updateFadeRow() {
		Resources res = getResources();
		Drawable switcherBackground;
		if (fadeEnabled) {
			switcherBackground = res
					.getDrawable(R.drawable.xscreen_checkbox_checked);
			screenItem.getTransition().alpha = 0;
		} else {
			screenItem.getTransition().alpha = 255;
			switcherBackground = res
					.getDrawable(R.drawable.xscreen_checkbox_normal);
		}
		transitionFade.getTextView().setCompoundDrawablesWithIntrinsicBounds(switcherBackground, null, null,
				null);
	}

	private void showColorPicker() {
		showColorDialog(screenItem.animationColor);
	}

	/**
	 * A single ColorPickerDialog is reused, with its colour reset on each call. Live update is on,
	 * so every change immediately repaints the swatch and writes animationColor; closing the
	 * dialog does not undo those changes. The listeners are replaced on each call, and the dialog
	 * is tracked in dialogs until it is dismissed.
	 */
	private void showColorDialog(int color) {
		if (colorPicker == null) {
			colorPicker = new ColorPickerDialog(mContext, color);
		} else {
			colorPicker.setColor(color);
		}
		colorPicker
				.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {

					@Override
					public void onColorChanged(int newColor) {
						animationColorValue.setBackgroundColor(newColor);
						screenItem.animationColor = newColor;
					}
				});
		colorPicker.setLiveUpdate(true);
		colorPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialogs.remove(colorPicker);
			}
		});
		dialogs.add(colorPicker);
		colorPicker.show();
	}

	/**
	 * Stops any running animation on the element's view, rebuilds the transition, and dims the
	 * preview and clean controls when there is no animation to play. Otherwise it gives them their
	 * active selectors.
	 */
	public void refreshTransitionRecord() {
		if (screenItem != null) {
			GLView child = screenItem.getView2();
			if (child != null) {
				child.clearAnimation();
			}
			screenItem.getTransition().refreshAnimations();
			Animation animation = screenItem.getTransition().getAnimation();
			if (animation == null) {
				transitionAudition
						.setBackgroundResource(R.drawable.custom_tools_icon_record_preview_dim);
				Drawable cleanBackground = getResources().getDrawable(
						R.drawable.custom_tools_icon_record_clean_dim);
				transitionClean.getTextView().setCompoundDrawablesWithIntrinsicBounds(cleanBackground,
						null, null, null);
				transitionClean
						.setTextColor(getResources()
								.getColor(
										R.color.xscreen_smart_menu_item_color));
			} else {
				transitionAudition
						.setBackgroundResource(R.drawable.xscreen_recordbg_selector);
				Drawable cleanBackground = getResources()
						.getDrawable(
								R.drawable.xscreen_record_clean_bg_selector);
				transitionClean.getTextView().setCompoundDrawablesWithIntrinsicBounds(cleanBackground,
						null, null, null);
				transitionClean
						.setTextColor(getResources()
								.getColorStateList(
										R.color.xscreen_transition_clean_selector));
			}
		}
	}

	/**
	 * Receives the result of the shortcut-creation activity started from the picker. It builds
	 * shortcut info from the returned intent and shows the shortcut as the selected source in mode
	 * 3. Its run method does nothing.
	 */
	private Runnable appPickedCallback = new IntentRunnable() {

		@Override
		public void onIntentResult(String action, Intent data) {
			if (screenItem != null) {
				screenItem
						.setShortcutInfo(ShortcutFactory.fromIntent(mContext,
								data));
				selectAppValue.setText(R.string.xscreen_select_app);
				selectShortcutValue.setText(screenItem.getSourceName());
				pickerMode = 3;
				updateTabStyles(pickerMode);
			}
		}
	};

	/**
	 * A Runnable whose run is empty. Results are delivered through onIntentResult, which
	 * subclasses override.
	 */
	public static class IntentRunnable implements Runnable {
		@Override
		public void run() {
		}

		public void onIntentResult(String action, Intent data) {
		}
	}
}
