/*
 * Plain screen record adding nothing to ScreenInfo; its screen type stays 0.
 */
package com.melviria.launcherstyleoppof5theme.common.model;

/**
 * 简单的屏幕数据类
 */
public class SimpleScreenInfo extends ScreenInfo {
	public SimpleScreenInfo(int screenId, int index) {
		super(screenId, index);
	}
}
