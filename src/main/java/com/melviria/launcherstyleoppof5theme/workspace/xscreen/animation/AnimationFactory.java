/*
 * Builds the tap animation for a workspace element from an integer animation type, which
 * AnimationPlayer reads from the element's XElement tag. Types 0, 1, 3 and 5 use custom effect
 * animations, while types 2 and 4 wrap a scale animation in a set. A null element or an unknown
 * type yields no animation.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation;

import com.go.gl.animation.Animation;
import com.go.gl.animation.AnimationSet;
import com.go.gl.animation.InterpolatorFactory;
import com.go.gl.animation.ScaleAnimation;
import com.go.gl.view.GLView;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.effect.XELementShakeAnimation;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.effect.XElementColorAnimation;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.effect.XElementDistortionAnimation;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.animation.effect.XElementSpreadAnimation;

public class AnimationFactory {
	/**
	 * 根据类型创建元素动画,视图为空或类型未知时返回null
	 */
	public static Animation createAnimation(int type,GLView element){
		Animation animation = null;
		if(element == null){
			return animation;
		}
		switch (type) {
		case 0://spread
			animation = new XElementSpreadAnimation();
			animation.setDuration(200);
			break;
		case 1://shake
			animation = new XELementShakeAnimation();
			// Built from InterpolatorFactory with the same arguments as distortion, so both
			// effects share their timing over 400 ms.
			animation.setInterpolator(InterpolatorFactory.getInterpolator(8, 0, new float[]{0.5F,0.1F}));
			animation.setDuration(400);
			break;
		case 2://shrink
			// Scales to 75% around the element's centre, which comes from its current size by
			// integer division: 101 by 60 pixels gives a pivot of 50, 30. A view not yet laid out
			// has size 0 and scales around its top-left corner.
			Animation animation1 = new ScaleAnimation(1, 0.75F, 1, 0.75F, element.getWidth()/2, element.getHeight()/2);
			animation1.setDuration(100);
			// One 100 ms leg, then one reversed repeat, gives 200 ms down and back. The set
			// duration is applied to each leg.
			animation1.setRepeatCount(1);
			animation1.setRepeatMode(2);//reverse
			AnimationSet set = new AnimationSet(false);
			set.setDuration(100);
			set.addAnimation(animation1);
			animation = set;
			break;
		case 3://distortion
			animation = new XElementDistortionAnimation();
			animation.setInterpolator(InterpolatorFactory.getInterpolator(8, 0, new float[]{0.5F,0.1F}));
			animation.setDuration(400);
			break;
		case 4://enlarge
			// Same down-and-back pattern as shrink, but growing to 125%, for 200 ms in total.
			animation1 = new ScaleAnimation(1, 1.25F, 1, 1.25F, element.getWidth()/2, element.getHeight()/2);
			animation1.setDuration(100);
			animation1.setRepeatCount(1);
			animation1.setRepeatMode(2);//reverse
			set = new AnimationSet(false);
			set.setDuration(100);
			set.addAnimation(animation1);
			animation = set;
			break;
		case 5://color
			animation = new XElementColorAnimation();
			animation.setDuration(200);
			break;
		// Unknown types return null, which AnimationPlayer treats as nothing to play.
		default:
			break;
		}
		return animation;
	}
}
