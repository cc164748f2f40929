/*
 * Shows the user's local screen themes as pages of grids, keeps an ordered multi-selection and
 * uploads the selected themes. Confirming the upload dialog starts UploadTask on a background
 * thread, which packages the chosen screen indexes into a zip and posts MSG_START_UPLOAD to the
 * main-thread handler. The handler passes the zip to DownloadManager, whose callback posts
 * progress, success and failure messages back. Dismissing the loading dialog cancels pending work
 * and deletes the zip. reset returns the view to its loading state before a fresh loadThemes.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.dialog.SimpleTextDialog;
import com.melviria.launcherstyleoppof5theme.common.manager.XPackageLoader;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadCallback;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadManager;
import com.melviria.launcherstyleoppof5theme.common.net.DownloadTask;
import com.melviria.launcherstyleoppof5theme.common.privacy.XScreenPackager;
import com.melviria.launcherstyleoppof5theme.common.privacy.XScreenPackager.PackageResult;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.common.util.NetworkChecker;
import com.melviria.launcherstyleoppof5theme.guide.IndicatorView2D;
import com.melviria.launcherstyleoppof5theme.llstore.loader.ThemeImageLoader;
import com.melviria.launcherstyleoppof5theme.llstore.view.page.PageAdapter;
import com.melviria.launcherstyleoppof5theme.llstore.view.page.PagerView;
import com.melviria.launcherstyleoppof5theme.statistics.StatisticsEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadThemeListLayout extends FrameLayout implements View.OnClickListener{
	/**
	 * Index 0 is the idle button background; index 1 is used while at least one item is selected.
	 */
	private static final int[] buttonBackgrounds = new int[]{
		R.drawable.llstore_upload_themes_uploadbn_normal,
		R.drawable.llstore_upload_button_selector,
	};
	
	private PagerView pager;
	private IndicatorView2D indicator;
	private Button uploadButton;
	private View emptyMessageLayout;
	private View noSdcardMessageLayout;
	private SimpleTextDialog confirmDialog;
	private LoadingDialog loadingDialog;
	private ThemeImageLoader themeImageLoader;
	private GridPagerAdapter gridAdapter;
	private ProgressBar loadingProgress;
	private View contentLayout;
	/**
	 * True during the enter animation; pages created then get placeholder images queued in
	 * gridImageViews instead of loading thumbnails at once.
	 */
	private boolean animating;
	public UploadThemeListLayout(Context context, AttributeSet set) {
		super(context, set);
	}
	
	private UploadTask uploadTask;
	/**
	 * volatile because UploadTask writes it from its background thread, while the main thread
	 * reads and clears it in the handler and the dismiss listener.
	 */
	private volatile String uploadedFilePath;
	private DownloadTask<String> uploadRequest;
	/**
	 * Image views waiting for thumbnails until the enter animation ends; destroyItem takes a
	 * page's views back out.
	 */
	private List<ImageView> gridImageViews = new ArrayList<ImageView>();
	private List<XScreenPreInfo> themes;
	/**
	 * Order matters: an item's position in this list is the number it shows through setChecked.
	 */
	private List<ThemeUploadGridItemView> selectedItems = new LinkedList<ThemeUploadGridItemView>();
	private XScreenPackager themeUploader = new XScreenPackager();
	private void clearSelection(){
		for (int i = selectedItems.size() - 1; i >= 0; i--) {
			selectedItems.get(i).setChecked(false, -1);
		}
		selectedItems.clear();
		updateUploadButton(false);
	}
	
	private void updateUploadButton(boolean anySelected){
		if(anySelected){
			uploadButton.setBackgroundResource(buttonBackgrounds[1]);
		}else{
			uploadButton.setBackgroundResource(buttonBackgrounds[0]);
		}
	}
	
	private void showUploadSuccessDialog(){
		confirmDialog = new SimpleTextDialog(getActivity(),R.string.upload_success_dialog_title,
				R.string.upload_success_dialog_content,R.style.LLDialogTheme_Light);
		confirmDialog.setCancelVisible(false);
		confirmDialog.getOkButton().setText(R.string.upload_success_dialog_confirm);
		confirmDialog.setOptionListener(new BaseOptionDialog.OptionListener() {
			@Override
			public void onOk() {
				confirmDialog.dismiss();
				// Cleared so a later reset does not dismiss this dialog a second time.
				confirmDialog=null;
			}
			
			@Override
			public void onCancel() {	
			}
		});
		confirmDialog.show();
	}
	
	private void showUploadFailedToast(){
		Toast.makeText(getActivity(), R.string.llstore_upload_failed, Toast.LENGTH_SHORT).show();
	}
	
	private void showNoSelectionToast(){
		Toast.makeText(getActivity(), R.string.llstore_upload_no_selected, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		contentLayout = findViewById(R.id.fragment_content_layout);
		uploadButton = (Button) findViewById(R.id.button_upload);
		indicator = (IndicatorView2D) findViewById(R.id.indicator);
		pager = (PagerView)findViewById(R.id.list_layout);
		emptyMessageLayout = findViewById(R.id.empty_message_layout);
		noSdcardMessageLayout = findViewById(R.id.no_sdcard_message_layout);
		updateUploadButton(false);
		uploadButton.setOnClickListener(this);
		// Made cancelable after construction, overriding the constructor's setting, so the back
		// key dismisses it and the listener below aborts the upload.
		loadingDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog);
		loadingDialog.setCancelable(true);
		loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Runs on every dismissal, including after success or failure, so the zip is
				// deleted whether or not it was uploaded.
				cancelPendingWork();
				if(uploadedFilePath != null){
					FileUtils.deleteFileOrDirectory(new File(uploadedFilePath));
					uploadedFilePath = null;
				}
			}
		});
	}
	
	public void loadThemes(boolean forceEnterAnimation){
		// With forceEnterAnimation the current selection and messages are kept.
		if(!forceEnterAnimation){
			reset();
		}
		themeImageLoader = new ThemeImageLoader(getActivity(), true, false);
		XPackageLoader packageLoader = new XPackageLoader(getActivity());
		List<XScreenPreInfo> infos = packageLoader.loadXScreenPreInfosOf(0L);
		int loopCount = 0;
		if(infos == null){
			infos = new ArrayList<XScreenPreInfo>();
		}
		// Only one message shows: missing storage takes precedence over an empty list.
		if(!FileUtils.isSdCardMounted()){
			noSdcardMessageLayout.setVisibility(View.VISIBLE);
		}else if(infos.size()<=0){
			emptyMessageLayout.setVisibility(VISIBLE);
		}
		themes = infos;
		Resources resources = getActivity().getResources();
		int rows = resources.getInteger(R.integer.upload_xscreen_preview_row);
		int cols = resources.getInteger(R.integer.upload_xscreen_preview_col);
		int gridSize = rows * cols;
		int count = infos == null ? 0 : infos.size();
		if(gridSize > 0){
			// Ceiling division gives the page count: with 2 rows and 3 columns, 13 themes need
			// (13+5)/6 = 3 pages, and 0 themes need 0 pages.
			loopCount = (count + gridSize - 1)/gridSize;
		}
		indicator.setData(loopCount);
		if(loopCount>0){
			indicator.updateScreen(0,0,loopCount);
		}
		gridAdapter = new GridPagerAdapter(loopCount,rows,cols);
		pager.setIndicator(indicator);
		// The adapter is attached only when the animation starts half a second later, so the first
		// pages are built while animating is true.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startEnterAnimation();
			}
		}, 500);
	}
	
	private void startEnterAnimation(){
		AnimationSet set = new AnimationSet(true);
		// Slides the content up from one full height of its own below its resting place.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
				0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,
				1,Animation.RELATIVE_TO_SELF,0);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		set.addAnimation(ta);
		set.setDuration(500);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				animating = true;
				pager.setAdapter(gridAdapter);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				loadingProgress.setVisibility(INVISIBLE);
				animating = false;
				// reset may hide the content while the animation runs, so thumbnails load only if
				// it is still visible.
				if(contentLayout.getVisibility() == View.VISIBLE){
					loadVisibleThumbnails();
				}
			}
		});
		contentLayout.startAnimation(set);
		contentLayout.setVisibility(VISIBLE);
	}
	
	private void loadVisibleThumbnails(){
		if(themeImageLoader != null && gridImageViews.size()>0){
			for(ImageView v : gridImageViews){
				// Views whose tag destroyItem cleared belong to pages no longer shown and are
				// skipped.
				if(v == null || v.getTag() == null){
					continue;
				}
				Object o = v.getTag();
				themeImageLoader.loadImage(v, (XScreenPreInfo)o);
			}
		}
	}
	
	class GridPagerAdapter extends PageAdapter{
		/**
		 * Pages are cached by position, so each GridPage and its item views are built once per
		 * adapter and reused by instantiateItem.
		 */
		private SparseArray<GridPage> pages = new SparseArray<GridPage>();
		private int pageCount;
		private int rows;
		private int columns;
		public GridPagerAdapter(int pageCount,int rows,int columns){
			this.pageCount = pageCount;
			this.rows = rows;
			this.columns = columns;
		}
		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			GridPage page = (GridPage) object;
			container.removeView(page);
			// Clearing tags and drawables frees the thumbnails, while the cached page keeps its
			// item views for reuse.
			for(int i = 0;i<page.getChildCount();i ++){
				ThemeUploadGridItemView itemView = (ThemeUploadGridItemView) page.getChildAt(i);
				itemView.getImageView().setTag(null);
				itemView.getImageView().setImageDrawable(null);
				gridImageViews.remove(itemView.getImageView());
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridPage page = pages.get(position);
			if(page == null){
				page = createPage(position);
				pages.put(position, page);
			}
			for(int i = 0;i<page.getChildCount();i ++){
				ThemeUploadGridItemView itemView = (ThemeUploadGridItemView) page.getChildAt(i);
				XScreenPreInfo info = (XScreenPreInfo) itemView.getTag();
				if(animating){
					itemView.getImageView().setTag(info);
					itemView.getImageView().
					setImageResource(R.drawable.theme_store_loading_pic);
					gridImageViews.add(itemView.getImageView());
				}else{
					themeImageLoader.loadImage(itemView.getImageView(), info);
				}
			}
			container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return page;
		}
		
		private GridPage createPage(int position){
			LayoutInflater inflater = (LayoutInflater) getActivity().
					getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			GridPage page = new GridPage(getActivity());
			int gridSize = rows * columns;
			// The last page holds the remainder: with 13 themes and gridSize 6, page 2 starts at
			// 12 and gets 13 - 12 = 1 item.
			int startIndex = position * gridSize;
			int totalSize = themes.size();
			int countInCurPage = 0;
			if(totalSize <= 0){
				countInCurPage = 0;
			}else if(position == pageCount -1){
				countInCurPage = totalSize - startIndex;
			}else{
				countInCurPage = gridSize;
			}
			for(int i = 0; i < gridSize && i < countInCurPage;i ++){
				ThemeUploadGridItemView itemView = (ThemeUploadGridItemView)
						inflater.inflate(R.layout.llstore_theme_upload_grid_item_view, null);
				page.addView(itemView);
				// The tag carries the item's XScreenPreInfo, which onClick and the upload
				// confirmation read back.
				itemView.setTag(themes.get(startIndex + i));
				itemView.setOnClickListener(UploadThemeListLayout.this);
			}
			return page;
		}
	}

	@Override
	public void onClick(View v) {
		if(v instanceof ThemeUploadGridItemView){
			ThemeUploadGridItemView gridItemView = (ThemeUploadGridItemView) v;
			Object o = v.getTag();
			if(o != null && o instanceof XScreenPreInfo){
				if(!gridItemView.isChecked()){
					// A newly checked item gets the next number, which is the selection size
					// before it is added.
					gridItemView.setChecked(true, selectedItems.size());
					selectedItems.add(gridItemView);
				}else{
					gridItemView.setChecked(false, -1);
					selectedItems.remove(gridItemView);
					// When the removed item's reported index differs from the reduced list size,
					// the remaining items are renumbered in list order. For example, removing the
					// second of three items renumbers the other two to 0 and 1.
					if(gridItemView.getSelectedIndex() != selectedItems.size()){
						renumberSelection();
					}
				}
			}
			if(selectedItems.size() >0){
				updateUploadButton(true);
			}else{
				updateUploadButton(false);
			}
		}else{
			switch(v.getId()){
				case R.id.button_upload:
					startUpload();
					new StatisticsEvent(340, "mu_sc_sw", "1", String.valueOf(selectedItems.size()));
					break;
			}
		}
	}
	
	private void renumberSelection(){
		for(int i = 0;i<selectedItems.size();i++){
			selectedItems.get(i).setChecked(true, i);
		}
	}
	
	private void startUpload(){
		// Checks run in order: network, then a non-empty selection, then the SD card. Each failure
		// returns before any dialog appears.
		if(!DeviceConfig.isNetworkAvailable(getActivity())){
			NetworkChecker.showNetworkError(getActivity());
			return;
		}
		int count = selectedItems.size();
		if(count <= 0){
			// No toast when the empty-list message already explains why nothing can be selected.
			if(emptyMessageLayout.getVisibility()!=View.VISIBLE){
				showNoSelectionToast(); 
			}
			return;
		}
		if(!FileUtils.checkSdCardAvailable(getActivity())){
			return;
		}
		final SimpleTextDialog dialog = new SimpleTextDialog(getActivity(), R.string.upload_dialog_title, 
				R.string.upload_dialog_content, R.style.LLDialogTheme_Light);
		dialog.setCancelVisible(false);
		dialog.getOkButton().setText(R.string.upload_dialog_confirm);
		dialog.setOptionListener(new BaseOptionDialog.OptionListener() {
			@Override
			public void onOk() {
				dialog.dismiss();
				loadingDialog.setProgressText("0%");
				loadingDialog.show();
				// Collects screen indexes in selection order from the item tags, skipping items
				// without a tag.
				List<Integer> ids = new ArrayList<Integer>();
				for(ThemeUploadGridItemView itemView : selectedItems){
					XScreenPreInfo info = (XScreenPreInfo) itemView.getTag();
					if(info != null){
						ids.add(info.getXPkgScreenIndex());
					}
				}
				uploadTask = new UploadTask(ids);
				uploadTask.start();
				new StatisticsEvent(340, "mu_sc_con", "1");
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		dialog.show();
	}
	
	private void cancelPendingWork(){
		// Dismissing here runs the dismiss listener, which calls this method again. By then the
		// fields are null and the dialog is hidden, so that pass only removes handler messages
		// again.
		if(loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		if(uploadTask != null){
			uploadTask.cancel();
			uploadTask = null;
		}
		if(uploadRequest != null){
			uploadRequest.cancel(true);
			uploadRequest = null;
		}
		// Removing queued messages keeps a result already posted by UploadTask or the callback
		// from reaching the handler after cancellation.
		handler.removeMessages(MSG_START_UPLOAD);
		handler.removeMessages(MSG_REQUEST_SUCCESS);
		handler.removeMessages(MSG_REQUEST_FAILED);
		handler.removeMessages(MSG_SET_PROGRESS);
	}
	
	public void reset(){
		cancelPendingWork();
		if(confirmDialog != null){
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		if(themeImageLoader != null){
			themeImageLoader.release();
			themeImageLoader = null;
		}
		clearSelection();
		gridImageViews.clear();
		emptyMessageLayout.setVisibility(INVISIBLE);
		noSdcardMessageLayout.setVisibility(INVISIBLE);
		contentLayout.clearAnimation();
		contentLayout.setVisibility(INVISIBLE);
		loadingProgress.setVisibility(VISIBLE);
		pager.setAdapter(null);
		DownloadManager.release();
	}
	
	/**
	 * The view must be inflated with an Activity context, or this cast throws ClassCastException.
	 */
	public Activity getActivity(){
		return (Activity) getContext();
	}
	
	private static final int MSG_START_UPLOAD = 100;
	private static final int MSG_REQUEST_SUCCESS = 101;
	private static final int MSG_REQUEST_FAILED = 102;
	private static final int MSG_SET_PROGRESS = 103;
	
	/**
	 * Bound to the thread that creates the view, normally the main thread, so every message below
	 * may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			boolean dismissDialog = false;
			switch (msg.what) {
				case MSG_START_UPLOAD:
					PackageResult result = (PackageResult) msg.obj;
					// The path is kept even when packaging failed, so the dismiss listener can
					// still delete the file.
					uploadedFilePath = result == null ? null : result.zipPath;
					if(result != null && result.success){
						// Kept so that cancelPendingWork can cancel the request.
						uploadRequest = (DownloadTask<String>) DownloadManager.getInstance(getActivity()).upload(result.packageIds,
								result.zipPath,uploadCallback);
					}else{
						showUploadFailedToast();
						dismissDialog = true;
					}
					break;
				case MSG_REQUEST_SUCCESS:
					showUploadSuccessDialog(); 
					clearSelection(); 
					dismissDialog  =true;
					break;
				case MSG_REQUEST_FAILED:
					showUploadFailedToast();
					dismissDialog = true;
					break;
				case MSG_SET_PROGRESS:
					int percent = msg.arg1;
					loadingDialog.setProgressText(String.valueOf(percent) + "%");
					break;
			}
			// Success and failure end the upload by dismissing the loading dialog, whose listener
			// then deletes the zip and cancels what remains.
			if(dismissDialog && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		};
	};
	
	/**
	 * Background thread that packages the selected themes; it touches no views and reports only
	 * through handler messages.
	 */
	private class UploadTask extends Thread{
		private List<Integer> themeIds;
		/**
		 * Set on the main thread by cancel and read once by run after packaging finishes.
		 */
		private AtomicBoolean cancelled;
		public UploadTask(List<Integer> themeIds){
			this.cancelled = new AtomicBoolean(false);
			this.themeIds = themeIds;
		}
		@Override
		public void run() {
			// Fixed steps: 3% is sent before packaging, a 6% message is passed into
			// packageTemplates, and 10% is sent after it. Transfer progress then fills the range
			// from 10 to 95.
			Message m = Message.obtain(handler, MSG_SET_PROGRESS);
			m.arg1 = 3;
			m.sendToTarget();
			Message msg = Message.obtain(handler, MSG_SET_PROGRESS);
			msg.arg1 = 6;
			PackageResult result = themeUploader.packageTemplates(themeIds, msg);
			m = Message.obtain(handler, MSG_SET_PROGRESS);
			m.arg1 = 10;
			m.sendToTarget();
			// cancel only sets the flag and does not interrupt packaging; a cancelled run deletes
			// its own zip since the handler never receives it. The path is published first so the
			// dismiss listener can delete it if the queued message is removed.
			if(result != null){
				uploadedFilePath = result.zipPath;
			}
			if(cancelled.get()){
				if(result != null){
					FileUtils.deleteFileOrDirectory(new File(result.zipPath));
				}
			}else{
				Message.obtain(handler, MSG_START_UPLOAD,result).sendToTarget();
			}
		}
		
		public void cancel(){
			cancelled.set(true);
		}
	}
	
	DownloadCallback<String>uploadCallback = new DownloadCallback<String>() {
		@Override
		public void onSuccess(String t) {
			Message m = Message.obtain(handler, MSG_SET_PROGRESS);
			m.arg1 = 100;
			m.sendToTarget();
			Message msg = Message.obtain(handler, MSG_REQUEST_SUCCESS);
			// The success dialog waits 500 ms so that the 100% text is seen first.
			handler.sendMessageDelayed(msg, 500);
			new StatisticsEvent(340, "mu_uls_cli", "1");
		}
		
		@Override
		public void onFailure(Throwable e, int statusCode, String msg) {
			Logger.error(getClass(), "onException", msg,e);
			Message.obtain(handler, MSG_REQUEST_FAILED).sendToTarget();
			new StatisticsEvent(340, "mu_sc_fl", "1");
		}
		
		@Override
		public void onProgress(long totalSize, long bytesWritten) {	
			// Transfer progress is shown after the 10% reserved for packaging
			int extra = totalSize > 0 ? (int)((double)bytesWritten / totalSize * 85) + 10 : 0;
			// For example, 512 of 1024 bytes gives (int)(0.5*85)+10 = 52%. A full transfer reaches
			// 95, leaving 100 for onSuccess, and out-of-range values are clamped to 100.
			if(extra < 0 || extra > 100){
				extra = 100;
			}
			Message m = Message.obtain(handler, MSG_SET_PROGRESS);
			m.arg1 = extra;
			m.sendToTarget();
		}
	};
}
