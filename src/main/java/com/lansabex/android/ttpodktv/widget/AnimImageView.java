/*
 * Image view that cycles through pictures for the current track using a fade animation.
 * setMediaItem starts a background PicSearchThread when the track differs from the one being
 * searched, and posts switchRunnable. It then fills pics from cached pictures or, when there are
 * none, from five built-in defaults, and posts a redraw. pause and resume switch state between 1
 * and 2 and stop or start the fade; reset also drops the bitmap and the list. The search thread is
 * static, so all instances share one search.
 */
package com.lansabex.android.ttpodktv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lansabex.android.ttpodktv.R;
import com.lansabex.android.ttpodktv.app.proc.PicSearchThread;
import com.lansabex.android.ttpodktv.component.media.MediaItem;
import com.lansabex.android.ttpodktv.component.picmodel.PicItem;

import java.util.ArrayList;

public class AnimImageView extends ImageView {

    /**
     * Starts at 2, the value that resume sets; pause and reset set it to 1.
     */
    int state = 2;

    Handler handler = new Handler();

    /**
     * Raw list of PicItem objects. It is set to defaultPics or to the cached list, and set to null
     * on a track change or a reset.
     */
    ArrayList pics = new ArrayList();

    final Object picsLock = new Object();

    int index = -1;

    int count = 0;

    Animation fadeAnimation = null;

    Runnable switchRunnable = new AnimImageStatusTask(this);

    Bitmap bitmap = null;

    /**
     * Shared fallback list, built once in the static block. When it is used as pics, every view
     * holds the same list object.
     */
    private static ArrayList defaultPics = null;

    /**
     * Static, so a search started by one view can be seen and cancelled by any other view.
     */
    public static PicSearchThread picSearchTask = null;

    static final int[] fadeAnimIds = new int[] {
            R.anim.anim_fade_in_leftright_fade_out
    };

    static {
        defaultPics = new ArrayList();

        PicItem picItem = null;

        picItem = new PicItem();
        picItem.drawableId = R.drawable.mtvplay_defualt1;
        defaultPics.add(picItem);

        picItem = new PicItem();
        picItem.drawableId = R.drawable.mtvplay_defualt2;
        defaultPics.add(picItem);

        picItem = new PicItem();
        picItem.drawableId = R.drawable.mtvplay_defualt3;
        defaultPics.add(picItem);

        picItem = new PicItem();
        picItem.drawableId = R.drawable.mtvplay_defualt4;
        defaultPics.add(picItem);

        picItem = new PicItem();
        picItem.drawableId = R.drawable.mtvplay_defualt5;
        defaultPics.add(picItem);

    }

    public AnimImageView(final Context context, final AttributeSet attrs,
                          final int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnimImageView(final Context context) {
        super(context);
    }

    public AnimImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removing before posting keeps at most one pending refresh in the handler queue.
     */
    final void postRefresh() {
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    /**
     * Clears the displayed image before recycling the held bitmap, so the view no longer draws it.
     * index becomes 0 here, not the initial -1.
     */
    public synchronized void reset() {
        state = 1;
        clearAnimation();
        setImageBitmap(null);

        if ((bitmap != null) && (!bitmap.isRecycled())) {
            bitmap.recycle();
            bitmap = null;
        }
        pics = null;
        index = 0;
        count = 0;
    }

    /**
     * Must run before resume, because resume starts fadeAnimation. Fill before and fill after keep
     * the animation's first and last frames applied outside its run.
     */
    public void initAnimation(final Context context) {
        fadeAnimation = AnimationUtils.loadAnimation(context,
                fadeAnimIds[0]);
        fadeAnimation.setFillEnabled(true);
        fadeAnimation.setFillAfter(true);
        fadeAnimation.setFillBefore(true);
        fadeAnimation.setAnimationListener(
                new AnimImageAnimationListener(this, context));
    }

    /**
     * A non-null item equal to the one already being searched keeps the running search and the
     * current pics. A different item cancels the old search, starts a new one and reposts
     * switchRunnable. A null item only clears pics and leaves any search running. In every case
     * the list is then refilled below if it is empty.
     */
    public synchronized void setMediaItem(final MediaItem item) {
        if (item != null) {
            if (picSearchTask != null) {
                // 如果与上一首不同
                if (!(item.equals(picSearchTask.getMediaItem()))) {
                    pics = null;
                    picSearchTask.cancel();
                    picSearchTask = null;

                    handler.removeCallbacks(switchRunnable);

                    picSearchTask = new PicSearchThread(item);

                    picSearchTask.start();
                    handler.post(switchRunnable);
                }
            } else { // 其它情况
                pics = null;

                handler.removeCallbacks(switchRunnable);

                picSearchTask = new PicSearchThread(item);
                picSearchTask.start();

                handler.post(switchRunnable);
            }
        } else {
            pics = null;
        }

        // Refills only an empty list, checked again under picsLock. index restarts at 0 and count
        // takes the size of the chosen list, for example 5 for the defaults.
        if (pics == null || pics.isEmpty()) {
            synchronized (picsLock) {
                if ((pics == null) || (pics.isEmpty())) {
                    pics = PicSearchThread.loadCachedPics(item);
                    if ((pics == null) || (pics.size() == 0)) {
                        pics = defaultPics;
                    }

                    index = 0;
                    count = pics.size();
                    postRefresh();
                }
            }
        }
    }

    public synchronized void pause() {
        state = 1;
        clearAnimation();
    }

    /**
     * Starts the fade only when no animation is attached, so resuming while an animation is
     * running does not restart it.
     */
    public synchronized void resume() {
        state = 2;
        if (getAnimation() == null) {
            this.startAnimation(fadeAnimation);
        }
    }

    /**
     * Set during construction like the other field initialisers, so postRefresh can use it.
     */
    private Runnable refreshRunnable = new AnimImageFrameTask(this);
}
