/*
 * Represents one extension attribute row, keyed by the pair of an owning screen-item id and an
 * attribute id, with its value kept as text. It builds the values for an insert, and the update
 * and delete operations for its table, all matching on that same pair. Attribute ids listed in
 * ResourceIds.groupOneIds hold a file path as their value. For those, cleanup deletes the file
 * when it lies inside the app directory.
 */
package com.melviria.launcherstyleoppof5theme.common.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.go.gl.ICleanup;
import com.melviria.launcherstyleoppof5theme.common.constants.ResourceIds;
import com.melviria.launcherstyleoppof5theme.common.database.dbtables.XAttributeTable;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.io.File;

/**
 * 扩展属性对应的实体类
 * 
 */
public final class XAttribute implements ICleanup {
  private int xScreenItemId = -1; // 扩展层中与之关联的xScreenItem的id
  private int attrId = -1; // 扩展属性的id
  private String value = null; // 扩展属性的值

  /**
   * 构造函数
   * @param xScreenItemId 扩展层中与之关联的xScreenItem的id
   * @param attrId 扩展属性id
   * @param value 扩展属性的值
   */
  public XAttribute(int xScreenItemId, int attrId, String value) {
    this.xScreenItemId = xScreenItemId;
    this.attrId = attrId;
    this.value = value;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("XAttribute[");
    sb.append("mXScreenItemId=").append(xScreenItemId);
    sb.append(",mAttrId=").append(attrId);
    sb.append(",mValue=").append(value);
    sb.append("]");

    return sb.toString();
  }
  
  @Override
  public void cleanup() {
    // Both checks must pass: only group-one attributes are treated as paths, and a path outside
    // the app directory is left on disk.
    if (isValidAttr() && FileUtils.isInAppDir(value)) {
      File file = new File(value);
      FileUtils.deleteFile(file);
    }
  }

  /**
   * 得到属性id
   * @return 属性id
   */
  public int getAttrId() {
    return attrId;
  }

  /**
   * 得到属性对应的外键值
   * @return 属性对应的外键值
   */
  public int getXScreenItemId() {
    return xScreenItemId;
  }
  
  /**
   * Update and delete operations use the current id, so calling this before building them targets
   * rows under the new id.
   */
  public void setXScreenItemId(int xScreenItemId) {
	  this.xScreenItemId = xScreenItemId;
  }
  /**
   * 得到属性对应的值
   * @return 属性对应的值
   */
  public String getValue() {
    return value;
  }

  /**
   * Parses the text value, e.g. "12" gives 12. "abc" returns valueForException and logs the error,
   * and a null value returns it without logging.
   */
  public int getIntValue(int valueForException) {
    int result;
    if (value != null) {
      try {
        result = Integer.parseInt(value);
      } catch (NumberFormatException e) {
        result = valueForException;
        Logger.error(XAttribute.class, "getIntValue", "", e);
      }
    } else {
      result = valueForException;
    }

    return result;
  }

  /**
   * 设置属性的值
   * @param value 属性所对应的值
   */
  public void setValue(String value) {
    this.value = value;
  }

  public boolean isValidAttr() {
    return isAttrInSetA(attrId);
  }
  
  /**
   * 创建并返回ContentValue实例
   * @return ContentValues
   */
  public ContentValues toContentValues() {
    ContentValues contentValues = new ContentValues();
    contentValues.put("attr_id", attrId);
    contentValues.put("attr_value", value);
    contentValues.put("x_screen_item_id", xScreenItemId);

    return contentValues;
  }

  /**
   * 创建并返回对于该XAttribute的修改Operation
   * 
   * @return ContentProviderOperation
   */
  public ContentProviderOperation toUpdateOperation() {
    // Matches on both ids and rewrites only attr_value; if no row has that pair, nothing is
    // changed.
    String[] selectionArgs = new String[] {
        Integer.toString(xScreenItemId), Integer.toString(attrId) };
    ContentProviderOperation.Builder builder = ContentProviderOperation
        .newUpdate(XAttributeTable.CONTENT_URI).withSelection(
        		"x_screen_item_id=? and attr_id=?",
            selectionArgs);
    builder.withValue("attr_value", value);
   
    return builder.build();
  }

  /**
   * 返回删除当前对象的ContentProviderOperation
   * 
   * @return ContentProviderOperation
   */
  public ContentProviderOperation toDeleteOperation() {
    String[] selectionArgs = new String[] {
        Integer.toString(xScreenItemId), Integer.toString(attrId) };
    ContentProviderOperation.Builder builder = ContentProviderOperation
        .newDelete(XAttributeTable.CONTENT_URI).withSelection(
        		"x_screen_item_id=? and attr_id=?",
            selectionArgs);

    return builder.build();
  }
  
  public static boolean isAttrInSetA(final int attrId) {
    boolean result = false;

    // Linear scan in which the first match ends the loop.
    for (int attrInSet : ResourceIds.groupOneIds) {
      if (attrInSet == attrId) {
        result = true;
        break;
      }
    }

    return result;
  }
  
  /**
   * Same test as isAttrInSetA, but against ResourceIds.groupThreeIds.
   */
  public static boolean isAttrInSetB(final int attrId) {
    boolean result = false;

    for (int attrInSet : ResourceIds.groupThreeIds) {
      if (attrInSet == attrId) {
        result = true;
        break;
      }
    }

    return result;
  }
}
