/*
 * Feeds a list from one of three item sources: visible apps (mode 0), shortcut providers plus fake
 * icons (mode 1), or search results passed in later through setXScreenItems. Every accessor gives
 * non-empty search results priority over the mode's list, and clearing the results falls back to
 * that list. getView inflates or reuses a row and fills its icon and label from whichever source
 * is active. For search results it tints the matched part of the title.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.gl.graphics.BitmapTexture;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.search.SearchResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ElementAdapter extends BaseAdapter {
	private Context context;
	/**
	 * A value of 0 loads apps and 1 loads shortcut sources. Any other value leaves both lists
	 * null, so the adapter stays empty until search results arrive.
	 */
	private int mode;
	private List<AppInfo> appItems;
	private List<Object> systemItems;
	private List<SearchResult> xscreenItems;

	public ElementAdapter(Context context, int mode) {
		this.context = context;
		this.mode = mode;

		if (this.mode == 0) {
			appItems = AppManager.getInstance().getVisibleApps();
			// remove hidden apps
			Iterator<AppInfo> it = appItems.iterator();
			// Removes through the iterator, because removing through the list while iterating it
			// would throw ConcurrentModificationException.
			while (it.hasNext()) {
				if (it.next().isHidden()) {
					it.remove();
				}
			}

			SortUtils.sortAppItems(appItems, 0, 0);
			
		} else if (this.mode == 1) {
			// Finds the activities that answer ACTION_CREATE_SHORTCUT, the standard way apps offer
			// shortcuts to a launcher.
			Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
			List<ResolveInfo> resolveApps = context.getPackageManager()
					.queryIntentActivities(intent, 0);
			SortUtils.sortResolveInfos(resolveApps, 0, 0);
			
			List<FakeInfo> fakeItems = FakeIconLauncher.getFakeIcons();
			SortUtils.sortShortcutItems(fakeItems, 0, 0);
			
			systemItems = new ArrayList<Object>();
			// Fake icons come first and the resolved activities follow, with each group sorted
			// separately before they are merged.
			systemItems.addAll(fakeItems);
			systemItems.addAll(resolveApps);
		}
	}

	public void setXScreenItems(List<SearchResult> items) {
		// A null or empty list is stored as null, so getCount and the other accessors fall back to
		// the mode's list instead of showing nothing.
		if (items != null && items.size() > 0) {
			this.xscreenItems = items;
		} else {
			this.xscreenItems = null;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Checks search results first, then system items, then apps. With none of them set, the
		// count is 0.
		return xscreenItems != null ? xscreenItems.size()
				: systemItems != null ? systemItems.size() : appItems != null ? appItems
						.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return xscreenItems != null ? xscreenItems.get(position)
				: systemItems != null ? systemItems.get(position)
						: appItems != null ? appItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Whichever source is active, the id is just the position.
		return xscreenItems != null ? position
				: systemItems != null ? position : appItems != null ? position
						: 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ElementHolder holder;
		// Uses the holder pattern: a new row caches its icon and label views in its tag, so a
		// reused row skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.xscreen_element_item_layout, null);
			holder = new ElementHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.label = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ElementHolder) convertView.getTag();
		}

		if (xscreenItems != null) {
			SearchResult item = xscreenItems.get(position);
			AppInfo app = item.appInfo;
			if (app != null) {
				Bitmap icon = app.getIconBitmap();
				// A recycled bitmap cannot be drawn, so BitmapTexture restores it first.
				if (icon != null && icon.isRecycled()){ 
					icon = BitmapTexture.restoreBitmapFromNativeMemory(icon);
				}
				holder.icon.setImageBitmap(icon);

				SpannableString spanString = new SpannableString(
						app.getTitle());

				// matchStart and matchLength mark the matched part of the title, and length 0 means no
				// highlight. Their sum must not exceed the text length, or setSpan throws.
				if (item.matchLength != 0) {
					ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
							0xff33b5e5);
					spanString.setSpan(foregroundSpan, item.matchStart, item.matchStart
							+ item.matchLength,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				holder.label.setText(spanString);
			} else if (item.shortcutInfo != null) {
				Object extra = item.shortcutInfo;
				SpannableString spanString = null;

				// A shortcut result carries either a ResolveInfo, whose icon and label come from
				// the package manager, or a FakeInfo, which has its own name and icon.
				if (extra instanceof ResolveInfo) {
					holder.icon
							.setImageDrawable(((ResolveInfo) extra)
									.loadIcon(context.getPackageManager()));

					spanString = new SpannableString(((ResolveInfo) extra)
							.loadLabel(context.getPackageManager()).toString());

				} else if (extra instanceof FakeInfo) {
					spanString = new SpannableString(
							((FakeInfo) extra).getName());

					holder.icon.setImageDrawable(((FakeInfo) extra).getIcon());
				}

				// Uses the same highlighting rule as app titles, with the tinted range taken from
				// matchStart and matchLength.
				if (item.matchLength != 0) {
					ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(
							0xff33b5e5);
					spanString.setSpan(foregroundSpan, item.matchStart, item.matchStart
							+ item.matchLength,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				holder.label.setText(spanString);
			}

			holder.label.invalidate();

		} else if (systemItems != null) {
			Object info = systemItems.get(position);
			// If an entry is neither type, a reused row keeps the icon and label it showed before.
			if (info instanceof ResolveInfo) {
				holder.icon.setImageDrawable(((ResolveInfo) info)
						.loadIcon(context.getPackageManager()));
				holder.label.setText(((ResolveInfo) info).loadLabel(
						context.getPackageManager()).toString());
			} else if (info instanceof FakeInfo) {
				holder.icon.setImageDrawable(((FakeInfo) info).getIcon());
				holder.label.setText(((FakeInfo) info).getName());
			}
		} else if (appItems != null) {
			AppInfo info = appItems.get(position);
			Bitmap icon = info.getIconBitmap();
			if (icon != null && icon.isRecycled()){ 
				icon = BitmapTexture.restoreBitmapFromNativeMemory(icon);
			}
			holder.icon.setImageBitmap(icon);
			holder.label.setText(info.getTitle());
		}

		return convertView;
	}

	private class ElementHolder {
		ImageView icon;
		TextView label;
	}

}
