/*
 * Settings screens extend this class. Each setContentView variant rescans the window for
 * PreferenceItemView children, and the lifecycle methods pass resume, activity results and destroy
 * to every collected item. A static NewFeatureManager is shared by all settings screens: onCreate
 * creates it when null, and finishing the main settings screen drops it unless finishQuietly was
 * used.
 */
package com.melviria.launcherstyleoppof5theme.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.language.DeskActivity;
import com.melviria.launcherstyleoppof5theme.settings.NewFeatureManager;
import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

import java.util.ArrayList;

/**
 * Base for settings screens. It collects PreferenceItemView children and forwards resume, activity
 * results and destroy to them. As a DeskActivity it shows the language chosen in the settings.
 */
public class PreferenceActivity extends DeskActivity {
	
	/**
	 * Static so every open settings screen marks new features with the same instance.
	 */
	protected static NewFeatureManager helper;
	
	protected ArrayList<PreferenceItemView> preferenceItems;
	
	/**
	 * Set by finishQuietly so that finish skips both the helper reset and the exit animation.
	 */
	private boolean finishing;
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		collectPreferenceItems();
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		collectPreferenceItems();
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		collectPreferenceItems();
	}

	private void collectPreferenceItems() {
		if (preferenceItems == null) {
			preferenceItems = new ArrayList<PreferenceItemView>();
		}
		// Cleared first so a second setContentView does not keep items from the replaced layout.
		if (!preferenceItems.isEmpty()) {
			preferenceItems.clear();
		}
		if (getWindow() != null) {
			ArrayList<View> outViews = new ArrayList<View>();
			// Matches views whose content description contains "PreferenceItemView", and the
			// instanceof check drops any other view that matches.
			getWindow().getDecorView().findViewsWithText(outViews, "PreferenceItemView", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
			for (int index = 0; index < outViews.size(); index++) {
				View view = outViews.get(index);
				if (view instanceof PreferenceItemView) {
					preferenceItems.add((PreferenceItemView) view);
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建新功能标志帮助类
		if (helper == null) {
			helper = new NewFeatureManager();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Null until a setContentView call, so screens that never set content skip the loop.
		if (preferenceItems != null) {
			for (int index = 0; index < preferenceItems.size(); index++) {
				PreferenceItemView view = preferenceItems.get(index);
				if (helper != null) {
					helper.applyNewFeature(view);
				}
				view.initActioner();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (preferenceItems != null) {
			for (int index = 0; index < preferenceItems.size(); index++) {
				PreferenceItemView view = preferenceItems.get(index);
				view.dispatchActivityResult(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (preferenceItems != null) {
			for (int index = 0; index < preferenceItems.size(); index++) {
				PreferenceItemView view = preferenceItems.get(index);
				view.destroyActioner();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		if (!finishing) {
			// Only the main screen drops the shared helper, so the next settings session starts
			// with a new one.
			if (this instanceof DeskSettingMainActivity) {
				// 销毁新功能标志帮助类
				helper = null;
			} else {
				// Called right after super.finish so this animation replaces the default exit
				// transition.
				overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_left_out);
			}
		}
	}
	
	/** 结束界面，不播放切换动画 */
	public void finishQuietly() {
		finishing = true;
		finish();
	}
	
	public NewFeatureManager getHelper() {
		return helper;
	}

}
