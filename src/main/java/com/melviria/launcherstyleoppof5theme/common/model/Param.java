/*
 * Holds one parameter-table record: a name, a module id, a type code and a value whose Java class
 * matches that type. Values go to the table as text through toContentValues. They come back
 * through the four-argument constructor, which parses the text by type and then validates it.
 */
package com.melviria.launcherstyleoppof5theme.common.model;

import android.content.ContentValues;

import junit.framework.Assert;

/**
 * 参数表数据记录封装类
 * 
 */
public final class Param {
	/**
	 * 字符串类型
	 */
	public final static int TYPE_STRING = 0;
	/**
	 * 整数类型
	 */
	public final static int TYPE_INTEGER = 1;
	/**
	 * 布尔类型
	 */
	public final static int TYPE_BOOLEAN = 2;

	private String mName = null; // 参数表中配置项的名称
	/**
	 * Only 0, 1 and 2 are valid; validate rejects any other code.
	 */
	private int mType = TYPE_STRING; // 数据类型，包括0:String;1:int;2：boolean三中类型
	private Object mValue = null; // 参数值
	private int mModuleId = -1; // 模块id

	/**
	 * 参数类的构造方法，构造一个string类型的记录对象
	 * 
	 * @param name
	 * @param moduleId
	 * @param value
	 */
	public Param(String name, int moduleId, String value) {
		mName = name;
		mModuleId = moduleId;
		setStringValue(value);
	}

	/**
	 * 参数类的构造方法，构造一个int类型的记录对象
	 * 
	 * @param name
	 * @param value
	 * @param moduleId
	 */
	public Param(String name, int moduleId, int value) {
		mName = name;
		mModuleId = moduleId;
		setIntValue(value);
	}

	/**
	 * Only this constructor validates, so the other two accept a null or empty name unchecked.
	 */
	public Param(String name, int moduleId, int type, String value) {
		mName = name;
		mModuleId = moduleId;
		setTypeAndValue(type, value);
		validate();
	}

	private void validate() {
		// junit Assert throws AssertionFailedError on failure, so a bad record aborts
		// construction.
		Assert.assertTrue(mName != null && mName.length() > 0);
		Assert.assertTrue(mType >= TYPE_STRING && mType <= TYPE_BOOLEAN);
		// A null value is accepted for every type.
		Assert.assertTrue(mValue == null
				|| (mType == TYPE_STRING && mValue instanceof String)
				|| (mType == TYPE_INTEGER && mValue instanceof Integer)
				|| (mType == TYPE_BOOLEAN && mValue instanceof Boolean));
	}

	/**
	 * 返回参数值
	 * 
	 * @return
	 */
	public Object getValue() {
		return mValue;
	}

	/**
	 * 返回字符串类型的参数值
	 * 
	 * @return
	 */
	public String getStringValue() {
		return mValue == null ? null : mValue.toString();
	}

	/**
	 * 设置值的类型与数值，做了相应的类型转换
	 * 
	 * @param type
	 * @param value
	 */
	public void setTypeAndValue(int type, String value) {
		// The type is stored before parsing, so an unknown code stays in mType while the value
		// falls through to plain text.
		mType = type;
		if (value == null) {
			mValue = null;
		} else {
			switch (type) {
				case TYPE_INTEGER:
					// Non-numeric text throws NumberFormatException, e.g. "42" gives 42 but "4x"
					// throws.
					mValue = Integer.valueOf(value);
					break;
				case TYPE_BOOLEAN:
					// Only "true", in any letter case, gives true; any other text, such as "1",
					// gives false.
					mValue = Boolean.valueOf(value);
					break;
				case TYPE_STRING:
				default:
					mValue = value;
					break;
			}
		}
	}

	/**
	 * 设置整数类型的数值
	 * 
	 * @param value
	 */
	public void setIntValue(int value) {
		mType = TYPE_INTEGER;
		mValue = value;
	}

	/**
	 * 设置字符串类型的数值
	 * 
	 * @param value
	 */
	public void setStringValue(String value) {
		mType = TYPE_STRING;
		mValue = value;
	}

	/**
	 * 返回模块id
	 * 
	 * @return
	 */
	public int getModuleId() {
		return mModuleId;
	}

	/**
	 * 得到该参数名称
	 * 
	 * @return
	 */
	public String getName() {
		return mName;
	}

	/**
	 * 得到值类型，如TYPE_INTEGER，TYPE_STRING，TYPE_BOOLEAN
	 * 
	 * @return
	 */
	public int getType() {
		return mType;
	}

	/**
	 * 生成并返回ContentValue
	 * 
	 * @return
	 */
	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();

		contentValues.put("name", mName);
		contentValues.put("type", mType);
		contentValues.put("module", mModuleId);
		// The value is always written as text, e.g. Integer 42 becomes "42", and the type column
		// lets a reader parse it back.
		contentValues.put("value", getStringValue());

		return contentValues;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Param[");
		sb.append("mName=").append(mName);
		sb.append(",mType=").append(mType);
		sb.append(",mModuleId=").append(mModuleId);
		sb.append(",mValue=").append(mValue);
		sb.append("]");

		return sb.toString();
	}
}
