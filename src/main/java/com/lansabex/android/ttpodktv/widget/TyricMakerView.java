/*
 * Draws one karaoke-style lyric strip. Text already timed sits left of the horizontal center, the
 * line being timed starts at the center, and the next line trails after it. A caller sets the
 * texts, row, column and press state through the setters, calls measureCurrentText, and queues
 * scrollTask with startScroll. advanceScroll moves scrollPosition forward step by step, and onDraw
 * uses it as the width of the highlighted part of the current line. The press state decides
 * whether that highlight sweeps or covers the whole line, and reset puts the shared state back to
 * its starting values and cancels the queued task.
 */
package com.lansabex.android.ttpodktv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lansabex.android.ttpodktv.component.tyricmaker.TyricMaker;

public class TyricMakerView extends TextView
{
	/**
	 * Compared against TyricMaker press constants; COMPLETE and DOWN make measureCurrentText
	 * restart the sweep and make onDraw highlight the full line.
	 */
	private int pressState = TyricMaker.PRESS_STATE_START;
	private Paint redPaint, paintedPaint, cursorPaint;
	/**
	 * Screen density scale, so the 26-unit text size and the 17-unit baseline grow with the
	 * display.
	 */
	private final float density = getContext().getResources()
			.getDisplayMetrics().density;
	// 歌词离顶部距离
	private final int baseline = (int) (17 * density);
	/**
	 * Created on the constructing thread's looper, so scrollTask runs there; reset removes pending
	 * posts of that task.
	 */
	Handler handler = new Handler();
	/**
	 * currentRow and currentColumn are compared by advanceScroll with lastRow and lastColumn to
	 * detect that a new line has begun.
	 */
	private int currentRow = 0, currentColumn = -1;
	private float scrollStep = 0.01f;
	/**
	 * Width in pixels, measured from the left edge of the current line, that onDraw highlights
	 * while the sweep is running.
	 */
	private float scrollPosition = 0f;
	/**
	 * Because lastRow starts at -1 and currentRow at 0, the first advanceScroll call after
	 * construction or reset always counts as a new line.
	 */
	private int lastColumn = -1, lastRow = -1;
	private final long frameInterval = 24;
	/**
	 * When true, onDraw skips the current line's text and puts the cursor at the center instead of
	 * at the line's end.
	 */
	private boolean isCompleted = false;
	private String drawedText;
	private String waitToDrawText;
	private String currentText;
	/**
	 * textX is recomputed on every draw as half the view width.
	 */
	private float textX = 0f, drawedTextPosition = 0f, currentTextWidth = 0f;

	// 运行刷新歌词的任务
	Runnable scrollTask = new TyricMakerRefreshTask(this);

	/**
	 * Builds the three paints with the same bold 26-unit text size; the other two constructors
	 * repeat this setup, so a paint change must be made in all three.
	 */
	public TyricMakerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// 绘制“歌词还没唱”的Paint
		redPaint = new Paint();
		redPaint.setTextSize(26 * density);
		redPaint.setColor(Color.RED);
		redPaint.setTextAlign(Align.LEFT);
		redPaint.setAntiAlias(true);
		redPaint.setTypeface(Typeface.DEFAULT_BOLD);
		redPaint.setStyle(Style.STROKE);

		// 绘制已经唱过的歌词底色
		paintedPaint = new Paint();
		paintedPaint.setTextAlign(Align.LEFT);
		paintedPaint.setTextSize(26 * density);
		paintedPaint.setColor(Color.BLUE);
		paintedPaint.setAntiAlias(true);
		paintedPaint.setTypeface(Typeface.DEFAULT_BOLD);
		paintedPaint.setStyle(Style.STROKE);

		// 绘制竖线游标
		cursorPaint = new Paint();
		cursorPaint.setTextAlign(Align.LEFT);
		cursorPaint.setTextSize(26 * density);
		cursorPaint.setAntiAlias(true);
		redPaint.setColor(Color.RED);
		cursorPaint.setTypeface(Typeface.DEFAULT_BOLD);
		cursorPaint.setStyle(Style.STROKE);
		this.drawedText = null;
		this.waitToDrawText = null;
		this.currentText = null;
	}

	// 获取当前歌词的宽度
	final void measureCurrentText()
	{
		// With no current text, the width and position keep their old values.
		if (currentText != null) {
			// 计算当前歌词的宽度
			currentTextWidth = cursorPaint.measureText(currentText);
			// In states DOWN and COMPLETE, measuring restarts the sweep at 0. Other states keep
			// their position.
			switch (pressState) {
			case TyricMaker.PRESS_STATE_DOWN:
				scrollPosition = 0f;
				break;
			case TyricMaker.PRESS_STATE_COMPLETE:
				scrollPosition = 0f;
				break;
			default:
				break;
			}
		}
	}

	// 计算刷新时当前歌词的扫描滚动步伐
	final void advanceScroll()
	{

		// 当前歌词的宽度
		float textWidth = this.currentTextWidth;
		// 当前歌词的行数
		int currentRow = this.currentRow;
		// 当前歌词的列数
		int currentColumn = this.currentColumn;
		// A changed row or column means a new line, so the sweep restarts at 0 with a step of one
		// fiftieth of the width. Take a 500-pixel line: the step is 10 below 125 pixels, 5 up to
		// 250, about 0.83 up to 350, and 0.25 up to 400. Positions exactly on a boundary keep the
		// previous step.
		if (lastRow == currentRow && lastColumn == currentColumn) {
			if (scrollPosition > (80 * textWidth) / 100f) {
				// Quartering on each call makes all later advances add up to a third of the
				// current step, so a 0.25 step gives only about 0.08 more pixels and the position
				// creeps toward a limit.
				scrollStep /= 4;
			} else if (scrollPosition > (70 * textWidth) / 100f
					&& scrollPosition < (80 * textWidth) / 100f) {
				scrollStep = textWidth / 2000;
			} else if (scrollPosition > (50 * textWidth) / 100f
					&& scrollPosition < (70 * textWidth) / 100f) {
				scrollStep = textWidth / 600;
			} else if (scrollPosition > (25 * textWidth) / 100f
					&& scrollPosition < (50 * textWidth) / 100f) {
				scrollStep = textWidth / 100;
			}
			scrollPosition += scrollStep;
		} else {
			lastRow = currentRow;
			lastColumn = currentColumn;
			scrollStep = textWidth / 50;
			scrollPosition = 0;
		}
	}

	// 重置歌词组建参数
	public void reset()
	{
		currentRow = 0;
		currentColumn = -1;
		currentText = null;
		// Cancels a queued scrollTask so it cannot run against the cleared state.
		handler.removeCallbacks(scrollTask);
		drawedText = null;
		scrollStep = 0.01f;
		scrollPosition = 0f;
		lastColumn = -1;
		lastRow = -1;
		currentTextWidth = 0f;
		isCompleted = false;
		pressState = TyricMaker.PRESS_STATE_START;
		textX = 0f;
		waitToDrawText = null;
	}

	public void startScroll()
	{
		// Queues one run of scrollTask on handler; reset is the call that removes it.
		handler.post(scrollTask);
	}

	public int getCurrentColumn()
	{
		return currentColumn;
	}

	public int getCurrentRow()
	{
		return currentRow;
	}

	public String getCurrentText()
	{
		return currentText;
	}

	public String getDrawedText()
	{
		return drawedText;
	}

	public float getDrawedTextPosition()
	{
		return drawedTextPosition;
	}

	/**
	 * Returns the blue paint object itself, so a caller's changes show in later draws.
	 */
	public Paint getPainted()
	{
		return paintedPaint;
	}

	public int getPressState()
	{
		return pressState;
	}

	public String getWaitToDrawText()
	{
		return waitToDrawText;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		final int left = this.getLeft();
		final int top = this.getTop();
		final int bottom = this.getHeight();
		final int right = this.getWidth();
		// top2 is the top of the text band on the shifted canvas, and bottom2 lies one text size
		// plus 3 pixels below it.
		final int top2 = baseline - top;
		final int bottom2 = (int) (top2 + paintedPaint.getTextSize() + 3);

		// The canvas is shifted by the view's own left and top, which is why the clip rectangles
		// below start at -top.
		canvas.translate(left, top);

		canvas.save();
		// 由于有时候歌词过长 滚动到超出屏幕时 当前歌词位置固定在屏幕中央
		// 歌唱的长度一直在变都不能超过屏幕的长度
		textX = right / 2;
		// 绘制已经刷新到的歌词
		if (null != drawedText) {
			// 已经刷新到的歌词位置
			Rect rect = new Rect(0, top2, (int) textX, bottom2);
			// 已经刷新的歌词
			canvas.clipRect(rect);
			// 已经刷新到的歌词的背景
			canvas.drawRect(rect, paintedPaint);
			// 已经刷新到的歌词的前景
			canvas.drawText(drawedText, drawedTextPosition, baseline, paintedPaint);
			canvas.restore();
		}

		// 绘制正在刷新当前句的歌词背景
		Rect rect = new Rect((int) textX, top2, (int) (textX + currentTextWidth),
				bottom2);

		// 设置当前句为红色
		if (pressState != TyricMaker.PRESS_STATE_COMPLETE) {
			// 设置当前句的宽度
			canvas.drawRect(rect, redPaint);
		} else {
			// 绘制当前句的cursor
			if (!isCompleted) {
				// Before isCompleted is set, the cursor marks the end of the current line;
				// afterwards it sits at the center.
				canvas.drawLine((int) (textX + currentTextWidth), top2,
						(int) (textX + currentTextWidth), bottom2, cursorPaint);
			} else {
				canvas.drawLine((int) textX, top2, (int) textX, bottom2,
						cursorPaint);
			}

		}

		// 绘制还没有刷新的歌词
		if (!isCompleted && null != currentText) {
			canvas.save();
			// 绘制当前句
			canvas.drawText(currentText, textX, baseline, redPaint);
			// In COMPLETE and DOWN the whole line is highlighted. Otherwise only the part up to
			// scrollPosition is, which gives the sweeping highlight.
			if (pressState == TyricMaker.PRESS_STATE_COMPLETE
					|| pressState == TyricMaker.PRESS_STATE_DOWN) {
				// 画布已平移到顶部，裁剪区域从 -top 开始
				canvas.clipRect(textX, -top, textX + currentTextWidth, bottom);
			} else {
				// With scrollPosition 120 on a 500-pixel line, only the first 120 pixels past the
				// center get the cursorPaint overlay, and the rest shows the red outline text.
				canvas.clipRect(textX, -top, textX + scrollPosition, bottom);
			}
			canvas.drawRect(rect, cursorPaint);
			canvas.drawText(currentText, textX, baseline, cursorPaint);
			canvas.restore();
		}

		// 绘制下一句
		if (null != waitToDrawText) {
			canvas.save();
			// Clipping from the current line's end keeps the next line from overlapping it; when
			// currentTextWidth is 0 the next line starts at the center.
			canvas.clipRect(new Rect((int) (textX + currentTextWidth), -top,
					right, bottom));
			canvas.drawText(waitToDrawText, textX + currentTextWidth, baseline,
					redPaint);
			canvas.restore();
		}
	}

	public void setCurrentColumn(int currentColumn)
	{
		this.currentColumn = currentColumn;
	}

	public void setCurrentRow(int currentRow)
	{
		this.currentRow = currentRow;
	}

	/**
	 * The width is not recomputed here, so call measureCurrentText after setting new text or
	 * onDraw uses the old width.
	 */
	public void setCurrentText(String currentText)
	{
		this.currentText = currentText;
	}

	public void setDrawedText(String drawedText)
	{
		this.drawedText = drawedText;
	}

	public void setDrawedTextPosition(float drawedTextPosition)
	{
		this.drawedTextPosition = drawedTextPosition;
	}

	/**
	 * Only read by onDraw, where it hides the current line and moves the cursor.
	 */
	public void setIsCompleted(boolean isCompleted)
	{
		this.isCompleted = isCompleted;
	}

	/**
	 * Takes effect on the next measureCurrentText and onDraw call; it does not reset
	 * scrollPosition by itself.
	 */
	public void setPressState(int pressState)
	{
		this.pressState = pressState;
	}

	public void setWaitToDrawText(String waitToDrawText)
	{
		this.waitToDrawText = waitToDrawText;
	}

	/**
	 * Same paint setup as the two-argument constructor.
	 */
	public TyricMakerView(Context context)
	{
		super(context);
		// 绘制“歌词还没唱”的Paint
		redPaint = new Paint();
		redPaint.setTextSize(26 * density);
		redPaint.setColor(Color.RED);
		redPaint.setTextAlign(Align.LEFT);
		redPaint.setAntiAlias(true);
		redPaint.setTypeface(Typeface.DEFAULT_BOLD);
		redPaint.setStyle(Style.STROKE);

		// 绘制已经唱过的歌词底色
		paintedPaint = new Paint();
		paintedPaint.setTextAlign(Align.LEFT);
		paintedPaint.setTextSize(26 * density);
		paintedPaint.setColor(Color.BLUE);
		paintedPaint.setAntiAlias(true);
		paintedPaint.setTypeface(Typeface.DEFAULT_BOLD);
		paintedPaint.setStyle(Style.STROKE);

		// 绘制竖线游标
		cursorPaint = new Paint();
		cursorPaint.setTextAlign(Align.LEFT);
		cursorPaint.setTextSize(26 * density);
		cursorPaint.setAntiAlias(true);
		redPaint.setColor(Color.RED);
		cursorPaint.setTypeface(Typeface.DEFAULT_BOLD);
		cursorPaint.setStyle(Style.STROKE);
		this.drawedText = null;
		this.waitToDrawText = null;
		this.currentText = null;
	}

	/**
	 * Same paint setup as the two-argument constructor, with a default style passed to TextView.
	 */
	public TyricMakerView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// 绘制“歌词还没唱”的Paint
		redPaint = new Paint();
		redPaint.setTextSize(26 * density);
		redPaint.setColor(Color.RED);
		redPaint.setTextAlign(Align.LEFT);
		redPaint.setAntiAlias(true);
		redPaint.setTypeface(Typeface.DEFAULT_BOLD);
		redPaint.setStyle(Style.STROKE);

		// 绘制已经唱过的歌词底色
		paintedPaint = new Paint();
		paintedPaint.setTextAlign(Align.LEFT);
		paintedPaint.setTextSize(26 * density);
		paintedPaint.setColor(Color.BLUE);
		paintedPaint.setAntiAlias(true);
		paintedPaint.setTypeface(Typeface.DEFAULT_BOLD);
		paintedPaint.setStyle(Style.STROKE);

		// 绘制竖线游标
		cursorPaint = new Paint();
		cursorPaint.setTextAlign(Align.LEFT);
		cursorPaint.setTextSize(26 * density);
		cursorPaint.setAntiAlias(true);
		redPaint.setColor(Color.RED);
		cursorPaint.setTypeface(Typeface.DEFAULT_BOLD);
		cursorPaint.setStyle(Style.STROKE);
		this.drawedText = null;
		this.waitToDrawText = null;
		this.currentText = null;
	}
}
