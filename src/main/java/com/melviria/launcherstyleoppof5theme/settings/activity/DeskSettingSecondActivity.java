/*
 * Second level settings screen whose layout is named by the "layout" string extra, which is
 * resolved at run time to a layout resource of this package. A missing extra or an unknown name
 * leaves the screen without content.
 */
package com.melviria.launcherstyleoppof5theme.settings.activity;

import android.os.Bundle;
import android.view.View;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;

public class DeskSettingSecondActivity extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String layout = getIntent().getStringExtra("layout");
		if (layout != null) {
			// 该layout可能不存在，只有找到时才设置
			int id = getResources().getIdentifier(layout, "layout", getPackageName());
			// getIdentifier returns 0 when no resource has that name, so only positive ids are
			// set.
			if (id > 0) {
				setContentView(id);
				
				// 隐藏“使用透明导航键”选项
				if (!ScreenUtils.hasPhysicalNavigationBar(this)) {
					View transparent_navigation_bar = findViewById(R.id.pref_screens_transparent_navigation_bar);
					if (transparent_navigation_bar != null) {
						transparent_navigation_bar.setVisibility(View.GONE);
					}
				}
			}
			
			if (layout.equals("pref_setting_icons_layout")) {
				
			} else if (layout.equals("pref_setting_screens_layout")) {
				
			} else if (layout.equals("pref_setting_gestures_layout")) {
				
			} else if (layout.equals("pref_setting_language_layout")) {
				
			} else if (layout.equals("pref_setting_backup_layout")) {
				
			} else if (layout.equals("pref_setting_helpus_layout")) {
				
			} else if (layout.equals("pref_setting_likeus_layout")) {
				
			} else if (layout.equals("pref_setting_about_layout")) {
				
			} else if (layout.equals("pref_setting_guide_layout")) {
				
			}
		}
	}

}
