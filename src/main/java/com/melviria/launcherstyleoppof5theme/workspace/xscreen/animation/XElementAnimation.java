/*
 * Base for element effects that draw themselves: applyTransformation records the latest
 * interpolated time, and getInterpolatedTime exposes it to drawElement implementations and their
 * callers.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation;

import com.go.gl.animation.Animation;
import com.go.gl.animation.Transformation3D;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;

/**
 * 动画效果基类,该类负责记录动画时间,子类负责具体的动画实现
 */
public abstract class XElementAnimation extends Animation{
	/**
	 * Stays 0 until the first frame applies the animation.
	 */
	private float interpolatedTime = 0;
	/**
	 * 动画具体实现由子类实现
	 * @param canvas 图形上下文
	 * @param element 当前元素
	 * @param interpolatedTime 插值时间,0-1之间
	 */
	public abstract void drawElement(GLCanvas canvas,GLView element,float interpolatedTime);

	@Override
	protected void applyTransformation(float interpolatedTime,Transformation3D transformation) {
		this.interpolatedTime = interpolatedTime;
		super.applyTransformation(interpolatedTime, transformation);
	}
	
	public float getInterpolatedTime(){
		return this.interpolatedTime;
	}

}
