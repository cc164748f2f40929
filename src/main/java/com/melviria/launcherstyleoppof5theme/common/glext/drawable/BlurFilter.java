/*
 * Builds a separable Gaussian blur as generated GLSL. A sigma fixes the kernel size, and matching
 * vertex and fragment shaders are written with the normalized weights and tap offsets baked in as
 * literals. The pair goes into a BlurPassShader stored in the inherited shader field. Its onEnable
 * sets a vertical texel step and its onDisable a horizontal one, so one program serves both
 * passes. createForDensity picks sigma, step spacing and a downscale factor from screen density,
 * and the downscale factor is kept as intensity, which EffectChain reads to size its reduced
 * buffers.
 */
package com.melviria.launcherstyleoppof5theme.common.glext.drawable;

import android.opengl.GLES20;
import android.util.Log;

public  class BlurFilter extends ToggleFilterGroup {

	/**
	 * Densities between the tuned buckets use the next higher bucket, so 1.75 is treated as 2
	 * and 2.75 as 3.
	 */
	public static BlurFilter createForDensity(float density){
		float spacing;
		float scale;
		float radius;
		// A NaN density fails every comparison and lands in the last branch, giving radius 0; the
		// kernel size then comes out 0 and both shader builders return empty strings.
		if(density<=1){
			spacing=0.4f;
			radius=8f;
			scale=0.25f;
		}else if(density<=1.5f){
			spacing=0.5f;
			radius=10f;
			scale=0.25f;
		}else if(density<=2f){
			spacing=0.7f;
			radius=15f;
			scale=0.3f;
		}else if(density<=2.5f){
			spacing=1.2f;
			radius=15f;
			scale=0.4f;
		}else if(density>2.5f){
			spacing=1.5f;
			radius=20f;
			scale=0.5f;
		}else{
			spacing=0f;
			scale=0f;
			radius=0f;
		}
		Log.d("glext", "density:"+density);
		Log.d("glext", "radius:"+radius+", spacing:"+spacing+", scale:"+scale);
		return new BlurFilter(radius, spacing, scale);
	}
	
	@Override
	protected ToggleFilter createFilter() {
		return null;
	}
	
	/**
	 * Sigma 30 gives a kernel size of 46, and the pass spacing is 0.5.
	 */
	public BlurFilter() {
		super();
		int size = computeKernelSize(30);
		String vs = buildVertexShader(size, 30, true);
		String fs = buildFragmentShader(size, 30, true);
		shader = new BlurPassShader(vs, fs, 0.5f);
	}
	
	/**
	 * sigma is the radius chosen by createForDensity; scale is stored as intensity, which
	 * EffectChain.renderScaled multiplies by the chain size to get the reduced buffer size, e.g.
	 * 0.25 on 720x1280 gives 180x320.
	 */
	public BlurFilter(float sigma, float spacing, float scale) {
		super();
		int size = computeKernelSize(sigma);
		String vs = buildVertexShader(size, sigma, true);
		String fs = buildFragmentShader(size, sigma, true);
		shader = new BlurPassShader(vs, fs, spacing);
		intensity = scale;
	}
	
	private int computeKernelSize(float radius) {
		final short multiplier = 256;
		// radius is equivalent to sigma
		double sigma = radius;
		// distance at which the Gaussian weight drops below 1/256 (8 bit precision),
		// rounded up to an even kernel size
		double radiusIteration = Math.pow(sigma, 2) * -2;
		double maximalUnitImpact = 1.0 / (multiplier ) * Math.sqrt(2 * Math.PI * Math.pow(sigma, 2));
		radiusIteration *= Math.log(maximalUnitImpact);
		// Worked example for sigma 15: radiusIteration starts at -450, maximalUnitImpact is
		// sqrt(2π·225)/256 ≈ 0.147, its log ≈ -1.92, so the product is ≈ 863 and its root ≈ 29.4,
		// floored to 29 and bumped to 30; sigma 8 gives 18 and sigma 20 gives 36. Above a sigma of
		// about 102 the log is no longer negative, the root is NaN or 0, and the cast yields 0.
		short kernelSize = (short)Math.floor(Math.sqrt(radiusIteration));
		kernelSize += (kernelSize % 2);
		return kernelSize;
	}
	
	private String buildVertexShader(int kernelSize, float sigma, boolean fixBilinear) {
		if(kernelSize == 0) return "";
		String vshader;
		
		// Holds the weights for distances 0 through kernelSize, one side of the symmetric kernel.
		double matrix[] = new double[kernelSize + 1];
		
		double radiusIteration = Math.pow(sigma, 2) * 2;
		double dist = 0;
		double sum = 0;
		for(int i = 0; i < matrix.length; i++, dist += 1) {
			// Gaussian weight for the distance i
			matrix[i] = (1 / Math.sqrt(Math.PI * radiusIteration)) * Math.exp(-Math.pow(dist, 2) / radiusIteration);
			// Every distance except 0 occurs on both sides of the center, so its weight is counted
			// twice; after normalizing, matrix[0] plus twice every other entry equals 1.
			sum = i == 0 ? matrix[i] + sum : 2 * matrix[i] + sum;
		}
		
		// normalize entries using the sum, so that 0 < e < 1.0
		for(int i = 0; i < matrix.length; i++) {
			matrix[i] = matrix[i] / sum;
		}
		
		// two adjacent taps are merged into one bilinear lookup;
		// at most 7 offsets are passed through varyings
		int offsetCount = Math.min(kernelSize / 2 + (kernelSize % 2), 7);
		// weighted offset of each merged pair of taps
		double newOffsets[] = new double[offsetCount];
		// Since kernelSize is even here, offsetCount is kernelSize/2 capped at 7: kernel 18 gives
		// 7 of its 9, kernel 30 gives 7 of its 15, and the rest go to the fragment shader. Pair i
		// covers distances 2i+1 and 2i+2, and its offset is their weight-averaged position, so
		// pair 0 lands between 1 and 2, nearer 1 because that weight is larger; sampling there
		// with linear filtering blends both texels in that ratio. Index 2i+2 stays inside matrix
		// because offsetCount never exceeds kernelSize/2.
		for(int i = 0; i < offsetCount; i++) {
			double firstWeight = matrix[i * 2 + 1];
			double secondWeight = matrix[i * 2 + 2];
			newOffsets[i] = (firstWeight * (i * 2 + 1) + secondWeight * (i * 2 + 2)) / (firstWeight + secondWeight);
		}
		
		String shaderHeader = "";
		// With fixBilinear each vec4 varying packs the +offset in xy and the -offset in zw, so the
		// array needs offsetCount+1 entries (8 for seven offsets) instead of 2·offsetCount+1 vec2
		// entries; both constructors pass true.
		if(fixBilinear == true) {
			shaderHeader = 
					"attribute vec4 aPosition;\n" +
					"attribute vec4 aTexCoord;\n" +
					"\n" +
					"uniform mat4 uMVPMatrix;\n" +
					"uniform float uTexelWidthOffset;\n" +
					"uniform float uTexelHeightOffset;\n" +
					"\n" +
					"varying vec4 vBlurCoordinates[" + ((short)(offsetCount + 1)) + "];\n";
		} else {
			shaderHeader = 
					"attribute vec4 aPosition;\n" +
					"attribute vec4 aTexCoord;\n" +
					"\n" +
					"uniform mat4 uMVPMatrix;\n" +
					"uniform float uTexelWidthOffset;\n" +
					"uniform float uTexelHeightOffset;\n" +
					"\n" +
					"varying vec2 vBlurCoordinates[" + ((short)(offsetCount * 2 + 1)) + "];\n";
		}
		vshader = shaderHeader + "\n" + 
				"\n" + 
				"void main()\n" +
				"{\n" +
				"    gl_Position = uMVPMatrix * aPosition;\n" +
				"    \n" +
				"    vec2 singleStepOffset = vec2(uTexelWidthOffset, uTexelHeightOffset);\n";
		if(fixBilinear == true) {
			// Entry 0 carries the unshifted coordinate; the fragment shader weights it with
			// matrix[0] and also derives its extra taps from it.
			vshader += "    vBlurCoordinates[0].xy = aTexCoord.xy;\n";
			for(int i = 0; i < offsetCount; i++) {
				vshader += "    vBlurCoordinates[" + ((short)(i + 1)) + "].xy = aTexCoord.xy + singleStepOffset * " + newOffsets[i] + ";\n";
				vshader += "    vBlurCoordinates[" + ((short)(i + 1)) + "].zw = aTexCoord.xy - singleStepOffset * " + newOffsets[i] + ";\n";
			}
		} else {
			vshader += "    vBlurCoordinates[0] = aTexCoord.xy;\n";
			for(int i = 0; i < offsetCount; i++) {
				vshader += "    vBlurCoordinates[" + ((short)(i * 2 + 1)) + "] = aTexCoord.xy + singleStepOffset * " + newOffsets[i] + ";\n";
				vshader += "    vBlurCoordinates[" + ((short)(i * 2 + 2)) + "] = aTexCoord.xy - singleStepOffset * " + newOffsets[i] + ";\n";
			}
		}
		vshader += "}\n";
		
		return vshader;
	}
	
	/**
	 * The weights are recomputed exactly as in buildVertexShader; both must get the same
	 * kernelSize and sigma so that the varying array size and indices match between the two
	 * shaders.
	 */
	private String buildFragmentShader(int kernelSize, float sigma, boolean fixBilinear) {
		if(kernelSize == 0) return "";
		String fshader;
		
		double matrix[] = new double[kernelSize + 1];
		
		double radiusIteration = Math.pow(sigma, 2) * 2;
		double dist = 0;
		double sum = 0;
		for(int i = 0; i < matrix.length; i++, dist += 1) {
			// Gaussian weight for the distance i
			matrix[i] = (1 / Math.sqrt(Math.PI * radiusIteration)) * Math.exp(-Math.pow(dist, 2) / radiusIteration);
			sum = i == 0 ? matrix[i] + sum : 2 * matrix[i] + sum;
		}
		
		// normalize entries using the sum, so that 0 < e < 1.0
		for(int i = 0; i < matrix.length; i++) {
			matrix[i] = matrix[i] / sum;
		}
		
		// offsets passed through varyings, at most 7
		int offsetCount = Math.min(kernelSize / 2 + (kernelSize % 2), 7);
		// all offsets the kernel needs
		int dirtyOffsetCount = kernelSize / 2 + (kernelSize % 2);
		
		String shaderHeader = "";
		if(fixBilinear == true) {
			shaderHeader = 
					"uniform sampler2D uInputImageTexture;\n" +
					"uniform highp float uTexelWidthOffset;\n" +
					"uniform highp float uTexelHeightOffset;\n" +
					"\n" +
					"varying highp vec4 vBlurCoordinates[" + ((short)(offsetCount + 1)) + "];\n";
		} else {
			shaderHeader = 
					"uniform sampler2D uInputImageTexture;\n" +
					"uniform highp float uTexelWidthOffset;\n" +
					"uniform highp float uTexelHeightOffset;\n" +
					"\n" +
					"varying highp vec2 vBlurCoordinates[" + ((short)(offsetCount * 2 + 1)) + "];\n";
		}
		
		fshader = shaderHeader +
				"\n" +
				"\n" +
				"void main()\n" +
				"{\n" +
				"    lowp vec4 sum = vec4(0.0);\n";
		
		if(fixBilinear == true) {
			fshader += "    sum += texture2D(uInputImageTexture, vBlurCoordinates[0].xy) * " + matrix[0] + ";\n";
			for(int i = 0; i < offsetCount; i++) {
				// Each merged tap carries the summed weight of its two texels and is applied on
				// both sides; for pair 0 that is matrix[1] + matrix[2].
				final double weight = matrix[i * 2 + 1] + matrix[i * 2 + 2];
				fshader += "    sum += texture2D(uInputImageTexture, vBlurCoordinates[" + ((short)(i + 1)) + "].xy) * " + weight + ";\n";
				fshader += "    sum += texture2D(uInputImageTexture, vBlurCoordinates[" + ((short)(i + 1)) + "].zw) * " + weight + ";\n";
			}
		} else {
			fshader += "    sum += texture2D(uInputImageTexture, vBlurCoordinates[0]) * " + matrix[0] + ";\n";
			for(int i = 0; i < offsetCount; i++) {
				final double weight = matrix[i * 2 + 1] + matrix[i * 2 + 2];
				fshader += "    sum += texture2D(uInputImageTexture, vBlurCoordinates[" + ((short)(i * 2 + 1)) + "]) * " + weight + ";\n";
				fshader += "    sum += texture2D(uInputImageTexture, vBlurCoordinates[" + ((short)(i * 2 + 2)) + "]) * " + weight + ";\n";
			}
		}
		
		// taps beyond the varying limit are offset in the fragment shader itself
		if(dirtyOffsetCount > offsetCount) {
			// For kernel 30 this emits 8 more tap pairs (i from 7 to 14) offset from coordinate 0
			// with the same weight-averaged positions, so the weights still total 1.
			fshader += "    highp vec2 singleStepOffset = vec2(uTexelWidthOffset, uTexelHeightOffset);\n";
			for(int i = offsetCount; i < dirtyOffsetCount; i++) {
				double firstWeight = matrix[i * 2 + 1];
				double secondWeight = matrix[i * 2 + 2];
				double deltaWeight = firstWeight + secondWeight;
				double currentOffset = (firstWeight * (i * 2 + 1) + secondWeight * (i * 2 + 2)) / (deltaWeight);
				fshader += "    sum += texture2D(uInputImageTexture, vBlurCoordinates[0].xy + singleStepOffset * " + currentOffset + ") * " + deltaWeight + ";\n";
				fshader += "    sum += texture2D(uInputImageTexture, vBlurCoordinates[0].xy - singleStepOffset * " + currentOffset + ") * " + deltaWeight + ";\n";
			}
		}
		fshader += "    gl_FragColor = sum;\n" +	"}\n";
		
		return fshader;
	}
	
	public static class BlurPassShader extends ToggleFilter {

		private int widthOffsetLocation;
		private int heightOffsetLocation;
		private float scale;
		
		/**
		 * Here scale is the tap spacing in texels, not the downscale factor; setValue replaces it.
		 */
		public BlurPassShader(String vs, String fs, float scale) {
			super(vs, fs);
			this.scale = scale;
		}

		@Override
		protected boolean onProgramCreated() {
			if(!super.onProgramCreated()) return false;
			widthOffsetLocation = getUniformLocation("uTexelWidthOffset");
			heightOffsetLocation = getUniformLocation("uTexelHeightOffset");
			return true;
		}
		
		@Override
		public void setValue(Object o) {
			scale = ((Float)o).floatValue();
		}
		
		@Override
		protected void onEnable() {
			// A vertical pass: the step is scale texels divided by the scale height, turning
			// texels into texture-coordinate units, e.g. spacing 0.5 over a 200-pixel-high buffer
			// gives 0.0025 per offset unit; onDisable does the same along the width with the
			// height step zeroed.
			GLES20.glUniform1f(widthOffsetLocation, 0f);
			GLES20.glUniform1f(heightOffsetLocation, scale / getScaleHeight());
		}
		
		@Override
		protected void onDisable() {
			GLES20.glUniform1f(widthOffsetLocation, scale / getScaleWidth());
			GLES20.glUniform1f(heightOffsetLocation, 0f);
		}
	}
	
}
