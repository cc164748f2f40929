// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: the
// framework's log, written to android's.
package com.go.gl.util;

public class Log {
	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		android.util.Log.i(tag, message);
	}
}
