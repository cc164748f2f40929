package com.melviria.launcherstyleoppof5theme.common.util;

import android.content.Context;
import android.os.Bundle;

import com.melviria.launcherstyleoppof5theme.LauncherProvider;

/**
 * TimedFlags for activities that run in another process (the store): the flags stay in the
 * launcher's process, where LauncherProvider keeps them, and are set and read through its call().
 */
public class CrossProcessMessage {

	public static void sendMessage(Context context, String key, boolean val, long arg1, int arg2) {
		Bundle extras = new Bundle();
		extras.putBoolean("val", val);
		extras.putLong("arg1", arg1);
		extras.putInt("arg2", arg2);
		context.getContentResolver().call(LauncherProvider.CONTENT_URI, "setFlag", key, extras);
	}

	public static Message2 getMessage(Context context, String key) {
		return new Message2(key, context.getContentResolver().call(LauncherProvider.CONTENT_URI,
				"getFlag", key, null));
	}

	/** A snapshot of a flag, as TimedFlags.FlagState gives it in the launcher's process. */
	public static class Message2 {
		private final String key;
		private final Bundle state;

		Message2(String key, Bundle state) {
			this.key = key;
			this.state = state;
		}

		public boolean isEnabled() {
			return state.getBoolean("set");
		}

		public boolean isExpired() {
			return state.getBoolean("expired");
		}

		public long getArg1() {
			return state.getLong("arg1");
		}

		public long getArg2() {
			return state.getLong("arg2");
		}

		public void clear(Context context) {
			sendMessage(context, key, false, 0, 0);
		}
	}
}
