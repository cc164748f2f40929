package com.melviria.launcherstyleoppof5theme.common.model;

import android.content.ContentValues;

import com.melviria.launcherstyleoppof5theme.common.manager.IconCache;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;

import java.io.File;

/**
 * 扩展屏数据类，与数据库扩展屏表记录一一对应
 *
 */
public final class XScreen extends ScreenInfo {
	private long xPkgId = -1; // 所属扩展屏包的id
	private int xPkgScreenIndex = -1; // 在所属扩展屏包中的位置
	private String bgImgPath = null; // 扩展屏的背景图片缓存路径
	private String extra = null; // 扩展字段
	
	/**
	 * 构造函数
	 * @param id screen id
	 * @param index screen index
	 */
	public XScreen(int id, int index) {
		super(id, index);
	}
	
	public XScreen(int id, int index, long xPkgId, int xPkgScreenIndex) {
		super(id, index);
		this.xPkgId = xPkgId;
		this.xPkgScreenIndex = xPkgScreenIndex;
	}
	
	@Override
	public boolean equals(Object o) {
		// Matches only other XScreen instances with the same id. Index and package fields are
		// ignored.
		return (this == o) || 
				(o != null && o instanceof XScreen && 
					id == ((XScreen)o).getId());
	}
	
	@Override
	public void cleanup() {
	    // The cache entry is dropped at once, and the file is deleted later on a background task.
	    IconCache.getInstance().removeByKey(bgImgPath);
	  	// The task reads bgImgPath when it runs, not now. A path set after cleanup changes which
	  	// file is checked.
	  	TaskRunner.execute(new Runnable() {
	          @Override
	          public void run() {
	            if (FileUtils.isInAppDir(bgImgPath)) {
	              File bgImgFile = new File(bgImgPath);
	              FileUtils.deleteFile(bgImgFile);
	            }
	          }
	      });
	}

	@Override
	public int getScreenType() {
		// Type 1 marks extension screens in the screen_type column.
		return 1;
	}

	/**
	 * An extension screen is laid out over the full height, not the grid's, so the dock's height
	 * is computed again once one is loaded.
	 */
	public boolean isSizeChanged() {
		return true;
	}
	
	/**
	 * 返回所属xpackage的id
	 * @return xpkg id
	 */
	public long getXPkgId() {
		return xPkgId;
	}
	
	/**
	 * 设置所属xpackage的id
	 * @param xPkgId pkg id
	 */
	public void setXPkgId(long xPkgId) {
		this.xPkgId = xPkgId;
	}
	
	/**
	 * 获取扩展屏在所属包中的index
	 * @return 在所属包中的index
	 */
	public int getXPkgScreenIndex() {
		return xPkgScreenIndex;
	}
	
	/**
	 * 设置扩展屏在所属包中的index
	 * @param xPkgScreenIndex 在所属包中的index
	 */
	public void setXPkgScreenIndex(int xPkgScreenIndex) {
		this.xPkgScreenIndex = xPkgScreenIndex;
	}
	
	/**
	 * 获取扩展屏的背景图片缓存路径
	 * @return 背景图片缓存路径
	 */
	public String getBgImgPath() {
		return bgImgPath;
	}
	
	/**
	 * 设置扩展屏的背景图片缓存路径 
	 * @param bgImgPath 背景图片缓存路径
	 */
	public void setBgImgPath(String bgImgPath) {
		this.bgImgPath = bgImgPath;
	}
	
	/**
	 * 获得扩展字段
	 * @return 扩展字段
	 */
	public String getExtra() {
		return extra;
	}
	
	/**
	 * 设置扩展字段
	 * @param extra 扩展字段
	 */
	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	/**
	 * 从已存在对象拷贝数据
	 * @param src 数据源
	 */
	public void copyFrom(XScreen src) {
		// A null source leaves this unchanged. The id, index, home flag and extra are never
		// copied.
		if (src != null) {
			this.xPkgId = src.getXPkgId();
			this.xPkgScreenIndex = src.getXPkgScreenIndex();
			this.bgImgPath = src.getBgImgPath();
		}
	}
	
	/**
	 * 生成并返回XScreenTable记录对应的ContentValues
	 * @return ContentValues
	 */
	public ContentValues toScreenValues() {
		// Columns for the extension-screen table, keyed by screen_id, separate from the base
		// screen row in toContentValues.
		ContentValues cv = new ContentValues();
		cv.put("screen_id", id);
		cv.put("x_pkg_id", xPkgId);
		cv.put("x_pkg_screen_index", xPkgScreenIndex);
		cv.put("back_ground", bgImgPath);
		
		return cv;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("XScreen[");
		sb.append("mId=").append(id);
		sb.append(",mIndex=").append(index);
		sb.append(",mIsHomeScreen=").append(homeScreen);
		sb.append(",mXPkgId=").append(xPkgId);
		sb.append(",mXPkgScreenIdx=").append(xPkgScreenIndex);
		sb.append(",mBgImgPath=").append(bgImgPath);
		sb.append("]");
		
		return sb.toString();
	}
	  
	public boolean hasBackgroundFile() {
	    boolean result = false;
	    
	    // Only package id 0 is checked. Its file is named after the in-package index, e.g. index 3
	    // gives cacheDir/3. bgImgPath is not consulted.
	    if (xPkgId == 0) {
	        File cacheFile = new File(FileUtils.getCacheDir(), String.valueOf(this.xPkgScreenIndex));
	        if (cacheFile.exists()) {
	            result = true;
	        }
	    }
	    
	    return result;
	}
}
