// Stand-in for the outside GL UI framework (com.go.gl), written from the project's callers: one
// emitter of a particle effect; only its duration is kept.
package com.go.gl.badlogic.gdx.graphics.g2d;

public class ParticleEmitter {
	private final RangedNumericValue mDuration = new RangedNumericValue();

	/** A value between a low minimum and maximum (milliseconds for the duration). */
	public static class RangedNumericValue {
		float mLowMin;
		float mLowMax;

		public float getLowMin() {
			return mLowMin;
		}

		public float getLowMax() {
			return mLowMax;
		}
	}

	public RangedNumericValue getDuration() {
		return mDuration;
	}
}
