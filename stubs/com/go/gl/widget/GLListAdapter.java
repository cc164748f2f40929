// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers.
package com.go.gl.widget;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;

/** Items shown as rows of a list, one GL view each. */
public interface GLListAdapter extends GLAdapter {
	GLView getView(int position, GLView convertView, GLViewGroup parent);
}
