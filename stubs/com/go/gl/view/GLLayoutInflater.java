// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: builds
// GL views from the app's res/layout XML (read with Resources.getLayout). A tag names a GL view
// class (com.go.gl.view / com.go.gl.widget by short name, or any class by full name), built with
// its (Context, AttributeSet) constructor; children get their parent's layout params.
package com.go.gl.view;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.ViewGroup;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class GLLayoutInflater {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	private static final HashMap<String, Constructor<? extends GLView>> CONSTRUCTORS =
			new HashMap<String, Constructor<? extends GLView>>();

	private final Context mContext;

	protected GLLayoutInflater(Context context) {
		mContext = context;
	}

	public static GLLayoutInflater from(Context context) {
		return new GLLayoutInflater(context);
	}

	public GLView inflate(int resource, GLViewGroup root) {
		return inflate(resource, root, root != null);
	}

	public GLView inflate(int resource, GLViewGroup root, boolean attachToRoot) {
		XmlResourceParser parser = mContext.getResources().getLayout(resource);
		try {
			AttributeSet attrs = Xml.asAttributeSet(parser);
			int type;
			while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
				// skip to the root tag
			}
			GLView view = createView(parser.getName(), attrs);
			ViewGroup.LayoutParams params = null;
			if (root != null) {
				params = root.generateLayoutParams(attrs);
			} else if (attrs.getAttributeValue(ANDROID_NS, "layout_width") != null
					&& attrs.getAttributeValue(ANDROID_NS, "layout_height") != null) {
				params = new ViewGroup.MarginLayoutParams(mContext, attrs);
			}
			if (params != null) {
				view.setLayoutParamsQuietly(params);
			}
			inflateChildren(parser, view, attrs);
			if (root != null && attachToRoot) {
				root.addView(view, params);
				return root;
			}
			return view;
		} catch (InvocationTargetException e) {
			throw inflateError(parser, e.getCause());
		} catch (Exception e) {
			throw inflateError(parser, e);
		} finally {
			parser.close();
		}
	}

	private static InflateException inflateError(XmlResourceParser parser, Throwable cause) {
		InflateException error = new InflateException(parser.getPositionDescription() + ": " + cause);
		error.initCause(cause);
		return error;
	}

	/** Inflates the tags inside the current one into the view, then finishes the view's inflation. */
	private void inflateChildren(XmlPullParser parser, GLView view, AttributeSet attrs) throws Exception {
		int depth = parser.getDepth();
		int type;
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {
			if (type != XmlPullParser.START_TAG || !(view instanceof GLViewGroup)) {
				continue;
			}
			GLViewGroup group = (GLViewGroup) view;
			GLView child = createView(parser.getName(), attrs);
			ViewGroup.LayoutParams params = group.generateLayoutParams(attrs);
			inflateChildren(parser, child, attrs);
			group.addView(child, params);
		}
		view.onFinishInflate();
	}

	private GLView createView(String name, AttributeSet attrs) throws Exception {
		Constructor<? extends GLView> constructor = CONSTRUCTORS.get(name);
		if (constructor == null) {
			Class<?> type;
			if (name.indexOf('.') >= 0) {
				type = Class.forName(name, false, mContext.getClassLoader());
			} else {
				try {
					type = Class.forName("com.go.gl.view." + name);
				} catch (ClassNotFoundException e) {
					type = Class.forName("com.go.gl.widget." + name);
				}
			}
			constructor = type.asSubclass(GLView.class).getConstructor(Context.class, AttributeSet.class);
			constructor.setAccessible(true);
			CONSTRUCTORS.put(name, constructor);
		}
		return constructor.newInstance(mContext, attrs);
	}
}
