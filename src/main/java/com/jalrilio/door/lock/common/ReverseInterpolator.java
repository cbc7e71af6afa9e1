/*
 * Reverses animation progress: input 0.25 gives 0.75, so the animation runs backward.
 */
package com.jalrilio.door.lock.common;

import android.view.animation.Interpolator;

public class ReverseInterpolator implements Interpolator {

	@Override
	public float getInterpolation(final float input) {
		return Math.abs(input - 1f);
	}

}
