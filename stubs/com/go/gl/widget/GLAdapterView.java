// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: a GL
// view group whose children come from an adapter.
package com.go.gl.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;

public abstract class GLAdapterView<T extends GLAdapter> extends GLViewGroup {
	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(GLAdapterView<?> parent, GLView view, int position, long id);
	}

	public interface OnItemSelectedListener {
		void onItemSelected(GLAdapterView<?> parent, GLView view, int position, long id);
	}

	public GLAdapterView(Context context) {
		super(context);
	}

	public GLAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public abstract GLView getSelectedView();

	public abstract void setSelection(int position);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
	}

	public boolean performItemClick(GLView view, int position, long id) {
		if (mOnItemClickListener == null) {
			return false;
		}
		mOnItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
