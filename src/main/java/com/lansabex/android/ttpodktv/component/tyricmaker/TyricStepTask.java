/*
 * Runs one posted step on the maker's handler thread. DOWN steps back in any play state, while UP
 * advances and COMPLETE times the current word only in the state checked below. Other presses and
 * codes just refresh the view with the press state and text.
 */
package com.lansabex.android.ttpodktv.component.tyricmaker;

class TyricStepTask implements Runnable {
    final TyricMaker owner;
    final int step;

    TyricStepTask(TyricMaker owner, int step) {
        this.owner = owner;
        this.step = step;
    }

    @Override
    public void run() {
        // Read for every step, even DOWN, so start must have set playbackSource.
        int playState = owner.playbackSource.getPlayState();
        switch (step) {
            case TyricMaker.PRESS_STATE_DOWN: {
                owner.seekBack();
                break;
            }
            case TyricMaker.PRESS_STATE_UP: {
                // 258: the play state in which the playback source is running
                if (playState == 258) {
                    owner.advanceToNext();
                }
                break;
            }
            case TyricMaker.PRESS_STATE_COMPLETE: {
                if (playState == 258) {
                    owner.markLastStep();
                }
                break;
            }
        }
        owner.view.setPressState(owner.mPressState);
        owner.refreshView();
    }
}
