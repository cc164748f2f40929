/*
 * Shows one store theme and offers share and report actions for it. The theme arrives either as a
 * parcelable extra or, for a store URI, is fetched by id and fed back through loadIntent.
 * loadIntent then binds it into ThemeDetailLayout and wires both buttons. The chosen theme lives
 * in xThemeInformation, which the click handlers read when pressed, and mSkipExitAnim lets the
 * first finish after a URI launch close without the slide-out animation.
 */
package com.melviria.launcherstyleoppof5theme.llstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadCallback;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadManager;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.llstore.data.ThemeInformation;
import com.melviria.launcherstyleoppof5theme.llstore.data.ThemeListResult;
import com.melviria.launcherstyleoppof5theme.llstore.view.ThemeDetailLayout;

import java.util.List;

/**
 * 主题详情页
 */
public class ThemeDetailActivity extends Activity {
	private ThemeDetailLayout mDetailLayout;
	private ImageView mShareButton;
	private ImageView mReportButton;

	private boolean mIsLuanchedFromUri; // 是否是通过uri启动的
	private boolean mSkipExitAnim; // 为true时，下一次finish不播放退出动画

	private int mType;
	ThemeInformation xThemeInformation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.llstore_activity_theme_detail);

		mDetailLayout = (ThemeDetailLayout) findViewById(R.id.llstore_theme_detail_layout);
		mShareButton = (ImageView) findViewById(R.id.share_button);
		mReportButton = (ImageView) findViewById(R.id.report_button);
		Intent intent = getIntent();
		// Tab type defaults to -1 when absent and is passed on to the share page.
		mType = intent.getIntExtra("theme_tab_type", -1);
		mDetailLayout.setmType(mType);
		loadIntent(intent, true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A missing "isreload" extra counts as a reload, while false keeps the page as it is;
		// reloads bind without animation.
		boolean isReload = intent != null ? intent.getBooleanExtra("isreload", true)
				: true;
		if (isReload) {
			loadIntent(intent, false);
		}
	}

	/**
	 * A data URI names the theme by the id in its last path segment; the theme is asked of the
	 * store and bound when it arrives. Otherwise the theme comes from the "theme_infomation" extra.
	 * When a new intent has no extras, the previous theme is kept and bound again. With no theme at
	 * all, the page closes.
	 */
	private void loadIntent(Intent intent, final boolean isAnimationEnabled) {
		final Uri uri = intent.getData();
		if (uri != null) {
			String themeId = uri.getLastPathSegment();
			if (Logger.isEnabled()) {
				Logger.log(ThemeDetailActivity.this.getClass(), "init", "themeId : " + themeId);
			}

			// Set before the request so that a failed fetch, or an empty result, closes the page
			// without the exit animation.
			mIsLuanchedFromUri = true;
			mSkipExitAnim = true;
			DownloadManager.getInstance(this).requestTheme(themeId, new DownloadCallback<String>() {
				@Override
				public void onSuccess(String content) {
					final List<ThemeInformation> themes = ThemeListResult.parse(content).themes;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// An empty list leaves no theme, so the call below ends in finish().
							xThemeInformation = themes.isEmpty() ? null : themes.get(0);
							// An empty Intent has neither data nor extras, so this pass takes the
							// branch below and binds the stored theme; it is posted to the UI
							// thread because binding touches views.
							loadIntent(new Intent(), isAnimationEnabled);
						}
					});
				}

				@Override
				public void onException(Throwable t, int errorCode, String message) {
					Logger.error(ThemeDetailActivity.class, "loadIntent", message, t);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				}
			});

		} else {
			// Extras without the key set the field to null, which closes the page.
			if (intent != null && intent.getExtras() != null) {
				ThemeInformation info = (ThemeInformation) intent.getExtras().getParcelable(
						"theme_infomation");
				xThemeInformation = info;
			}

			if (xThemeInformation != null) {
				mDetailLayout.bind(xThemeInformation, isAnimationEnabled);

				mShareButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Uses the field, not a captured copy, so the theme current at click time
						// is shared.
						shareTheme(xThemeInformation);
					}
				});

				mReportButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reportTheme(xThemeInformation);
					}
				});
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		mDetailLayout.release();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();

		// The flag is spent by one finish; later finishes animate again.
		if (!mSkipExitAnim) {
			overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_left_out);
		} else {
			mSkipExitAnim = false;
		}


	}

	public void shareTheme(ThemeInformation xThemeInformation) {
		Intent intent = new Intent(this, ThemeShareActivity.class);
		// Key spellings must match what ThemeShareActivity reads, and the tab type is forwarded to
		// its statistics events.
		intent.putExtra("theme_infomation", xThemeInformation);
		intent.putExtra("theme_tab_type", mType);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void reportTheme(ThemeInformation xThemeInformation) {
		Intent intent = new Intent(this, ThemeReportActivity.class);
		intent.putExtra("theme_infomation", xThemeInformation);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
