// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: an
// activity whose content is a GL view tree, shown by the GLContentView that the activity places
// in its own android layout and hands over with setSurfaceView.
package com.go.gl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.go.gl.view.GLContentView;
import com.go.gl.view.GLView;

public class GLActivity extends Activity {
	protected final Handler mHandler = new Handler(Looper.getMainLooper());
	private GLContentView mGlContentView;

	/** The view that shows the GL content; the caller adds it to the layout. */
	protected void setSurfaceView(GLContentView view, boolean translucent) {
		mGlContentView = view;
	}

	public GLContentView getGlContentView() {
		return mGlContentView;
	}

	/** Shows the view as the GL content, in place of what was there. */
	protected void setContentGlView(GLView view) {
		mGlContentView.setContentView(view);
	}

	/** Adds the view above the GL content. */
	protected void addContentGlView(GLView view) {
		mGlContentView.addContentView(view);
	}

	protected GLView findGLViewById(int id) {
		return mGlContentView.getContentView().findViewById(id);
	}
}
