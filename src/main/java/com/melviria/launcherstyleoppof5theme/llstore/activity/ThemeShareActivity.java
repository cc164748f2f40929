/*
 * Hosts the share sheet for a theme on a GL surface laid over the regular window. onCreate picks
 * what to share from the intent, sizes the GL view from the screen and preview dimensions, puts
 * ShareThemeLayout into it and wires the cancel view. themeId and mType are kept so that cancel
 * and back both log the same statistics event.
 */
package com.melviria.launcherstyleoppof5theme.llstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;

import com.go.gl.GLActivity;
import com.go.gl.view.GLContentView;
import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.DensityUtils;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;
import com.melviria.launcherstyleoppof5theme.common.views.LauncherTopContainer;
import com.melviria.launcherstyleoppof5theme.llstore.data.ThemeInformation;
import com.melviria.launcherstyleoppof5theme.llstore.view.ShareThemeLayout;
import com.melviria.launcherstyleoppof5theme.statistics.AppStatistics;

import java.util.ArrayList;

public class ThemeShareActivity extends GLActivity {
	private ShareThemeLayout llShareThemeListLayout;
	private LauncherTopContainer llAppXDrawerContainer;
	private GLView viewShareCancel;

	private long themeId;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.theme_share);

		llShareThemeListLayout = (ShareThemeLayout) GLLayoutInflater.from(this).inflate(
				R.layout.llstore_share_theme_list_layout, null);

		ArrayList<String> xPaths = null;
		ThemeInformation xThemeInformation = null;
		long xThemeId = -1L;
		Intent intent = getIntent();
		// The tab type is applied whenever extras exist, and is -1 when missing.
		if (intent != null && intent.getExtras() != null) {
			xThemeInformation = (ThemeInformation) intent.getExtras().getParcelable("theme_infomation");
			xPaths = intent.getStringArrayListExtra("xpackage_infomation");
			xThemeId = intent.getLongExtra("theme_id", -1L);
			mType = intent.getIntExtra("theme_tab_type", -1);
			llShareThemeListLayout.setSharePosition(mType);
		}
		// A full theme object wins; otherwise a path list with a separate "theme_id" is shared,
		// and setShareInfo gets true or false to match.
		if (xThemeInformation != null) {
			llShareThemeListLayout.bindTheme(xThemeInformation);
			themeId = xThemeInformation.themeId;
			llShareThemeListLayout.setShareInfo(themeId, true);
		} else if (xPaths != null) {
			llShareThemeListLayout.setSharePaths(xPaths);
			themeId = xThemeId;
			llShareThemeListLayout.setShareInfo(themeId, false);
		} else {
			// finish() only schedules the close, so the setup below still runs.
			finish();
		}
		int width = ScreenUtils.getDisplayWidth(this);
		int height = ScreenUtils.getDisplayHeight(this);

		// Height of one preview is the item width less spacing on both sides, scaled by the
		// screen's height-to-width ratio, plus 205 dp. E.g. width 300 px and spacing 10 px give
		// 280, and on a 1080x1920 screen 280*1920/1080 = 497 px before the dp part.
		int viewHeight = getResources().getDimensionPixelSize(R.dimen.llstore_share_item_view_width)
				- getResources().getDimensionPixelSize(R.dimen.llstore_share_item_view_spacing) * 2;
		int newheight = (int) ((float) (viewHeight * height) / (float) width);
		DensityUtils.updateDisplayMetrics(this);
		newheight = newheight + DensityUtils.dpToPx(205.0F);

		GLContentView glContentView = new GLContentView(this, false);
		glContentView.setOverlayedViewGroup((FrameLayout) findViewById(R.id.launcher_wrapper_view));
		setSurfaceView(glContentView, false);

		llAppXDrawerContainer = (LauncherTopContainer) findViewById(R.id.container_share_top);
		// Inserted at index 0 so the GL view lies under the container's other children, at 90% of
		// the screen width.
		llAppXDrawerContainer.addView(glContentView, 0, new FrameLayout.LayoutParams((int) (width * 0.9f),
				(int) newheight));

		setContentGlView(llShareThemeListLayout);

		// Looked up only after setContentGlView, as the cancel view belongs to the GL layout.
		viewShareCancel = findGLViewById(R.id.share_cancel);
		viewShareCancel.setOnClickListener(new GLView.OnClickListener() {

			@Override
			public void onClick(GLView view) {

				// The close waits 200 ms while the statistics event is sent at once.
				TaskRunner.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
						overridePendingTransition(R.anim.activity_fade_in, 0);
					}
				}, 200);

				new AppStatistics(String.valueOf(themeId), "shar_en", "1", String.valueOf(mType), "");

			}
		});
	}


	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_fade_in, 0);
		new AppStatistics(String.valueOf(themeId), "shar_en", "1", String.valueOf(mType), "");
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

}
