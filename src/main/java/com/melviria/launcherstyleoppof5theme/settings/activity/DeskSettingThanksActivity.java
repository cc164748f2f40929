/*
 * Shows a thanks list read from assets/thanks_list.xml, with one block per version and a line for
 * each user name. loadThanksEntries parses the file into entries, groupByVersion buckets them by
 * version name, and onCreate inflates a list item for each bucket into thanks_list. Blocks follow
 * the HashMap's iteration order, not the order in the file, while names inside a block keep file
 * order.
 */
package com.melviria.launcherstyleoppof5theme.settings.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.ImageUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 感谢名单界面，按版本分组显示
 */
public class DeskSettingThanksActivity extends PreferenceActivity {
	
	/**
	 * Holds the three attributes of one item element. versionName is never null here, while
	 * languageName and userName are null when their attribute is absent.
	 */
	private static class ThanksEntry {
		public final String versionName;
		public final String languageName;
		public final String userName;
		
		public ThanksEntry(String versionName, String languageName, String userName) {
			this.versionName = versionName;
			this.languageName = languageName;
			this.userName = userName;
		}
	}
	
	/**
	 * Maps each version name to its entries, filled once in onCreate.
	 */
	private HashMap<String, List<ThanksEntry>> versionGroups;
	private LinearLayout thanksList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_setting_thanks_layout);

		thanksList = (LinearLayout) findViewById(R.id.thanks_list);
		
		versionGroups = groupByVersion(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		Iterator<String> versionGroupIerator = versionGroups.keySet().iterator();
		while (versionGroupIerator.hasNext()) {
			String versionName = versionGroupIerator.next();
			View item = inflater.inflate(R.layout.pref_setting_thanks_list_item_layout, null);
			TextView tf = (TextView) item.findViewById(R.id.version_name);
			tf.setText(versionName);
			
			ViewGroup userNames = (ViewGroup) item.findViewById(R.id.user_names);
			List<ThanksEntry> entryList = versionGroups.get(versionName);
			for (ThanksEntry entry : entryList) {
				TextView userName = (TextView) inflater.inflate(R.layout.pref_setting_thanks_list_item_text, null);
				userName.setText(entry.userName);
				userNames.addView(userName);
			}
			
			thanksList.addView(item);
		}
	}
	
	/**
	 * 根据版本分组感谢名单表
	 */
	private final HashMap<String, List<ThanksEntry>> groupByVersion(Context context) {
		List<ThanksEntry> list = loadThanksEntries(context);
		HashMap<String, List<ThanksEntry>> map = new HashMap<String, List<ThanksEntry>>();
		// Example: entries (1.0, a), (1.1, b), (1.0, c) give {1.0: [a, c], 1.1: [b]}, and an empty
		// list gives an empty map.
		for (ThanksEntry entry : list) {
			String key = entry.versionName;
			List<ThanksEntry> value = map.get(key);
			if (value == null) {
				value = new ArrayList<ThanksEntry>();
				map.put(key, value);
			}
			value.add(entry);
		}
		return map;
	}
	
	/**
	 * 从assets中的thanks_list.xml读取感谢名单列表（使用的是Android自带的解析xml的方法）
	 */
	private final List<ThanksEntry> loadThanksEntries(Context context) {
		List<ThanksEntry> list = new ArrayList<ThanksEntry>();
		Resources res = context.getResources();
		InputStream in = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			in = res.getAssets().open("thanks_list.xml");
			// A null encoding lets the parser detect it from the document.
			parser.setInput(in, null);
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// getName is null for text events, hence the null check, and both the start and
				// end tags of an item report "item".
				String tagName = parser.getName();
				if (tagName != null && tagName.equals("item")) {
					String versionName = parser.getAttributeValue("", "versionName");
					String languageName = parser.getAttributeValue("", "languageName");
					String userName = parser.getAttributeValue("", "userName");
					if (versionName != null) {
						list.add(new ThanksEntry(versionName, languageName, userName));
					}
					// Skips the event after the start tag, which for an empty item element is its
					// end tag, so the same item is not matched again.
					parser.next();
				}
			}
		} catch (Exception e1) {
			Logger.logException(DeskSettingThanksActivity.class, "getVersionInformations", "",  e1);
		} finally {
			ImageUtils.closeQuietly(in);
		}
		return list;
	}

}
