/*
 * Base for transition effects that record their progress. While the animation runs,
 * applyTransformation copies each interpolated time into progress, and setProgress lets a caller
 * set it directly instead. Subclasses supply four drawing hooks, each given a canvas, a view and a
 * transition weight.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.edit.transition;

import com.go.gl.animation.Animation;
import com.go.gl.animation.Transformation3D;
import com.go.gl.graphics.GLCanvas;
import com.go.gl.view.GLView;

abstract public class TransitionAnimation extends Animation
{

    //0.0~1.0
    private float progress = 0;

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation3D transformation)
    {
        progress = interpolatedTime;
        super.applyTransformation(interpolatedTime, transformation);
    }

    public void setProgress(float progress)
    {
        this.progress = progress;
    }

    public float getProgress()
    {
        return progress;
    }

    abstract public void drawPrimary(GLCanvas canvas, GLView view, float transitionWeight);
    abstract public void drawSecondary(GLCanvas canvas, GLView view, float transitionWeight);
    abstract public void drawEnter(GLCanvas canvas, GLView view, float transitionWeight);
    abstract public void drawExit(GLCanvas canvas, GLView view, float transitionWeight);

}
