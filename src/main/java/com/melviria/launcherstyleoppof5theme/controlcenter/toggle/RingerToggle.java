package com.melviria.launcherstyleoppof5theme.controlcenter.toggle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.controlcenter.CheckBoxButton;
import com.melviria.launcherstyleoppof5theme.controlcenter.ShockCheckBoxButton;

/**
 * 处理"Ringer"ToggleButton点击事件
 */
public class RingerToggle extends BaseToggle {

	/**
	 * The requested mode: true means vibrate. It is flipped back if setRingerMode throws.
	 */
	private boolean silent = false;
	
	private class RingerModeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// button must be a ShockCheckBoxButton, since it is cast without a check. The switch
			// only picks the drawable: silent mode gets the sound-on image and every other mode
			// gets the vibrator-off image.
			if (button != null && action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				switch (getRingerMode2(context)) {
					case AudioManager.RINGER_MODE_SILENT :
						((ShockCheckBoxButton) button).useSoundOnDrawable();
						button.setChecked(false);
						break;
					case AudioManager.RINGER_MODE_VIBRATE :
						button.setChecked(true);
						break;
					case AudioManager.RINGER_MODE_NORMAL :
						((ShockCheckBoxButton) button).useVibratorOffDrawable();
						button.setChecked(false);
						break;
					default :
						((ShockCheckBoxButton) button).useVibratorOffDrawable();
						button.setChecked(false);
						break;
				}
				// This overrides the checked value set in the switch, so the button ends up
				// checked only in vibrate mode.
				button.setChecked(isSilentMode(button.getContext()));
			}
		}
	}
	
	/**
	 * The button passed in must be a non-null ShockCheckBoxButton, because it is dereferenced and
	 * cast before any null check.
	 */
	public RingerToggle(CheckBoxButton button) {
		super(button);
		Context context = button.getContext();
		receiver = new RingerModeReceiver();
		IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
		context.registerReceiver(receiver, filter);
		// 免打扰初始状态
		if (getRingerMode2(context) == AudioManager.RINGER_MODE_SILENT) {
			((ShockCheckBoxButton) button).useSoundOnDrawable();
		} else {
			((ShockCheckBoxButton) button).useVibratorOffDrawable();
		}
		if(this.button != null){
			this.button.setChecked(isSilentMode(context));
		}
	}

	@Override
	public void onClick(Context context,GLView view) {
		// Switches only between vibrate and normal. Silent mode does not count as vibrate, so a
		// click made in silent mode goes to vibrate.
		silent = !isSilentMode(context);
		try {
			((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(silent?AudioManager.RINGER_MODE_VIBRATE:AudioManager.RINGER_MODE_NORMAL);
		} catch (SecurityException e) {
			e.printStackTrace();
			silent = !silent;
		}
	}
	
	/**
	 * 是否是免打扰（振动）模式？
	 * 
	 * @return 免打扰模式是打开还是关闭
	 */
	private boolean isSilentMode(Context context) {
		boolean on = false;
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Only vibrate counts here; RINGER_MODE_SILENT reads as false.
			on |= (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return on;
	}

	/**
	 * 返回铃声模式
	 */
	private int getRingerMode2(Context context) {
		// Falls back to normal when the audio service throws a SecurityException.
		int ringerMode = AudioManager.RINGER_MODE_NORMAL;
		try {
			ringerMode =((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return ringerMode;
	}
}
