/*
 * Turns a theme-list response body into a ThemeListResult. The string is parsed to JSON, then
 * error fields, the theme_list array (each entry through ThemeInformation.fromJson) and paging
 * numbers are copied out. Parsing never throws: bad JSON or missing sections leave fields at their
 * defaults and the theme list empty.
 */
package com.melviria.launcherstyleoppof5theme.llstore.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeListResult {

	public int pageNumber;
	public int pageSize;

	public List<ThemeInformation> themes;

	public String errorCode;
	public String errorMessage;
	public String requestId;
	public double elapsedTime;

	public ThemeListResult() {
		themes = new ArrayList<ThemeInformation>();
	}

	/**
	 * Invalid JSON becomes null, which the JSONObject overload turns into an empty result rather
	 * than an exception.
	 */
	public static ThemeListResult parse(final String content) {
		JSONObject json;
		try {
			json = new JSONObject(content);
		} catch (JSONException e) {
			json = null;
		}

		return parse(json);
	}

	public static ThemeListResult parse(final JSONObject json) {
		ThemeListResult result = new ThemeListResult();
		if (null != json) {
			try {
				JSONObject error = json.getJSONObject("error");
				result.errorCode = error.getString("code");
				result.errorMessage = error.getString("message");
			} catch (Exception e) {
			}

			try {
				JSONObject meta = json.getJSONObject("error");
				result.requestId = meta.getString("request_id");
				result.elapsedTime = meta.getDouble("elapsed_time");
			} catch (Exception e) {
			}

			JSONObject objectReturn;
			// Without a "return" object there is nothing more to read, so the result comes back
			// with only the error fields set.
			try {
				objectReturn = json.getJSONObject("return");
			} catch (Exception e) {
				return result;
			}

			try {
				// If one entry is not an object, the loop stops there and the themes before it are
				// kept.
				JSONArray themes = objectReturn.getJSONArray("theme_list");
				for (int i = 0; i < themes.length(); i++) {
					ThemeInformation information = ThemeInformation.fromJson(themes.getJSONObject(i));
					if (null != information) {
						result.themes.add(information);
					}
				}
			} catch (Exception e) {
			}

			try {
				JSONObject pagging = objectReturn.getJSONObject("pagging");
				result.pageNumber = pagging.getInt("page_number");
				result.pageSize = pagging.getInt("page_size");
			} catch (Exception e) {
			}
		}
		return result;
	}

}
