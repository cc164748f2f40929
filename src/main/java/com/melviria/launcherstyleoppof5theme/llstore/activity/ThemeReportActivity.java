/*
 * Lets the user report a store theme by picking a reason and typing a note. On creation it starts
 * loading every preview image, and each ReportAttachmentListener saves one as PNG and adds its URI
 * to attachmentUris. Pressing send first opens a mail app with those attachments, then posts the
 * same report as JSON through DownloadManager and closes the page. Results of the post are only
 * logged.
 */
package com.melviria.launcherstyleoppof5theme.llstore.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadCallback;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadManager;
import com.melviria.launcherstyleoppof5theme.common.util.PackageUtils;
import com.melviria.launcherstyleoppof5theme.llstore.data.ThemeInformation;
import com.melviria.launcherstyleoppof5theme.llstore.image.ThemeImageLoader;
import com.melviria.launcherstyleoppof5theme.settings.dialog.PreferenceFeedbackSpinner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报页面
 */
public class ThemeReportActivity extends Activity implements View.OnClickListener {

	private TextView cancelButton;
	private TextView sendButton;

	private EditText reportContent;
	private PreferenceFeedbackSpinner feedbackSpinner;

	private ThemeInformation themeInformation;
	private String selectedReason;
	/**
	 * Package-visible so ReportAttachmentListener can add to it; it fills as previews finish
	 * loading, so a quick send may carry fewer attachments than there are previews.
	 */
	ArrayList<Uri> attachmentUris = new ArrayList<Uri>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.theme_report);
		initViews();

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			themeInformation = (ThemeInformation) intent.getExtras().getParcelable("theme_infomation");
			ThemeImageLoader imageLoader = ThemeImageLoader.create(this, false, true);
			for (int i = 0; i < themeInformation.previewPaths.size(); i++) {
				String path = themeInformation.previewPaths.get(i);
				int index = path.lastIndexOf("/");
				// File name is the last path segment plus the index and .png, e.g. "a/b/shot.jpg"
				// at index 1 gives "shot.jpg1.png"; the index keeps two previews with the same
				// last segment from overwriting each other.
				String fileName = path.substring(index + 1, path.length()) + i + ".png";
				imageLoader.loadImage(path, new ReportAttachmentListener(this, fileName));
			}
		}
	}

	public void initViews() {
		feedbackSpinner = (PreferenceFeedbackSpinner) findViewById(R.id.feedback_type);
		reportContent = (EditText) findViewById(R.id.edit_report_content);
		cancelButton = (TextView) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		sendButton = (TextView) findViewById(R.id.send);
		sendButton.setOnClickListener(this);

		String[] reportArray = getResources().getStringArray(R.array.theme_report);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.theme_store_report_list_text_item, reportArray);
		feedbackSpinner.setAdapter(adapter);
		// Preselects the first reason so send has one even if the user never opens the list.
		feedbackSpinner.setSelection(0);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Fades in the page underneath and shows no exit animation for this one; cancel and send
		// use the same pair.
		overridePendingTransition(R.anim.activity_fade_in, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			overridePendingTransition(R.anim.activity_fade_in, 0);
			break;
		case R.id.send:
			selectedReason = feedbackSpinner.getSelectedItem();

			// The mail goes out before the page closes, and attachmentUris is read at this moment.
			sendEmail(this, themeInformation.themeId, selectedReason, reportContent.getText().toString());

			JSONObject object = new JSONObject();
			try {
				// The id is cast to int for the JSON body, so ids past the int range wrap.
				object.put("theme_id", (int) themeInformation.themeId);
				object.put("reason", selectedReason);
				object.put("description", reportContent.getText().toString());
				DownloadManager.getInstance(this);
				object.put("user_device_id", DownloadManager.getDeviceId(this));
				String json = object.toString();
				Log.i("sx", "json : " + object.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// If a put fails, the object is still posted with the fields set so far.
			ReportResponseHandler handler = new ReportResponseHandler();
			DownloadManager.getInstance(this).postReport(handler, object.toString());
			finish();
			overridePendingTransition(R.anim.activity_fade_in, 0);
			break;
		default:
			break;
		}
	}

	private void sendEmail(Context context, long id, String reason, String content) {
		Intent eMailIntent = new Intent(Intent.ACTION_SEND);
		eMailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String[] tos = { "feedback@mail.example" };
		// Subject joins the app name, theme id and reason, e.g. id 42 with reason "Spam" gives
		// "<app name> Theme Report_Id:42_Spam".
		String subject = context.getString(R.string.app_name) + " Theme Report_Id:" + id + "_" + reason;

		eMailIntent.putExtra(Intent.EXTRA_EMAIL, tos);
		eMailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (content != null) {
			eMailIntent.putExtra(Intent.EXTRA_TEXT, content);
		}

		// The PNG type is set even without attachments; one attachment goes as a single stream,
		// while two or more switch the action to ACTION_SEND_MULTIPLE with a list.
		eMailIntent.setType("image/png");
		if (attachmentUris.size() != 0) {
			if (attachmentUris.size() == 1) {
				eMailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUris.get(0));
			} else {
				eMailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				eMailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUris);
			}
		}
		// A single mail app is opened directly. Several get a mailto selector, so the system
		// offers a choice of mail apps and the attachments are kept. None shows a toast.
		List<ResolveInfo> resolveInfos = queryEmailApps(context, eMailIntent);
		int emailSize = resolveInfos.size();
		if (emailSize > 0) {
			if (emailSize == 1) {
				startEmailActivity(context, eMailIntent, resolveInfos.get(0));
			} else {
				try {
					Uri data = Uri.parse("mailto:feedback@mail.example");

					eMailIntent.setSelector(new Intent(Intent.ACTION_SENDTO, data));
					context.startActivity(eMailIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(context, R.string.mail_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	private void startEmailActivity(Context context, Intent emailIntent, ResolveInfo resolveInfo) {
		try {
			// Pinning the package skips the chooser, and a launch failure shows a toast instead of
			// crashing the page.
			emailIntent.setPackage(resolveInfo.activityInfo.packageName);
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(emailIntent);
		} catch (Exception ex) {
			Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 返回能处理该Intent且属于邮件应用的Activity
	 */
	private List<ResolveInfo> queryEmailApps(Context context, Intent emailIntent) {
		List<ResolveInfo> resolveInfos = new ArrayList<ResolveInfo>();
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> infos = packageManager.queryIntentActivities(emailIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		Intent mailToIntent = new Intent(Intent.ACTION_MAIN);
		mailToIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
		List<ResolveInfo> mailToInfos = packageManager.queryIntentActivities(mailToIntent,
				PackageManager.MATCH_DEFAULT_ONLY);
		// With no send handlers the result stays empty and sendEmail shows the not-found toast.
		if (infos.size() > 0) {
			// A package counts as a mail app if it has a CATEGORY_APP_EMAIL main activity or,
			// below, if it is listed in R.array.email_app_package_names and installed.
			Set<String> packageNames = new HashSet<String>(mailToInfos.size());
			if (mailToInfos.size() > 0) {
				for (ResolveInfo mailToInfo : mailToInfos) {
					String packageName = mailToInfo.activityInfo.packageName;
					if (packageName != null) {
						packageNames.add(packageName);
					}
				}
			}

			String[] emailPackageNames = context.getResources().getStringArray(
					R.array.email_app_package_names);
			for (String emailPackageName : emailPackageNames) {
				if (!packageNames.contains(emailPackageName)
						&& PackageUtils.isPackageInstalled(context, emailPackageName)) {
					packageNames.add(emailPackageName);
				}
			}

			// E.g. send handlers from packages A, B and C, with A in the mail category and C
			// listed and installed, yield the entries for A and C, so sendEmail takes the selector
			// path.
			for (ResolveInfo info : infos) {
				String packageName = info.activityInfo.packageName;
				if (packageNames.contains(packageName)) {
					resolveInfos.add(info);
				}
			}
		}

		return resolveInfos;
	}

	/**
	 * Receives the outcome of the report post; both finish and failure are only logged, so the
	 * user sees nothing either way.
	 */
	private class ReportResponseHandler extends DownloadCallback<String> {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish(String result) {
			Log.i("sx", "onFinish : " + result);
		}

		@Override
		public void onException(Throwable throwable, int errcode, String str) {
			Log.i("sx", "onException : " + errcode + ", message : " + str);
		}

	}

}
