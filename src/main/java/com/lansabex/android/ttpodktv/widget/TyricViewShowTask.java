/*
 * Runs on the view's handler as statusRunnable and turns the processor's search state into the
 * highlight line's text. States 258, 259, 260, 265 and 272 keep polling. 261 loads the parsed
 * lyrics and starts the 40 ms update timer, while 263 and unknown states end polling. States 261,
 * 263 and 272 are also passed on to the media info listener.
 */
package com.lansabex.android.ttpodktv.widget;

import android.util.Log;

import com.lansabex.android.ttpodktv.R;
import com.lansabex.android.ttpodktv.util.DebugLog;

import java.util.Timer;

/**
 * Polls the lyric processor's status and shows progress text on the highlight line. statusRunnable
 * is reposted every 500 ms until a status ends polling.
 */
class TyricViewShowTask implements Runnable {
    final TyricView tyricView;

    TyricViewShowTask(TyricView tyricView) {
        this.tyricView = tyricView;
    }

    public void run() {
        if (TyricView.processor == null) {
            return;
        }

        DebugLog.logMethod("TyricView", "mRunnable_UpdateLryicShow", "");
        // highlightLine is created only once, 20 pixels narrower than the view: a 480-pixel view
        // gives 460.
        if (this.tyricView.highlightLine == null) {
            this.tyricView.highlightLine = new LyricDisplayInfo(this.tyricView);
            this.tyricView.highlightLine.availableWidth = (this.tyricView.viewWidth - 20);
        }
        switch (TyricView.processor.getSearchState()) {
            case 258:
                this.tyricView.highlightLine.text = "歌词Show";
                this.tyricView.handler.postDelayed(this.tyricView.statusRunnable, 500L);
                break;
            case 259:
                this.tyricView.highlightLine.text = this.tyricView.getResources().getString(R.string.mp_searchtrc_loc);
                this.tyricView.handler.postDelayed(this.tyricView.statusRunnable, 500L);
                break;
            case 260:
                this.tyricView.highlightLine.text = this.tyricView.getResources().getString(R.string.mp_searchtrc_web);
                this.tyricView.handler.postDelayed(this.tyricView.statusRunnable, 500L);
                break;
            case 261:
                this.tyricView.reset();
                this.tyricView.setTyricParser(TyricView.processor.trcModel);
                // timerRunning keeps a repeated 261 state from starting a second Timer. The task
                // fires at once and then every 40 ms, 25 times a second.
                if (!this.tyricView.timerRunning) {
                    this.tyricView.timer = new Timer();
                    this.tyricView.timer.scheduleAtFixedRate(new TyricViewTimerTask(tyricView), 0L, 40L);
                    Log.i("Ty", "mTimer.scheduleAtFixedRate(mTimerTask, 0, 40)");
                    this.tyricView.timerRunning = true;
                }
                if (this.tyricView.mediaInfoListener != null) {
                    this.tyricView.mediaInfoListener.onLyricStatus(261);
                }
                // Returns before the width measurement, since this case does not set the highlight
                // line's text.
                return;
            case 263:
                this.tyricView.highlightLine.text = this.tyricView.getResources().getString(R.string.no_lryic);
                if (this.tyricView.mediaInfoListener != null) {
                    this.tyricView.mediaInfoListener.onLyricStatus(263);
                }
                break;
            case 265:
                this.tyricView.handler.postDelayed(this.tyricView.statusRunnable, 500L);
                break;
            case 272:
                this.tyricView.handler.postDelayed(this.tyricView.statusRunnable, 500L);
                if (this.tyricView.mediaInfoListener != null) {
                    this.tyricView.mediaInfoListener.onLyricStatus(272);
                }
                break;
            default:
                break;
        }
        // The width is measured again even when a state left the text unchanged, as 265, 272 and
        // unknown states do.
        if (this.tyricView.highlightLine.text != null) {
            this.tyricView.highlightLine.textWidth = ((int) this.tyricView.paint.measureText(this.tyricView.highlightLine.text));
        }
    }
}
