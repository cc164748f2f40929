package com.melviria.launcherstyleoppof5theme.settings.action;

import android.content.Context;
import android.content.Intent;

import com.melviria.launcherstyleoppof5theme.settings.view.PreferenceItemView;

/**
 * 点击关于版权
 */
public class AboutCopyRightActioner extends AbstractPreferenceAcitoner {
	// 连续点击次数
	private int mClickCount;
	private long mLastClickTime;

	@Override
	public void initPreference(Context context, PreferenceItemView item, Intent intent) {
		mLastClickTime = 0;
	}

	@Override
	public void runAction(Context context, PreferenceItemView item, Intent intent) {
		// 记录连续快速点击的个数
		countClick();
	}

	/**
	 * 对title点击次数进行计数
	 */
	private void countClick() {
		long currentTime = System.currentTimeMillis();
		long clickLeft = currentTime - mLastClickTime;
		// mLastClickTime marks the first tap of a run, so taps at 0, 1, 2, 3 and 4 s reach five. A
		// tap more than 5 s after the run started resets the count to one, and the initial 0 makes
		// the first tap always start a run.
		if (clickLeft > 5000) {
			// 间隔太长就重新计数
			mLastClickTime = currentTime;
			mClickCount = 0;
		}

		// 五秒内至少连续点击五次
		mClickCount++;
		if (mClickCount >= 5) {
			mLastClickTime = 0;
			onSecretClicksReached();
		}
	}

	/**
	 * 密码点击次数达到
	 */
	private void onSecretClicksReached() {
	}

}
