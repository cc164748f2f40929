package com.melviria.launcherstyleoppof5theme.controlcenter.toggle;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

/**
 * 处理"Camera"ToggleButton点击事件
 */
public class CameraToggle implements ToggleAction {
	
	/**
	 * 构造器
	 */
	public CameraToggle() {
	}
	
	@Override
	public void onClick(Context context,GLView view) {
		Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		// NEW_TASK lets a non-Activity context start the camera.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, R.string.activity_not_found,Toast.LENGTH_SHORT).show();
			Logger.logException(FakeIconLauncher.class, "startCameraActivity",ex.getMessage(), ex);
		}
	}

	@Override
	public boolean isCheckable() {
		return true;
	}

	@Override
	public void onDestroy() {
	}

}
