/*
 * Android interpolator that passes animation progress through a two-part exponential ease curve;
 * getInterpolation just delegates to the static easeCurve.
 */
package com.melviria.launcherstyleoppof5theme.preview;

import android.view.animation.Interpolator;

/**
 * 自定义动画插值器
 *
 */
public class PreviewInterpolator implements Interpolator {
   
    static float normalizer = 1.0f;

    static {
        // This runs while normalizer is still 1.0, so it stores the reciprocal of the raw curve
        // value at 1.
        normalizer = 1.0f / easeCurve(1.0f);
    }

    /*
     * 指数缓动曲线，按 normalizer 归一化使 easeCurve(1) = 1
     */
    public static float easeCurve(float p) {
        p *= 8;
        if (p < 1) {
            return (p - (1 - (float) Math.exp(-p))) * normalizer;
        }
        float invExp = (float) Math.exp(1 - p);
        return ((1 - invExp) * 0.63212055f + 0.36787945f) * normalizer;
    }

    public float getInterpolation(float x) {
        return easeCurve(x);
    }
}
