/*
 * Lets the user choose a replacement icon in three ways: tapping an icon in a theme's grid,
 * picking a gallery image that is then cropped, or resetting to the default image. Every path
 * writes a PNG to SOURCE_BITMAP_PATH and returns paths through setResult before finishing.
 * Choosing a theme runs IconLoadThread, which builds either the launcher's own icon list or the
 * drawable ids of a theme package. uiHandler receives that list on the UI thread, caches it by
 * theme position in iconCache and hands it to the grid. As an AppManager observer, the activity
 * drops themes whose packages are deleted and clears the cache, because the positions shift.
 */
package com.melviria.launcherstyleoppof5theme.common.iconreplace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.constants.StoragePaths;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.ThemeManager;
import com.melviria.launcherstyleoppof5theme.common.info.AppInfo;
import com.melviria.launcherstyleoppof5theme.common.info.FakeInfo;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.ImageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.SortUtils;
import com.melviria.launcherstyleoppof5theme.theme.ThemeInfo;
import com.melviria.launcherstyleoppof5theme.theme.ThemeResourceReader;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.dialog.LoadingDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class IconReplaceActivity extends Activity implements
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		AbsScrollGridView.OnTouchCallback,
		LoadCallback
{
	
	public static final String DEFAULT_BITMAP_PATH = StoragePaths.cacheDir + File.separator + "edit_default_bitmap";
	/**
	 * Every result path overwrites this one file with the chosen bitmap and passes it under
	 * "key_drawable_value".
	 */
	public static final String SOURCE_BITMAP_PATH = StoragePaths.cacheDir + File.separator + "edit_source_bitmap";
	
	private ImageView cropView, iconView;
	private TextView titleView, textView, resetView;
	private IconEditIndicatorView indicator;
	private ListView themeList;
	private AbsScrollGridView gridView;
	
	/**
	 * Screen size from the launching intent, used only by configureGrid to size the grid.
	 */
	private int width = 0, height = 0;
	private List<ThemeInfo> themes;
	private String fileName, imagePath, resolvedImagePath, defaultName;
	/**
	 * Icon lists keyed by index in themes; entries become stale whenever themes is shortened, so
	 * onLoaded clears it.
	 */
	private SparseArray<List<Object>> iconCache;
	private TextView themeNameView;
	private View changeThemeButton;
	private ThemeInfo currentTheme;
	
	private volatile AlertDialog progressDialog;
	/**
	 * Non-null exactly while a load runs, which allows one load at a time; the handler reads its
	 * theme to learn where to cache the result, then sets it back to null.
	 */
	private IconLoadThread loadThread = null;
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both loaders build an ArrayList, so the cast holds for messages sent by
			// IconLoadThread.
			ArrayList<Object> items = (ArrayList<Object>) msg.obj;
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			// Comes out as -1 when onLoaded removed the theme during the load; the result is then
			// shown but not cached.
			int loadedPosition = themes.indexOf(loadThread.theme);
			if(loadedPosition >= 0){
				iconCache.put(loadedPosition,items);//lets put it no matter it's empty
			}
			//set data to adapter
			int pageCount = gridView.setItems(items);
			indicator.updateIndicator(0, 0, pageCount);
			loadThread = null;
			// Handles a theme picked mid-load: selectTheme(2) while theme 1 loads only sets
			// currentTheme, so theme 1 is cached and shown here, then selectTheme(2) starts its
			// own load.
			int currentPosition = themes.indexOf(currentTheme);
			if(currentPosition >= 0 && currentPosition != loadedPosition){
				selectTheme(currentPosition);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppManager.getInstance().addObserver(this);
		
		setContentView(R.layout.icon_edit_layout);
		Intent intent = getIntent();
		width = intent.getIntExtra("key_width_value", 720);
		height = intent.getIntExtra("key_height_value", 1280);
		fileName = intent.getStringExtra("key_file_name");
		imagePath = intent.getStringExtra("key_image_path_value");
		
		// initViews must run first because configureGrid and initData use the views, and the size
		// extras are read above for configureGrid.
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeObserver(this);
		// Drops queued load results and the delayed selectTheme(0) posted by onLoaded so they
		// cannot touch views after destruction.
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		cropView = (ImageView) findViewById(R.id.crop_view);
		iconView = (ImageView)findViewById(R.id.icon);
		titleView = (TextView)findViewById(R.id.title);
		textView = (TextView)findViewById(R.id.text);
		resetView = (TextView)findViewById(R.id.reset);
		
		themeList = (ListView)findViewById(R.id.themeList);
		gridView = (AbsScrollGridView)findViewById(R.id.gridview);
		indicator = (IconEditIndicatorView)findViewById(R.id.indicator);
		changeThemeButton = findViewById(R.id.changeThemeBtn);
		themeNameView = (TextView)findViewById(R.id.themeName);

		//initialise the gridview sizes
		configureGrid();
	}

	private void initData() {
		Intent intent = getIntent();
		Bitmap defaultBitmap = BitmapFactory.decodeFile(intent.getStringExtra("key_defaultimage_value"));
		defaultName = intent.getStringExtra("key_defaultname_value");
		iconView.setImageBitmap(defaultBitmap);
		titleView.setText(defaultName);

		// IconItemAdapter reads this tag to find the current theme.
		gridView.setTag(this);
		gridView.setLoadDelayed(true);
		gridView.setOnTouchCallback(this);
		gridView.setOnItemClickListener(this);

		resetView.setOnClickListener(this);
		cropView.setOnClickListener(this);
		
		iconCache = new SparseArray<List<Object>>();
		themes = ThemeManager.getInstance().getThemes();
		changeThemeButton.setOnClickListener(this);
		currentTheme = ThemeManager.getInstance().getCurrentTheme();
		// getCurrentTheme must return a non-null theme here.
		themeNameView.setText(currentTheme.getName());
		themeList.setAdapter(new ThemeListAdapter(themes));
		themeList.setOnItemClickListener(this);
		//check initial theme and select it from list
		for (int i = 0; i < themes.size(); i++) {
			if(themes.get(i).getPackageName().equals(currentTheme.getPackageName())){
				selectTheme(i);
				break;
			}
		}
		//give some pre-indicator , just for showing...
		indicator.updateIndicator(0, 0, 3);
		gridView.setIndicator(indicator);
	}
	
	private void configureGrid(){
		int realWidth = width;
		int realHeigth = height;
		
		float paddingLeft = getResources().getDimension(R.dimen.xscreen_margin_48);
		float paddingRight = getResources().getDimension(R.dimen.xscreen_margin_48);
		int gridViewSpacingHorizontal = (int) getResources().getDimension(R.dimen.xscreen_margin_70);
		int gridViewSpacingVertical = (int) getResources().getDimension(R.dimen.xscreen_margin_80);
		float verticalPadding = getResources().getDimension(R.dimen.xscreen_margin_50);
		float indicatorSize = getResources().getDimension(R.dimen.xscreen_margin_25);
		
		// The height leaves room for two 48 margins, the 50 margin and the 25 indicator; if those
		// resolve to 48, 48, 50 and 25 px, a height of 1280 gives 1280 - 96 - 50 - 25 = 1109.
		int gridViewHeight = (int) 
				(realHeigth - paddingLeft  - paddingRight - verticalPadding - indicatorSize);
				
		final int gridViewWidth = realWidth;
		gridView.setGridSize(gridViewWidth, gridViewHeight, gridViewSpacingHorizontal, gridViewSpacingVertical);
		int scale = getResources().getDimensionPixelSize(R.dimen.xscreen_margin_10);
		gridView.setWidgetRealSize(scale);
	}
	
	/**
	 * A caller-supplied imagePath always wins; otherwise the first free name fileName+index in
	 * drawableDir is found once and reused, so the crop output and the later read agree. Example:
	 * if files named a0 and a1 exist, the result is a2.
	 */
	private String resolveImagePath(){
		if(imagePath == null){
			if(resolvedImagePath == null){
				int index = 0;
				while(true){
					resolvedImagePath = StoragePaths.drawableDir + File.separator + fileName + index;
					if(new File(resolvedImagePath).exists())
						index++;
					else
						break;
				}
			}
		}else{
			resolvedImagePath = imagePath;
		}
		return resolvedImagePath;
	}
	
	/**
	 * Returns fake icons, then non-hidden visible apps, then apps offering ACTION_CREATE_SHORTCUT,
	 * each group sorted on its own.
	 */
	private List<Object> loadLauncherIcons(){
		List<Object> items = new ArrayList<Object>();
		
		//app icons
		final List<AppInfo> infos = AppManager.getInstance().getVisibleApps();
		// Removal goes through the iterator, so the list returned by getVisibleApps must support
		// remove.
		for (Iterator<AppInfo> iterator = infos.iterator(); iterator.hasNext();) {
			if (iterator.next().isHidden()) {
				iterator.remove();
			}
		}
		SortUtils.sortAppItems(infos, 0, 0);
		
		//shortcut icons
		final Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		final PackageManager pm = this.getPackageManager();
		final List<ResolveInfo> shortcuts = pm.queryIntentActivities(shortcutIntent, 0);
		SortUtils.sortResolveInfos(shortcuts, 0, 0);
		
		//fake icons
		final List<FakeInfo> fakeIcons = FakeIconLauncher.getVisibleFakeIcons();
		SortUtils.sortShortcutItems(fakeIcons, 0, 0);
		items.addAll(fakeIcons);
		items.addAll(infos);
		items.addAll(shortcuts);
		
		return items;
	}
	
	/**
	 * Collects drawable names from the theme's drawable.xml and from its xml/drawable resource,
	 * merges them in first-seen order without duplicates, and maps each name to a drawable id. A
	 * failure in either parse leaves that source empty; a failure such as an unknown package
	 * returns whatever ids were gathered so far.
	 */
	private List<Object> loadPackageIcons(Context context,
			String packageName){
		List<Object> items = new ArrayList<Object>();
		try {
			Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
			//parse drawables from drawable.xml
			ArrayList<String> drawableXmlKeys = new ArrayList<String>();
			InputStream stream = null;
			try
		    {
		      XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		      stream = ThemeResourceReader.openDrawableXml(context, packageName, "drawable.xml");
		      parser.setInput(stream, "UTF-8");
		      drawableXmlKeys = parseDrawableItems(parser);
		    }
		    catch (Throwable localThrowable)
		    {
		    }
		    finally
		    {
		      if (stream != null)
		        try
		        {
		          stream.close();
		        }
		        catch (Throwable localThrowable1)
		        {
		          localThrowable1.printStackTrace();
		        }
		    }
		    // parse drawables from the package's drawable xml resource
		    ArrayList<String> themeXmlKeys = new ArrayList<String>();
		    try {
		    	// getIdentifier returns 0 when the resource is absent, so getXml throws and the
		    	// catch leaves themeXmlKeys empty.
		    	int drawableId = resources.getIdentifier("drawable", "xml", packageName);
			    themeXmlKeys = parseDrawableItems(resources.getXml(drawableId));
			} catch (Throwable e) {
			}
			// combine both
			for (String key : themeXmlKeys) {
				if (!drawableXmlKeys.contains(key)) {
					drawableXmlKeys.add(key);
				}
			}
			//find drawable ids by the collected keys
			int drawableKeysCount = drawableXmlKeys.size();
			for (int i = 0; i < drawableKeysCount; i++) {
				String key = drawableXmlKeys.get(i);
				if (key != null) {
					int id = resources.getIdentifier(key,
					    "drawable",packageName);
					// Unknown names give id 0 and are skipped; contains compares boxed Integers by
					// value, so an id reached by two names is added once.
					if ((id > 0) && !items.contains(id))
						items.add(id);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return items;
	}
	
	/**
	 * Adds the value of every attribute on each item tag, so an item with attributes a="x" and
	 * b="y" yields both x and y; values that name no drawable are dropped later when their id is
	 * 0. On a parse error it returns the values read so far.
	 */
	private ArrayList<String> parseDrawableItems(XmlPullParser parser)
	{
		ArrayList<String> drawables = new ArrayList<String>();
		try {
			int event = parser.getEventType();
			
			while(event != XmlPullParser.END_DOCUMENT){
			    String name=parser.getName();
			    switch (event){
			        case XmlPullParser.START_TAG:
			        	if("item".equals(name)){
			        		for (int i = 0; i < parser.getAttributeCount(); i++) {
			        			String value = parser.getAttributeValue(i);
			        			if(value != null){
			        				drawables.add(value);
			        			}
			        		}
			        	}
			        	break;
			    }
			    event = parser.next();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return drawables;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(parent == themeList){
			selectTheme(position);
			setThemeListVisible(false);
		}else{
			if(view != null){
				ImageView imageView = ((ImageView)view.findViewById(R.id.image));
				Bitmap bitmap = BitmapUtil.drawableToBitmap(imageView.getDrawable());
				String defaultPath = resolveImagePath();
				BitmapUtil.saveBitmap(defaultPath, bitmap, Bitmap.CompressFormat.PNG, 100);
				Intent data = new Intent();
				BitmapUtil.saveBitmap(SOURCE_BITMAP_PATH, bitmap, Bitmap.CompressFormat.PNG, 100);
				data.putExtra("key_drawable_value", SOURCE_BITMAP_PATH);
				data.putExtra("key_image_path_value", defaultPath);
				setResult(RESULT_OK, data);
				
				//clear cache so next time we will load again
				IconItemAdapter adapter = (IconItemAdapter)parent.getAdapter();
				adapter.clearIconCache();
				
				if (!isFinishing()) {
					finish();
				}
			}
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		boolean invoke = false;
		if(themeList.getVisibility() == View.VISIBLE){
			setThemeListVisible(false);
			invoke = true;
		}
		return invoke;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean invoke = false;
		if(themeList.getVisibility() == View.VISIBLE){
			setThemeListVisible(false);
			invoke = true;
		}else{
			// Touches go to the default handling only when the theme list is hidden.
			invoke = super.onTouchEvent(event);
		}
		return invoke;
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.crop_view:{
					// Request code 0 leads into the crop step in onActivityResult.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					try {
						startActivityForResult(intent, 0);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				case R.id.reset:{
					// Returns the default image shown in iconView with a null image path and the
					// default name.
					Bitmap bitmap = BitmapUtil.drawableToBitmap(iconView.getDrawable());
					Intent data = new Intent();
					BitmapUtil.saveBitmap(SOURCE_BITMAP_PATH, bitmap, Bitmap.CompressFormat.PNG, 100);
					data.putExtra("key_drawable_value", SOURCE_BITMAP_PATH);
					data.putExtra("key_image_path_value", (String)null);
					data.putExtra("key_defaultname_value", defaultName);
					setResult(RESULT_OK, data);
					 
					if (!isFinishing()) {
						finish();
					}
					break;
				}
				case R.id.changeThemeBtn:{
					if(themeList.getVisibility() == View.GONE){
						setThemeListVisible(true);
					}else{
						setThemeListVisible(false);
					}
					break;
				}
				default:{
					break;
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Two chained steps: result 0 is the picked image, which starts a crop into
		// resolveImagePath at 60-margin size; result 1 is the crop, whose file is copied to
		// SOURCE_BITMAP_PATH and returned. A cancelled step or null data leaves the activity open.
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0: {
					Intent intent = ImageUtils.createCropIntent(this, data, 1, true, resolveImagePath(),
							(int)getResources().getDimension(R.dimen.xscreen_margin_60),
							(int)getResources().getDimension(R.dimen.xscreen_margin_60),
							false);
					if (intent != null) {
						startActivityForResult(intent, 1);
					}
					break;
				}
				case 1: {
					String path = resolveImagePath();
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Intent resultData = new Intent();
					BitmapUtil.saveBitmap(SOURCE_BITMAP_PATH, bitmap, Bitmap.CompressFormat.PNG, 100);
					resultData.putExtra("key_drawable_value", SOURCE_BITMAP_PATH);
					resultData.putExtra("key_image_path_value", path);
					setResult(RESULT_OK, resultData);
					if (!isFinishing()) {
						finish();
					}
					break;
				}
				default:
					break;
			}
		}
	}
	
	/**
	 * Adapter for the theme list; onLoaded gives it the shortened list through setThemes, which
	 * triggers a redraw.
	 */
	private class ThemeListAdapter extends BaseAdapter {
		
		private List<ThemeInfo> themes;
		
		public ThemeListAdapter(List<ThemeInfo> themes) {
			super();
			this.themes = themes;
		}
		
		@Override
		public int getCount() {
			return themes.size();
		}

		@Override
		public Object getItem(int position) {
			return themes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ThemeViewHolder viewHolder = null;
			// Standard view recycling: inflate once, then reuse the holder stored in the tag.
			if(convertView == null){
				viewHolder = new ThemeViewHolder();
				convertView = LayoutInflater.from(IconReplaceActivity.this).inflate(
						R.layout.icon_replace_theme_list_item, 
						parent, false);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.textView);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.imageView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ThemeViewHolder) convertView.getTag();
			}
			
			ThemeInfo theme = themes.get(position);
			viewHolder.titleView.setText(theme.getName());
			viewHolder.iconView.setImageDrawable(theme.getIcon());
			
			return convertView;
		}
		
		public void setThemes(List<ThemeInfo> themes) {
			this.themes = themes;
			notifyDataSetChanged();
		}

		public class ThemeViewHolder {
			public TextView titleView;
			public ImageView iconView;
		}
	}
	
	private void setThemeListVisible(boolean b){
		if(b){
			themeList.setVisibility(View.VISIBLE);
		}else {
			themeList.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the title and currentTheme at once. Cached items are shown directly; otherwise a
	 * load starts only if none is running, and the running one's handler reselects currentTheme
	 * when it ends. The dialog is skipped while finishing, but the thread still starts.
	 */
	private void selectTheme(int position) {
		ThemeInfo theme = themes.get(position);
		themeNameView.setText(theme.getName());
		currentTheme = theme;
		
		List<Object> items = iconCache.get(position);
		if(items == null){
			if(loadThread == null){
				if(!isFinishing()){
					progressDialog = new LoadingDialog(this);
					progressDialog.show();
				}
				loadThread = new IconLoadThread(theme);
				loadThread.start();
			}
		}else{
			int pageCount = gridView.setItems(items);
			indicator.updateIndicator(0, 0, pageCount);
		}
	}
	
	/**
	 * Read by IconItemAdapter to decide which package its items belong to.
	 */
	public ThemeInfo getCurrentTheme() {
		return currentTheme;
	}
	
	
	/**
	 * Loads a theme's items off the main thread. The UI thread caches the result under the
	 * theme's list position even when it is empty, so reselecting that theme does not load again.
	 */
	class IconLoadThread extends Thread{

		private ThemeInfo theme;
		
		public IconLoadThread(ThemeInfo theme) {
			super();
			this.theme = theme;
		}
		
		@Override
		public void run() {
			List<Object> items  = null;
			// The launcher's own package produces launcher objects; any other package produces
			// Integer drawable ids.
			if("com.melviria.launcherstyleoppof5theme".equals(theme.getPackageName()))
				items = loadLauncherIcons();
			else 
				items = loadPackageIcons(IconReplaceActivity.this,
					theme.getPackageName());
			// The handler ignores the what value of 0 and uses only the list in obj.
			uiHandler.sendMessage(uiHandler.obtainMessage(0,	items));
		}
	}

	@Override
	public void onLoaded(Request request, ActionType type, List loaded) {
		if (type == ActionType.DELETE) {
			int deleteCount = 0;
			for (int i = 0; i < loaded.size(); i++) {
				AppInfo info = (AppInfo) loaded.get(i);
				String packageName = info.getPackageName();
				if(packageName.equals(currentTheme.getPackageName())){
					uiHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							selectTheme(0);
						}
					}, 2000);
				}
				for (Iterator<ThemeInfo> iterator = themes.iterator(); iterator.hasNext();) {
					ThemeInfo theme = iterator.next();
					if (packageName.equals(theme.getPackageName())) {
						iterator.remove();
						
						deleteCount++;
					}
				}
			}
			
			if (deleteCount > 0) {
				iconCache.clear();
				((ThemeListAdapter) themeList.getAdapter()).setThemes(themes);
			}
		}
	}

}
