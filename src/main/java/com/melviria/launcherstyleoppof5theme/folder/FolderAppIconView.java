/*
 * Provides a checkable icon cell: a click toggles the checked flag, which swaps the state image
 * and informs the single listener, while setCheckedQuietly changes the flag and image without
 * informing it.
 */
package com.melviria.launcherstyleoppof5theme.folder;

import android.content.Context;
import android.util.AttributeSet;

import com.go.gl.view.GLLinearLayout;
import com.go.gl.widget.GLCheckable;
import com.go.gl.widget.GLImageView;
import com.melviria.launcherstyleoppof5theme.R;

public class FolderAppIconView extends GLLinearLayout implements GLCheckable {

    private boolean checked;
    private OnCheckedChangeListener listener;
    private GLImageView iconState;

    public FolderAppIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Must be found during inflation; updateIconState dereferences it on every change.
        iconState = (GLImageView) findViewById(R.id.icon_state);
    }

    @Override
    public boolean performClick() {
        // Toggles first, then runs the superclass click handling.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean c) {
        // Only a real change updates the image and notifies the listener; setting the current
        // value does nothing.
        if (checked != c) {
            checked = c;
            updateIconState();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    public void setCheckedQuietly(boolean c) {
        if (checked != c) {
            checked = c;
            updateIconState();
        }
    }

    private void updateIconState() {
        if (checked) {
            iconState.setImageDrawable(getResources().getDrawable(R.drawable.screen_folder_add_app_selected));
        } else {
            iconState.setImageDrawable(null);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void cleanup() {
        // With the tag cleared, identity lookups by tag in the content view no longer match this
        // view.
        setTag(null);
        super.cleanup();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FolderAppIconView view, boolean checked);
    }
}
