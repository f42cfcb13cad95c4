/*
 * Reads a timed lyric file from a reader or from an array of strings. Each line holds bracketed
 * [mm:ss.xx] stamps or metadata tags, followed by word-timed text that TyricLine breaks up. Each
 * stored line becomes one TyricLine whose lineTime is the last valid stamp on it. Every stamp adds
 * a row {time in ms, line index} to timeTable, which is then sorted by time. findLine maps a
 * playback time to a row index, and getLine turns that row into its TyricLine once the table has
 * been filled; parse and parseLines share the same per-line logic, and only parse closes its
 * source.
 */
package com.lansabex.android.ttpodktv.component.lyric;

import com.lansabex.android.ttpodktv.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

public class TyricParser {

	/**
	 * Slots: 0 ar, 1 ti, 2 al, 3 by, 4 the raw total value; each parse starts a new array.
	 */
	private String[] tags;

	private int[][] timeTable;

	private TyricLine[] lines;

	/**
	 * Integer from the [total:] tag; a value that does not parse keeps the previous number.
	 */
	private int total = 0;

	/**
	 * Concatenation of the timed word text of every line parsed by this instance; nothing resets
	 * it, so repeated parses keep appending.
	 */
	private String text = "";

	private boolean loaded = false;

	/**
	 * Last result of findLine, set back to 0 after each successful parse.
	 */
	private int currentIndex;

	private void swapRows(int mRowNum0, int mRowNum1) {
		int[] mRowTemp = timeTable[mRowNum0];
		timeTable[mRowNum0] = timeTable[mRowNum1];
		timeTable[mRowNum1] = mRowTemp;
	}

	/**
	 * Only strictly later times swap, so rows with equal times keep their file order.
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
	 * Number of time rows, which exceeds the number of lines when a line carries several stamps.
	 */
	public int size() {
		return timeTable.length;
	}

	/**
	 * Only indices past the end are clamped, to the last row; negative indices such as -1 from
	 * findLine reach the array as they are.
	 */
	public TyricLine getLine(int index) {
		if (index < timeTable.length) {
			return lines[timeTable[index][1]];
		} else {
			return lines[timeTable[timeTable.length - 1][1]];
		}
	}

	/**
	 * Does nothing for a null reader; an IOException from readLine leaves before close and before
	 * any table is assigned.
	 */
	public void parse(BufferedReader mReader) throws IOException {
		if (mReader != null) {
			tags = new String[5];
			Vector<int[]> timeVector = new Vector<int[]>();
			Vector<TyricLine> lineVector = new Vector<TyricLine>();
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
				// Ends as the last valid stamp on the line, so "[00:10][00:30]la" gives rows at
				// 10000 and 30000 for one TyricLine whose lineTime is 30000.
				int time = 0;
				while (mLeftTagIndex >= 0 && mRightTagIndex > 0
						&& mColonIndex > 0) {
					if (mRightTagIndex <= mLeftTagIndex
							|| mRightTagIndex <= mColonIndex
							|| mColonIndex <= mLeftTagIndex) {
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
						} else if (tag.equals("total")) {
							tags[4] = value;
							try {
								total = Integer.parseInt(value);
							} catch (Exception ex) {
							}
						} else if (tag.equals("offset")) {
						} else {
							// Any tag not matched above is read as minutes; "offset" is matched
							// earlier with an empty branch, so its value never becomes a time.
							int minutes = -1;
							int seconds = -1;
							int millis = 0;
							try {
								minutes = Integer.parseInt(tag);
							} catch (Exception ex) {
							}
							int mDot = value.indexOf('.');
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
								// Example: [02:03.10] gives (2*60+3)*1000+100 = 123100 ms.
								time = (minutes * 60 + seconds) * 1000 + millis;
								timeVector.addElement(new int[] { time,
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
				if (existTimeStamp) {
					textBuffer.append(line);
					// This line's rows were added last and all carry lineVector.size(), which is
					// how the catch finds them at the end of timeVector.
					try {
						// The text passed on is any text before the bracket tags plus everything
						// after the last of them.
						TyricLine tyricLine = new TyricLine(this,
								textBuffer.toString());
						tyricLine.setLineTime(time);
						text += tyricLine.getText();
						lineVector.addElement(tyricLine);
					} catch (Exception e) {
						e.printStackTrace();
						// The line is dropped, and so are the rows its time tags added.
						while (timeVector.size() > 0 && timeVector.lastElement()[1] == lineVector.size()) {
							timeVector.removeElementAt(timeVector.size() - 1);
						}
					}
				}
			}
			// With no stamp found, the previous tables and the loaded flag are left as they were.
			if (timeVector.size() > 0) {
				timeTable = new int[timeVector.size()][];
				timeVector.copyInto(timeTable);
				lines = new TyricLine[lineVector.size()];
				lineVector.copyInto(lines);
				sortByTime();
				currentIndex = 0;
				loaded = true;
			}
			// Closing the BufferedReader also closes the reader it wraps, so the reader given to
			// load is closed too.
			mReader.close();
		}
	}

	public void load(Reader mReader) throws IOException {
		if (mReader instanceof BufferedReader) {
			parse((BufferedReader) mReader);
		} else {
			parse(new BufferedReader(mReader));
		}
	}

	/**
	 * Same per-line handling as parse, over an array; a null element ends the scan so later
	 * elements are ignored, and nothing is closed here.
	 */
	public void parseLines(String[] lines) {

		DebugLog.logMethod("TyricParser", "parserTrc", String.valueOf(lines));
		if (lines != null) {
			tags = new String[5];
			Vector<int[]> timeVector = new Vector<int[]>();
			Vector<TyricLine> lineVector = new Vector<TyricLine>();
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i];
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
				int time = 0;
				while (mLeftTagIndex >= 0 && mRightTagIndex > 0
						&& mColonIndex > 0) {
					if (mRightTagIndex <= mLeftTagIndex
							|| mRightTagIndex <= mColonIndex
							|| mColonIndex <= mLeftTagIndex) {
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
						} else if (tag.equals("total")) {
							tags[4] = value;
							try {
								total = Integer.parseInt(value);
							} catch (Exception ex) {
							}
						} else if (tag.equals("offset")) {
						} else {
							int minutes = -1;
							int seconds = -1;
							int millis = 0;
							try {
								minutes = Integer.parseInt(tag);
							} catch (Exception ex) {
							}
							int mDot = value.indexOf('.');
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
								time = (minutes * 60 + seconds) * 1000 + millis;
								timeVector.addElement(new int[] { time,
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
				if (existTimeStamp) {
					textBuffer.append(line);
					try {
						TyricLine tyricLine = new TyricLine(this,
								textBuffer.toString());
						tyricLine.setLineTime(time);
						text += tyricLine.getText();
						lineVector.addElement(tyricLine);
					} catch (Exception e) {
						e.printStackTrace();
						// The line is dropped, and so are the rows its time tags added.
						while (timeVector.size() > 0 && timeVector.lastElement()[1] == lineVector.size()) {
							timeVector.removeElementAt(timeVector.size() - 1);
						}
					}
				}
			}
			if (timeVector.size() > 0) {
				timeTable = new int[timeVector.size()][];
				timeVector.copyInto(timeTable);
				// The parameter hides the field of the same name, so the result is stored through
				// this.lines.
				this.lines = new TyricLine[lineVector.size()];
				lineVector.copyInto(this.lines);
				sortByTime();
				currentIndex = 0;
				loaded = true;
			}
		}
	}

	/**
	 * Returns the index of the last row whose time is at or before time, scanning the sorted table
	 * from the start. For example, rows at 1000, 5000 and 9000 give 1 for 6000, 2 for 9000 or
	 * later, and -1 for 500. With no table it returns 0, and otherwise the result is also kept in
	 * currentIndex.
	 */
	public int findLine(int time) {
		int findTime = 0;
		int lineCount = 0;
		int tableCount = 0;
		int line = 0;
		if (timeTable != null) {
			tableCount = timeTable.length;
			lineCount = tableCount - 1;
			currentIndex = lineCount;
			for (line = 0; line < tableCount; ++line) {
				findTime = timeTable[line][0];
				if (time < findTime) {
					currentIndex = line - 1;
					break;
				}
			}
			return currentIndex;
		}
		return 0;
	}
	public boolean isLoaded() {
		return loaded;
	}
}
