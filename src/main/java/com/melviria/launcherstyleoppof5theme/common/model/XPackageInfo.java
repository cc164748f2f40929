package com.melviria.launcherstyleoppof5theme.common.model;

import java.util.List;

/**
 * 扩展屏包基本信息类
 * 
 */
public class XPackageInfo {
  protected long	xPkgId = -1; // 扩展屏包id
  protected String  title = null; // 扩展屏包名称
  /**
   * This has package access and is null until setScreens is called. The constructor leaves it
   * unset.
   */
  List<XScreenPreInfo> screens; //扩展屏包中屏的基本信息
  private int		color;
  
  /**
   * 构造函数
   * @param xPkgId 扩展屏包id
   * @param title 扩展屏包名称
   */
  public XPackageInfo(long xPkgId, String title, int color) {
    // This goes through the public setters, so a subclass override of them runs during
    // construction.
    setXPkgId(xPkgId);
    setTitle(title);
    setColor(color);
  }

  /**
   * 获取扩展屏包id
   * @return 扩展屏包id
   */
  public long getXPkgId() {
    return xPkgId;
  }

  /**
   * 设置扩展屏包id
   * @param xPkgId
   */
  public void setXPkgId(long xPkgId) {
    this.xPkgId = xPkgId;
  }

  /**
   * 获取扩展屏包名称
   * @return 扩展屏包名称
   */
  public String getTitle() {
    return title;
  }

  /**
   * 设置扩展屏包名称
   * @param title 扩展屏包名称
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * 设置
   * 
   * @param color
   *            扩展屏包的color
   */
  public void setColor(int color) {
	  this.color = color;
  }
  
  public List<XScreenPreInfo> getScreens() {
	  return screens;
  }
  
  public void setScreens(List<XScreenPreInfo> screens) {
	  this.screens = screens;
  }
	
  @Override
  public String toString() {
	StringBuilder builder = new StringBuilder("XPackageInfo[");
	builder.append(",mXPkgId=").append(xPkgId);
	builder.append(",mTitle=").append(title);
	builder.append(",mColor=").append(color);
	builder.append("]");
	return builder.toString();
  }
}
