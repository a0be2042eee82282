/*
 * Cubic easing curves for animation: each maps time in 0..duration to a value moving from start to
 * start plus end, so end is the total change.
 */
package com.nd.photomeet.photo.util;

/**
 * 三次方缓动插值函数
 */
public final class CubicEasing {   

	public static float easeOut(float	time, float start, float end, float	duration) {
		return end * ((time = time / duration - 1) * time * time + 1) + start;
	}

	public static float easeIn(float	time, float start, float end, float	duration) {
		return end * (time /= duration) * time * time + start;
	}

	public static float easeInOut(float	time, float start, float end, float	duration) {
		// Time is rescaled to 0..2; the first half accelerates and the second half mirrors it,
		// meeting at start plus end/2.
		if ((time /= duration / 2) < 1) return end / 2 * time * time * time + start;
		return end / 2 * ((time -= 2) * time * time + 2) + start;
	}
}
