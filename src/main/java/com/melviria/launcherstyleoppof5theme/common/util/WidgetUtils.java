/*
 * Reads installed App Widget providers and converts a provider's minimum size into workspace cell
 * spans. Each span is the minimum size divided by the smaller of the default cell width and
 * height, rounded up, then capped by the grid size from AppSettings. Preview image ids are read by
 * reflection so older platforms still work.
 */
package com.melviria.launcherstyleoppof5theme.common.util;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

import com.melviria.launcherstyleoppof5theme.AppSettings;
import com.melviria.launcherstyleoppof5theme.R;

import java.lang.reflect.Field;
import java.util.List;

public final class WidgetUtils {

	/**
	 * Get installed App Widget providers.
	 */
	public static List<AppWidgetProviderInfo> getInstalledProviders2(Context context) {
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		List<AppWidgetProviderInfo> list = mgr.getInstalledProviders();
		return list;
	}

	public static boolean hasWidgetProvider(Context context, ComponentName providerName) {
		boolean hasIt = false;
		List<AppWidgetProviderInfo> list = getInstalledProviders2(context);
		for (AppWidgetProviderInfo widgetInfo : list) {
			// A linear scan over all providers; a null providerName never matches.
			if (widgetInfo.provider.equals(providerName)) {
				hasIt = true;
				break;
			}
		}
		return hasIt;
	}

	public static int getPreviewImage(AppWidgetProviderInfo info) {
		// previewImage is only read from API level 11 on
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				Class<?> providerInfo = AppWidgetProviderInfo.class;
                Field previewImage = providerInfo.getField("previewImage");
                return (Integer) previewImage.get(info);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

		return 0;
	}

	/**
	 * Get the cell span for the provider.
	 */
	public static int[] getWidgetCellSpan(Context context, AppWidgetProviderInfo info) {
		int minWidth = 0;
		int minHeight = 0;
		if (info != null) {
			minWidth = info.minWidth;
			minHeight = info.minHeight;
		}

		return computeCellSpan(context, info, minWidth, minHeight);
	}

	/**
	 * @return width, height in cell spans
	 */
	private static int[] computeCellSpan(Context context, AppWidgetProviderInfo info, int minWidth, int minHeight) {
		// Below API 11, the min sizes are treated as complex dimension values and converted to
		// pixels.
		if (Build.VERSION.SDK_INT < 11) {
			minWidth = TypedValue.complexToDimensionPixelSize(info.minWidth,
					context.getResources().getDisplayMetrics());
			minHeight = TypedValue.complexToDimensionPixelSize(info.minHeight,
					context.getResources().getDisplayMetrics());
		}

		// If either converted size falls under 10, both fall back to the raw provider values.
		if (minWidth < 10 || minHeight < 10) {
			if (info != null) {
				minWidth = info.minWidth;
				minHeight = info.minHeight;
			}
		}

		final int xCellSpan = context.getResources().getDimensionPixelSize(R.dimen.default_workspace_cell_width);
		final int yCellSpan = context.getResources().getDimensionPixelSize(R.dimen.default_workspace_cell_height);

		// Both axes divide by the smaller cell side, so spans come out square-cell based.
		final int minXCellSpan = Math.min(xCellSpan, yCellSpan);
		final int minYCellSpan = minXCellSpan;
		int[] result = new int[2];

		int[] screenCount = new int[2];
		{
			// For example, with cells of 80 by 100 px, both axes use 80; a 250 by 110 px minimum
			// gives ceil(3.125)=4 and ceil(1.375)=2.
			int itemCount = (int) Math.ceil(minWidth / (float) minXCellSpan);
			result[0] = itemCount;
		}
		{
			int itemCount = (int) Math.ceil(minHeight / (float) minYCellSpan);
			result[1] = itemCount;
		}

		final AppSettings app = AppSettings.getInstance();
		screenCount[0] = app.getInt("screen_col", 4);
		screenCount[1] = app.getInt("screen_row", 5);
		// Each span is capped at the grid size, which is 4 columns by 5 rows unless AppSettings
		// stores other values. So the example above stays {4, 2}.
		if (result[0] > screenCount[0])
			result[0] = screenCount[0];
		if (result[1] > screenCount[1])
			result[1] = screenCount[1];

		return result;
	}

	/**
	 * Uses the same rounding and grid cap as computeCellSpan, but takes pixel sizes directly with
	 * no provider or API-level conversion.
	 */
	public static int[] computeCellSpanForSize(Context context, int minWidth, int minHeight) {
		final int xCellSpan = context.getResources().getDimensionPixelSize(R.dimen.default_workspace_cell_width);
		final int yCellSpan = context.getResources().getDimensionPixelSize(R.dimen.default_workspace_cell_height);

		final int minXCellSpan = Math.min(xCellSpan, yCellSpan);
		final int minYCellSpan = minXCellSpan;
		int[] result = new int[2];

		int[] screenCount = new int[2];
		{
			int itemCount = (int) Math.ceil(minWidth / (float) minXCellSpan);
			result[0] = itemCount;
		}
		{
			int itemCount = (int) Math.ceil(minHeight / (float) minYCellSpan);
			result[1] = itemCount;
		}

		final AppSettings app = AppSettings.getInstance();
		screenCount[0] = app.getInt("screen_col", 4);
		screenCount[1] = app.getInt("screen_row", 5);
		if (result[0] > screenCount[0])
			result[0] = screenCount[0];
		if (result[1] > screenCount[1])
			result[1] = screenCount[1];

		return result;
	}
}
