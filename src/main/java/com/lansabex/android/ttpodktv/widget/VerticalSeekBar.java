/*
 * Turns AbsSeekBar into a bottom-to-top seek bar. The base class lays out and draws along the
 * view's height on a rotated canvas, touch height is mapped to progress and D-pad keys are
 * remapped. A VerticalSeekBarListener hears tracking and progress changes, and the stored thumb
 * lets touch moves reposition it directly.
 */
package com.lansabex.android.ttpodktv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

public class VerticalSeekBar extends AbsSeekBar {
	private int mWidth;
	/**
	 * mHeight comes from onMeasure and is used by onDraw to shift the rotated canvas.
	 */
	private int mHeight;
	private VerticalSeekBarListener mListener;
	private Drawable mThumb;

	public VerticalSeekBar(Context context) {
		this(context, null);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	void notifyStartTracking() {
		if (mListener != null) {
			mListener.onStartTrackingTouch(this);
		}
	}

	/**
	 * The bottom of the padded area maps to 0 and the top to max. With height 200, padding 10 on
	 * each side and y 100: (200 - 10 - 100) / 180 = 0.5, so max 100 gives progress 50. Touches
	 * beyond either padding clamp to 0 or max.
	 */
	private void updateProgressFromTouch(MotionEvent event) {
		int h = getHeight();
		int paddingH = h - getPaddingBottom() - getPaddingTop();
		int eventH = (int) event.getY();

		float scale;
		if (eventH > h - getPaddingBottom()) {
			scale = 0f;
		} else if (eventH < getPaddingTop()) {
			scale = 1f;
		} else {
			scale = (float) (h - getPaddingBottom() - eventH) / (float) paddingH;
		}

		int p = (int) (scale * getMax());
		setProgress(p);
	}

	/**
	 * Passing Integer.MIN_VALUE as gap keeps the thumb's vertical bounds, so the thumb moves only
	 * along the track.
	 */
	void updateThumbPosition(float scale, boolean fromUser) {
		if (mThumb != null) {
			layoutThumb(getHeight(), mThumb, scale, Integer.MIN_VALUE);
		}

		invalidate();

		if (mListener != null) {
			mListener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	void notifyStopTracking() {
		if (mListener != null) {
			mListener.onStopTrackingTouch(this);
		}
	}

	/**
	 * Measures along parentH because the track runs along the height. With parentH 200, no
	 * padding, thumb width 20 and offset 0, scale 0.5 gives left 90.
	 */
	private void layoutThumb(int parentH, Drawable thumb, float scale, int gap) {
		int w = parentH - getPaddingLeft() - getPaddingRight();
		int th = thumb.getIntrinsicWidth();
		int tw = thumb.getIntrinsicHeight();

		int top, bottom;
		int left = (int) (scale * (w - th + getThumbOffset() * 2));
		if (gap == Integer.MIN_VALUE) {
			Rect oldBounds = thumb.getBounds();
			top = oldBounds.top;
			bottom = oldBounds.bottom;
		} else {
			top = gap;
			bottom = gap + tw;
		}

		thumb.setBounds(left, top, left + th, bottom);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;

		// Only key-down events are remapped and dispatched; every other action returns false.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			KeyEvent e;
			switch (event.getKeyCode()) {
			// Arrows are turned to match the track: up raises progress as right would, and down
			// lowers it as left would.
			case KeyEvent.KEYCODE_DPAD_UP:
				e = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				e = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				e = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				e = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
				break;
			default:
				e = new KeyEvent(KeyEvent.ACTION_DOWN, event.getKeyCode());
			}
			result = e.dispatch(this);
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas c) {
		// A base-class point (x, y) lands at (y, mHeight - x), so the track's start sits at the
		// bottom edge and its end at the top.
		c.rotate(-90);
		c.translate(-mHeight, 0);
		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the spec sizes as given, with no size based on content.
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		try {
			// Width and height are swapped so the base class sizes its track along the view's
			// height.
			super.onSizeChanged(h, w, oldw, oldh);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		// Down starts tracking and sets progress. Move also places the thumb and stops the parent
		// from intercepting. Up ends tracking, and cancel ends tracking without reading the touch
		// position.
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			notifyStartTracking();
			updateProgressFromTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			updateProgressFromTouch(event);
			updateThumbPosition((float) getProgress() / getMax(), true);
			requestParentNoIntercept();
			break;
		case MotionEvent.ACTION_UP:
			updateProgressFromTouch(event);
			notifyStopTracking();
			updateThumbPosition((float) getProgress() / getMax(), true);
			setPressed(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			notifyStopTracking();
			updateThumbPosition((float) getProgress() / getMax(), true);
			setPressed(false);
			break;
		}
		// Every event is consumed while the bar is enabled.
		return true;
	}

	private void requestParentNoIntercept() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * This listener is separate from the base class's seek bar listener and receives the calls
	 * made by this class.
	 */
	public void setOnSeekBarChangeListener(VerticalSeekBarListener listener) {
		mListener = listener;
	}

	@Override
	public void setThumb(Drawable thumb) {
		mThumb = thumb;
		super.setThumb(thumb);
	}
};
