/*
 * Describes one store theme: it is built from a JSON object by fromJson or restored from a Parcel,
 * and it holds preview paths, a download URL, an id and an install state. The install state does
 * not come from the JSON. refreshInstalledState sets it to 1 when the directory FileUtils gives
 * for the id exists, else 0, and isInstalled tests for 1. The Parcel constructor must read fields
 * in the same order that writeToParcel writes them.
 */
package com.melviria.launcherstyleoppof5theme.llstore.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeInformation implements Parcelable {

	public int installState;

	public List<String> previewPaths = new ArrayList<String>();

	public String downloadUrl;

	public long themeId;

	private ThemeInformation() {
		installState = 0;
	}

	/**
	 * Reads in exactly the order writeToParcel writes (list, URL, id, state); changing one side
	 * without the other corrupts every field after the change.
	 */
	private ThemeInformation(Parcel in) {
		in.readStringList(previewPaths);
		downloadUrl = in.readString();
		themeId = in.readLong();
		installState = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeStringList(previewPaths);
		out.writeString(downloadUrl);
		out.writeLong(themeId);
		out.writeInt(installState);
	}

	public static final Parcelable.Creator<ThemeInformation> CREATOR = new Parcelable.Creator<ThemeInformation>() {
		public ThemeInformation createFromParcel(Parcel in) {
			return new ThemeInformation(in);
		}

		public ThemeInformation[] newArray(int size) {
			return new ThemeInformation[size];
		}
	};

	/**
	 * Never returns null; a null json gives an empty object. Each field is parsed in its own try
	 * block, so a missing or malformed key leaves only that field at its default while the others
	 * still load. The install state is refreshed only when theme_id parses; otherwise it stays 0
	 * from the private constructor.
	 */
	public static ThemeInformation fromJson(final JSONObject json) {
		ThemeInformation information = new ThemeInformation();
		if (null != json) {
			try {
				JSONArray previewPathList = json.getJSONArray("preview_path_list");
				for (int i = 0; i < previewPathList.length(); i++) {
					String previewPath = previewPathList.getString(i);
					information.previewPaths.add(previewPath);
				}
			} catch (Exception e) {
				Log.i("ThemeInformation", "previewPathList", e);
			}
			try {
				information.downloadUrl = json.getString("theme_download_url");
			} catch (Exception e) {
				Log.i("ThemeInformation", "themeDownloadUrl", e);
			}
			try {
				information.themeId = json.getLong("theme_id");
				information.refreshInstalledState();
			} catch (Exception e) {
				Log.i("ThemeInformation", "themeId", e);
			}
		}
		return information;
	}

	public void refreshInstalledState() {
		File file = FileUtils.getItemDir(themeId);
		installState = file.exists() ? 1 : 0;
	}

	public boolean isInstalled() {
		return installState == 1;
	}

}
