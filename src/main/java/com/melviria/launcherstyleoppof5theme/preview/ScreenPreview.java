/*
 * Holds the screen list and listens on MessageDispatcher from construction until cleanup. Messages
 * toggle the visibility of this container or of the list. The list spacing comes from a dimension
 * resource, and the list is bound to screenParent only in a delayed task.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;

import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLViewGroup;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.adding.ScreensContentView;
import com.melviria.launcherstyleoppof5theme.common.callback.CountingHandler;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;

/**
 * 滑动预览层屏幕顺序列表容器
 * 
 */
public class ScreenPreview extends GLFrameLayout implements CountingHandler {

    /** 存放Cell的容器 */
    private ScreensContentView screenList;
    
    private GLViewGroup screenParent;
    
    public ScreenPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each instance stays registered until its cleanup runs.
        MessageDispatcher.getInstance().registerMessageReceiver(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        screenList = (ScreensContentView)findViewById(R.id.screen_list);
        screenList.setSpacing(this.getResources().getDimensionPixelSize(R.dimen.screen_preview_padding));
        // 延迟6秒后绑定屏幕容器
		TaskRunner.postDelayed(new Runnable() {
			
			@Override
			public void run() {
		        screenList.bindGroup(screenParent);
			}
		}, 6000);
    }

    private void showPreview() {
        setVisibility(VISIBLE);
    }
    
    private void hidePreview() {
        setVisibility(INVISIBLE);
    }

    @Override
    public int getCount() {
        return 9;
    }

    @Override
    public boolean handleMessage(int key, int msg, Message obj) {
        // Only msg is inspected: 0 and 1 show or hide this container, 7 and 8 show or hide the
        // list, and other codes do nothing. false is returned in every case, and key and obj are
        // unused.
        switch (msg) {
            case 0:
                showPreview();
                break;
            case 1:
                hidePreview();
                break;
            case 7:
            	screenList.show();
                break;
            case 8:
            	screenList.hide();
                break;
            default:
        }
        return false;
    }
    
    @Override
    public void cleanup() {
        MessageDispatcher.getInstance().unregisterMessageReceiver(this);
        super.cleanup();
    }
}
