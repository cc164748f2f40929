/*
 * Holds one decoded item action (its kind, launch target, label, icon reference, nested folder
 * entries and package names) as the JSON parser in this package fills it, and works out the title
 * to display for it. Each field comes straight from a JSON key, so an absent key leaves null or
 * the parser's default.
 */
package com.melviria.launcherstyleoppof5theme.common.itemjson;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;

import java.util.List;

public class ItemActionInfo {
	public int type;
	public ComponentName componentName;
	public Intent intent;
	public String title;
	public String image;
	public List<ItemActionInfo> subItems;   
	public int fakeItemId;   
	public String packageNamesRes;   
	public List<String> packageNames;
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder("ItemActionInfo[");
		builder.append("type=").append(type);
		builder.append("componentName=").append(componentName);
		builder.append(",intent=").append(intent);
		builder.append(",title=").append(title);
		builder.append(",image=").append(image);
		
		builder.append(",fakeItemId=").append(fakeItemId);
		builder.append(",packageNamesRes=").append(packageNamesRes);
		
		builder.append("]");
		return builder.toString();
	}

	public String resolveTitle(Context context) {
		String resovledTitle = title;
		// type 2 is a fake item, type 0 means no action
		if (type == 2) {
			// If getFakeIcon returns null, the JSON title is kept; any type other than 0 or 2
			// returns title unchanged.
			FakeInfo fakeInfo = FakeIconLauncher.getFakeIcon(fakeItemId);
			if (fakeInfo != null) {
				resovledTitle = fakeInfo.getName();
			}
		} else if (type == 0) {
			resovledTitle = context.getResources().getString(R.string.none);
		}
		return resovledTitle;
	}
	
}
