/*
 * Shows one widget entry as a layout holding an icon, a title and a size label. Children are
 * looked up by id after inflation, and the setters then fill them, turning each drawable into a
 * bitmap-backed GL drawable for the icon.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.IconBitmapUtils;

public class WidgetItemView extends GLLinearLayout {
	private WidgetImageView icon;
	private GLTextView title;
	private GLTextView size;
	
	public WidgetItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The fields stay null until this runs, so setters must be called only after inflation.
		this.icon = (WidgetImageView) findViewById(R.id.widget_icon);
		this.title = (GLTextView) findViewById(R.id.widget_title);
		this.size = (GLTextView) findViewById(R.id.widget_size);
	}
	
	public void setIconDrawable(Drawable drawable) {
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				icon.setDrawable(new BitmapGLDrawable((BitmapDrawable) drawable));
			} else {
				// Any drawable that is not bitmap-backed is first rendered into an icon bitmap,
				// since the GL drawable here wraps a BitmapDrawable.
				Bitmap bitmap = IconBitmapUtils.drawableToIconBitmap(drawable, getContext());
				BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
				icon.setDrawable(new BitmapGLDrawable(d));
			}
		} else {
			icon.setDrawable(null);
		}
	}
	
	public void setIconDrawable(Drawable drawable, int maxWidth, int maxHeight) {
		BitmapDrawable resized;
		if (drawable instanceof BitmapDrawable) {
			resized = (BitmapDrawable) drawable;
		} else {
			Bitmap bitmap = IconBitmapUtils.drawableToIconBitmap(drawable, getContext());
			resized = new BitmapDrawable(getResources(), bitmap);
		}
		// The bounds go to the icon view along with the drawable.
		icon.setModelDrawable(new BitmapGLDrawable(resized), maxWidth, maxHeight);
	}
	
	public void setTitle(String text) {
		title.setText(text);
	}
	
	public void setSize(int[] size) {
		// The array needs at least two entries: {2, 3} shows "Size : 2 * 3".
		this.size.setText("Size : " + size[0] + " * " + size[1]);
	}
}
