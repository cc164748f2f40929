/*
 * Sets the device wallpaper from a drawable resource. The bitmap is scaled to cover twice the
 * portrait screen width by the portrait screen height, with the navigation bar added when it is
 * shown, and any overflow is cropped from the centre. The result is JPEG-encoded and handed to
 * WallpaperManager as a stream. If encoding reports failure or memory runs out, the unscaled raw
 * resource is streamed instead. IOException and other Exceptions are caught silently, so the
 * boolean result is the only sign of failure.
 */
package com.melviria.launcherstyleoppof5theme.workspace;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.melviria.launcherstyleoppof5theme.common.util.BitmapUtil;
import com.melviria.launcherstyleoppof5theme.common.util.ScreenUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperHelper {
	/**
	 * Returns false at once for a null context or resources or a negative id. Otherwise it returns
	 * true once a stream has been handed over, or once the out-of-memory fallback completes
	 * without throwing.
	 */
	public static boolean setWallpaperFromResource(Context context, Resources res, int resId) {
		InputStream wallpaperIS = null;
		ByteArrayOutputStream wallpaperBAOS = null;
		WallpaperManager myWallpaperManager = null;
		boolean success = false;
				
		if(context != null && res != null && resId >= 0){
			try {	
				int screenWidth = 0;
				int screenHeight = 0;
				// Swaps the metrics in landscape so both sizes are in portrait terms; for example,
				// 2340x1080 landscape metrics give width 1080 and height 2340.
				if(res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					screenWidth = res.getDisplayMetrics().widthPixels;
					screenHeight =res.getDisplayMetrics().heightPixels;
				} else {
					screenWidth = res.getDisplayMetrics().heightPixels;
					screenHeight =res.getDisplayMetrics().widthPixels;
				}

				if(ScreenUtils.isNavigationBarVisible(context))
					screenHeight +=ScreenUtils.getNavigationBarHeight(context);
				
				int wallpaperX;
                int wallpaperY;
                // The target is twice the screen width: a 1080x2340 screen with a visible 126 px
                // bar targets 2160x2466.
                wallpaperX = screenWidth * 2;
                wallpaperY = screenHeight;
                
				
                myWallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);

                // A resource that is not a BitmapDrawable throws ClassCastException here, which
                // the Exception handler turns into a false result.
                BitmapDrawable bmp = (BitmapDrawable)res.getDrawable(resId);
                
				bmp = fitDrawable(bmp, wallpaperX, wallpaperY, res);
				
				wallpaperBAOS = new ByteArrayOutputStream();
				
				boolean ok = bmp.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, wallpaperBAOS);
				if(!ok) {
					wallpaperIS = res.openRawResource(resId);
					myWallpaperManager.setStream(wallpaperIS);		
					// Nulling after close stops the finally block from closing the stream again.
					wallpaperIS.close();
					wallpaperIS = null;
					success = true;
				} else {
					wallpaperIS = new BufferedInputStream(new ByteArrayInputStream(wallpaperBAOS.toByteArray()));
					wallpaperBAOS.close();
					wallpaperBAOS = null;
					myWallpaperManager.setStream(wallpaperIS);		
					wallpaperIS.close();
					wallpaperIS = null;
					success = true;
				}
			} catch(OutOfMemoryError t) {
				// Fall back to the unscaled raw resource
				try {
					wallpaperIS = res.openRawResource(resId);
					// The manager is still null if memory ran out before it was fetched; in that
					// case the stream is only opened and closed.
					if(myWallpaperManager != null) {
						myWallpaperManager.setStream(wallpaperIS);
					}
					if(wallpaperIS != null) {
						wallpaperIS.close();
						wallpaperIS = null;
					}
					success = true;
				} catch(Throwable t2) {
					
				} 
			} catch (IOException e) {

			} catch (Exception e){

			}finally {
				// Closes whatever an exception left open between opening a stream and nulling it.
				if(wallpaperIS != null) {
					try {
						wallpaperIS.close();
					} catch (Exception e){
						e.printStackTrace();
					}
				}
				
				if(wallpaperBAOS != null) {
					try {
						wallpaperBAOS.close();
					} catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		return success;
	}
	
	
	/**
	 * Scales uniformly by the larger of the two ratios so the image covers both target sides, then
	 * crops any overflow from the centre. For example, 1440x1280 into 2160x2466 gives ratios 1.5
	 * and about 1.93, so about 2775x2466, cropped to 2160x2466. A scaling failure returns the
	 * input unchanged and a crop failure returns the scaled, uncropped image.
	 */
	private static BitmapDrawable fitDrawable(BitmapDrawable b, int width, int height, Resources res) {
        BitmapDrawable fitted = b;
        int intrW = b.getIntrinsicWidth();
        int intrH = b.getIntrinsicHeight();
        
        if(intrW != width || intrH != height) {
            float scaleX = (float)width / intrW;
            float scaleY = (float)height / intrH;
            
            float scale = scaleX > scaleY ? scaleX : scaleY;
            
            try {
                fitted = BitmapUtil.scaleDrawableByFactor(b, scale, scale, res);
            } catch(Exception e) {
                return b;
            }
            
            int scaledW = fitted.getIntrinsicWidth();
            int scaledH = fitted.getIntrinsicHeight();
            
            if(scaledW > width || scaledH > height) {
                try {
                    fitted = BitmapUtil.cropCenter(fitted, width, height, res);
                } catch(Exception e) {
                    return fitted;
                }
            }
        }
                
        return fitted;
    }	
}
