package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.addpanel;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLBaseAdapter;
import com.go.gl.widget.GLListView;
import com.melviria.launcherstyleoppof5theme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling list of the element groups in the add panel; each row is a XScreenPanelV2ListItemView
 * with the group's tab and its grid of element tiles. A tile's title string id is what
 * XScreenElementsPanelV2.createElementData maps to an element type.
 */
public class XScreenAddPanelV2ListView extends GLListView {

	/** One tile: its title string id and its icon drawable id. */
	public static class ElementItem {
		public int titleResId;
		public int iconResId;

		public ElementItem(int titleResId, int iconResId) {
			this.titleResId = titleResId;
			this.iconResId = iconResId;
		}
	}

	/** One group: its title string id and its tiles. */
	public static class GroupItem {
		public int titleResId;
		public List<ElementItem> elements = new ArrayList<ElementItem>();

		public GroupItem(int titleResId, int iconResId, int... elementTitles) {
			this.titleResId = titleResId;
			for (int title : elementTitles) {
				elements.add(new ElementItem(title, iconResId));
			}
		}
	}

	private final List<GroupItem> groups = new ArrayList<GroupItem>();

	public XScreenAddPanelV2ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		groups.add(new GroupItem(R.string.xscreen_group_normal, R.drawable.xscreen_addpanel_element_normal,
				R.string.xscreen_element_Image, R.string.xscreen_element_text));
		groups.add(new GroupItem(R.string.xscreen_group_shape, R.drawable.xscreen_addpanel_element_shape,
				R.string.xscreen_element_shape_square, R.string.xscreen_element_shape_circle,
				R.string.xscreen_element_shape_polygon));
		groups.add(new GroupItem(R.string.xscreen_group_battery, R.drawable.xscreen_addpanel_element_battery,
				R.string.xscreen_element_battery_square, R.string.xscreen_element_battery_circle,
				R.string.xscreen_element_battery_digit));
		groups.add(new GroupItem(R.string.xscreen_group_analogclock, R.drawable.xscreen_addpanel_element_clock,
				R.string.xscreen_element_pointer_clock, R.string.xscreen_element_circular_clock));
		groups.add(new GroupItem(R.string.xscreen_group_digitalclock, R.drawable.xscreen_addpanel_element_clock,
				R.string.xscreen_element_time_bundel, R.string.xscreen_element_time_hour,
				R.string.xscreen_element_time_minute, R.string.xscreen_element_time_ampm,
				R.string.xscreen_element_time_divider));
		groups.add(new GroupItem(R.string.xscreen_group_date, R.drawable.xscreen_addpanel_element_date,
				R.string.xscreen_element_date_bundle, R.string.xscreen_element_date_year,
				R.string.xscreen_element_date_month, R.string.xscreen_element_date_date,
				R.string.xscreen_element_date_sunday, R.string.xscreen_element_date_week));
		groups.add(new GroupItem(R.string.xscreen_group_weather, R.drawable.xscreen_addpanel_element_weather,
				R.string.xscreen_element_weather_temperature, R.string.xscreen_element_weather_condition,
				R.string.xscreen_element_weather_icon, R.string.xscreen_element_weather_location,
				R.string.xscreen_element_weather_windspeed, R.string.xscreen_element_weather_windblows,
				R.string.xscreen_element_weather_humidity));
		groups.add(new GroupItem(R.string.xscreen_group_music, R.drawable.xscreen_addpanel_element_music,
				R.string.xscreen_element_music_album_photo, R.string.xscreen_element_music_play_pause,
				R.string.xscreen_element_music_previous, R.string.xscreen_element_music_next,
				R.string.xscreen_element_music_artist, R.string.xscreen_element_music_title,
				R.string.xscreen_element_music_album));
		setAdapter(new GLBaseAdapter() {
			@Override
			public int getCount() {
				return groups.size();
			}

			@Override
			public Object getItem(int position) {
				return groups.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public GLView getView(int position, GLView convertView, GLViewGroup parent) {
				if (convertView == null) {
					convertView = GLLayoutInflater.from(getContext()).inflate(
							R.layout.xscreen_add_panel_v2_list_item_view, null);
				}
				((XScreenPanelV2ListItemView) convertView).bindGroup(groups.get(position));
				return convertView;
			}
		});
	}
}
