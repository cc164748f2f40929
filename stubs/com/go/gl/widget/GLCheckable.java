// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.widget;

/** A GL view with a checked state. */
public interface GLCheckable {
	boolean isChecked();

	void setChecked(boolean checked);

	void toggle();
}
