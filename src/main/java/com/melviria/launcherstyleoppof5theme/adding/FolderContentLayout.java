/*
 * Handles the folder-creation panel: after inflation it binds a name label, a folder image and a
 * submit button, and sends taps on the image and the button to one handler. That handler asks the
 * Workspace module to add a named item, then sends a dispatcher message. The message's bundle
 * holds the folder image's global bounds under the keys left, top, right and bottom, and its obj
 * holds the new item's info when the returned view's tag provides one.
 */
package com.melviria.launcherstyleoppof5theme.adding;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Toast;

import com.go.gl.view.GLLinearLayout;
import com.go.gl.view.GLView;
import com.go.gl.widget.GLButton;
import com.go.gl.widget.GLImageView;
import com.go.gl.widget.GLTextView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.items.ItemInfoProvider;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;

public class FolderContentLayout extends GLLinearLayout implements GLView.OnClickListener {

    private GLTextView folderName;
    private GLImageView folderImage;
    private GLButton submitButton;

    public FolderContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requires folder_name, folder_image and submit to exist among the inflated children.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        folderName = (GLTextView) findViewById(R.id.folder_name);
        folderImage = (GLImageView) findViewById(R.id.folder_image);
        folderImage.setOnClickListener(this);
        submitButton = (GLButton) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * Without free workspace space, a toast is shown and nothing is sent. Otherwise a folder is
     * added to the current screen, and it goes out with the folder image bounds in the message.
     */
    @Override
    public void onClick(GLView view) {
        ModuleRegistry registry = ModuleRegistry.getInstance();
        Workspace workspace = (Workspace) registry.getModule(1);

        if (!workspace.hasFreeSpace()) {
            Resources resources = getContext().getResources();
            Toast.makeText(getContext(), resources.getString(R.string.workspace_addview_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The new folder goes on the current screen, and the folder panel opens on it to be filled.
        GLView folder = workspace.addNamedItem(folderName.getText().toString());
        Rect rect = new Rect();
        // The bounds are in screen coordinates and are taken after the folder has been added.
        folderImage.getGlobalVisibleRect(rect);
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("left", rect.left);
        bundle.putInt("top", rect.top);
        bundle.putInt("right", rect.right);
        bundle.putInt("bottom", rect.bottom);
        message.setData(bundle);
        // obj stays null when no view is returned or its tag is not an ItemInfoProvider, but the
        // message is still sent.
        if (folder != null && folder.getTag() instanceof ItemInfoProvider) {
            message.obj = ((ItemInfoProvider) folder.getTag()).getItemInfo();
        }

        MessageDispatcher.getInstance().sendMessage(-1, 11, 16, message);
    }
}
