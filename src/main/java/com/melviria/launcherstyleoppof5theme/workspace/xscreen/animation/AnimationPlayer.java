/*
 * Plays at most one element tap animation at a time through a single shared instance, and lets
 * callers defer work until it ends. playAnimation builds the animation through AnimationFactory
 * and schedules endTask on TaskRunner as a timed end. Both the listener callback and endTask reach
 * onAnimationEnd, which posts any pending callback and clears the state. All of this state lives
 * in static fields.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation;

import com.go.gl.animation.Animation;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.common.manager.MessageDispatcher;
import com.melviria.launcherstyleoppof5theme.common.manager.TaskRunner;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.effect.XELementShakeAnimation;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.effect.XElementDistortionAnimation;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.data.XElement;

public class AnimationPlayer implements Animation.AnimationListener {
	/**
	 * Creates the instance lazily, with double-checked locking.
	 */
	public static AnimationPlayer getInstance(){
		if(instance == null){
			synchronized (MessageDispatcher.class) {
				if(instance == null){
					instance = new AnimationPlayer();
				}
			}
		}
		return instance;
	}
	
	private static AnimationPlayer instance;
	//动画播放过程中,新的播放请求将被忽略
	private static boolean animating = false;
	//结束当前动画状态的任务
	private static Runnable endTask;
	//当前等待执行的任务
	private static Runnable pendingCallback = null;
	//当前正在播放动画的视图
	private static GLView animatedView = null;
	
	/**
	 * endTask passes null because onAnimationEnd does not read its argument.
	 */
	private AnimationPlayer(){
		endTask = new Runnable() {
			public void run() {
				onAnimationEnd(null);
			}
		};
	}
	
	public void playAnimation(GLView view){
		// animating becomes true only in onAnimationStart, which fires only for animations with
		// this listener attached, so shake and distortion do not block a following request.
		if(!animating){
			if(view != null){
				Object tag = view.getTag();
				if(tag != null && tag instanceof XElement){
					Animation animation = AnimationFactory.createAnimation(((XElement)tag).animationType, view);
					if(animation != null){
						animatedView = view;
						//shake and distortion do not use the listener, their state is reset halfway through the animation
						if(animation instanceof XELementShakeAnimation || animation instanceof XElementDistortionAnimation){
							TaskRunner.cancel(endTask);
							// With a 400 ms shake this clears the state after 200 ms while the
							// effect keeps drawing.
							TaskRunner.postDelayed(endTask, (long)(animation.getDuration() / 2));
						}else{
							animation.setAnimationListener(this);
							TaskRunner.cancel(endTask);
							// Also schedules endTask so the state clears even without the listener
							// end; a 200 ms spread gives 450 ms. Cancelling first keeps only one
							// endTask queued.
							TaskRunner.postDelayed(endTask, (long)(animation.getDuration() * 2 + 50));
						}
						view.startAnimation(animation);
					}
				}
			}
		}
	}
	
	public void runAfterAnimation(GLView view,Runnable callback){
		// With no animation in progress the callback runs at once on the calling thread. For the
		// animating view it replaces any earlier pending callback, and for any other view it is
		// dropped.
		if(animatedView == null){
			callback.run();
		}else{
			if(view == animatedView){
				pendingCallback = callback;
			}
		}
	}
	
	public void clearPending(){
		pendingCallback = null;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		animating = true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Posted rather than run here, and cleared right after, so a second end call from endTask
		// does not run it twice.
		if(pendingCallback != null){
			TaskRunner.post(pendingCallback);
			pendingCallback = null;
		}
		animatedView = null;
		animating = false;
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		System.out.println();
		
	}
}
