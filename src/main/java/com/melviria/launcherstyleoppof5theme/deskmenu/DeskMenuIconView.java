/*
 * Shows one menu entry: the constructor inflates desk_menu_icon into this layout and keeps its
 * button and title view, whose icon and text DeskMenuLayout sets. Clicking the button runs the
 * DeskMenuLayout.ItemAction stored as the button's tag.
 */
package com.melviria.launcherstyleoppof5theme.deskmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.go.gl.view.GLLayoutInflater;
import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.go.gl.view.GLViewGroup;
import com.go.gl.widget.GLButton;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;

public class DeskMenuIconView extends GLLinearLayout implements GLView.OnClickListener {
    private GLButton iconButton;
    private GLTextView titleView;

    public DeskMenuIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView((GLViewGroup) GLLayoutInflater.from(context).inflate(R.layout.desk_menu_icon, null),
                new LinearLayout.LayoutParams(-1, -2));
        this.iconButton = (GLButton) findViewById(R.id.icon);
        // Only the button listens, so an action must be tagged on R.id.icon to fire.
        this.iconButton.setOnClickListener(this);
        this.titleView = (GLTextView) findViewById(R.id.title);
    }

    public void setIconDrawable(Drawable drawable) {
        this.iconButton.setBackgroundDrawable(drawable);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    @Override
    public void onClick(GLView v) {
        final Object tag = v.getTag();
        // Clicks on a view that carries no ItemAction tag are ignored.
        if (tag != null && (tag instanceof DeskMenuLayout.ItemAction)) {
            // Close the desk menu first, then run the item's action shortly after.
            MessageDispatcher.getInstance().sendMessage(-1, 4, 1, null);
            // The action runs on TaskRunner 150 ms after the message is sent, using the tag
            // captured at click time.
            TaskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((DeskMenuLayout.ItemAction) tag).onActivate();
                }
            }, 150L);
        }
    }
}
