package com.lansabex.android.ttpodktv.widget;

import android.graphics.BitmapFactory;

import com.lansabex.android.ttpodktv.component.picmodel.PicItem;

class AnimImageFrameTask implements Runnable {
    final AnimImageView imageView;

    AnimImageFrameTask(AnimImageView paramAnimImageView) {
        this.imageView = paramAnimImageView;
    }

    public void run() {
        PicItem localPicItem = null;
        String str = null;
        if (this.imageView.pics != null) {
            // index must stay within 0..count-1, which the other classes keep by wrapping it.
            localPicItem = (PicItem) this.imageView.pics.get(this.imageView.index);
            str = localPicItem.thumbTitle;
        }
        int i = 0;
        if (localPicItem != null) {
            i = localPicItem.drawableId;
        }
        // The view is cleared before the old bitmap is recycled, so it never draws a recycled
        // bitmap.
        this.imageView.setImageBitmap(null);
        this.imageView.setImageDrawable(null);
        if ((this.imageView.bitmap != null) && (!this.imageView.bitmap.isRecycled())) {
            this.imageView.bitmap.recycle();
            this.imageView.bitmap = null;
        }
        // thumbTitle is decoded as a file path, and a failed decode leaves the view empty. Without
        // a path the view falls back to drawableId, which is 0 when pics is null.
        if (str != null) {
            this.imageView.bitmap = BitmapFactory.decodeFile(str);
            if (this.imageView.bitmap != null) {
                this.imageView.setImageBitmap(this.imageView.bitmap);
            }
        } else {
            this.imageView.setImageResource(i);
        }
        // The fade is started only in state 2.
        if (this.imageView.state == 2) {
            this.imageView.startAnimation(this.imageView.fadeAnimation);
        }
    }
}
