package com.melviria.launcherstyleoppof5theme.common.glext.metaballmenu;

import com.go.gl.animator.AnimatorListenerAdapter;

/**
 * An animator listener that does nothing unless overridden.
 */
public abstract class MetaballAnimatorListener extends AnimatorListenerAdapter {
}
