package com.melviria.launcherstyleoppof5theme.controlcenter.toggle;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.DeviceConfig;
import com.melviria.launcherstyleoppof5theme.controlcenter.CheckBoxButton;

/**
 * 处理"Flashlight"ToggleButton点击事件
 */
public class FlashlightToggle extends SurfaceView implements SurfaceHolder.Callback,
		ToggleAction {

	/**
	 * camera and enabled are static, so the torch state outlives this instance and is shared by
	 * every FlashlightToggle.
	 */
	private static Camera camera = null; // 相机实例
	private CheckBoxButton button;
	private SurfaceHolder holder = null;
	private static boolean enabled = false;

	/**
	 * 构造器
	 */
	public FlashlightToggle(CheckBoxButton button) {
		super(button.getContext());
		this.button = button;
		String deviceName = DeviceConfig.getDeviceName();
		// This 1x1 view is attached to the current activity only on "Nexus" devices, which lets
		// its surface be created and surfaceCreated run.
		if (deviceName.contains("Nexus")) {
			LauncherApplication.getInstance().getCurrentActivity()
					.addContentView(this, new ViewGroup.LayoutParams(1, 1));
		}
		initHolder();
		button.setChecked(enabled);
	}

	@Override
	public void onClick(Context context,GLView view) {
		// enabled flips before the attempt. The on path flips it back when it fails, so
		// the button below shows the real state.
		enabled = !enabled;
		if (enabled) {
			turnOnFlashlight(context);
		} else {
			turnOffFlashlight();
		}
		button.setChecked(enabled);
	}

	@Override
	public boolean isCheckable() {
		return false;
	}
	/**
	 * 初始化SurfaceHolder
	 */
	private void initHolder() {
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	/**
	 * 打开闪光灯
	 * 
	 * @return 打开闪光灯成功，还是失败
	 */
	public boolean turnOnFlashlight(Context context) {
		// Returns false when holder is null, when opening the camera or setting the preview fails,
		// or when torch mode is rejected. Each failure flips enabled back and shows a toast.
		boolean on = false;
		if (holder != null) {
			try {
				camera = Camera.open(); // 打开相机
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				if (camera != null) {
					camera.release();
					camera = null;
				}
				enabled = !enabled;
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.open_flashlight_error),
						Toast.LENGTH_SHORT).show();
				return on;
			}
			try {
				camera.startPreview(); // 使Surface开始更新
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH); // 开启闪光灯
				camera.setParameters(p); // 更新相机参数使之开启闪光灯功能
				on = true;
			} catch (RuntimeException e) {
				e.printStackTrace();
				// This releases the camera opened above before enabled is restored.
				turnOffFlashlight();
				enabled = false;
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.open_flashlight_error),
						Toast.LENGTH_SHORT).show();
				return on;
			}
		}
		return on;
	}

	/**
	 * 关闭闪光灯
	 */
	public void turnOffFlashlight() {
		// Does nothing without a holder or an open camera. If changing the parameters fails, the
		// camera is still stopped and released and enabled is set to false.
		if (holder != null && camera != null) {
			try {
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);// 关闭闪光灯
				camera.setParameters(p); // 更新相机参数使之关闭闪光灯功能
				camera.stopPreview(); // 停止更新Surface
				camera.release();
				camera = null;
			} catch (RuntimeException e) {
				e.printStackTrace();
				camera.stopPreview();
				camera.release();
				camera = null;
				enabled = false;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		// Turns the torch back on when a new surface arrives while it is meant to be on.
		if (enabled) {
			turnOnFlashlight(getContext());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released along with the surface, but enabled is kept, so surfaceCreated
		// can turn the torch on again.
		if (camera != null) {
			camera.stopPreview(); // 停止更新Surface
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onDestroy() {
		// Only drops references; an open camera is not released here.
		this.button = null;
		this.holder = null;
	}

}
