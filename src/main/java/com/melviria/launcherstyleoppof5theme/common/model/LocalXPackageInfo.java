/*
 * Extension-screen package with id 0, no stored title and color -1, whose title is always read
 * from a string resource.
 */
package com.melviria.launcherstyleoppof5theme.common.model;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;

public class LocalXPackageInfo extends XPackageInfo {
	public LocalXPackageInfo() {
		super(0, null, -1);
	}

	@Override
	public String getTitle() {
		return LauncherApplication.getContext().getResources()
				.getString(R.string.local_xpackage_name);
	}
}
