/*
 * Splits one lyric line's text into timed words marked by numeric <n> tags and keeps per-word
 * values for karaoke-style highlighting. Each tag followed by text starts a word made of the
 * character after '>' plus any text up to the next tag, and the tag's number becomes that word's
 * duration. A tag placed directly before another tag instead overwrites an extra value kept for
 * the preceding word, and a tag at the very end sets endTime. The parser supplies lineTime
 * afterwards, and indexAt adds word durations onto it to find the word being sung at a given time.
 */
package com.lansabex.android.ttpodktv.component.lyric;

import com.lansabex.android.ttpodktv.util.DebugLog;

import java.util.Vector;

public class TyricLine {

	/**
	 * Rows {duration from the tag, index into words}; the index equals the row number because
	 * every row is followed by exactly one stored word.
	 */
	private int[][] wordTimes;

	private String[] words;

	private int lineTime;

	private String raw;

	private String text;
	
	/**
	 * One entry per word, 0 unless a second tag right before the next word's tag overwrote it.
	 */
	private Integer[] timeStamps;

	public int endTime;

	final TyricParser owner;

	private boolean ended;

	public TyricLine(TyricParser par, String str) {
		this.owner = par;
		this.endTime = 0;
		this.ended = false;
		this.text = "";
		this.raw = str;
		parse();
	}

	/**
	 * Example: "<300>a<100><200>b<50>" gives words "a" and "b", durations 300 and 200, timeStamps
	 * 100 and 0, and endTime 50.
	 */
	public void parse() {
		Vector<int[]> timeVector = new Vector<int[]>();
		Vector<String> bodyVector = new Vector<String>();
		Vector<Integer> timeStampsVector = new Vector<Integer>();
		raw = raw.trim();
		if (raw.length() != 0) {
			int time = 0;
			int mLeftTagIndex = raw.indexOf('<');
			int mRightTagIndex = raw.indexOf('>');
			while (mLeftTagIndex >= 0 && mRightTagIndex > 0) {
				boolean existTimeStamp = false;
				StringBuffer textBuffer = new StringBuffer();
				if (mRightTagIndex <= mLeftTagIndex) {
					textBuffer.append(raw.substring(0, mRightTagIndex));
				} else {
					textBuffer.append(raw.substring(0, mLeftTagIndex));
					String t = raw.substring(mLeftTagIndex + 1, mRightTagIndex);
					try {
						// A tag that is not a number leaves time at the previous tag's value, 0
						// for the first tag, so it is still treated as a time stamp.
						time = Integer.parseInt(t);
					} catch (Exception ex) {
					}
					if (time >= 0) {
						existTimeStamp = true;
						// 当前行结束
						if (raw.substring(mRightTagIndex + 1).length() <= 0) {
							endTime = time;
							ended = true;
							raw = raw.substring(mRightTagIndex + 1);
							break;
						}
						// 判断是否为连续的时间标签，如果是则覆盖上一个时间戳
						int mNextLeftTagIndex = raw.indexOf('<', mRightTagIndex + 1);
						int mNextRightTagIndex = raw.indexOf('>', mNextLeftTagIndex);
						if (mNextLeftTagIndex - mRightTagIndex == 1
								&& mNextRightTagIndex > mNextLeftTagIndex) {
							try {
								// With no entry stored yet the index is -1 and this throws, and
								// the catch lets the tag be handled as an ordinary word tag.
								timeStampsVector.setElementAt(time,
										timeStampsVector.size() - 1);
								raw = raw.substring(mRightTagIndex + 1);
								mLeftTagIndex = raw.indexOf('<');
								mRightTagIndex = raw.indexOf('>');
								continue;
							} catch (Exception e) {
							}
						}
						timeStampsVector.addElement(0);
						timeVector.addElement(new int[] { time,
								bodyVector.size() });
						DebugLog.logParams("TyricParser",
								"parserLineBody timeVector", new String[] {"time", "size"}, new String[] {time+"", bodyVector.size() + ""});
					}
				}
				if (existTimeStamp) {
					textBuffer.append(raw.substring(mRightTagIndex + 1,
							mRightTagIndex + 2));
				}
				// Skips the '>' and the one character just taken; where the tag was not a time
				// stamp this cut can run past the end and throw out of the constructor, and
				// TyricParser then drops the line.
				raw = raw.substring(mRightTagIndex + 2);
				mLeftTagIndex = raw.indexOf('<');
				mRightTagIndex = raw.indexOf('>');
				if (existTimeStamp) {
					// Extends the word with the text up to the next tag, so "<300>ab<200>c" makes
					// "ab" the first word.
					if (mLeftTagIndex >= 0 && mRightTagIndex > mLeftTagIndex) {
						textBuffer.append(raw.substring(0, mLeftTagIndex));
						raw = raw.substring(mLeftTagIndex);
						mLeftTagIndex = raw.indexOf('<');
						mRightTagIndex = raw.indexOf('>');
					} else {
						if (raw.length() > 0) {
							textBuffer.append(raw);
						}
					}
					bodyVector.addElement(textBuffer.toString());
					DebugLog.logMethod("TyricParser", "parserLineBody bodyVector", textBuffer.toString());
					text += textBuffer.toString();
					DebugLog.logMethod("TyricParser", "parserLineBody bodyVector Line", text);
				}
			}
			if (timeVector.size() > 0) {
				wordTimes = new int[timeVector.size()][];
				timeVector.copyInto(wordTimes);
				words = new String[bodyVector.size()];
				bodyVector.copyInto(words);
				timeStamps = new Integer[timeStampsVector.size()];
				timeStampsVector.copyInto(timeStamps);
			}
		}
	}

	public void setLineTime(int time) {
		this.lineTime = time;
	}

	/**
	 * Example: lineTime 1000 with durations 300 and 200 gives 0 for any time before 1300, and 1
	 * for 1400 and any later time; the extra values in timeStamps are not added.
	 */
	public int indexAt(int time) {
		int index = 0;
		int timeSpan = 0;
		int size = 0;
		int i = 0;
		int st = 0;
		if (this.wordTimes != null) {

			size = this.wordTimes.length;
			index = size - 1;

			st = this.lineTime;
			for (i = 0; i < size; ++i) {
				timeSpan = this.wordTimes[i][0];
				st += timeSpan;
				if (time < st) {
					index = i;
					break;
				}
			}
			return index;
		}
		return 0;
	}

	public String getText() {
		return text;
	}

	public int getLineTime() {
		return this.lineTime;
	}
	public int getCharTime(int idx) {
		return timeStamps[idx];
	}
	public int getEndTime() {
		return this.endTime;
	}

	/**
	 * The line's length: every word's duration plus the pause after it.
	 */
	public int getDuration() {
		int duration = 0;
		for (int i = 0; i < wordCount(); i++) {
			duration += getWordDuration(i) + getCharTime(i);
		}
		return duration;
	}

	public int getWordDuration(int idx) {
		return this.wordTimes[idx][0];
	}
	public int wordCount() {
		return (wordTimes != null) ? wordTimes.length : 0;
	}
	/**
	 * An out-of-range index prints the stack trace and returns an empty string.
	 */
	public String getWord(int idx) {
		String word = "";
		try {
			word = words[wordTimes[idx][1]];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return word;
	}
}
