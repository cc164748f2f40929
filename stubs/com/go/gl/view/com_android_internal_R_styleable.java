// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: the
// android attribute arrays its views read (sorted, as obtainStyledAttributes needs).
package com.go.gl.view;

public final class com_android_internal_R_styleable {
	/** entries, divider, dividerHeight. */
	public static final int[] ListView = { android.R.attr.entries, android.R.attr.divider,
			android.R.attr.dividerHeight };

	private com_android_internal_R_styleable() {
	}
}
