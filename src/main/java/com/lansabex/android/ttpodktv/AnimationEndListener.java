/*
 * Reacts to the end of the activity's animations, matched by identity against its four animation
 * fields: it records whether the background is shown and hides the switch overlay or drop panel
 * once they finish animating out.
 */
package com.lansabex.android.ttpodktv;

import android.view.View;
import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
	final MainActivity activity;

	AnimationEndListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == activity.showAnimation) {
			activity.backgroundShown = true;
		} else if (animation == activity.switchAnimation) {
			activity.switchOverlay.setVisibility(View.GONE);
		} else if (animation == activity.dropAnimation) {
			activity.dropPanel.setVisibility(View.GONE);
		} else if (animation == activity.hideAnimation) {
			activity.backgroundShown = false;
			// The flag is cleared before the callback runs, so the handler already sees the
			// background as hidden.
			activity.onBackgroundHidden();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
