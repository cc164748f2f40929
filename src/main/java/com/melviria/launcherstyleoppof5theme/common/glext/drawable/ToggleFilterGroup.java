/*
 * Base for filter groups whose filter runs onEnable and onDisable on alternating applyUniforms
 * calls. Subclasses supply the filter through createFilter, which the constructor calls, and
 * values reach the filter through setValue.
 */
package com.melviria.launcherstyleoppof5theme.common.glext.drawable;

/**
 * Filter group whose filter alternates between {@link ToggleFilter#onEnable()}
 * and {@link ToggleFilter#onDisable()} each time its uniforms are applied.
 */
public abstract class ToggleFilterGroup extends EffectShader {

	protected float intensity = 1f;

	/**
	 * createFilter runs before subclass field initializers and constructor bodies, so it cannot
	 * rely on subclass fields.
	 */
	public ToggleFilterGroup() {
		filter = createFilter();
	}

	public float getIntensity() {
		return intensity;
	}

	public void setValue(Object value) {
		((ToggleFilter) filter).setValue(value);
	}

	protected abstract ToggleFilter createFilter();

	public static abstract class ToggleFilter extends EffectFilter {

		/**
		 * At 0 the next applyUniforms calls onEnable, and at 1 it calls onDisable, so the first
		 * draw enables.
		 */
		private int phase = 0;

		public ToggleFilter(String vetexShader, String fragmentShader) {
			super(vetexShader, fragmentShader);
		}

		@Override
		public void applyUniforms() {
			super.applyUniforms();
			if (phase == 0) {
				onEnable();
				phase = 1;
			} else if (phase == 1) {
				onDisable();
				phase = 0;
			}
		}

		public abstract void setValue(Object value);

		protected abstract void onEnable();

		protected abstract void onDisable();

	}

}
