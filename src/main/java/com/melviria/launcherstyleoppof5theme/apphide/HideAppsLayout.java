package com.melviria.launcherstyleoppof5theme.apphide;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.callback.ActionCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.callback.LoadCallback;
import com.melviria.launcherstyleoppof5theme.common.callback.Request;
import com.melviria.launcherstyleoppof5theme.common.ActionType;
import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.KeyEventHandlerRegistry;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.ModuleRegistry;

import java.util.List;

/**
 * Module 10, opened from the app drawer's menu: the apps hidden from the drawer
 * (HideAppsContentView, where a tap launches one) and, behind its button, every app
 * (AllAppsContentView), where checking an app hides it and unchecking shows it again. Message 0
 * shows it, message 1, back and home close it. While shown it follows the apps' changes.
 */
public class HideAppsLayout extends GLFrameLayout implements CountingHandler, ActionCallback, LoadCallback,
        GLView.OnClickListener {

    private GLView hiddenPanel;
    private HideAppsContentView hiddenApps;
    private GLView pickerPanel;
    private AllAppsContentView allApps;

    public HideAppsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        MessageDispatcher.getInstance().registerMessageReceiver(this);
        ModuleRegistry.getInstance().registerModule(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hiddenPanel = findViewById(R.id.hide_apps_panel);
        hiddenApps = (HideAppsContentView) findViewById(R.id.hide_apps_content);
        pickerPanel = findViewById(R.id.hide_apps_picker);
        allApps = (AllAppsContentView) findViewById(R.id.hide_apps_all);
        findViewById(R.id.hide_apps_edit).setOnClickListener(this);
        findViewById(R.id.hide_apps_done).setOnClickListener(this);
    }

    @Override
    public int getCount() {
        return 10;
    }

    @Override
    public boolean handleMessage(int fromId, int type, Message msg) {
        if (type == 0) {
            show();
        } else if (type == 1) {
            hide();
        }
        return false;
    }

    private void show() {
        hiddenApps.reload();
        hiddenPanel.setVisibility(VISIBLE);
        pickerPanel.setVisibility(INVISIBLE);
        setVisibility(VISIBLE);
        AppManager.getInstance().addObserver(this);
        KeyEventHandlerRegistry.getInstance().registerHandler(this);
    }

    private void hide() {
        setVisibility(INVISIBLE);
        AppManager.getInstance().removeObserver(this);
        KeyEventHandlerRegistry.getInstance().unregisterHandler(this);
    }

    @Override
    public void onClick(GLView view) {
        boolean picking = view.getId() == R.id.hide_apps_edit;
        if (picking) {
            allApps.reload();
        }
        hiddenPanel.setVisibility(picking ? INVISIBLE : VISIBLE);
        pickerPanel.setVisibility(picking ? VISIBLE : INVISIBLE);
    }

    /**
     * Apps newly hidden come as HIDE with every hidden app, so the list is built again; apps shown
     * again (ADD) or uninstalled leave it, changed ones are redrawn.
     */
    @Override
    public void onLoaded(Request request, ActionType action, List list) {
        if (action == ActionType.HIDE) {
            hiddenApps.reload();
        } else if (action == ActionType.ADD || action == ActionType.DELETE) {
            hiddenApps.removeItems(list);
        } else if (action == ActionType.UPDATE) {
            hiddenApps.updateItems(list);
        }
    }

    /** Touches stay on this screen. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean isHandlerActive() {
        return isVisible();
    }

    @Override
    public boolean onBackPressed() {
        hide();
        return true;
    }

    @Override
    public boolean isHandlerEnabled() {
        return isVisible();
    }

    @Override
    public boolean onHomePressed() {
        hide();
        return true;
    }

    @Override
    public boolean isHandlerVisible() {
        return isVisible();
    }

    @Override
    public boolean onMenuPressed() {
        return true;
    }
}
