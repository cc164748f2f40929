/*
 * Draws a bitmap sequence one frame per call and steps to the next frame once more than 60 ms have
 * passed since the last step. After the last frame it either stops drawing for good or, with loop
 * set, restarts at frame zero.
 */
package com.melviria.launcherstyleoppof5theme.llstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class FrameAnimator {

    private long lastFrameTime = 0;
    private int frameIndex = 0;
    private int frameCount = 0;
    private Bitmap frames[] = null;
    private boolean loop = false;
    private boolean finished = false;

    public FrameAnimator(Context context,Bitmap[] frames,boolean loop){
        this.frameCount = frames.length;
        this. frames = frames;
        this.loop = loop;
    }

    public void draw(Canvas canvas,Rect src,Rect dst,Paint paint){
        if(finished){
            return;
        }
        canvas.drawBitmap(frames[frameIndex], src, dst, paint);
        long curTime = System.currentTimeMillis();
        // lastFrameTime starts at 0, so the first call always steps past frame 0 right after
        // drawing it.
        if((curTime - lastFrameTime) > 60){
            frameIndex++;
            lastFrameTime = curTime;
            if(frameIndex >= frameCount){
                finished = true;
                if(loop){
                    finished = false;
                    frameIndex  = 0;
                }
            }
        }
    }
}
