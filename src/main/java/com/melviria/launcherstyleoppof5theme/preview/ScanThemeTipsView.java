/*
 * Draws a title bar overlay with a manage button and a share button. onLayout pins both as
 * vertically centred squares near the right edge, and draw dims the view by tipsAlpha. A share tap
 * goes through a 200 ms delay and a 2-second throttle. It then opens ThemeShareActivity with the
 * preview image paths of the screens from the XPackageInfo given to setShareInfoProvider.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLFrameLayout;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.common.model.XPackageInfo;
import com.melviria.launcherstyleoppof5theme.common.model.XScreenPreInfo;
import com.melviria.launcherstyleoppof5theme.llstore.activity.ThemeShareActivity;

import java.util.ArrayList;

public class ScanThemeTipsView extends GLFrameLayout implements GLView.OnClickListener {

	private GLView shareButton;//分享控件
	private GLView titleBarView;//头部栏
	private GLView titleView;//头部栏标题

	private int tipsAlpha = 0xff;
	private XPackageInfo shareInfoProvider;//分享界面参数数据提供者
	private long lastClickTime;//记录最后点击时间
	
	public ScanThemeTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//查找视图
	@Override
	protected void onFinishInflate() {
		titleBarView = findViewById(R.id.theme_title_bar);
		// Title bar clicks reach onClick too, but only the share_button id acts there.
		titleBarView.setOnClickListener(this);
		titleView = findViewById(R.id.theme_title);
		shareButton = findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);
		super.onFinishInflate();
	}

    //布局子View
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The manage square is 60 % of the height, with equal top and bottom gaps, and its right
        // edge sits two gaps in from right. E.g. height 100 and right 1080 give x 980..1040 and y
        // 20..80; the 80 % share square gives x 980..1060 and y 10..90.
        int size = (int) ((bottom - top) * 0.6f);
		int l = (bottom - top - size) / 2;
		int r = right - size - l * 2;
		findViewById(R.id.manage_button).layout(r, l, r + size, l + size);
		int sSize = (int) ((bottom - top) * 0.8f);
		int sL = (bottom - top - sSize) / 2;
		int sR = right - sSize - sL * 2;
		shareButton.layout(sR, sL, sR + sSize, sL + sSize);
    }

	// 触屏事件分发
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (titleBarView.getVisibility() == VISIBLE) {
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (titleBarView.getVisibility() == VISIBLE) {
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void draw(GLCanvas canvas) {
		// tipsAlpha applies only to a fully opaque canvas, so an alpha already lowered by an
		// ancestor is kept.
		if (canvas.getAlpha() == 255) {
			canvas.setAlpha(tipsAlpha);
		}
		super.draw(canvas);
	}

	public void setTipsAlpha(int alpha) {
		this.tipsAlpha = alpha;
	}

	public void setShareInfoProvider(XPackageInfo info) {
		this.shareInfoProvider = info;
	}

	@Override
	public void onClick(GLView view) {
		System.out.println();
		if (view.getId() == R.id.share_button) {
			Runnable shareRunnable = new Runnable() {
				@Override
				public void run() {
					// 两次分享间隔需超过2秒
					float span = lastClickTime;
					// lastClickTime is updated on every delayed run, even a refused one. So taps
					// at 1000, 2500 and 4000 ms refuse both later ones.
					lastClickTime = SystemClock.uptimeMillis();
					if (lastClickTime - span > 2000) {
						if (shareInfoProvider != null) {
							ArrayList<XScreenPreInfo> palyableScreens = (ArrayList<XScreenPreInfo>) shareInfoProvider.getScreens();
							// Nothing is shared without a provider or when it has no screens.
							if (palyableScreens != null && palyableScreens.size() != 0) {
								ArrayList<String> infoList = new ArrayList<String>();
								for (XScreenPreInfo e : palyableScreens) {
									infoList.add(e.getPreviewImagePath());
								}
								
								Intent intent = new Intent(getContext(), ThemeShareActivity.class);
								
								intent.putStringArrayListExtra("xpackage_infomation", infoList);
								intent.putExtra("theme_id", shareInfoProvider.getXPkgId());
								intent.putExtra("theme_tab_type", 0);
								// NEW_TASK lets startActivity work from a context that is not an
								// activity.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								
								getContext().startActivity(intent);
							}
						}
					}
				}
			};
			TaskRunner.postDelayed(shareRunnable, 200);
		}
	}
}
