/*
 * Polls the shared picture search from the view's handler. State 260 with items installs them as
 * the view's pictures, starting from index 0; 261 stops polling; any other state reposts
 * switchRunnable after one second.
 */
package com.lansabex.android.ttpodktv.widget;

class AnimImageStatusTask implements Runnable {
	final AnimImageView imageView;

	AnimImageStatusTask(AnimImageView imageview) {
		imageView = imageview;
	}

	public void run() {
		if (AnimImageView.picSearchTask == null)
			return;
		switch (AnimImageView.picSearchTask.getSearchState()) {
		case 260:
			if (AnimImageView.picSearchTask.getPicItems() == null
					|| AnimImageView.picSearchTask.getPicItems().size() <= 0) {
				// 260 with no items also ends polling, with no repost.
				break;
			}

			// The items are checked again under picsLock, so pics and count come from the list
			// seen inside the lock.
			synchronized (imageView.picsLock) {
				if (AnimImageView.picSearchTask.getPicItems() == null
						|| AnimImageView.picSearchTask.getPicItems().size() <= 0) {
					break;
				}
				imageView.pics = AnimImageView.picSearchTask.getPicItems();
				imageView.count = imageView.pics.size();
				imageView.setAnimation(null);
				imageView.index = 0;
				imageView.postRefresh();
			}
			break;

		case 261:
			break;
		default:
			imageView.handler.postDelayed(imageView.switchRunnable, 1000L);
			break;
		}
	}
}
