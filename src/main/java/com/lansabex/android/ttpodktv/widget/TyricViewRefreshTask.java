/*
 * While a media info listener is set, updates the tyric view for the current playback time and
 * reposts refreshRunnable every 20 ms. Without a listener, the loop stops.
 */
package com.lansabex.android.ttpodktv.widget;

class TyricViewRefreshTask implements Runnable {
    final TyricView tyricView;

    TyricViewRefreshTask(TyricView tyricView) {
        this.tyricView = tyricView;
    }

    public void run() {
        if (this.tyricView.mediaInfoListener != null) {
            this.tyricView.updateForPosition(this.tyricView.mediaInfoListener.getCurrentTime());
            this.tyricView.handler.postDelayed(this.tyricView.refreshRunnable, 20);
        }
    }
}
