package com.melviria.launcherstyleoppof5theme.common.cropimage;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.ImageUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;

import java.io.InputStream;

/**
 * Crops the picked image (the intent's data) to the centred rectangle of the requested aspect,
 * scales it to outputX x outputY and, on OK, writes it to "output", returns it as "data" or sets
 * it as the wallpaper, as ImageUtils.createCropIntent asks.
 */
public class CropImageActivity extends MonitoredActivity implements View.OnClickListener {

	private Bitmap cropped;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image_layout);
		Bitmap source = loadSource(getIntent().getData());
		if (source == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Rect cropRect = centreCrop(source.getWidth(), source.getHeight(), getAspect(getIntent()));
		cropped = Bitmap.createBitmap(source, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
		((ImageView) findViewById(R.id.image)).setImageBitmap(cropped);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	private Bitmap loadSource(Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Logger.logException(CropImageActivity.class, "loadSource", String.valueOf(uri), e);
			return null;
		} finally {
			ImageUtils.closeQuietly(in);
		}
	}

	/**
	 * Width over height of the crop: "xradio" when given, else aspectX / aspectY, else 0 for the
	 * whole image.
	 */
	private static float getAspect(Intent intent) {
		float xradio = intent.getFloatExtra("xradio", 0f);
		if (xradio > 0) {
			return xradio;
		}
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		return aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : 0f;
	}

	/** The largest rectangle of the given aspect centred in a width x height image. */
	static Rect centreCrop(int width, int height, float aspect) {
		int w = width;
		int h = height;
		if (aspect > 0) {
			if (width > height * aspect) {
				w = Math.max(1, Math.round(height * aspect));
			} else {
				h = Math.max(1, Math.round(width / aspect));
			}
		}
		int left = (width - w) / 2;
		int top = (height - h) / 2;
		return new Rect(left, top, left + w, top + h);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok:
				v.setEnabled(false);
				ImageUtils.runWithProgress(this, null, null, new Runnable() {
					@Override
					public void run() {
						final Intent result = saveCrop(getIntent());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setResult(result != null ? RESULT_OK : RESULT_CANCELED, result);
								finish();
							}
						});
					}
				}, handler, false);
				break;
			case R.id.cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
	}

	/**
	 * Runs off the UI thread. Returns the result intent, or null when the crop could not be
	 * stored.
	 */
	private Intent saveCrop(Intent request) {
		Bitmap cropped = this.cropped;
		int outputX = request.getIntExtra("outputX", 0);
		int outputY = request.getIntExtra("outputY", 0);
		if (outputX > 0 && outputY > 0) {
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}
		Intent result = new Intent();
		try {
			if (request.getBooleanExtra("setWallpaper", false)) {
				WallpaperManager.getInstance(this).setBitmap(cropped);
				return result;
			}
			Uri output = request.getParcelableExtra("output");
			if (output != null) {
				Bitmap.CompressFormat format = "JPEG".equalsIgnoreCase(request.getStringExtra("outputFormat"))
						? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
				if (!BitmapUtil.saveBitmap(output.getPath(), cropped, format, 100)) {
					return null;
				}
				result.setData(output);
			} else if (request.getBooleanExtra("return-data", false)) {
				result.putExtra("data", cropped);
			}
			return result;
		} catch (Exception e) {
			Logger.logException(CropImageActivity.class, "saveCrop", "", e);
			return null;
		}
	}
}
