/*
 * Builds word-timed lyrics as the user presses along with playing music. start splits the text
 * into rows of words, and each posted step then runs on the handler thread. advanceToNext closes
 * the interval since the last press, stores it according to the press state and moves to the next
 * word. markLastStep times the current word early, so the next press stores the pause after it,
 * and seekBack removes the last entry and seeks playback back. buildLrcLines joins the entries
 * under a song header, returns them as lines and saves them on another thread; reset prepares for
 * reuse.
 */
package com.lansabex.android.ttpodktv.component.tyricmaker;

import android.os.Handler;

import com.lansabex.android.ttpodktv.component.media.MediaItem;
import com.lansabex.android.ttpodktv.util.AppConstants;
import com.lansabex.android.ttpodktv.util.DebugLog;
import com.lansabex.android.ttpodktv.util.StorageUtils;
import com.lansabex.android.ttpodktv.util.StringUtils;
import com.lansabex.android.ttpodktv.widget.TyricMakerView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TyricMaker {
    /**
     * Press states, also used as step codes for postStep: START until the first press, UP while
     * the current word is not yet timed, COMPLETE after markLastStep timed it early, and DOWN
     * after seekBack stepped back.
     */
    @SuppressWarnings("WeakerAccess")
    public final static int PRESS_STATE_START = 256;

    @SuppressWarnings("WeakerAccess")
    public final static int PRESS_STATE_DOWN = 257;

    @SuppressWarnings("WeakerAccess")
    public final static int PRESS_STATE_UP = 258;

    @SuppressWarnings("WeakerAccess")
    public final static int PRESS_STATE_COMPLETE = 259;

    /**
     * Size of the window of upcoming text shown: the first 50 characters at start, then up to 49
     * characters after the current word in refreshView.
     */
    private final int MAX_TEXT_WAIT_TO_DRAW_LENGTH = 50;

    /**
     * Lead, in the units of getCurrentTime, for seeking back: stepBack seeks this far before the
     * restored start time, clamped at 0.
     */
    private final int MAX_START_TIME_INT = 2000;
    /**
     * Subtracted from a press time to make a row's head tag, so a row starts slightly before the
     * press that begins it; e.g. a press at 5000 gives a tag formatted from 4800.
     */
    private final int START_TIME_OFFSET = 200;
    /**
     * Smallest word duration: when two presses read the same playback time, the end is pushed 100
     * later, so no word gets a zero duration.
     */
    private long MIN_CHANGE_TIME_SPAN = 100;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the maker; postStep runs every step there, in post order.
     */
    private Handler mUIHandler = new Handler();
    /**
     * Set by start; TyricStepTask reads its play state before every step.
     */
    PlaybackSource playbackSource = null;
    private SeekTarget mSeekTarget = null;

    /**
     * Rows of words from splitWords; null before start, after reset, or when the text had no
     * words.
     */
    private String[][] mSplitStrings;
    private MediaItem mediaItem = null;

    /**
     * Read by TyricStepTask after each step and passed on to the view.
     */
    int mPressState = PRESS_STATE_START;
    /**
     * Word at the current position: null before the first move, and the empty string when
     * stepForward lands before the first word.
     */
    private String mCurrentDrawedText;
    /**
     * mStartTime is the playback time at which the current interval began, and mLastTime is the
     * length of the interval just closed.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    private long mLastTime = 0;
    /**
     * Current word position; column -1 means no word has been reached yet.
     */
    private int mCurrentRow = 0;
    private int mCurrentColumn = -1;
    /**
     * Concatenation of every final word from splitWords, which refreshView slices into drawn and
     * waiting parts.
     */
    private String mIntactStr = "";// 整行
    /**
     * Timed entries, one per word: an optional head tag, then "<duration>text", optionally a
     * trailing "<pause>" tag and a "\n" that closes a row; buildLrcLines joins them as they are.
     */
    private List mTrcLines = null;
    /**
     * Head time tag waiting to prefix the next word entry; set for the first row and after a row's
     * last word, and used once by appendTrcLine.
     */
    private String mStartTimeStr = null;
    /**
     * Index in mIntactStr of the last character of the current word, -1 before the first word;
     * e.g. the words "Hi " and then "你" give 2 and then 3.
     */
    private int mTextPositionMarked = -1;
    private boolean mIsCompleted = false;
    /**
     * Shared with TyricStepTask, which pushes the press state to it.
     */
    TyricMakerView view = null;
    /**
     * The drawn text position is set to half the view width once, on the first move; reset clears
     * this flag so the next run starts centred again.
     */
    private boolean mIsDrawedTextPositionInited = false;
    private TyricListener mListener = null;

    public TyricMaker(TyricMakerView tyricMakerView) {
        view = tyricMakerView;
    }

    /**
     * Classifies a character for splitWords: 3 for ASCII letters and the apostrophe, 2 for ASCII
     * digits, 4 for an ASCII or ideographic space, and 1 for anything else, such as each Chinese
     * character. Letters and digits share one word buffer, so "ab12" stays one word.
     */
    private int getCharType(char aChar) {
        int charType = 1;
        if (aChar <= 'Z' && aChar >= 'A'
                || aChar <= 'z' && aChar >= 'a' || aChar == '\'') {
            charType = 3;
        } else if (aChar <= '9' && aChar >= '0') {
            charType = 2;
        } else if (aChar == ' ' || aChar == '　') {
            charType = 4;
        }
        return charType;
    }

    private void writeHeadTimeTag(int aTimeTag) {
        DebugLog.logParams("MakeTyric", "writeHeadTimeTag", new String[]{"aTimeTag"}, new String[]{aTimeTag + ""});
        // Callers run this before the position moves, so the current word is the one just closed:
        // only the last word of a row other than the final row sets a head tag for the next row.
        if (mCurrentColumn == mSplitStrings[mCurrentRow].length - 1
                && mCurrentRow != mSplitStrings.length - 1) {
            mStartTimeStr = StringUtils.formatLrcTime(aTimeTag - START_TIME_OFFSET);
        }
    }

    /**
     * Records the word just closed, since callers run it before the position moves. With text, it
     * appends "<aTime>text". With null, it puts aTime on the last entry as a trailing tag, adding
     * it to any trailing tag already there: "<300>Hi " plus 120 gives "<300>Hi <120>", and then
     * plus 80 gives "<300>Hi <200>".
     */
    private void appendTrcLine(String aAppedText, long aTime, boolean aIsEnd) {
        DebugLog.logParams("MakeTyric", "makeTRC", new String[]{"mStartTime", "mEndTime", "mLastTime",
                "aTime"}, new String[]{mStartTime + "", mEndTime + "", mLastTime + "", aTime + ""});
        if (aAppedText != null) {
            // The last word of a row is trimmed, since the row break stands in for its trailing
            // space.
            if (mCurrentColumn == mSplitStrings[mCurrentRow].length - 1) {
                aAppedText = aAppedText.trim();
            }

            // The pending head tag goes in front of only one entry and is then cleared.
            if (mStartTimeStr != null) {
                String lLastTimeStr = mStartTimeStr
                        + "<" + aTime + ">" + aAppedText;
                mTrcLines.add(lLastTimeStr);
                mStartTimeStr = null;
            } else {
                String lLastTimeStr = "<" + aTime + ">" + aAppedText;
                mTrcLines.add(lLastTimeStr);
            }

        } else {
            if (mTrcLines.size() > 0) {
                String lLastTimeStr = (String) (mTrcLines.remove(mTrcLines
                        .size() - 1));
                // A row's line break is removed before the tag is added; only the aIsEnd step
                // below can put it back.
                if (lLastTimeStr.endsWith("\n")) {
                    lLastTimeStr = lLastTimeStr.substring(0,
                            lLastTimeStr.length() - 1);
                }

                if (lLastTimeStr.endsWith(">")) {
                    int lTagStartIndex = lLastTimeStr.lastIndexOf("<");
                    int lLastIndex = lLastTimeStr.length() - 1;
                    String lPreText = null;

                    // The duration already in the trailing tag is parsed and added, so the entry
                    // keeps a single pause tag.
                    if (lTagStartIndex > 0) {
                        lPreText = lLastTimeStr.substring(0, lTagStartIndex);
                        aTime += Long.valueOf(lLastTimeStr.substring(lTagStartIndex + 1, lLastIndex));
                    }
                    lLastTimeStr = lPreText + "<" + aTime + ">";
                } else {
                    lLastTimeStr = lLastTimeStr + "<" + aTime + ">";
                }

                mTrcLines.add(lLastTimeStr);
            }
        }

        // Ends the row with "\n" when the closed word is the last of a row other than the final
        // one, so the final row never gets a break.
        if (aIsEnd) {
            if (mCurrentRow != mSplitStrings.length - 1 && mCurrentColumn == mSplitStrings[mCurrentRow].length - 1) {
                String lStrBuffer = (String) mTrcLines.remove(mTrcLines.size() - 1);
                mTrcLines.add(lStrBuffer + "\n");
            }
        }
    }

    /**
     * Turns the text lines into rows of words and rebuilds mIntactStr from them. A line that is
     * empty after normalizeSpaces gives no row, so row numbers can differ from line numbers, and
     * null is returned when no line has a word. E.g. "Hi 你好" gives the row "Hi ", "你", "好 ".
     */
    private String[][] splitWords(String[] aLyricStrings) {
        StringBuffer lStrBuffer = new StringBuffer();
        List lSplitedStrList = new ArrayList();
        List lWordList = new ArrayList();
        String[][] lResult = null;
        int lPrevCharType = -1;
        char lChar;
        int lMaxIndex = -1;
        int lCharType;

        for (int j = 0; j < aLyricStrings.length; j++) {
            // Each line is normalised first, so runs of spaces become ideographic spaces and both
            // ends are trimmed.
            String str = normalizeSpaces(aLyricStrings[j]);
            if (str.length() > 0) {
                int i = 0;
                lPrevCharType = getCharType(str.charAt(i));
                lMaxIndex++;
                while (i < str.length()) {
                    lChar = str.charAt(i);
                    lCharType = getCharType(lChar);

                    // A space after a space or after a single-character word joins the last word;
                    // after letters or digits it closes the buffer into a word that keeps the
                    // space.
                    if (lCharType == 4) {
                        if (lPrevCharType == 1 || lPrevCharType == 4) {
                            if (lWordList.size() > 0) {
                                String word = (String) lWordList
                                        .remove(lWordList.size() - 1)
                                        + lChar;
                                lWordList.add(word);
                            }
                        } else if (lStrBuffer.toString() != null) {
                            String word = lStrBuffer.toString() + lChar;
                            lWordList.add(word);
                            lStrBuffer = new StringBuffer();
                        }
                    } else if (lCharType == 1) {
                        if (lStrBuffer.length() > 0) {
                            lWordList.add(lStrBuffer.toString());
                            lStrBuffer = new StringBuffer();
                        }

                        lWordList.add(String.valueOf(lChar));

                    } else {
                        lStrBuffer = lStrBuffer.append(lChar);
                        // A run that reaches the line end is flushed here, because no later
                        // character would close it.
                        if (i == str.length() - 1) {
                            lWordList.add(lStrBuffer.toString());
                            lStrBuffer = new StringBuffer();
                        }
                    }

                    // At the line end the collected words become one row, and a fresh list starts
                    // for the next line.
                    if (i == str.length() - 1) {
                        if (lMaxIndex >= 0) {
                            if (lWordList != null
                                    && lWordList.size() > 0) {
                                lSplitedStrList.add(lWordList);
                            }
                            lWordList = new ArrayList();
                        }

                    }

                    lPrevCharType = lCharType;
                    i++;
                }
            }
        }

        StringBuffer lTrc = new StringBuffer();
        int lRowSize = lSplitedStrList.size();
        if (lRowSize > 0) {
            lResult = new String[lRowSize][];
            for (int i = 0; i < lRowSize; i++) {
                List lColumn = (List) lSplitedStrList.get(i);
                int lColumnSize = lColumn.size();
                lResult[i] = new String[lColumnSize];
                for (int j = 0; j < lColumnSize; j++) {
                    if (j == lColumnSize - 1) {
                        //空格算到前一个词
                        lResult[i][j] = ((String) lColumn.get(j)).trim() + " ";
                    } else {
                        lResult[i][j] = (String) lColumn.get(j);
                    }
                    // mIntactStr is built from these final strings, so each row's last word adds
                    // exactly one trailing space, and mTextPositionMarked counts the same
                    // characters.
                    lTrc.append(lResult[i][j]);
                }
            }
        }

        mIntactStr = lTrc.toString();

        DebugLog.logParams("MakeTyric", "formatLrc", new String[]{"formatLrc", "mIntactTrc"}, new String[]{String.valueOf(lResult), mIntactStr + ""});
        return lResult;
    }

    /**
     * Handles a press that moves on: it closes the interval from mStartTime to now, records it
     * according to the state the previous step left, then moves to the next word and leaves state
     * UP. E.g. a start of 1000 and a current time of 1450 give mLastTime 450, and the next
     * interval starts at 1450.
     */
    final void advanceToNext() {
        // Text with no words (blank lines only) gives no rows, so there is nothing to advance to.
        if (mIsCompleted || playbackSource == null || mSplitStrings == null) {
            return;
        }
        String lDrawText = mCurrentDrawedText;
        mEndTime = playbackSource.getCurrentTime();
        if (mEndTime == mStartTime) {
            mEndTime = mStartTime + MIN_CHANGE_TIME_SPAN;
        }
        mLastTime = mEndTime - mStartTime;
        DebugLog.logParams("MakeTyric", "toNext", new String[]{"mStartTime", "mEndTime", "mLastTime"}, new String[]{mStartTime + "", mEndTime + "", mLastTime + ""});
        mStartTime = mEndTime;
        switch (mPressState) {
            // First press: no word was current, so only the first row's head tag is prepared.
            case PRESS_STATE_START: {
                mStartTimeStr = StringUtils.formatLrcTime(mEndTime
                        - START_TIME_OFFSET);
                break;
            }
            // After seekBack, the interval is added as a trailing tag to the last entry left. It
            // is skipped when not positive, as when the two-second seek put playback before
            // mStartTime. With no entries left, the first row's head tag is prepared again.
            case PRESS_STATE_DOWN: {
                if (mTrcLines != null && mTrcLines.size() == 0) {
                    mStartTimeStr = StringUtils.formatLrcTime(mEndTime
                            - START_TIME_OFFSET);
                }
                if (mLastTime > 0) {
                    appendTrcLine(null, mLastTime, true);
                }

                writeHeadTimeTag((int) mStartTime);
                break;
            }
            // Normal step: the word that was current is stored with its duration and may end its
            // row; lDrawText holds it before moveToNextWord replaces it.
            case PRESS_STATE_UP: {
                if (lDrawText != null) {
                    appendTrcLine(lDrawText, mLastTime, true);
                    writeHeadTimeTag((int) mEndTime);
                }
                break;
            }
            // markLastStep already stored the word, so this interval is the pause after it, stored
            // as a trailing tag, except on the text's last word.
            case PRESS_STATE_COMPLETE: {

                if (mCurrentRow != mSplitStrings.length - 1
                        || mCurrentColumn != mSplitStrings[mCurrentRow].length - 1) {
                    appendTrcLine(null, mLastTime, true);
                }

                writeHeadTimeTag((int) mEndTime);
                break;
            }

            default:
                break;
        }
        // Moving only after recording matters, because appendTrcLine and writeHeadTimeTag read the
        // position of the word just closed.
        moveToNextWord();
        mPressState = PRESS_STATE_UP;
    }

    /**
     * Scrolls the view left by the width of the word being left, then advances the column,
     * wrapping to the next row. Past the last word it clamps back onto that word, reports
     * completion to the view and the listener, and returns without changing the current word or
     * mTextPositionMarked.
     */
    private void moveToNextWord() {
        DebugLog.logParams("MakeTyric", "doNext", new String[]{"mStartTime", "mEndTime", "mLastTime"}, new String[]{mStartTime + "", mEndTime + "", mLastTime + ""});
        int lStartX = view.getWidth() / 2;
        if (!mIsDrawedTextPositionInited) {
            view.setDrawedTextPosition(lStartX);
            mIsDrawedTextPositionInited = true;
        }
        // Fires as the last word of the last row becomes current, also when that row has only
        // one word and is entered from the row before.
        if ((mCurrentRow == mSplitStrings.length - 1 && mCurrentRow >= 0
                && mCurrentColumn == mSplitStrings[mCurrentRow].length - 2)
                || (mCurrentRow == mSplitStrings.length - 2 && mSplitStrings[mCurrentRow + 1].length == 1
                && mCurrentColumn == mSplitStrings[mCurrentRow].length - 1)) {
            if (mListener != null) {
                mListener.onNextRequested();
            }
        }
        if (mCurrentDrawedText != null) {
            view.setDrawedTextPosition(view
                    .getDrawedTextPosition()
                    - view.getPainted().measureText(mCurrentDrawedText));
        }
        mCurrentColumn++;
        if (mCurrentColumn == mSplitStrings[mCurrentRow].length) {
            mCurrentRow += 1;
            if (mCurrentRow >= mSplitStrings.length) {
                mCurrentRow = mSplitStrings.length - 1;
                mCurrentColumn = mSplitStrings[mCurrentRow].length - 1;
                mIsCompleted = true;
                view.setIsCompleted(mIsCompleted);

                if (mListener != null) {
                    mListener.onCompleted(mIsCompleted);
                }
                mPressState = PRESS_STATE_UP;
                return;
            }
            mCurrentColumn = 0;
        }

        mCurrentDrawedText = mSplitStrings[mCurrentRow][mCurrentColumn];
        mTextPositionMarked += mCurrentDrawedText.length();
    }

    /**
     * First half of seekBack: moves back one word and seeks playback 2000 before the restored
     * start time. In COMPLETE and DOWN the last entry is removed and its durations are taken off
     * mStartTime; in UP the current word was never stored, so only the seek happens. Does nothing
     * once completed.
     */
    private void stepBack() {
        if (mIsCompleted) {
            return;
        }
        long lPlayPosition = 0;
        // A word must be current here, since its length is read; -1 is the floor and matches the
        // no-word position.
        mTextPositionMarked -= mCurrentDrawedText.length();
        if (mTextPositionMarked < 0) {
            mTextPositionMarked = -1;
        }
        mCurrentColumn--;
        if (mPressState == PRESS_STATE_COMPLETE
                || mPressState == PRESS_STATE_DOWN) {
            // E.g. removing "<300>Hi <120>" with mStartTime 5000 restores 4580 and seeks to 2580.
            long lLastDuration = consumeLastDuration();
            mStartTime -= lLastDuration;
            if (mStartTime < 0) {
                mStartTime = 0;
            }
            lPlayPosition = mStartTime - MAX_START_TIME_INT;
        } else if (mPressState == PRESS_STATE_UP) {
            lPlayPosition = mStartTime - MAX_START_TIME_INT;
        } else {
            // START gets no seek here, because seekBack handles that state itself.
            return;
        }
        if (lPlayPosition < 0) {
            lPlayPosition = 0;
        }
        mSeekTarget.onSeek((int) lPlayPosition);
    }

    /**
     * Second half of seekBack: moves a column of -1 to the last word of the previous row, or keeps
     * it at -1 on the first row, makes that word current and scrolls right by its width, undoing
     * the left shift made when it was left. If the text was completed, completion is cleared
     * first; stepBack changed nothing then, so the last word becomes current again.
     */
    private void stepForward() {
        if (mIsCompleted) {
            mIsCompleted = false;
            view.setIsCompleted(mIsCompleted);

            if (mListener != null) {
                mListener.onCompleted(mIsCompleted);
            }
        }
        if (mCurrentColumn < 0) {
            mCurrentRow -= 1;
            if (mCurrentRow < 0) {
                mCurrentRow = 0;
                mCurrentColumn = -1;
            } else {
                mCurrentColumn = mSplitStrings[mCurrentRow].length - 1;
            }
        }
        if (mCurrentColumn >= 0) {
            mCurrentDrawedText = mSplitStrings[mCurrentRow][mCurrentColumn];
        } else {
            // Before the first word the empty string has zero width, so the view does not move.
            mCurrentDrawedText = "";
        }
        view.setDrawedTextPosition(view
                .getDrawedTextPosition()
                + view
                .getPainted().measureText(mCurrentDrawedText));
    }

    /**
     * Times the current word now instead of at the next advance: it appends "<duration>word"
     * without a row break and sets COMPLETE, so the following advanceToNext stores the pause and
     * ends the row. It acts only in UP, so repeated calls before the next advance change nothing.
     * On the text's last word it completes and scrolls that word out.
     */
    final void markLastStep() {
        if (mIsCompleted || playbackSource == null) {
            return;
        }

        if (mPressState == PRESS_STATE_UP) {
            mEndTime = playbackSource.getCurrentTime();
            mLastTime = mEndTime - mStartTime;
            mStartTime = mEndTime;
            appendTrcLine(mCurrentDrawedText, mLastTime, false);

            if (mCurrentRow == mSplitStrings.length - 1
                    && mCurrentColumn == mSplitStrings[mCurrentRow].length - 1) {
                mIsCompleted = true;
                view.setIsCompleted(mIsCompleted);
                if (mListener != null) {
                    mListener.onCompleted(mIsCompleted);
                }
                if (mCurrentDrawedText != null) {
                    view.setDrawedTextPosition(view
                            .getDrawedTextPosition()
                            - view
                            .getPainted().measureText(
                                    mCurrentDrawedText));
                }
            }
            mPressState = PRESS_STATE_COMPLETE;
        }
    }

    /**
     * In START nothing has been timed, so playback just goes back to 0. Otherwise stepBack and
     * then stepForward run, and state DOWN makes the next advanceToNext add its interval as a
     * trailing tag rather than as a new word.
     */
    final void seekBack() {
        if (mPressState == PRESS_STATE_START) {
            mSeekTarget.onSeek(0);
        } else {
            stepBack();
            stepForward();
            mPressState = PRESS_STATE_DOWN;
        }
    }

    /**
     * Splits mIntactStr around the current word: the drawn part runs through the word's last
     * character, and the waiting part holds up to 49 characters after it, or the first 50 when no
     * word is current. E.g. position 2 in a 100-character text draws characters 0 to 2 and waits 3
     * to 51. A position at or past the end leaves both parts null.
     */
    final void refreshView() {
        String lWaitToDraw = null;
        String lDrawedText = null;
        if (mTextPositionMarked >= 0) {
            if (mTextPositionMarked < mIntactStr.length()) {
                lDrawedText = mIntactStr.substring(0, mTextPositionMarked + 1);
                if (mTextPositionMarked + MAX_TEXT_WAIT_TO_DRAW_LENGTH <= mIntactStr
                        .length()) {
                    lWaitToDraw = mIntactStr.substring(mTextPositionMarked + 1,
                            mTextPositionMarked
                                    + MAX_TEXT_WAIT_TO_DRAW_LENGTH);
                } else {
                    lWaitToDraw = mIntactStr.substring(mTextPositionMarked + 1);
                }
            }

        } else {
            if (mIntactStr.length() >= MAX_TEXT_WAIT_TO_DRAW_LENGTH) {
                lWaitToDraw = mIntactStr.substring(0,
                        MAX_TEXT_WAIT_TO_DRAW_LENGTH);
            } else {
                lWaitToDraw = mIntactStr;
            }
        }

        view.setCurrentText(mCurrentDrawedText);
        view.setDrawedText(lDrawedText);
        view.setWaitToDrawText(lWaitToDraw);
        view.setCurrentRow(mCurrentRow);
        view.setCurrentColumn(mCurrentColumn);
    }

    /**
     * Removes the last entry and returns the sum of every "<n>" value in it, scanning tag by tag
     * from the left; "<300>Hi <120>" gives 420, and an empty list gives 0. Any pending head tag is
     * also cleared, so the next entry only gets one if a later step sets it again.
     */
    private long consumeLastDuration() {
        mStartTimeStr = null;
        if (mTrcLines != null && mTrcLines.size() > 0) {
            String lLastTimeStr = (String) (mTrcLines
                    .remove(mTrcLines.size() - 1));

            if (lLastTimeStr != null) {
                int lStartIndex = lLastTimeStr.indexOf("<");
                int lEndIndex = lLastTimeStr.indexOf(">");
                long lDuration = 0;
                while (lStartIndex != -1 && lStartIndex < lEndIndex) {
                    String lTime = lLastTimeStr.substring(lStartIndex + 1,
                            lEndIndex);
                    lDuration += Long.valueOf(lTime);
                    lLastTimeStr = lLastTimeStr.substring(lEndIndex + 1);
                    lStartIndex = lLastTimeStr.indexOf("<");
                    lEndIndex = lLastTimeStr.indexOf(">");
                }
                return lDuration;
            }
        }
        return 0;
    }

    public String normalizeSpaces(String s) {
        return s.replaceAll("　", "  ").trim().replaceAll("  ", "　");
    }

    /**
     * Queues the step on mUIHandler instead of running it, so steps posted from any thread run one
     * at a time, in order, on the handler's thread.
     */
    public void postStep(int operationType, boolean aCanOperation) {
        mUIHandler.post(new TyricStepTask(this, operationType));
    }

    public void setListener(TyricListener aListener) {
        mListener = aListener;
    }

    /**
     * Writes srcString to aFileName in the app's lyric folder and replaces any file of that name.
     * The path is plain concatenation, so the folder string must end with a separator for the file
     * to land inside it. Errors are printed and not rethrown, and both streams are closed in
     * finally.
     */
    public void saveTrcFile(String aFileName, String srcString) {
        DebugLog.logParamsWithContext("MakeTyric", "saveTrcFile", new String[]{"aFileName", "srcString"}, new String[]{aFileName, srcString}, "保存TRC歌词文件到指定文件夹");
        String lFolder = AppConstants.APP_DIR + AppConstants.TRC_DIR;
        File lFile = new File(lFolder);
        // Only an existing folder can already hold the file, so the check is skipped right after
        // mkdirs.
        if (!lFile.exists()) {
            lFile.mkdirs();
        } else {
            if (StorageUtils.fileExists(lFolder, aFileName)) {
                StorageUtils.deleteFile(lFolder, aFileName);
            }
        }
        FileOutputStream output = null;
        ByteArrayInputStream input = null;
        try {
            output = new FileOutputStream(lFolder + aFileName);
            input = new ByteArrayInputStream(srcString.getBytes());
            //写入UTF8BOM头
            output.write(0xEF);
            output.write(0xBB);
            output.write(0xBF);

            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Each insert goes to position 0, so the header ends up in reverse call order: ar, ti, total,
     * then by, each on its own line. playbackSource and mediaItem are both dereferenced, so start
     * must have set them.
     */
    public void insertSongInfo(StringBuffer aTrc) {
        if (aTrc != null) {
            aTrc.insert(0, "[by:" + playbackSource.getSongName() + "]\n");
            aTrc.insert(0, "[total:" + mediaItem.duration + "]\n");
            aTrc.insert(0, "[ti:" + mediaItem.title + "]\n");
            aTrc.insert(0, "[ar:" + mediaItem.artist + "]\n");
        }
        DebugLog.logParams("MakeTyric", "insertSongInformation", new String[]{"Info"}, new String[]{aTrc.toString() + ""});
    }

    /**
     * Prepares a run: splitting sets mSplitStrings and mIntactStr, the view gets the first 50
     * characters as waiting text, and the sources are stored for later steps. Null lines leave
     * everything unchanged, including a null playbackSource that TyricStepTask would dereference.
     * Position and timing are not cleared here, so reuse needs reset first.
     */
    public void start(String[] aTextLines, PlaybackSource aPlaybackSourceMusicPlayer, SeekTarget aPlayerSeekTarget,
                      MediaItem aMediaItem) {
        if (aTextLines != null) {
            mTrcLines = new ArrayList();
            mSplitStrings = splitWords(aTextLines);
            if (mIntactStr.length() >= MAX_TEXT_WAIT_TO_DRAW_LENGTH) {
                view.setWaitToDrawText(mIntactStr.substring(0, MAX_TEXT_WAIT_TO_DRAW_LENGTH));
            } else {
                view.setWaitToDrawText(mIntactStr);
            }
            playbackSource = aPlaybackSourceMusicPlayer;
            mSeekTarget = aPlayerSeekTarget;
            mediaItem = aMediaItem;
            view.startScroll();
        }
    }

    /**
     * Joins the entries in order; they carry their own row breaks, so the split yields the header
     * lines followed by the rows. The trimmed text is saved as the display title plus ".trc" when
     * a song item is set. Null is returned when no entry was ever recorded.
     */
    public String[] buildLrcLines() {
        String[] lRet = null;
        String lTrcStr = null;
        if (mTrcLines != null && mTrcLines.size() != 0) {
            StringBuffer lStrBuffer = new StringBuffer();
            for (int i = 0; i < mTrcLines.size(); ++i) {
                lStrBuffer.append((String) mTrcLines.get(i));
            }
            insertSongInfo(lStrBuffer);
            lTrcStr = lStrBuffer.toString().trim();

            if (lTrcStr != null && lTrcStr.length() != 0) {
                if (mediaItem != null) {
                    String fileName = mediaItem.getDisplayTitle() + ".trc";
                    DebugLog.logParamsWithContext("MakeTyric", "getTyricArray", new String[]{"fileName"}, new String[]{fileName + ""}, "保存歌词名");
                    // The file write runs on its own thread, and the returned lines do not wait
                    // for it.
                    new Thread(new TrcSaveTask(this, fileName, lTrcStr)).start();
                }
                lRet = lTrcStr.split("\n");
            }
        }

        return lRet;
    }

    /**
     * Returns position, timing, entries and text to their initial values. The view, listener,
     * playback source and seek target are kept, and the view is not updated. start must follow
     * before new steps, since mSplitStrings is null until then.
     */
    public void reset() {
        mCurrentRow = 0;
        mCurrentColumn = -1;
        mCurrentDrawedText = null;
        mSplitStrings = null;
        mediaItem = null;
        mIntactStr = "";
        mTextPositionMarked = -1;
        mIsCompleted = false;
        mPressState = PRESS_STATE_START;
        mIsDrawedTextPositionInited = false;
        mStartTime = 0;
        mEndTime = 0;
        mLastTime = 0;
        mStartTimeStr = null;
        mTrcLines = null;
    }
}
