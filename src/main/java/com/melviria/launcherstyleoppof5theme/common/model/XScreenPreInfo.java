/*
 * Describes one screen inside an extension-screen package for preview: the package id, the
 * screen's position in it, a cached preview image path and a title. The ids, path and title are
 * fixed at construction. Only the preview drawable can change, and callers set and clear it. The
 * title is read only by toString.
 */
package com.melviria.launcherstyleoppof5theme.common.model;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 扩展屏的基本信息类
 * 
 */
public final class XScreenPreInfo {
	private long xPkgId = -1; // 所属扩展屏包的id
	private int xPkgScreenIndex = -1; // 在所属扩展屏包中的位置
	private String previewImagePath = null; // 扩展屏的预览图片缓存路径
	/**
	 * Starts null and stays so until setPreviewDrawable is called; clearPreviewDrawable drops the
	 * reference again.
	 */
	private BitmapDrawable previewDrawable = null; // 扩展屏的预览图片
	private String title = null;

	/**
	 * 构造函数
	 * 
	 * @param xpkgId
	 *            扩展屏包id
	 * @param xpkgScreenIndex
	 *            扩展屏在扩展屏包中的位置
	 * @param previewImagePath
	 *            扩展屏预览图片路径
	 * @param title
	 *            扩展屏的标题
	 */
	public XScreenPreInfo(long xpkgId, int xpkgScreenIndex, String previewImagePath, String title) {
		this.xPkgId = xpkgId;
		this.xPkgScreenIndex = xpkgScreenIndex;
		this.previewImagePath = previewImagePath;
		this.title = title;
	}

	/**
	 * 返回所属xpackage的id
	 * 
	 * @return xpkg id
	 */
	public long getXPkgId() {
		return xPkgId;
	}

	/**
	 * 获取扩展屏在所属包中的index
	 * 
	 * @return 在所属包中的index
	 */
	public int getXPkgScreenIndex() {
		return xPkgScreenIndex;
	}

	/**
	 * 获取扩展屏的预览图片缓存路径
	 * 
	 * @return 预览图片缓存路径
	 */
	public String getPreviewImagePath() {
		return previewImagePath;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("XScreenPreInfo[");
		sb.append(",mXPkgId=").append(xPkgId);
		sb.append(",mXPkgScreenIdx=").append(xPkgScreenIndex);
		sb.append(",mPreviewImgPath=").append(previewImagePath);
		sb.append(",mTitle=").append(title);
		sb.append("]");

		return sb.toString();
	}

	/**
	 * 获得扩展屏预览图片
	 * 
	 * @return
	 */
	public Drawable getPreviewDrawable() {
		// Returns null until a drawable is set, and again after it is cleared.
		return previewDrawable;
	}

	/**
	 * 设置扩展屏预览图片
	 * 
	 * @param drawable
	 *            预览图片
	 */
	public void setPreviewDrawable(BitmapDrawable drawable) {
		this.previewDrawable = drawable;
	}

	/**
	 * 清空扩展屏预览图片
	 */
	public void clearPreviewDrawable() {
		previewDrawable = null;
	}

}
