/*
 * Reads LRC-style lyric text line by line. It stores the bracketed metadata tags and builds a
 * table of rows {time in ms, index of the line text}, with one row for every [mm:ss.xx] time
 * stamp. load wraps the reader and calls parse, which closes it. size, getLine and getLines work
 * only after a parse that found at least one time stamp, and they return rows in ascending time
 * order. A text line with several time stamps is stored once but gets one row per stamp, so it is
 * returned once for each of its times.
 */
package com.lansabex.android.ttpodktv.component.lyric;

import com.lansabex.android.ttpodktv.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

public class LrcParser {

	private String text = null;

	/**
	 * Metadata values by slot: 0 ar, 1 ti, 2 al, 3 by; a slot stays null if its tag never appears.
	 */
	private String[] tags;

	/**
	 * Rows of {time in ms, index into lines}, sorted by time once a parse succeeds.
	 */
	private int[][] timeTable;

	private String[] lines;

	/**
	 * Integer from the [offset:] tag; the times in timeTable are stored without it.
	 */
	private int timeOffset;

	private int currentOffset;

	private boolean loaded = false;

	private int currentIndex;

	private void swapRows(int mRowNum0, int mRowNum1) {
		int[] mRowTemp = timeTable[mRowNum0];
		timeTable[mRowNum0] = timeTable[mRowNum1];
		timeTable[mRowNum1] = mRowTemp;
	}

	/**
	 * Every exception while reading is caught inside, so only close can throw; the tables are
	 * replaced only when at least one time stamp was found, otherwise loaded stays false and
	 * earlier arrays are left as they were.
	 */
	private void parse(BufferedReader mReader) throws IOException {
		loaded = false;
		tags = new String[4];
		Vector<int[]> timeVector = new Vector<int[]>();
		Vector<String> lineVector = new Vector<String>();
		try {
			while (true) {
				String line = mReader.readLine();
				if (line == null) {
					break;
				}
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}

				// 解析时间和文本的标签
				StringBuffer textBuffer = new StringBuffer();
				int mLeftTagIndex = line.indexOf('[');
				int mRightTagIndex = line.indexOf(']');
				int mColonIndex = line.indexOf(':');
				boolean existTimeStamp = false;

				// Each pass handles the first bracket pair in what is left of the line, and the
				// three indices are searched again after cutting past ']'.
				while (mLeftTagIndex >= 0 && mRightTagIndex > 0
						&& mColonIndex > 0) {
					if (mRightTagIndex <= mLeftTagIndex
							|| mColonIndex <= mLeftTagIndex
							|| mColonIndex >= mRightTagIndex) {
						// A badly ordered tag keeps the text before ']' and drops the bracket, so
						// "a]b[00:01]c" keeps "a" and goes on with "b[00:01]c", ending with text
						// "abc" at 1000 ms.
						textBuffer.append(line.substring(0, mRightTagIndex));
					} else {
						textBuffer.append(line.substring(0, mLeftTagIndex));

						String tag = line
								.substring(mLeftTagIndex + 1, mColonIndex)
								.toLowerCase();
						String value = line.substring(mColonIndex + 1,
								mRightTagIndex);
						if (tag.equals("ar")) {
							tags[0] = value;
						} else if (tag.equals("ti")) {
							tags[1] = value;
						} else if (tag.equals("al")) {
							tags[2] = value;
						} else if (tag.equals("by")) {
							tags[3] = value;
						} else if (tag.equals("offset")) {
							try {
								timeOffset = Integer.parseInt(value);
								currentOffset = timeOffset;
							} catch (Exception ex) {
							}
						} else {
							// The tag part is minutes and the value part is seconds with a decimal
							// fraction, so "[01:02.50]" gives (1*60+2)*1000+500 = 62500 ms, and
							// ".5" and ".500" add 500 ms too.
							int minutes = -1;
							int seconds = -1;
							int millis = 0;
							try {
								minutes = Integer.parseInt(tag);
							} catch (Exception ex) {
							}
							int mDot = value.indexOf('.');
							// A value starting with '.' fails as whole seconds and the stamp is
							// dropped; if only the fraction fails, as in "02.ab", seconds is kept
							// and millis stays 0, so minute 0 gives 2000 ms.
							if (mDot > 0) {
								try {
									seconds = Integer.parseInt(value.substring(
											0, mDot));
									// Digits after the dot are tenths, hundredths, thousandths.
									millis = (int) (Integer.parseInt(value.substring(mDot + 1))
											* Math.pow(10, mDot + 4 - value.length()));
								} catch (Exception ex) {
								}
							} else {
								try {
									seconds = Integer.parseInt(value);
								} catch (Exception ex) {
								}
							}
							if (minutes >= 0 && seconds >= 0 && millis >= 0) {
								int mTime = (minutes * 60 + seconds) * 1000
										+ millis;
								// The row holds the index this line will get when it is appended
								// below, so every stamp on one line points at the same text.
								timeVector.addElement(new int[] { mTime,
										lineVector.size() });
								existTimeStamp = true;
							}
						}
					}
					line = line.substring(mRightTagIndex + 1);
					mLeftTagIndex = line.indexOf('[');
					mRightTagIndex = line.indexOf(']');
					mColonIndex = line.indexOf(':');
				}
				// Lines with no tags or only metadata tags are not stored.
				if (existTimeStamp) {
					textBuffer.append(line);
					lineVector.addElement(textBuffer.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A read that fails partway installs nothing, so the lyric is not loaded.
			timeVector.clear();
		}
		if (timeVector.size() > 0) {
			timeTable = new int[timeVector.size()][];
			timeVector.copyInto(timeTable);
			lines = new String[lineVector.size()];
			lineVector.copyInto(lines);
			sortByTime();
			currentIndex = 0;
			loaded = true;
		}
		mReader.close();
	}
	/**
	 * Bubble sort that swaps only on a strictly greater time, so rows with equal times keep their
	 * file order.
	 */
	private void sortByTime() {
		int len = timeTable.length;
		for (int i = 0; i < len; i++) {
			for (int j = 0; j < len - i - 1; j++) {
				if (timeTable[j][0] > timeTable[j + 1][0]) {
					swapRows(j, j + 1);
				}
			}
		}
	}

	/**
	 * Counts time rows, not distinct lines; timeTable is null until a parse finds a stamp, so
	 * calling this earlier throws NullPointerException.
	 */
	public int size() {
		return timeTable.length;
	}

	public String getLine(int index) {
		return lines[timeTable[index][1]];
	}

	/**
	 * A BufferedReader is used as is and any other reader is wrapped; either way parse closes it.
	 */
	public void load(Reader mReader) throws IOException {

		DebugLog.logMethod("LyricParser", "searchLrcFNet", "歌词转化");
		if (mReader instanceof BufferedReader) {
			parse((BufferedReader) mReader);
		} else {
			parse(new BufferedReader(mReader));
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public String[] getLines() {
		int lineCount = size();
		String[] linesArray = new String[lineCount];
		for (int iCount = 0; iCount < lineCount; iCount++) {
			linesArray[iCount] = getLine(iCount);
		}
		return linesArray;
	}
}
