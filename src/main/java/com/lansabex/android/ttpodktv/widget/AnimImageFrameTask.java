/*
 * Shows the picture at the view's current index. The image is cleared and the previous decoded
 * bitmap recycled, then the item's file or drawable resource is set, and the fade animation starts
 * when the view's state is 2.
 */
package com.lansabex.android.ttpodktv.widget;

import android.graphics.BitmapFactory;

import com.lansabex.android.ttpodktv.component.picmodel.PicItem;

class AnimImageFrameTask implements Runnable {
    final AnimImageView imageView;

    AnimImageFrameTask(AnimImageView imageView) {
        this.imageView = imageView;
    }

    public void run() {
        PicItem picItem = null;
        String filePath = null;
        if (this.imageView.pics != null) {
            // index must lie within pics, or get throws.
            picItem = (PicItem) this.imageView.pics.get(this.imageView.index);
            filePath = picItem.filePath;
        }
        int drawableId = 0;
        if (picItem != null) {
            drawableId = picItem.drawableId;
        }
        // The view lets go of the old bitmap before it is recycled, so a recycled bitmap is never
        // drawn.
        this.imageView.setImageBitmap(null);
        this.imageView.setImageDrawable(null);
        if ((this.imageView.bitmap != null) && (!this.imageView.bitmap.isRecycled())) {
            this.imageView.bitmap.recycle();
            this.imageView.bitmap = null;
        }
        // filePath is decoded as a bitmap, and a failed decode leaves the view empty. Without
        // a path the view falls back to drawableId, which is 0 when pics is null.
        if (filePath != null) {
            this.imageView.bitmap = BitmapFactory.decodeFile(filePath);
            if (this.imageView.bitmap != null) {
                this.imageView.setImageBitmap(this.imageView.bitmap);
            }
        } else {
            this.imageView.setImageResource(drawableId);
        }
        if (this.imageView.state == 2) {
            this.imageView.startAnimation(this.imageView.fadeAnimation);
        }
    }
}
