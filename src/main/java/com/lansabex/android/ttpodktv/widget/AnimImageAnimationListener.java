/*
 * When a fade animation ends, loads a new randomly chosen fade from AnimImageView.fadeAnimIds into
 * the view, with this listener attached so the cycle repeats, and moves the view to its next
 * picture. Nothing happens while the view's state is 1.
 */
package com.lansabex.android.ttpodktv.widget;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class AnimImageAnimationListener implements Animation.AnimationListener {
	final AnimImageView view;
	final Context context;

	AnimImageAnimationListener(AnimImageView view, Context context) {
		this.view = view;
		this.context = context;
	}

	public void onAnimationEnd(Animation anim) {
		if (view.state != 1) {
			// Math.random() is below 1, so the index stays within 0 to length minus 1; with 3 ids,
			// 0.99 gives 2.
			int index = (int) (Math.random() * AnimImageView.fadeAnimIds.length);
			int currentAnimId = AnimImageView.fadeAnimIds[index];
			view.fadeAnimation = AnimationUtils.loadAnimation(context, currentAnimId);
			view.fadeAnimation.setFillEnabled(true);
			view.fadeAnimation.setFillAfter(true);
			view.fadeAnimation.setFillBefore(true);
			view.fadeAnimation.setAnimationListener(this);
			if (view.count > 0) {
				view.index += 1;
				// Wraps around: with count 3, index 2 becomes 3 and is reset to 0.
				if (view.index >= view.count) {
					view.index = 0;
				}
				view.postRefresh();
			}
		}

	}

	public void onAnimationRepeat(Animation anim) {
	}

	public void onAnimationStart(Animation anim) {
	}
}
