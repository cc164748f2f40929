package com.melviria.launcherstyleoppof5theme.search.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.go.gl.view.GLLinearLayout;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;

/**
 * One row of the search results: the app's icon and its title.
 */
public class SearchItemView extends GLLinearLayout {
    private GLImageView iconView;
    private GLTextView titleView;

    public SearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (GLImageView) findViewById(R.id.search_item_icon);
        titleView = (GLTextView) findViewById(R.id.search_item_title);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }
}
