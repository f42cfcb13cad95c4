/*
 * Single-line text view that paints its own text with an outline in a colour style. The text is
 * centred when it fits and scrolled horizontally when it is wider than the space between the
 * margins. onSizeChanged fixes the geometry, setText and append measure the text, and setRun
 * schedules scroll ticks that drive stepScroll. draw positions and paints the text on every frame.
 * Text is drawn only once a colour style exists.
 */
package com.lansabex.android.ttpodktv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lansabex.android.ttpodktv.util.ColorStyle;

public class InfoView extends TextView {
    /**
     * Size in unscaled units, which setFontSize multiplies by density for the paint. The paint
     * keeps its own size until setFontSize runs, while setViewSize already uses this value.
     */
    private float fontSize = 20;
    private final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Stays -1 until setAlign runs, and -1 takes the default branch in draw; 0 means left and 1
     * means centre.
     */
    private int alignMode = -1;
    private Paint paint = new Paint();

    private int width = 0;

    private int height = 0;

    private int leftX = 0;

    private int centerX = 0;

    private int drawX = 0;

    private int baselineY = 0;

    private int offsetY = 0;

    private int textWidth = 0;

    /**
     * Width left for text between the two margins.
     */
    private int scrollLimit = 0;

    /**
     * Number of pixels the text is shifted left while scrolling.
     */
    private int scrollOffset = 0;

    private final int margin = 10;

    private boolean scrolling = false;

    private ColorStyle colorStyle;

    Handler handler = new Handler();
    private String text = "";

    public InfoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);
    }

    /**
     * baselineY uses fontSize as it is at the time of this call. It is recomputed only on the next
     * size change.
     */
    private void setViewSize(final int w, final int h) {
        width = w;
        height = h;

        leftX = margin;
        centerX = width >> 1;
        // Vertically centres the text at its drawn size. For height 40 and fontSize 20 at density
        // 1: offsetY = 20 - 10 = 10, baselineY = 30.
        offsetY = ((height + 1) >> 1) - (((int)(fontSize * density) + 1) >> 1);
        baselineY = height - offsetY;
        // For width 300 and margin 10, scrollLimit is 300 - 20 = 280.
        scrollLimit = width - margin * 2;
    }

    /**
     * Draws the text nine times at offsets of -2, 0 and 2 px on each axis, which builds a 2 px
     * border around the glyphs. The caller then draws the text on top in the text colour.
     */
    private void drawOutlinedText(final String msg, final float x,
                                   final float y,  final Canvas canvas) {
        for (int dx = -2; dx < 3; dx += 2) {
            for (int dy = -2; dy < 3; dy += 2) {
                canvas.drawText(msg, dx + x, dy + y, paint);
            }
        }
    }

    /**
     * One step per tick, redrawn at once. It advances 1 px until the text end reaches the right
     * margin, then walks back to 0. For textWidth 300 and scrollLimit 280 the offset runs 0 to 20
     * to 0.
     */
    final void stepScroll() {
        if (((scrollLimit + scrollOffset) < textWidth) && (scrolling)) {
            scrollOffset++;
        } else {
            scrolling = false;
            scrollOffset--;
            if (scrollOffset <= 0) {
                scrolling = true;
            }
        }
        invalidate();
    }

    /**
     * Overwrites both colours even on an existing style, so any colours set earlier are reset.
     */
    private void ensureColorStyle() {
        if (colorStyle == null) {
            colorStyle = new ColorStyle();
        }
        colorStyle.textColor = 0xff1325b1;
        colorStyle.outlineColor = 0xffffffff;
    }

    /**
     * Nulling text stops draw from painting until setText or append supplies new text.
     */
    public void stop() {
        handler.removeCallbacks(scrollRunnable);
        scrollOffset = 0;
        text = null;
    }

    /**
     * Adds to the current text, treating null as empty, and restarts scrolling from offset 0.
     */
    public void append(final String chunk) {
        text = (text == null ? "" : text) + chunk;
        textWidth = (int) paint.measureText(text);
        scrollOffset = 0;
    }

    /**
     * A draw with no colour style only installs the default. Text shows on the following draw. A
     * style already set is kept.
     */
    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);

        if ((colorStyle != null) && (text != null)) {
            switch (alignMode) {
                case 0:
                    drawX = leftX;
                    break;
                default:
                    // Fitting text is drawn centred at centerX. While text scrolls, alignment
                    // switches to LEFT.
                    if (scrollLimit >= textWidth) {
                        paint.setTextAlign(Align.CENTER);
                        drawX = centerX;
                    } else {
                        if (paint.getTextAlign() != Align.LEFT) {
                            paint.setTextAlign(Align.LEFT);
                        }

                        // With scrollOffset 20 and leftX 10, drawX is -10, so the first 10 px of
                        // the text lie past the left edge.
                        drawX = leftX - scrollOffset;
                    }
                    break;
            }
            // draw outline
            paint.setColor(colorStyle.outlineColor);
            drawOutlinedText(text, drawX, baselineY, canvas);
            // draw text
            paint.setColor(colorStyle.textColor);
            canvas.drawText(text, drawX, baselineY, paint);
        } else if (colorStyle == null) {
            ensureColorStyle();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
            final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setViewSize(w, h);
    }

    /**
     * Any other Align value changes only the paint and leaves alignMode unchanged.
     */
    public void setAlign(final Align align) {
        paint.setTextAlign(align);

        switch (align) {
            case CENTER:
                alignMode = 1;
                break;
            case LEFT:
                alignMode = 0;
                break;
        }
    }

    /**
     * A null style installs the default colours and does not clear the style.
     */
    public void setColorStyle(final ColorStyle style) {
        if (style != null) {
            colorStyle = style;
        } else {
            ensureColorStyle();
        }
    }

    public void setFontSize(final int size) {
        fontSize = size;
        paint.setTextSize(fontSize * density);
    }

    public void setLeftX(final int x) {
        leftX = x;
    }

    Runnable scrollRunnable = new InfoViewUpdateTask(this);

    /**
     * Only the first tick is scheduled here, 100 ms later. Any earlier ticks are taken off first.
     */
    public void setRun(final boolean run) {
        scrolling = run;
        handler.removeCallbacks(scrollRunnable);
        if (run) {
            handler.postDelayed(scrollRunnable, 100);
        }
    }

    /**
     * Goes through stop, which cancels pending scroll ticks, so setRun(true) is needed again to
     * scroll the new text.
     */
    public void setText(final String msg) {
        stop();
        text = msg;
        textWidth = (int) paint.measureText(text);
    }
}
