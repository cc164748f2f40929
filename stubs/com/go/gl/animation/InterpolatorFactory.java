// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: easing
// curves by number. Types: 0 linear, 1 quadratic, 2 cubic, 3 quartic, 4 quintic, 5 sine,
// 6 circular, 7 exponential, 8 elastic (params: amplitude, period). Ease modes: 0 out, 1 in,
// 2 in and out.
package com.go.gl.animation;

import android.view.animation.Interpolator;

public class InterpolatorFactory {
	private static final int EASE_OUT = 0;
	private static final int EASE_IN = 1;
	private static final int EASE_IN_OUT = 2;

	public static Interpolator getInterpolator(int type) {
		return getInterpolator(type, EASE_OUT, null);
	}

	public static Interpolator getInterpolator(final int type, final int easeMode, float[] params) {
		final float amplitude = params != null && params.length > 0 ? params[0] : 1f;
		final float period = params != null && params.length > 1 && params[1] > 0 ? params[1] : 0.3f;
		return new Interpolator() {
			public float getInterpolation(float t) {
				switch (easeMode) {
				case EASE_IN:
					return easeIn(type, t, amplitude, period);
				case EASE_IN_OUT:
					return t < 0.5f ? easeIn(type, 2 * t, amplitude, period) / 2
							: 1 - easeIn(type, 2 - 2 * t, amplitude, period) / 2;
				default:
					return 1 - easeIn(type, 1 - t, amplitude, period);
				}
			}
		};
	}

	static float easeIn(int type, float t, float amplitude, float period) {
		switch (type) {
		case 1:
			return t * t;
		case 2:
			return t * t * t;
		case 3:
			return t * t * t * t;
		case 4:
			return t * t * t * t * t;
		case 5:
			return 1 - (float) Math.cos(t * Math.PI / 2);
		case 6:
			return 1 - (float) Math.sqrt(1 - t * t);
		case 7:
			return t <= 0 ? 0 : (float) Math.pow(2, 10 * (t - 1));
		case 8:
			if (t <= 0 || t >= 1) {
				return t <= 0 ? 0 : 1;
			}
			float a = Math.max(1f, amplitude);
			double s = period / (2 * Math.PI) * Math.asin(1 / a);
			return (float) (-a * Math.pow(2, 10 * (t - 1)) * Math.sin((t - 1 - s) * 2 * Math.PI / period));
		default:
			return t;
		}
	}
}
