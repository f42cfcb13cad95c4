/*
 * Static string helpers: time formatting for lyric tags and durations, left padding,
 * percent-encoding with length truncation, turning int arrays into strings, and a key-state step
 * plus a block routine that mixes two 32-bit words over a chosen number of rounds.
 */
package com.lansabex.android.ttpodktv.util;

/**
 * String格式化工具类
 */
public class StringUtils
{
    /**
     * Format LRC time from long to [mm:ss.ii]
     */
    public static String formatLrcTime(long msec)
    {
        // Negative input is clamped to zero. Example: 125340 gives "[2:5.340]", and 60050 gives
        // "[1:0.050]": only the milliseconds are zero-padded, to three digits.
        long s;

        if (msec < 0)
            msec = 0;

        s = msec / 1000;
        msec = msec % 1000;

        long m = 0;
        // Minutes are not folded into hours, so 3600000 gives "[60:0.000]".
        if (s >= 60)
        {
            m = s / 60;
            s = s % 60;
        }

        StringBuffer buf = new StringBuffer();

        buf.append('[');
        buf.append(m);
        buf.append(':');
        buf.append(s);
        buf.append('.');
        buf.append(padLeft(String.valueOf(msec), '0', 3));
        buf.append(']');

        return buf.toString();
    }

    /**
     * Format msec time into mm:ss
     */
    public static String formatMinutesSeconds(int msec)
    {
        // Both fields are padded to two digits but minutes are not capped: 65000 gives "01:05" and
        // 6000000 gives "100:00".
        int s, m;

        s = msec / 1000;

        m = 0;
        if (s >= 60)
        {
            m = s / 60;
            s = s % 60;
        }

        StringBuffer buf = new StringBuffer();

        buf.append(m < 10 ? "0" + m : m);
        buf.append(':');
        buf.append(s < 10 ? "0" + s : s);

        return buf.toString();

    }

    public static String padLeft(String orig, char pad, int len)
    {
        // Never truncates: null, or a string already len long or longer, comes back unchanged.
        // Example: ("7", '0', 3) gives "007".
        if (orig == null || orig.length() >= len)
        {
            return orig;
        }

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < len - orig.length(); i++)
        {
            buf.append(pad);
        }

        buf.append(orig);

        return buf.toString();
    }

    public static String truncate(String strSrc, int MAX_LEN)
    {
        // The limit applies to the encoded text, so "a b" with MAX_LEN 2 becomes "a+"; null input
        // gives null.
        if ((strSrc = StringUtils.urlEncode(strSrc)) == null)
            return null;
        if (strSrc.length() > MAX_LEN)
            strSrc = strSrc.substring(0, MAX_LEN);
        return strSrc;

    }

    /**
     * Spaces become '+', and ASCII letters, digits and "-_.*" pass through unescaped. Other chars
     * become percent-escaped UTF-8 bytes in lowercase hex. Example: 'é' (233) gives "%c3%a9" and
     * '&' gives "%26".
     */
    public static String urlEncode(String str)
    {
        if (str == null)
        {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++)
        {
            char chr = str.charAt(i);
            switch (chr)
            {
            case ' ':
                buffer.append("+");
                break;
            default:
                if (chr < 128 && (Character.isLetterOrDigit(chr) || "-_.*".indexOf(chr) >= 0))
                {
                    buffer.append(chr);
                }
                else if (chr < 128)
                {
                    buffer.append('%');
                    // Adding 0x100 before toHexString and dropping the first digit keeps a leading
                    // zero: '\n' (10) gives 0x10a and so "0a".
                    buffer.append(Integer.toHexString(chr + 0x100).substring(1));
                }
                else if (chr > 127 && chr < 2048)
                {
                    buffer.append('%');
                    // Two-byte UTF-8: the top five bits go into a 110xxxxx byte and the low six
                    // into a 10xxxxxx byte.
                    buffer.append(Integer.toHexString((chr >> 6 | 0xC0) + 0x100).substring(1));
                    buffer.append('%');
                    buffer.append(Integer.toHexString((chr & 63 | 0x80) + 0x100).substring(1));
                }
                else if (chr > 2047 && chr < 65536)
                {
                    // Every remaining char, including each half of a surrogate pair on its own,
                    // becomes three bytes: 1110xxxx followed by two 10xxxxxx bytes.
                    buffer.append('%');
                    buffer.append(Integer.toHexString((chr >> 12 | 0xE0) + 0x100).substring(1));
                    buffer.append('%');
                    buffer.append(Integer.toHexString((chr >> 6 & 63 | 0x80) + 0x100).substring(1));
                    buffer.append('%');
                    buffer.append(Integer.toHexString((chr & 63 | 0x80) + 0x100).substring(1));
                }
            }
        }
        return buffer.toString();
    }

    public static String intsToString(int[] ints)
    {
        char[] chars = new char[ints.length];
        for (int i = 0; i < ints.length; i++)
        {
            // Element i becomes the char ~ints[i] - i, so a stored value of ~(c + i) yields c.
            chars[i] = (char) (~ints[i] - i);
        }

        return new String(chars);
    }

    public static void computeKeyState(String key1, String key2, int key3, long[] keyState)
    {
        // keyState needs at least four slots. Word 0 folds key1 front to back, adding each char
        // and XOR-ing with its index; word 1 continues from word 0 over key2 back to front; word 2
        // is key3; word 3 is ~((word0 + word1) ^ word2). Example: key1 "ab" gives (0+97)^0 = 97,
        // then (97+98)^1 = 194.
        int keyLen1 = key1.length();
        int keyLen2 = key2.length();

        keyState[0] = 0;
        for (int i = 0; i < keyLen1; i++)
        {
            keyState[0] = ((keyState[0] + (int) key1.charAt(i)) ^ i);
        }

        keyState[1] = keyState[0];
        for (int i = keyLen2 - 1; i >= 0; i--)
        {
            keyState[1] = ((keyState[1] + (int) key2.charAt(i)) ^ i);
        }

        keyState[2] = key3;
        keyState[3] = ~((keyState[0] + keyState[1]) ^ keyState[2]);

    }

    public static void encryptBlock(int[] out, int[] param, long[] keyState, int round)
    {
        // Reads two ints from param and writes the mixed pair to out; each of the round rounds
        // adds delta to sum, then updates y from z with key words 0 and 1, and z from the new y
        // with words 2 and 3.
        int y = param[0];
        int z = param[1];
        int i;

        long k0 = keyState[0];
        long k1 = keyState[1];
        long k2 = keyState[2];
        long k3 = keyState[3];

        int sum = 0;
        int delta = 0x9e3779b9;
        int n = round;
        for (i = 0; i < n; i++)
        {
            sum += delta;

            // The right side is long because of the key words; the compound += narrows it back to
            // int, so y and z wrap at 32 bits.
            y += ((z << 4) + k0) ^ (z + sum) ^ ((z >>> 5) + k1) & (0x00000000ffffffff);
            z += ((y << 4) + k2) ^ (y + sum) ^ ((y >>> 5) + k3) & (0x00000000ffffffff);
        }

        out[0] = y;
        out[1] = z;
    }

    public static String formatDurationWithHours(int msec)
    {

        // Hours appear only when nonzero; a full-width colon separates hours from minutes and the
        // ‘ mark separates minutes from seconds. Example: 3725000 gives 3725 s, then 62 min 5 s,
        // then "1：02‘05", while 65000 gives "01‘05".
        int hour = 0;
        int minute = 0;
        int seconds = msec / 1000;

        if (seconds >= 60)
        {
            minute = seconds / 60;
            seconds = seconds % 60;

            if (minute >= 60)
            {
                hour = minute / 60;
                minute = minute % 60;
            }
        }

        if (hour > 0)
        {
            return hour + "：" + (minute < 10 ? "0" + minute : minute) + "‘" + (seconds < 10 ? "0" + seconds : seconds);
        }
        else
        {
            return (minute < 10 ? "0" + minute : minute) + "‘" + (seconds < 10 ? "0" + seconds : seconds);
        }

    }

}
