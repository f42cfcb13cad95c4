/*
 * Told when the text nears its last word and whenever completion changes.
 */
package com.lansabex.android.ttpodktv.component.tyricmaker;

/**
 * 制作歌词监听器
 */

public interface TyricListener {
    void onNextRequested();

    void onCompleted(boolean aIsComplete);
}
