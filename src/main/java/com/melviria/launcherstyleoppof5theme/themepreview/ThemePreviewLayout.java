/*
 * A full-screen preview layer that registers itself with the message dispatcher and the module
 * registry as module 24. Message type 0 refreshes the ThemePreviewContent child with msg.arg1 and
 * shows the layer; type 1 hides it. The done button first asks the content whether a theme can be
 * applied; if collectDeletedViews reports screens to remove, a confirmation dialog gates
 * applyTheme, and otherwise applyTheme runs at once. applyTheme rebuilds the workspace (module 1)
 * from the preview tiles and saves it. After timed delays it notifies the content, hides this
 * layer through the dispatcher, and releases the removed views.
 */
package com.melviria.launcherstyleoppof5theme.themepreview;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.CountProvider;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.dialog.BaseOptionDialog;
import com.melviria.launcherstyleoppof5theme.common.dialog.SimpleTextDialog;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.workspace.Workspace;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;

import java.util.ArrayList;
import java.util.List;

/**
 * Module 24: message 0 shows the screens of the theme package whose id is in arg1 (sent when a
 * theme from the store is applied) and message 1 hides them.
 */
public class ThemePreviewLayout extends GLFrameLayout
        implements GLView.OnClickListener, XScreenView.OnCaptureFinishedListener, CountingHandler {

    private GLView doneButton;
    private ThemePreviewContent content;

    /**
     * Held while the delete confirmation is showing; cleared when it is accepted, cancelled or
     * dismissed.
     */
    private SimpleTextDialog deleteDialog;
    /**
     * Constructor of ThemePreviewLayout
     *
     * @param context
     *            current context
     * @param attributeSet
     *            {@link AttributeSet}
     */
    public ThemePreviewLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setClipChildren(true);
        MessageDispatcher.getInstance().registerMessageReceiver(this);
        ModuleRegistry.getInstance().registerModule(this);
    }

    @Override
    public int getCount() {
        // The module id under which this layout is registered and addressed.
        return 24;
    }

    @Override
    public boolean handleMessage(int fromId, int type, Message msg) {
        // Type 0 needs a message because it reads arg1, which widens from int to long for
        // updateContent; every branch returns false.
        if (type == 0 && msg != null) {
            updateContent(msg.arg1);
            setVisibility(VISIBLE);
        } else if (type == 1) {
            setVisibility(INVISIBLE);
        }
        return false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        content = (ThemePreviewContent) findViewById(R.id.theme_preview_content);
        doneButton = findViewById(R.id.theme_preview_done);

        doneButton.setOnClickListener(this);
    }

    public void updateContent(long time) {
        // Forwards only while the content child is still found in this layout; the content field
        // itself is set in onFinishInflate.
        if (findViewById(R.id.theme_preview_content) != null) {
            content.updatePreviews(time);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the content reports itself blocked, every touch is consumed here, so neither the
        // done button nor the tiles receive it.
        if (isTouchBlocked()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(GLView view) {
        int id = view.getId();
        if (id == R.id.theme_preview_done) {
            // When the content cannot apply a theme, only a toast is shown and the workspace is
            // left untouched.
            if (content.canApplyTheme()) {
                final List<GLView> views = new ArrayList<GLView>();
                // The list is final so the dialog's OK handler can pass the same collected views
                // to applyTheme later.
                if (content.collectDeletedViews(views)) {
                    deleteDialog = new SimpleTextDialog(mContext, R.string.template_delete_tip,
                            R.string.theme_preview_tip, R.style.LLDialogTheme_Light);
                    // Touching outside cannot close the confirmation; only OK or cancel can.
                    deleteDialog.setCanceledOnTouchOutside(false);
                    deleteDialog.show();
                    deleteDialog.setOptionListener(new BaseOptionDialog.OptionListener() {

                        @Override
                        public void onOk() {
                            // The null check skips applying if the dialog was already cleared, for
                            // example through onDeleteDialogDismissed.
                            if (deleteDialog != null) {
                                deleteDialog.setCancelable(false);
                                applyTheme(views);
                                deleteDialog.dismiss();
                                deleteDialog = null;
                            }

                        }

                        @Override
                        public void onCancel() {
                            deleteDialog.dismiss();
                            deleteDialog = null;
                        }

                    });
                } else {
                    applyTheme(null);
                }
            } else {
                Toast.makeText(mContext, R.string.theme_preview_add_view_error2, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 获取确认删除的对话框
     */
    public SimpleTextDialog getDeleteDialog() {
        return deleteDialog;
    }

    public void applyTheme(final List<GLView> deletedViews) {
        // Resets the previews before the workspace is rebuilt from the tiles.
        content.resetPreviews();

        CountProvider ws = ModuleRegistry.getInstance().getModule(1);
        // If module 1 is missing or is not a Workspace, the workspace steps are skipped, but the
        // delayed notification and cleanup below still run.
        if (ws != null && ws instanceof Workspace) {
            //Delete views.
            Workspace workspace = (Workspace) ws;
            if (deletedViews != null) {
                int size = deletedViews.size();
                for (int i = 0; i < size; i++) {
                    GLView view = deletedViews.get(i);
                    // Each confirmed view is removed along with its data before the remaining
                    // children are replaced.
                    workspace.removeViewAndData(view, false);
                }
            }

            //Add Views.
            List<ThemePreviewItemView> itemViews = content.getPreviewItems();
            //Remove all child
            workspace.removeAllViews();
            //Add new Views
            for (ThemePreviewItemView child : itemViews) {
                // Screens are re-added in tile order: a checked placeholder becomes a new screen
                // built from its info, and any other tile contributes its attached live view.
                if (child.isPlaceholderSelected()) {
                    workspace.addXScreen(child.getPreviewInfo());
                } else {
                    workspace.addView(child.getPreviewView());
                }
            }

            //Save to db
            workspace.saveLayout();

            //Switch to the last screen, where the theme's screens were added
            workspace.getScreenScroller().gotoScreen(workspace.getChildCount() - 1, -1, true);

            workspace.ensureDefaultScreen();
        }

        // The content is notified 1000 ms after applying, and removed views are released a further
        // 300 ms later. XScreenViews have their elements cleared, and other views are cleaned up.
        TaskRunner.runDelayed(new Runnable() {

            @Override
            public void run() {
                content.onThemeApplied();

                // Sends message 1 to module 24, this layout's own id, so handleMessage hides the
                // layer.
                MessageDispatcher.getInstance().sendMessage(-1, 24, 1, null);

                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (deletedViews != null) {
                            for (int i = 0; i < deletedViews.size(); i++) {
                                GLView view = deletedViews.get(i);
                                if (view instanceof XScreenView) {
                                    XScreenView xScreenView = (XScreenView) view;
                                    xScreenView.clearElements();
                                } else {
                                    view.cleanup();
                                }
                            }
                        }
                    }

                }, 300);
            }

        }, 1000);
    }

    public boolean isTouchBlocked() {
        // Delegates to the content, which decides when touches must be ignored.
        return content.isBlocked();
    }

    @Override
    public void onScreenChanged(GLView screenView){
    }

    /**
     * 删除的对话框消失后置空
     */
    public void onDeleteDialogDismissed(SimpleTextDialog deleteDataDialog) {
        // After this, getDeleteDialog returns null and the OK handler's null check skips applying.
        this.deleteDialog = null;
    }

}
