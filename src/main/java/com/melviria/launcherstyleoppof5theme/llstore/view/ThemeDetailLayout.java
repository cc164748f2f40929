/*
 * Shows one theme's preview pages in a pager and a single action button that either downloads the
 * theme or opens its preview. bind() fills the pager and indicator and picks the button state from
 * what is already on disk. A download runs through DownloadManager, and its callbacks post
 * messages to the handler. The handler drives the progress dialog, installs the downloaded archive
 * on a worker thread, and then refreshes the button. release() and cancelDownload() stop the
 * download and drop any queued messages, and closing the dialog also cancels the task.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadCallback;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadManager;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadTask;
import com.melviria.launcherstyleoppof5theme.common.util.CrossProcessMessage;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.xscreen.export.XScreenExporter;
import com.melviria.launcherstyleoppof5theme.common.privacy.XScreenPackager;
import com.melviria.launcherstyleoppof5theme.guide.IndicatorView2D;
import com.melviria.launcherstyleoppof5theme.llstore.data.ThemeInformation;
import com.melviria.launcherstyleoppof5theme.llstore.image.ThemeImageLoader;
import com.melviria.launcherstyleoppof5theme.llstore.view.page.PageAdapter;
import com.melviria.launcherstyleoppof5theme.llstore.view.page.PagerView;
import com.melviria.launcherstyleoppof5theme.statistics.AppStatistics;

import java.io.File;
import java.io.FilenameFilter;

public class ThemeDetailLayout extends FrameLayout implements View.OnClickListener{
	
	/**
	 * Handler message codes. COMPLETED starts the install, UNPACK carries the install result as a
	 * Boolean in obj, and REFRESH carries a percentage in arg1.
	 */
	private static final int MESSAGE_SHOW_DOWNLOAD_COMPLETED_TOAST = 100;
	private static final int MESSAGE_SHOW_DOWNLOAD_ERROR_TOAST = 101;
	private static final int MESSAGE_UNPACK_THEME = 102;
	private static final int MESSAGE_REFRESH_PROGRESS = 103;
	
	/**
	 * These values index ACTION_ICONS, so they must stay 0 and 1 in the same order as the array.
	 */
	private static final int ACTION_STATE_DOWNLOAD = 0;
	private static final int ACTION_STATE_APPLY = 1;
	
	public static final int[] ACTION_ICONS = new int[] {
		R.drawable.llstore_theme_store_download,
		R.drawable.llstore_theme_store_apply
	};
	
	private ImageView actionButton;
	private PagerView pager;
	private IndicatorView2D indicator;
	
	private DownloadProgressDialog progressDialog;
	private ThemeDetailPagerAdapter adapter;
	
	private ThemeInformation themeInfo;
	private ThemeImageLoader imageLoader;
	/**
	 * The running download. It is cancelled by cancelDownload() and whenever the progress dialog
	 * is dismissed.
	 */
	private DownloadTask<File> downloadTask;
	
	private int actionState = ACTION_STATE_DOWNLOAD;
	/**
	 * Only used as a string argument in the statistics events.
	 */
	private int type;
	/**
	 * Every UI change from the download callbacks and the install thread passes through this
	 * handler. It is bound to the looper of the thread that builds the view.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Set only by the final outcomes (a missing file, the install result, or a download
			// error), so the dialog is closed once, at the end.
			boolean dismissProgressDialog = false;
			switch (msg.what) {
				case MESSAGE_SHOW_DOWNLOAD_COMPLETED_TOAST: //下载完毕
					File src = (File)msg.obj;
					// A null or missing file is treated as a failed download.
					if (src == null || !src.exists() ) {
						showDownloadFailedToast();
						dismissProgressDialog = true;
					} else {
						// The archive is installed and then deleted off the handler thread.
						// Progress jumps to 100, and the result is posted 200 ms later so that
						// 100% can show before the dialog closes.
						new Thread(){
							
							@Override
							public void run() {
								XScreenPackager packager = new XScreenPackager();
								boolean success = packager.installPackage(themeInfo.themeId, src.getAbsolutePath());
								FileUtils.deleteFileOrDirectory(src);
								Message msg = Message.obtain(handler, MESSAGE_REFRESH_PROGRESS);
								msg.arg1 = 100;
								msg.sendToTarget();
								msg = Message.obtain(handler, MESSAGE_UNPACK_THEME, success);
								handler.sendMessageDelayed(msg, 200);
							}
						}.start();
					}
					break;
				case MESSAGE_UNPACK_THEME: //解压
					boolean success = (Boolean)msg.obj;
					if (success){
						showDownloadCompletedToast();
						// Checks the icon directory again, so after a successful install the
						// button switches to the apply icon.
						refreshActionButton();
					} else {
						showDownloadFailedToast();
					}
					dismissProgressDialog = true;
					break;
				case MESSAGE_SHOW_DOWNLOAD_ERROR_TOAST:
					showDownloadFailedToast();
					dismissProgressDialog = true;
					break;
				case MESSAGE_REFRESH_PROGRESS:
					int progress = msg.arg1;
					progressDialog.setProgressText(String.valueOf(progress) + "%");
					break;
			}
			// The isShowing() check keeps dismiss() from being called on a dialog that is already
			// closed.
			if (dismissProgressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};
	
	public ThemeDetailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 显示下载完成的提示
	 */
	private void showDownloadCompletedToast() {
		if (getContext() != null) {
			Toast.makeText(getContext(), R.string.llstore_download_completed, Toast.LENGTH_SHORT)
			.show();
		}
	}
	
	/**
	 * 显示下载失败的提示
	 */
	private void showDownloadFailedToast() {
		if (getContext() != null) {
			Toast.makeText(getContext(), R.string.llstore_download_failed, Toast.LENGTH_SHORT)
			.show();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		indicator = (IndicatorView2D)findViewById(R.id.indicator);
		actionButton = (ImageView)findViewById(R.id.action_button);
		pager = (PagerView)findViewById(R.id.pager);
		// Keeps two pages on each side of the current page alive.
		pager.setOffscreenPageLimit(2);
		pager.setHorizontalPageMargin(getResources().getDimensionPixelSize(
				R.dimen.llstore_remote_theme_viewpager_layout_margin));
		
		actionButton.setOnClickListener(this);
		progressDialog = new DownloadProgressDialog(getContext());
		// Whatever closes the dialog, whether the user or the handler after an install, this
		// cancels the download task if one exists.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (downloadTask != null) {
					downloadTask.cancel(true);
				}
			}
		});
	}
	
	/**
	 * 绑定主题信息
	 */
	public void bind(ThemeInformation info, boolean clearPreviewData) {
		// When clearPreviewData is false, the previous state is released first. That cancels any
		// download, destroys the DownloadManager and drops the image loader, so a new loader is
		// created below.
		if (!clearPreviewData) {
			release();
		}
		
		themeInfo = info;
		if (imageLoader == null) {
			imageLoader = ThemeImageLoader.create(getContext() , false, true);
		}
		
		adapter = new ThemeDetailPagerAdapter();
		pager.setAdapter(adapter);
		
		// The page count comes from previewPaths, and the indicator starts on page 0.
		int screenCount = themeInfo.previewPaths.size();
		indicator.setData(screenCount);
		indicator.updateScreen(0, 0, screenCount);
		pager.setIndicator(indicator);
		
		refreshActionButton();
	}
	
	private void cancelDownload() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Dropping queued messages stops callbacks that were already posted from showing toasts or
		// touching the dialog after a cancel.
		handler.removeMessages(MESSAGE_SHOW_DOWNLOAD_COMPLETED_TOAST);
		handler.removeMessages(MESSAGE_SHOW_DOWNLOAD_ERROR_TOAST);
		handler.removeMessages(MESSAGE_UNPACK_THEME);
		handler.removeMessages(MESSAGE_REFRESH_PROGRESS);
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		cancelDownload();
		DownloadManager.destroy();
		imageLoader = null;
	}
	
	/**
	 * 刷新当前状态下的按钮ui
	 */
	private void refreshActionButton() {
		// Starts in the download state and moves to apply only if the theme's icon directory
		// (named after themeId under FileUtils.getIconDir()) holds at least one entry that the
		// filter accepts.
		actionState = ACTION_STATE_DOWNLOAD;
		File iconDir = new File(FileUtils.getIconDir(), String.valueOf(themeInfo.themeId));
		if (iconDir.exists() && iconDir.isDirectory()) {
			String[] iconNames = iconDir.list(new FilenameFilter() {
				
				@Override
				public boolean accept(File dir, String filename) {
					return !"manifest.xml".endsWith(filename);
				}
			});
			if (iconNames != null && iconNames.length > 0) {
				actionState = ACTION_STATE_APPLY;
			}
		}
		
		// actionState is only ever set to the two handled values, so the default branch is a
		// fallback.
		switch (actionState) {
			case ACTION_STATE_DOWNLOAD:
			case ACTION_STATE_APPLY:
				actionButton.setImageResource(ACTION_ICONS[actionState]);
				break;
			default:
				actionButton.setImageResource(ACTION_ICONS[ACTION_STATE_DOWNLOAD]);
				break;
		}
	}
	
	/**
	 * 用于统计
	 */
	public void setmType(int type){
		this.type = type;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.action_button:
				switch (actionState) {
					case ACTION_STATE_DOWNLOAD:
						startDownload();
						// The statistics code differs by branch: a download click here, an
						// already-downloaded theme below.
						new AppStatistics(String.valueOf(themeInfo.themeId), "a000", "1", String.valueOf(type), ""); //统计，下载
						break;
					case ACTION_STATE_APPLY:
						openPreview();
						new AppStatistics(String.valueOf(themeInfo.themeId), "i000", "1", String.valueOf(type), ""); //统计，已下载
						break;
				}
				break;

			default:
				break;
		}
	}
	
	/**
	 * 打开预览界面
	 */
	private void openPreview() {
		//用以打开预览
		CrossProcessMessage.sendMessage(getContext(), "show_theme_preview", true, themeInfo.themeId, 0);
		getContext().startActivity(new Intent(getContext(), LauncherActivity.class));
		
		Intent exitIntent = new Intent("theme_store_exit");
	    getContext().sendBroadcast(exitIntent);
	}
	
	/**
	 * 开始下载
	 */
	private void startDownload() {
		//检查SD卡，下载文件至XScreen包的临时存放目录
		if (FileUtils.checkSdCardAvailable(getContext())) {
			// If the SD card check fails, the click does nothing. Otherwise the dialog opens at 0%
			// before the download request is made.
			progressDialog.show();
			progressDialog.setProgressText("0%");
			File parent = XScreenExporter.getTempDir();

			// The target path is the archive file name placed under XScreenExporter's temp
			// directory.
			String dest = new File(parent, buildFileName(themeInfo.downloadUrl)).getAbsolutePath();
			downloadTask = DownloadManager.getInstance(getContext()).download(themeInfo.downloadUrl, dest, false, downloadListener);
		}
	}
	

	private DownloadCallback<File> downloadListener = new DownloadCallback<File>() {
		
		@Override
		public void onProgress(long total, long current) {
			int progress = 0;
			if (total > 0) {
				// Download progress only fills 0–90%. The last 10% belongs to the install step,
				// which posts 100. For example, 50 of 200 bytes gives 0.25 × 90 = 22.5, which is
				// cast to 22.
				progress = (int)(current / (double)total * 90);
			}
			
			// Keeps the value inside 0–90, for example if current goes past total.
			if (progress < 0 || progress > 90) {
				progress = 90;
			}
			
			Message msg = Message.obtain(handler, MESSAGE_REFRESH_PROGRESS);
			msg.arg1 = progress;
			msg.sendToTarget();
		}
		
		@Override
		public void onSuccess(File result) {
			// The result file is passed to the handler, which checks it and starts the install.
			Message msg = Message.obtain(handler, MESSAGE_SHOW_DOWNLOAD_COMPLETED_TOAST, result);
			msg.sendToTarget();
			new AppStatistics(String.valueOf(themeInfo.themeId), "ab00", "1", String.valueOf(type), ""); //统计，成功下载
		}
		
		@Override
		public void onException(Throwable e, int errorCode, String msg) {
			Logger.error(ThemeDetailLayout.class, "onException", msg, e);
			Message.obtain(handler, MESSAGE_SHOW_DOWNLOAD_ERROR_TOAST).sendToTarget();
			new AppStatistics(String.valueOf(themeInfo.themeId), "ab00", "0"); //统计，失败下载
		}
	};
	
	/**
	 * Keeps the last path segment, including its leading slash, for .zip URLs. For example,
	 * "a/b/t.zip" gives "/t.zip". Any other URL, or one whose last slash is at index 0, gets
	 * "dl_<millis>.zip".
	 */
	private String buildFileName(String url) {
		String name = null;
		if (url != null && url.endsWith(".zip")) {
			int index = url.lastIndexOf("/");
			if (index > 0) {
				name = url.substring(index);
			}
		}
		if (name == null) {
			name = "dl_" + System.currentTimeMillis() + ".zip";
		}
		return name;
	}
	
	/**
	 * 详情界面的pager适配器
	 */
	private class ThemeDetailPagerAdapter extends PageAdapter {
		
		private LayoutInflater inflater;
		
		public ThemeDetailPagerAdapter() {
			inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return themeInfo.previewPaths.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Clears the tag and drawable so the recycled page no longer holds the loaded preview.
			ThemeDetailItemView itemView = (ThemeDetailItemView)object;
			ImageView imageView = itemView.getImageView();
			imageView.setTag(null);
			imageView.setImageDrawable(null);
			container.removeView(itemView);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ThemeDetailItemView itemView = (ThemeDetailItemView)inflater.inflate(R.layout.llstore_theme_detail_item_view, null);
			ImageView imageView = (ImageView)itemView.findViewById(R.id.image);
			// Only positions inside previewPaths load an image, stretched to fill the view.
			if (position < getCount()) {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageLoader.displayImage(imageView, themeInfo.previewPaths.get(position));
			}
			container.addView(itemView);
			return itemView;
		}
	}
}
