/*
 * Renders karaoke-style lyrics as a custom View, filling each line character by character as
 * playback time advances. A TyricParser supplies line and per-character timing. updateForPosition
 * turns a playback position in ms into state on two LyricDisplayInfo objects, currentLine and
 * nextLine, through updateLine, prepareLine, advanceChar and advanceCursor, then requests a
 * redraw. onDraw reads that state and draws either one line or two alternating rows; each line is
 * drawn first in shadow colors and then again under a clip as wide as its sung part. The drawing
 * code reads colorStyle and gradients that only updateLayout sets, so a layout pass must come
 * before any frame that draws lyric text.
 */
package com.lansabex.android.ttpodktv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lansabex.android.ttpodktv.app.proc.TrcSearchThread;
import com.lansabex.android.ttpodktv.component.lyric.TyricParser;
import com.lansabex.android.ttpodktv.component.media.MediaItem;
import com.lansabex.android.ttpodktv.component.tyricmaker.PlaybackSource;
import com.lansabex.android.ttpodktv.util.ColorStyle;
import com.lansabex.android.ttpodktv.util.DebugLog;

import java.util.Timer;

public class TyricView extends View {

	/**
	 * Static, so shared by every instance: loadMediaItem reuses it when the same media item comes
	 * again, and cancels and replaces it otherwise.
	 */
	public static TrcSearchThread processor = null;
	/**
	 * Static, so setTyricModel changes it for every instance; onDraw draws one line for 1, two
	 * rows for 2, and only the highlight line for any other value.
	 */
	public static int tyricMode = 2;
	/**
	 * Palette selector read by updateLayout; values 0 to 5 pick fill and shadow colors, and any
	 * other value leaves the ColorStyle colors as they were.
	 */
	public static int colorStyleIndex = 5;
	/**
	 * Created lazily in updateLayout; every draw path reads its stroke colors, so nothing can be
	 * drawn before the first layout.
	 */
	private ColorStyle colorStyle;

	int viewWidth;
	private int viewHeight;
	private int topMargin;
	private int baseMargin;
	private int leftEdge;
	private int rightEdge;
	private int centerX;
	private int dotRadius;

	private int lowerBaselineY;
	private int upperBaselineY;
	private int bottomBaselineY;
	private int lowerGradientTop;
	private int lowerGradientBottom;
	private int upperGradientTop;
	private int upperGradientBottom;
	private int bottomGradientTop;
	private int bottomGradientBottom;
	private int lowerDotY;
	private int upperDotY;
	private int bottomDotY;

	/**
	 * Sung width saved by handleLineEnd while the current character's trailing gap plays; 0 means
	 * nothing is cached yet.
	 */
	private int cachedPosition;
	/**
	 * Parser index of the line being sung, -1 before any line; updateForPosition calls prepareLine
	 * whenever parser.findLine returns a different index.
	 */
	private int currentIndex;
	/**
	 * Index after currentIndex, clamped to the last line, so it equals currentIndex on the final
	 * line.
	 */
	private int nextIndex;
	/**
	 * Last index handed to updateLine; prepareLine compares against it so a line already counted
	 * down by updateLine keeps its lead-in bars.
	 */
	private int lastLineIndex;
	/**
	 * Start time in ms of the character before charIndex; advanceChar adds that character's
	 * duration and gap to get the current character's start.
	 */
	private int lineStartOffset;
	/**
	 * Set when handleLineEnd has already added the current character's width, so advanceCursor
	 * zeroes charWidth and does not count it twice.
	 */
	private boolean pendingCharAdvance;

	private LyricDisplayInfo currentLine;
	private LyricDisplayInfo nextLine;

	/**
	 * Holds getWordDuration of the previous character, while prevCharDuration below holds its
	 * getCharTime; both only feed charStart in advanceChar.
	 */
	private int prevCharOffset;
	private int prevCharDuration;
	private int dotCount; // 开头...点点
	private int leftBarCount; // 开头进度等待条数量
	/**
	 * Bar count drawn before the next line in two-row mode; every assignment in this class sets it
	 * to 0.
	 */
	private int rightBarCount;
	/**
	 * Width in px of the fill clip over the lead-in bars, from updateLeadingGap: 0, 10, 20 or 30
	 * while charSpacing is 10.
	 */
	private int leadingGap;

	private LinearGradient upperShadowGradient; // 双行模式上行未唱部分渐变
	private LinearGradient upperFillGradient; // 双行模式上行已唱部分渐变
	private LinearGradient bottomShadowGradient; // 双行模式下行未唱部分渐变
	private LinearGradient bottomFillGradient; // 双行模式下行已唱部分渐变
	private LinearGradient lowerShadowGradient; // 单行模式未唱部分渐变
	private LinearGradient lowerFillGradient; // 单行模式已唱部分渐变

	/**
	 * In two-row mode, true puts the current line on the upper row; prepareLine flips it for each
	 * new line so the rows alternate.
	 */
	private boolean upperActive;
	/**
	 * Set by handleLineEnd when a long line has under 6 s left; the next updateForPosition then
	 * restarts currentLine with the following line's countdown, and prepareLine skips the row
	 * flip.
	 */
	private boolean switchPending;
	/**
	 * true shows countdown dots before a line, false shows the three lead-in bars.
	 */
	private boolean beginModel = false;
	/**
	 * Value returned by the last canvas.save(2) of a draw method; onDraw restores once when it is
	 * positive and then clears it.
	 */
	private int saveCount;

	public TyricParser parser;
	/**
	 * Display density, used to scale the text size.
	 */
	private final float density;

	/**
	 * Horizontal step between lead-in bars in px; verticalStep is the height each further bar
	 * adds.
	 */
	private int charSpacing;
	private int verticalStep;

	Paint paint;

	PlaybackSource mediaInfoListener = null;

	Handler handler;
	Runnable statusRunnable;
	Runnable refreshRunnable;
	boolean timerRunning;
	Timer timer;
	/**
	 * Drawn centered on the lower baseline by drawHighlight when set and narrow enough; reset
	 * clears it.
	 */
	LyricDisplayInfo highlightLine;
	/**
	 * Milliseconds the last onDraw took, -1 until a frame is drawn.
	 */
	long drawDuration;

	/**
	 * Only sets defaults; positions, colors and gradients stay unset until updateLayout runs from
	 * onSizeChanged.
	 */
	public TyricView(Context context, AttributeSet set) {
		super(context, set);
		density = getContext().getResources().getDisplayMetrics().density;

		beginModel = false;
		dotCount = 0;
		leftBarCount = 0;
		rightBarCount = 0;

		leadingGap = 0;

		charSpacing = 10;
		verticalStep = 10;
		upperBaselineY = 0;
		bottomBaselineY = 0;
		lowerBaselineY = 0;
		lowerGradientTop = 0;
		lowerGradientBottom = 0;
		upperGradientTop = 0;
		upperGradientBottom = 0;
		bottomGradientTop = 0;
		bottomGradientBottom = 0;
		lowerDotY = 0;
		upperDotY = 0;
		bottomDotY = 0;

		cachedPosition = 0;
		// Indexes of -1 mean no line is chosen, so updateForPosition skips character progress
		// until prepareLine runs.
		currentIndex = -1;
		nextIndex = -1;
		lastLineIndex = -1;
		pendingCharAdvance = false;
		upperActive = true;
		switchPending = false;
		saveCount = 0;
		paint = new Paint();
		mediaInfoListener = null;
		handler = new TyricViewHandler(this);
		refreshRunnable = new TyricViewRefreshTask(this);
		timerRunning = false;
		timer = null;
		drawDuration = -1L;
		statusRunnable = new TyricViewShowTask(this);

		// Text size is 20 scaled by density; every width measured from paint, such as textWidth
		// and charWidth, depends on it.
		paint.setTextSize(20.0F * density);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * 在四周偏移位置重复绘制矩形，形成描边
	 */
	private void drawStrokeRect(float aX, float aY, float aW, float aH,
			Canvas aCanvas) {
		// Offsets -2, 0 and 2 on each axis give nine copies, the unshifted one included, for a 2
		// px outline in the current paint color.
		for (int i = -2; i < 3; i += 2) {
			for (int j = -2; j < 3; j += 2) {
				aCanvas.drawRect(aX + i, aY + j, aW + i, aH + j, paint);
			}
		}
	}

	/**
	 * 在四周偏移位置重复绘制圆点，形成描边
	 */
	private void drawStrokeCircle(float aX, float aY, float aRadius,
			Canvas aCanvas) {
		// Same nine-offset outline as drawStrokeRect, for a circle.
		for (int i = -2; i < 3; i += 2) {
			for (int j = -2; j < 3; j += 2) {
				aCanvas.drawCircle(i + aX, j + aY, aRadius, paint);
			}
		}
	}

	/**
	 * 点点
	 */
	private void drawDotRow(int aDotX, int aDotY, int aX, int aY, int aCount,
			Canvas aCanvas) {
		// Dot mode draws dotCount circles and ignores aCount, aX and aY; bar mode ignores aDotX
		// and aDotY.
		if (beginModel) {
			for (int i = 0; i < dotCount; i++) {
				paint.setShader(null);
				paint.setColor(colorStyle.activeStrokeColor);
				// The outline is drawn with the shader cleared so the plain color shows, then the
				// circle body on top with the gradient.
				drawStrokeCircle((5 + dotRadius + aDotX) * (i + 1), aDotY,
						dotRadius, aCanvas);
				paint.setShader(upperFillGradient);
				aCanvas.drawCircle((5 + dotRadius + aDotX) * (i + 1), aDotY,
						dotRadius, paint);
			}
		} else {
			drawBarRow(aCount, aX, aY, aCanvas);
		}
	}

	private void drawBarRow(int aCount, int aX, int aY, Canvas aCanvas) {
		// Bar i spans 5 px starting at aX-(i+1)*charSpacing+5 and rises verticalStep*i above aY;
		// with aCount 3 and spacing 10 the bars start at aX-35, aX-25 and aX-15 and are 30, 20 and
		// 10 px tall, the tallest farthest left.
		for (int i = aCount; i > 0; i--) {
			// TODO： 这里的计算需要再看看
			paint.setShader(null);
			paint.setColor(colorStyle.inactiveStrokeColor);
			drawStrokeRect(aX - (i + 1) * charSpacing + 5, aY - verticalStep
					* i, aX - (i + 1) * charSpacing + 10, aY, aCanvas);
			// Unsung bars: outline in the inactive color with no shader, then the body with the
			// shadow gradient.
			paint.setShader(lowerShadowGradient);
			aCanvas.drawRect(aX - (i + 1) * charSpacing + 5, aY - verticalStep
					* i, aX - (i + 1) * charSpacing + 10, aY, paint);
		}
	}

	/**
	 * 把歌词开始之前的滚动条在画布上显示出来
	 */
	private void drawClippedBars(int aX, int aY, Canvas aCanvas) {
		// With leftBarCount 3 and spacing 10, offset is aX-40 and the clip ends at
		// aX-37+leadingGap: a gap of 10 reaches aX-27 and fills only the bar at aX-35, 20 fills
		// two, 30 all three, and 0 none.
		int offset = aX - (leftBarCount + 1) * charSpacing;
		// The clip starts 2 px left of the first bar and is leadingGap + 5 wide, so only the bars
		// already due show in the fill color. It is saved here and restored below.
		aCanvas.save();
		aCanvas.clipRect(offset - 2, 0, offset - 2 + leadingGap + 5, viewHeight);
		for (int i = leftBarCount; i > 0; i--) {
			// TODO: 这里的计算需要再看看
			paint.setShader(null);
			paint.setColor(colorStyle.activeStrokeColor);
			drawStrokeRect(aX - (i + 1) * charSpacing + 5, aY - verticalStep
					* i, aX - (i + 1) * charSpacing + 10, aY, aCanvas);
			paint.setShader(lowerFillGradient);
			aCanvas.drawRect(aX - (i + 1) * charSpacing + 5, aY - verticalStep
					* i, aX - (i + 1) * charSpacing + 10, aY, paint);
		}
		// Every caller sets saveCount from its own save(2) just before calling, so this balances
		// the save above and leaves the caller's save for onDraw.
		if (saveCount > 0) {
			aCanvas.restore();
		}
	}

	/**
	 * 刷新歌词
	 */
	private void updateLine(int position, int lineIndex, boolean reset) {
		// reset swaps in a fresh currentLine and puts the current line back on the upper row; both
		// callers pass true.
		if (reset) {
			upperActive = true;
			currentLine = new LyricDisplayInfo(this);
		}
		lastLineIndex = lineIndex;
		currentLine.line = parser.getLine(lineIndex);
		currentLine.startTime = currentLine.line.getLineTime();
		// Lines starting before 3 s get no countdown, so nothing below changes for them.
		if (!(currentLine.startTime < 3000)) {
			// diff is the time in ms until the line starts; once the line has begun it is
			// negative, which the branches below treat like under 1 s.
			int diff = currentLine.startTime - position;
			// 距离该行开始不超过6秒时才准备显示
			if (diff <= 6000) {
				currentLine.text = currentLine.line.getText();
				currentLine.textWidth = (int) paint
						.measureText(currentLine.text);
				currentLine.availableWidth = viewWidth - 20;
				currentLine.duration = currentLine.line.getDuration();
				currentLine.scrollOffset = 0;
				currentLine.charsWidth = 0;
				currentLine.charIndex = 0;
				currentLine.charOffset = 0;

				// nextLine must already exist here; updateForPosition creates it before calling.
				nextLine.line = parser.getLine(lineIndex + 1);
				if (nextLine.line != null) {
					nextLine.text = nextLine.line.getText();
					nextLine.textWidth = (int) paint
							.measureText(nextLine.text);
				}

				nextLine.availableWidth = viewWidth - 20;
				nextLine.scrollOffset = 0;
				if (beginModel) {
					// One dot per whole second left, capped at five: a diff of 3700 gives 3 dots.
					if (diff >= 5000)
						dotCount = 5;
					else if (diff >= 4000)
						dotCount = 4;
					else if (diff >= 3000)
						dotCount = 3;
					else if (diff >= 2000)
						dotCount = 2;
					else if (diff >= 1000)
						dotCount = 1;
					else
						dotCount = 0;
				} else {
					// Bar mode always shows three bars, and updateLeadingGap decides how many of
					// them look filled.
					rightBarCount = 0;
					leftBarCount = 3;
					updateLeadingGap(diff);
				}
			}
		}
	}

	/**
	 * 显示每段歌词高亮之处
	 */
	private void drawHighlight(Canvas aCanvas) {
		if ((highlightLine == null) || (highlightLine.text == null)) {
			return;
		}

		// Only a line that fits is drawn, centered on the lower baseline in the active outline and
		// fill gradient; a wider one is skipped.
		if (highlightLine.availableWidth >= highlightLine.textWidth) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setShader(null);
			paint.setColor(colorStyle.activeStrokeColor);
			drawStroke(highlightLine.text, centerX, lowerBaselineY, aCanvas);
			paint.setShader(lowerFillGradient);
			aCanvas.drawText(highlightLine.text, centerX, lowerBaselineY,
					paint);
		}
	}

	/**
	 * 描歌词文字的边
	 */
	private void drawStroke(String aText, float aX, float aY, Canvas aCanvas) {
		DebugLog.logParams("TyricView", "drawStroke", new String[] { "aText",
				"ax", "ay" }, new String[] { aText, aX + "", aY + "" });
		if ((aText == null) || ("".equals(aText))) {
			return;
		}
		for (int a = -2; a < 3; a += 2) {
			for (int b = -2; b < 3; b += 2) {
				aCanvas.drawText(aText, a + aX, b + aY, paint);
			}
		}
	}

	/**
	 * 根据距离歌词开始的时间计算等待条的显示宽度
	 */
	private void updateLeadingGap(int gapTime) {
		// The gap grows by one charSpacing per second as the line nears: 2500 ms gives 10, and 500
		// ms or a negative time gives 30.
		if (gapTime >= 3000)
			leadingGap = 0;
		else if (gapTime >= 2000)
			leadingGap = charSpacing;
		else if (gapTime >= 1000)
			leadingGap = 2 * charSpacing;
		else
			leadingGap = 3 * charSpacing;
	}

	/**
	 * 下一个 字高亮显示 （比如 北京欢迎你） 显示 “北” 字高亮 显示下一个“北” “欢迎你”
	 */
	private void prepareLine(int aLineIndex, int tim) {
		// clear the dot count and line offsets
		dotCount = 0;
		prevCharOffset = 0;
		prevCharDuration = 0;

		// compute current and next line indices
		currentIndex = aLineIndex;
		// On the last line nextIndex equals currentIndex, which below drops nextLine and later
		// lets advanceCursor blank the finished text.
		nextIndex = Math.min(aLineIndex + 1, parser.size() - 1);

		pendingCharAdvance = false;
		cachedPosition = 0;

		// The first line always takes the upper row; later lines flip rows unless a switch was
		// pending, in which case updateLine has already set the row.
		if (currentIndex <= 0) {
			upperActive = true;
		} else {
			rightBarCount = 0;
			if (!switchPending) {
				leftBarCount = 0;
				upperActive = !upperActive;
			} else if (switchPending && (currentIndex != lastLineIndex)) {
				leftBarCount = 0;
			}
		}

		switchPending = false;
		currentLine.charOffset = 0;
		currentLine.charsWidth = 0;
		currentLine.line = parser.getLine(currentIndex);
		currentLine.startTime = currentLine.line.getLineTime();
		currentLine.duration = currentLine.line.getDuration();
		// availableWidth keeps 10 px free on each side; with viewWidth 480 it is 460, and
		// wrapWidth below becomes (1380+2)>>2 = 345.
		currentLine.availableWidth = viewWidth - 20;
		currentLine.scrollOffset = 0;
		// 超过可用宽度的3/4时开始滚动
		currentLine.wrapWidth = (3 * currentLine.availableWidth + 2) >> 2;

		currentLine.text = currentLine.line.getText();
		currentLine.textWidth = (int) paint.measureText(currentLine.text);
		// An empty lyric shows a dotted placeholder, which advanceChar later sweeps as one unit
		// until the next line starts.
		if (currentLine.text.equals("")) {
			currentLine.text = ". . . . . .";
			currentLine.textWidth = (int) paint
					.measureText(currentLine.text);
		}

		// 当前时间所在的字序号
		currentLine.charIndex = currentLine.line.indexAt(tim);

		// 累计已唱字的宽度和时间
		if (currentLine.charIndex > 1) {
			int charsWidth = 0;
			int prevDurationSum = 0;
			int widthAccum = 0;
			// The local charsWidth sums gaps, while widthAccum sums widths. Both cover chars 0 to
			// charIndex - 2, so lineStartOffset is the start time of the char before charIndex. That
			// char is sung too: its width is added below.
			for (int i = 0; i < currentLine.charIndex - 1; i++){
				widthAccum = (int) (widthAccum + paint
						.measureText(currentLine.line.getWord(i)));
				prevDurationSum += currentLine.line.getWordDuration(i);
				charsWidth += currentLine.line.getCharTime(i);
			}
			// Example: charIndex 3, line start 10000, durations 300 and 400 and gaps 50 and 50
			// give 10800, the start of char 2.
			lineStartOffset = currentLine.startTime + prevDurationSum
					+ charsWidth;
			currentLine.charsWidth = widthAccum;
		} else if (currentLine.charIndex == 1)
			lineStartOffset = currentLine.startTime;
		// After this, charsWidth covers every char before charIndex, so the fill clip starts at
		// the char being sung.
		if (currentLine.charIndex > 0)
			currentLine.charsWidth += (int) paint
					.measureText(currentLine.line.getWord(currentLine.charIndex - 1));
		// The next line is prepared only when one exists and the current line lasts under 6 s;
		// otherwise nextLine becomes null, and the second row stays empty until a later line fills
		// it.
		if ((currentIndex != nextIndex)
				&& (currentLine.duration < 6000)) {
			nextLine.line = parser.getLine(nextIndex);
			nextLine.startTime = nextLine.line.getLineTime();
			nextLine.availableWidth = viewWidth - 20;
			nextLine.scrollOffset = 0;
			nextLine.wrapWidth = (3 * nextLine.availableWidth + 2) >> 2;

			nextLine.text = nextLine.line.getText();
			nextLine.textWidth = (int) paint.measureText(nextLine.text);
			if (nextLine.text.equals("")) {
				nextLine.text = ". . . . . .";
				nextLine.textWidth = (int) paint
						.measureText(nextLine.text);
			}
		} else {
			nextLine = null;
		}
	}

	/**
	 * 显示下面一行歌词
	 */
	private void drawCurrentLine(Canvas aCanvas) {
		// Lines that fit along with their bars are centered; wider ones are left aligned and
		// shifted left by scrollOffset as advanceChar scrolls them.
		if (currentLine.availableWidth >= (currentLine.textWidth + leftBarCount
				* charSpacing)) {
			if (beginModel) {
				// Dots start 5 px right of the text's left edge and step 2*dotRadius+5 px.
				int curOffsetX = centerX - currentLine.textWidth / 2 + 5;
				for (int i = 0; i < dotCount; i++) {
					paint.setShader(null);
					paint.setColor(colorStyle.activeStrokeColor);
					drawStrokeCircle(
							(i * (2 * dotRadius + 5) + curOffsetX), lowerDotY,
							dotRadius, aCanvas);
					paint.setShader(lowerFillGradient);
					aCanvas.drawCircle(i * (2 * dotRadius + 5) + curOffsetX,
							lowerDotY, dotRadius, paint);
				}
			} else {
				int offsetX = centerX - currentLine.textWidth / 2 - 5;
				drawBarRow(leftBarCount, offsetX, lowerBaselineY, aCanvas);
			}
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setShader(null);
			paint.setColor(colorStyle.inactiveStrokeColor);
			drawStroke(currentLine.text, centerX, lowerBaselineY, aCanvas);
			paint.setShader(lowerShadowGradient);
			aCanvas.drawText(currentLine.text, centerX, lowerBaselineY, paint);
			// 画歌词进度条
			saveCount = aCanvas.save(2);
			if (!beginModel && (leftBarCount > 0)) {
				int k = centerX - currentLine.textWidth / 2 - 5;
				drawClippedBars(k, lowerBaselineY, aCanvas);
			}
			// Subtraction binds before the shift, so j is the left edge of the centered text:
			// viewWidth 480 and textWidth 200 give 140, and the clip shows charsWidth+charOffset
			// px from 138, the 2 px leaving room for the outline.
			int j = viewWidth - currentLine.textWidth >> 1;
			aCanvas.clipRect(j - 2, 0, j - 2 + currentLine.charsWidth
					+ currentLine.charOffset, viewHeight);
			paint.setShader(null);
			paint.setColor(colorStyle.activeStrokeColor);
			drawStroke(currentLine.text, centerX, lowerBaselineY, aCanvas);
			paint.setShader(lowerFillGradient);
			aCanvas.drawText(currentLine.text, centerX, lowerBaselineY, paint);
		} else {
			// 画点点
			int k = leftEdge - currentLine.scrollOffset;
			// The text starts after the bars, leftBarCount*charSpacing px right of the scrolled
			// edge.
			int m = k + (leftBarCount * charSpacing);
			drawDotRow(m, lowerDotY, m, lowerBaselineY, leftBarCount, aCanvas);
			// 画歌词
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setShader(null);
			paint.setColor(colorStyle.inactiveStrokeColor);
			drawStroke(currentLine.text, m, lowerBaselineY, aCanvas);
			paint.setShader(lowerShadowGradient);
			aCanvas.drawText(currentLine.text, m, lowerBaselineY, paint);
			// 画歌词进度条
			saveCount = aCanvas.save(2);
			if (!beginModel && leftBarCount > 0)
				drawClippedBars(m, lowerBaselineY, aCanvas);
			aCanvas.clipRect(m - 2, 0, m - 2 + currentLine.charsWidth
					+ currentLine.charOffset, viewHeight);
			paint.setShader(null);
			paint.setColor(colorStyle.activeStrokeColor);
			drawStroke(currentLine.text, m, lowerBaselineY, aCanvas);
			paint.setShader(lowerFillGradient);
			aCanvas.drawText(currentLine.text, m, lowerBaselineY, paint);
		}
	}

	/**
	 * 顺滑地滚动
	 */
	private void advanceChar(int tim) {
		// Loads timing for the char at charIndex; past the last char only the placeholder line is
		// reloaded, as one char that lasts until the next line's start.
		if (currentLine.charIndex < currentLine.line.wordCount()) {
			currentLine.charDuration = currentLine.line
					.getWordDuration(currentLine.charIndex);
			currentLine.charGap = currentLine.line
					.getCharTime(currentLine.charIndex);
			if (currentLine.charIndex > 0) {
				prevCharOffset = currentLine.line
						.getWordDuration(currentLine.charIndex - 1);
				prevCharDuration = currentLine.line
						.getCharTime(currentLine.charIndex - 1);
				// Start of this char = start of the previous char + its duration + its gap.
				currentLine.charStart = lineStartOffset + prevCharOffset
						+ prevCharDuration;
			} else {
				currentLine.charsWidth = 0;
				currentLine.charStart = currentLine.startTime;
			}
			currentLine.charText = currentLine.line
					.getWord(currentLine.charIndex);
			currentLine.charWidth = (int) paint
					.measureText(currentLine.charText);
		} else if (currentLine.text != null
				&& currentLine.text.equals(". . . . . .")) {
			currentLine.charIndex = 0;
			currentLine.charsWidth = 0;
			currentLine.charStart = currentLine.startTime;
			currentLine.duration = 0;
			currentLine.charWidth = (int) paint
					.measureText(currentLine.text);
			currentLine.charDuration = parser.getLine(nextIndex)
					.getLineTime()
					- currentLine.startTime;
		}

		// Chars of 1 ms or less are skipped whole: charIndex moves on and their width counts as
		// sung.
		if (currentLine.charDuration > 1) {
			// Linear fill within the char, rounded by adding (charDuration+charWidth)>>1 before
			// dividing: 150 ms into a 300 ms, 40 px char gives (6000+170)/300 = 20 px. It is
			// negative before charStart and exceeds charWidth after the char ends.
			currentLine.charOffset = ((tim - currentLine.charStart)
					* currentLine.charWidth + (currentLine.charDuration + currentLine.charWidth >> 1))
					/ currentLine.charDuration;

			int k = currentLine.wrapWidth;
			// Only lines wider than the view scroll, once the sung width passes wrapWidth and
			// while scrollOffset+availableWidth stays below textWidth+5: sung 400 with wrapWidth
			// 345 gives scrollOffset 55.
			if ((currentLine.textWidth > currentLine.availableWidth)
					&& (k > 0)
					&& (currentLine.charsWidth + currentLine.charOffset > k)
					&& (currentLine.scrollOffset + currentLine.availableWidth < currentLine.textWidth
							+ 5))
				currentLine.scrollOffset = (currentLine.charsWidth
						+ currentLine.charOffset - k);
		}

		else {
			currentLine.charIndex += 1;
			currentLine.charsWidth += currentLine.charWidth;
		}
	}

	/**
	 * 处理歌词开始和结束
	 */
	private void handleLineEnd(int tim, int charEnd) {
		// The second test implies the first, so this runs whenever tim is before charEnd, which
		// advanceCursor has moved to the end of the char's trailing gap.
		if ((tim < charEnd) || ((currentLine.charIndex >= currentLine.line
				.wordCount()) && (tim < charEnd))) {
			// The first call in the gap adds the char's width plus 2 px and caches the total;
			// later calls restore that total instead of adding again.
			if (cachedPosition == 0) {
				currentLine.charsWidth += currentLine.charWidth + 2;
				cachedPosition = currentLine.charsWidth;
				pendingCharAdvance = true;
			} else {
				currentLine.charsWidth = cachedPosition;
			}
		}
		// Only lines of 6 s or more: when duration-(tim-charEnd) drops below 6000 a switch is
		// requested (duration 8000, 2500 ms past charEnd gives 5500); otherwise a fully sung line
		// is blanked and currentIndex jumps to nextIndex.
		if (currentLine.duration >= 6000) {
			int k = currentLine.duration - (tim - charEnd);
			if (k < 6000) {
				switchPending = true;
			} else if ((currentLine.charIndex >= currentLine.line.wordCount()) && (tim >= charEnd)) {
				currentLine.text = "";
				currentIndex = nextIndex;
			}
		}
	}

	/**
	 * 当前字唱完后推进到下一个字
	 */
	private void advanceCursor(int tim) {
		// charEnd first marks the end of the sung char; the gap is only looked at once time passes
		// it and the fill has reached the char's width.
		int charEnd = currentLine.charStart + currentLine.charDuration;
		if ((tim >= charEnd) && (currentLine.charOffset >= currentLine.charWidth)) {
			charEnd += currentLine.charGap;
			// The index moves on only after the gap also ends, and never beyond wordCount.
			if ((tim >= charEnd)
					&& (currentLine.charIndex < currentLine.line.wordCount())) {
				currentLine.charIndex += 1;
				// handleLineEnd already added this width during the gap, so zeroing charWidth
				// keeps it from being added again.
				if (pendingCharAdvance) {
					currentLine.charWidth = 0;
					cachedPosition = 0;
					pendingCharAdvance = false;
				}
				currentLine.charsWidth += currentLine.charWidth;
				// The finished char's start becomes the base from which advanceChar computes the
				// next char's start.
				lineStartOffset = currentLine.charStart;
			}
			handleLineEnd(tim, charEnd);
			// When currentIndex equals nextIndex and the final char and its gap have ended, the
			// text is blanked so nothing stays on screen.
			if ((currentIndex == nextIndex)
					&& (tim >= charEnd)
					&& ((currentLine.charIndex - 1 >= currentLine.line.wordCount() - 1)))
				currentLine.text = "";
			// charOffset restarts so the next fill grows from the new charsWidth.
			currentLine.charOffset = 0;
		}
	}

	/**
	 * 画双行显示的歌词，当前行在上
	 */
	private void drawDoubleUpper(Canvas aCanvas) {
		// Any Throwable while drawing is printed, and the frame keeps whatever was drawn before
		// it.
		try {
			if ((nextLine != null) && (nextLine.text != null)
					&& (aCanvas != null)) {
				DebugLog.logMethod("TyricView", "doubleleShowDown",
						"双行显示之当前行在上   aCanvas:" + aCanvas);
				// The next line is skipped when its text matches the current line's.
				if ((nextLine.availableWidth > 0)
						&& (currentLine != null)
						&& (currentLine.text != null)
						&& (!currentLine.text.equals(nextLine.text))) {
					// A fitting next line is right aligned at rightEdge, with its bars ending at
					// k, its left edge while dotRadius is 10; a wider one is left aligned after
					// its bars.
					if (nextLine.availableWidth >= (nextLine.textWidth + rightBarCount
							* charSpacing)) {
						int k = viewWidth - nextLine.textWidth - dotRadius;
						drawDotRow(rightEdge, bottomDotY, k, bottomBaselineY,
								rightBarCount, aCanvas);
						paint.setTextAlign(Paint.Align.RIGHT);
						paint.setShader(null);
						paint.setColor(colorStyle.inactiveStrokeColor);
						drawStroke(nextLine.text, rightEdge, bottomBaselineY, aCanvas);
						paint.setShader(bottomShadowGradient);
						aCanvas.drawText(nextLine.text, rightEdge, bottomBaselineY, paint);
					} else {
						int k = leftEdge;

						int m = k + (rightBarCount * charSpacing);
						drawDotRow(m, bottomDotY, m, bottomBaselineY,
								rightBarCount, aCanvas);
						paint.setTextAlign(Paint.Align.LEFT);
						paint.setShader(null);
						paint.setColor(colorStyle.inactiveStrokeColor);
						drawStroke(nextLine.text, m, bottomBaselineY, aCanvas);
						paint.setShader(bottomShadowGradient);
						aCanvas.drawText(nextLine.text, m, bottomBaselineY, paint);
					}
				}
			}
			// The current line takes the upper row, left aligned and scrolled, with the same
			// shadow pass followed by a clipped fill pass as drawCurrentLine.
			if ((currentLine != null) && (currentLine.text != null)) {
				int k = leftEdge - currentLine.scrollOffset;

				int m = k + (leftBarCount * charSpacing);
				drawDotRow(m, upperDotY, m, upperBaselineY, leftBarCount,
						aCanvas);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setShader(null);
				paint.setColor(colorStyle.inactiveStrokeColor);
				drawStroke(currentLine.text, m, upperBaselineY, aCanvas);
				paint.setShader(upperShadowGradient);
				aCanvas.drawText(currentLine.text, m, upperBaselineY, paint);
				saveCount = aCanvas.save(2);
				if (!beginModel && leftBarCount > 0)
					drawClippedBars(m, upperBaselineY, aCanvas);
				aCanvas.clipRect(m - 2, 0, m - 2 + currentLine.charsWidth
						+ currentLine.charOffset, viewHeight);
				paint.setShader(null);
				paint.setColor(colorStyle.activeStrokeColor);
				drawStroke(currentLine.text, m, upperBaselineY, aCanvas);
				paint.setShader(upperFillGradient);
				aCanvas.drawText(currentLine.text, m, upperBaselineY, paint);
				return;
			}
		} catch (Throwable aException) {
			aException.printStackTrace();
		}
	}

	/**
	 * 双行模式，当前行在下
	 */
	private void drawDoubleLower(Canvas aCanvas) {
		try {
			if ((nextLine != null) && (nextLine.text != null)
					&& (aCanvas != null)) {
				DebugLog.logMethod("TyricView", "doubleleShowDown",
						"双行显示之当前行在下   aCanvas:" + aCanvas);
				// Here the next line takes the upper row, left aligned after rightBarCount bars
				// and drawn only in shadow colors.
				if ((currentLine != null) && (currentLine.text != null)
						&& (!currentLine.text.equals(nextLine.text))) {
					int k = leftEdge;
					int m = k + (rightBarCount * charSpacing);
					drawDotRow(m, upperDotY, m, upperBaselineY,
							rightBarCount, aCanvas);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setShader(null);
					paint.setColor(colorStyle.inactiveStrokeColor);
					drawStroke(nextLine.text, m, upperBaselineY, aCanvas);
					paint.setShader(upperShadowGradient);
					aCanvas.drawText(nextLine.text, m, upperBaselineY, paint);
				}
			}
			if ((currentLine != null) && (currentLine.text != null)
					&& (currentLine.availableWidth > 0)) {
				// A fitting current line is right aligned; k is its left edge, where the fill clip
				// starts so the fill grows left to right: viewWidth 480 and textWidth 200 give k
				// 270.
				if (currentLine.availableWidth >= (currentLine.textWidth + leftBarCount
						* charSpacing)) {
					int k = viewWidth - currentLine.textWidth - dotRadius;
					drawDotRow(rightEdge, bottomDotY, k, bottomBaselineY, leftBarCount, aCanvas);
					paint.setTextAlign(Paint.Align.RIGHT);
					paint.setShader(null);
					paint.setColor(colorStyle.inactiveStrokeColor);
					drawStroke(currentLine.text, rightEdge, bottomBaselineY, aCanvas);
					paint.setShader(bottomShadowGradient);
					aCanvas.drawText(currentLine.text, rightEdge, bottomBaselineY, paint);
					saveCount = aCanvas.save(2);
					if (!beginModel && leftBarCount > 0)
						drawClippedBars(k, bottomBaselineY, aCanvas);
					aCanvas.clipRect(k - 2, 0, k - 2 + currentLine.charsWidth + currentLine.charOffset, viewHeight);
					paint.setShader(null);
					paint.setColor(colorStyle.activeStrokeColor);
					drawStroke(currentLine.text, rightEdge, bottomBaselineY, aCanvas);
					paint.setShader(bottomFillGradient);
					aCanvas.drawText(currentLine.text, rightEdge, bottomBaselineY, paint);
				} else {
					//highlight
					int k = leftEdge - currentLine.scrollOffset;
					int m = k + (leftBarCount * charSpacing);
					drawDotRow(m, bottomDotY, m, bottomBaselineY, leftBarCount, aCanvas);
					paint.setTextAlign(Paint.Align.LEFT);
					paint.setShader(null);
					paint.setColor(colorStyle.inactiveStrokeColor);
					drawStroke(currentLine.text, m, bottomBaselineY, aCanvas);
					paint.setShader(bottomShadowGradient);
					aCanvas.drawText(currentLine.text, m, bottomBaselineY, paint);
					saveCount = aCanvas.save(2);

					if (!beginModel && leftBarCount > 0)
						drawClippedBars(m, bottomBaselineY, aCanvas);
					aCanvas.clipRect(m - 2, 0, m - 2 + currentLine.charsWidth + currentLine.charOffset, viewHeight);
					paint.setShader(null);
					paint.setColor(colorStyle.activeStrokeColor);
					drawStroke(currentLine.text, m, bottomBaselineY, aCanvas);
					paint.setShader(bottomFillGradient);
					aCanvas.drawText(currentLine.text, m, bottomBaselineY, paint);
				}
				return;
			}
		} catch (Throwable aException) {
			aException.printStackTrace();
		}
	}

	/**
	 * 重新设置歌词在屏幕上显示的内容和格式
	 */
	public void reset() {
		// Clearing parser makes updateForPosition do nothing until a parser is set again, and the
		// null lines leave onDraw with no lyric text to draw.
		currentIndex = -1;
		nextIndex = -1;
		lineStartOffset = 0;
		cachedPosition = 0;
		prevCharOffset = 0;
		prevCharDuration = 0;
		dotCount = 0;
		leftBarCount = 0;
		rightBarCount = 0;
		leadingGap = 0;
		pendingCharAdvance = false;
		switchPending = false;
		upperActive = true;
		currentLine = null;
		nextLine = null;
		highlightLine = null;
		parser = null;
	}

	/**
	 * Moves the display to a playback position in ms and schedules a redraw.
	 */
	public void updateForPosition(int position) {
		if (parser != null) {
			int nextLineIndex = parser.findLine(position);
			if (currentLine == null) {
				currentLine = new LyricDisplayInfo(this);
			}
			if (nextLine == null) {
				nextLine = new LyricDisplayInfo(this);
			}
			// A negative findLine result sends updateLine the first line, index 0; a pending
			// switch instead starts the next line's countdown early.
			if (nextLineIndex < 0) {
				updateLine(position, 0, true);
			} else if (switchPending) {
				updateLine(position, nextIndex, true);
			}
			if (nextLineIndex >= 0 && (nextLineIndex != currentIndex)) {
				prepareLine(nextLineIndex, position);
			}
			// Character progress runs only once prepareLine has chosen a line.
			if (currentIndex >= 0) {
				advanceChar(position);
				advanceCursor(position);
			}
			// postInvalidate may be called from any thread and schedules onDraw on the UI thread.
			postInvalidate();
		}
	}

	/**
	 * 根据控件尺寸计算各行位置和颜色渐变
	 */
	public void updateLayout(int aWidth, int aHeight) {
		viewWidth = aWidth;
		viewHeight = aHeight;

		dotRadius = 10;

		// Example with viewHeight 200: topMargin 100-5 = 95 and baseMargin 50-5-10 = 35, giving
		// baselines 105 (lower), 75 (upper) and 165 (bottom).
		topMargin = ((viewHeight + 1) >> 1) - ((dotRadius + 1) >> 1);
		baseMargin = ((viewHeight + 2) >> 2) - ((2 * dotRadius + 2) >> 2) - 10;
		lowerBaselineY = viewHeight - topMargin;
		upperBaselineY = (viewHeight >> 1) - baseMargin + 10;
		bottomBaselineY = viewHeight - baseMargin;

		// Dot rows sit at half of each baseline minus dotRadius: baselines 105, 75 and 165 give
		// 42, 27 and 72.
		lowerDotY = (lowerBaselineY >> 1) - dotRadius;
		upperDotY = (upperBaselineY >> 1) - dotRadius;
		bottomDotY = (bottomBaselineY >> 1) - dotRadius;

		// Each gradient spans the dotRadius px just above its baseline; CLAMP keeps the end colors
		// beyond that band.
		lowerGradientTop = lowerBaselineY - dotRadius;
		lowerGradientBottom = lowerBaselineY;
		upperGradientTop = upperBaselineY - dotRadius;
		upperGradientBottom = upperBaselineY;
		bottomGradientTop = bottomBaselineY - dotRadius;
		bottomGradientBottom = bottomBaselineY;

		leftEdge = 10;
		rightEdge = (viewWidth - 10);
		centerX = (viewWidth >> 1);
		if (colorStyle == null)
			colorStyle = new ColorStyle();
		// Only index 5 also sets both outline colors; the other cases keep whatever the ColorStyle
		// already holds.
		switch (colorStyleIndex) {
		case 0:
			colorStyle.fillStartColor = -4969;
			colorStyle.fillEndColor = -2108144;
			colorStyle.shadowStartColor = -6170632;
			colorStyle.shadowEndColor = -11097872;
			break;
		case 1:
			colorStyle.fillStartColor = -65926;
			colorStyle.fillEndColor = -93679;
			colorStyle.shadowStartColor = -95232;
			colorStyle.shadowEndColor = -2883584;
			break;
		case 2:
			colorStyle.fillStartColor = -133702;
			colorStyle.fillEndColor = -724657;
			colorStyle.shadowStartColor = -216072;
			colorStyle.shadowEndColor = -1555247;
			break;
		case 3:
			colorStyle.fillStartColor = -10363649;
			colorStyle.fillEndColor = -13192705;
			colorStyle.shadowStartColor = -328966;
			colorStyle.shadowEndColor = -3092016;
			break;
		case 4:
			colorStyle.fillStartColor = -395238;
			colorStyle.fillEndColor = -1909478;
			colorStyle.shadowStartColor = -8786606;
			colorStyle.shadowEndColor = -14374383;
			break;
		case 5:
			colorStyle.fillStartColor = -15522383;
			colorStyle.fillEndColor = -15522383;
			colorStyle.shadowStartColor = -1;
			colorStyle.shadowEndColor = -1;
			colorStyle.activeStrokeColor = -1;
			colorStyle.inactiveStrokeColor = -16777216;
			break;
		default:
			break;
		}
		// The gradients are rebuilt on each call so they follow the new baselines and palette.
		lowerFillGradient = new LinearGradient(0.0F, lowerGradientTop, 0.0F,
				lowerGradientBottom, colorStyle.fillStartColor,
				colorStyle.fillEndColor, Shader.TileMode.CLAMP);
		lowerShadowGradient = new LinearGradient(0.0F, lowerGradientTop, 0.0F,
				lowerGradientBottom, colorStyle.shadowStartColor,
				colorStyle.shadowEndColor, Shader.TileMode.CLAMP);
		upperFillGradient = new LinearGradient(0.0F, upperGradientTop, 0.0F,
				upperGradientBottom, colorStyle.fillStartColor,
				colorStyle.fillEndColor, Shader.TileMode.CLAMP);
		upperShadowGradient = new LinearGradient(0.0F, upperGradientTop, 0.0F,
				upperGradientBottom, colorStyle.shadowStartColor,
				colorStyle.shadowEndColor, Shader.TileMode.CLAMP);
		bottomFillGradient = new LinearGradient(0.0F, bottomGradientTop, 0.0F,
				bottomGradientBottom, colorStyle.fillStartColor,
				colorStyle.fillEndColor, Shader.TileMode.CLAMP);
		bottomShadowGradient = new LinearGradient(0.0F, bottomGradientTop,
				0.0F, bottomGradientBottom, colorStyle.shadowStartColor,
				colorStyle.shadowEndColor, Shader.TileMode.CLAMP);
	}

	/**
	 * 调入歌曲，进行检测歌词是否存在等准备工作
	 */
	public void loadMediaItem(MediaItem aMediaItem) {
		DebugLog.logMethod("TyricView", "showTyric", "歌词初始化");
		if (aMediaItem != null) {
			// Any running lyric timer stops first.
			if (timerRunning) {
				Log.i("Ty", "22222222222");
				timer.cancel();
				timerRunning = false;
			}
			// 判断视图是否已经有歌词线程
			if (processor != null) {
				// 检测歌词数据是否变化
				if (aMediaItem.equals(processor.getMediaItem())) {
					// 发送更新歌词消息
					handler.removeCallbacks(statusRunnable);
					handler.post(statusRunnable);
				} else {
					// A different item clears the display, cancels the old thread and starts a new
					// one.
					reset();
					processor.cancel();
					processor = null;
					handler.removeCallbacks(statusRunnable);
					processor = new TrcSearchThread(aMediaItem);
					processor.start();
					handler.post(statusRunnable);
				}
			} else {
				reset();
				handler.removeCallbacks(statusRunnable);
				processor = new TrcSearchThread(aMediaItem);
				processor.start();
				handler.post(statusRunnable);
			}
		} else {
			// null clears the display and reports status 274 to the listener, if one is set.
			reset();
			if (mediaInfoListener != null) {
				mediaInfoListener.onLyricStatus(274);
			}
		}
	}

	/**
	 * 加载歌词
	 */
	public void loadTyric(String[] aLines) {
		if (timerRunning) {
			Log.i("Ty", "444444444444");
			timer.cancel();
			timerRunning = false;
		}
		handler.removeCallbacks(statusRunnable);
		if (processor != null) {
			processor.cancel();
			processor = null;
		}
		// reset clears parser, so the new parser has to be created after it.
		reset();
		parser = new TyricParser();
		parser.parseLines(aLines);
		// Only a loaded parser starts the refresh task and a Timer that runs TyricViewTimerTask
		// now and every 40 ms after.
		if (parser.isLoaded()) {
			handler.post(refreshRunnable);
			Log.i("Ty", "111111111111");
			// timerRunning was cleared above, so this always starts a new timer.
			if (!timerRunning) {
				timer = new Timer();
				timer.scheduleAtFixedRate(new TyricViewTimerTask(this), 0L, 40L);
				timerRunning = true;
			}
		}
		// Status 261 is reported whether or not parsing loaded.
		if (mediaInfoListener != null)
			mediaInfoListener.onLyricStatus(261);
	}

	/**
	 * Removes both posted tasks, stops the timer, then clears all display state.
	 */
	public void stopTyric() {
		handler.removeCallbacks(statusRunnable);
		handler.removeCallbacks(refreshRunnable);
		if (timerRunning) {
			Log.i("Ty", "3333333333");
			timer.cancel();
			timer.purge();
			timerRunning = false;
		}
		reset();
	}

	public ColorStyle getColorStyle() {
		return colorStyle;
	}

	/**
	 * 画出控件里面的所有图形
	 */
	@Override
	protected void onDraw(Canvas aCanvas) {
		super.onDraw(aCanvas);

		long drawBeginMillis = System.currentTimeMillis();
		// The highlight line is drawn in every mode, before the lyric rows.
		drawHighlight(aCanvas);

		if (tyricMode == 1) {
			if ((currentLine != null) && (currentLine.text != null)) {
				drawCurrentLine(aCanvas);
			}
		} else if (tyricMode == 2) {
			if (upperActive) {
				drawDoubleUpper(aCanvas);
			} else {
				drawDoubleLower(aCanvas);
			}
		}
		// Matches the single save(2) done by whichever draw method clipped in this frame.
		if (saveCount > 0) {
			aCanvas.restore();
			saveCount = 0;
		}
		// Measured around the drawing only, not the super call.
		drawDuration = System.currentTimeMillis() - drawBeginMillis;
	}

	/**
	 * 尺寸变化时重新计算布局
	 */
	@Override
	protected void onSizeChanged(int aWidth, int aHeight, int aOldWidth,
			int aOldHeight) {
		super.onSizeChanged(aWidth, aHeight, aOldWidth, aOldHeight);
		// Each size change recomputes positions and gradients from the new size.
		updateLayout(aWidth, aHeight);
	}

	public void setMediaInfoGetInterface(PlaybackSource mediaInfoListener) {
		this.mediaInfoListener = mediaInfoListener;
	}

	public void setTyricBeginModel(Boolean beginModel) {
		this.beginModel = beginModel;
	}

	public void setTyricModel(int model) {
		tyricMode = model;
	}

	/**
	 * Replaces the parser without clearing line state, unlike loadTyric.
	 */
	public void setTyricParser(TyricParser aParser) {
		this.parser = aParser;
	}
}
