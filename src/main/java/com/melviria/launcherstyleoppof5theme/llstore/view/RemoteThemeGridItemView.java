/*
 * One tile of the remote theme grid: an image with an apply button over it. After inflation it
 * looks up its children and tags the button with this tile, so a shared click listener can find
 * the tile. It also darkens the button's backing layout while the button has focus.
 * bindApplyButton shows that layout only for installed themes.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melviria.launcherstyleoppof5theme.R;

public class RemoteThemeGridItemView extends RelativeLayout {

	private ImageView imageView;

	private View applyButtonLayout;

	private Button applyButton;

	public RemoteThemeGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		imageView = (ImageView) findViewById(R.id.image);
		applyButtonLayout = findViewById(R.id.apply_button_layout);

		applyButton = (Button) findViewById(R.id.apply_button);

		applyButton.setTag(RemoteThemeGridItemView.this);
		applyButton.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					applyButtonLayout.setBackgroundColor(0x7F000000);
				} else {
					applyButtonLayout.setBackgroundColor(0);
				}
			}
		});
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void bindApplyButton(boolean isInstalled, OnClickListener onClickListener) {
		// INVISIBLE rather than GONE keeps the layout's space, so tiles are laid out alike whether
		// installed or not.
		applyButtonLayout.setVisibility(isInstalled ? View.VISIBLE : View.INVISIBLE);
		applyButton.setOnClickListener(onClickListener);
	}

	public Button getApplyButton() {
		return applyButton;
	}

}
