/*
 * Static string checks and display formatting. Validation methods share isPTRN, which rejects null
 * or empty input and requires the whole string to match. Byte sizes, rates and counts go through
 * two shared DecimalFormat instances. toElapsedTime fills a fixed character template by cascading
 * from hours down to milliseconds.
 */
package com.ixrabex.util;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.regex.Pattern;

public final class Str {

    private static final Pattern hexptrn = Pattern.compile("[^a-fA-F0-9]");
    /**
     * Matches one or more characters, none of which is \ : / * ? " < > |.
     */
    private static final Pattern pathptrn = Pattern.compile("[^\\\\:/\\*\\?\"\\<\\>\\|]+");
    private static final Pattern wordptrn = Pattern.compile("[a-zA-Z_0-9]+");
    private static final Pattern alphaptrn = Pattern.compile("[a-zA-Z]+");
    private static final Pattern alnumptrn = Pattern.compile("[a-zA-Z0-9]+");
    private static final Pattern emailptrn = Pattern.compile("([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)");

    /**
     * Groups thousands with commas; the second format also keeps exactly two decimals.
     */
    private static final DecimalFormat commaFormat = new DecimalFormat("#,##0");
    private static final DecimalFormat commaDecimalFormat = new DecimalFormat("#,##0.00");

    private Str() {
    }

    public static boolean equals(String str1, String str2) {
        return Utility.equals(str1, str2);
    }

    /**
     * Adds commas to a long.
     *
     * @param number The number to format.
     * @return The string, for example: 12,345,678.
     */
    public static String toCommaFormat(long number) {
        return commaFormat.format(number);
    }

    public static boolean isEmpty(String s) {
        return (s == null || s.length() == 0);
    }

    public static boolean isWord(String s) {
        return isPTRN(wordptrn, s);
    }

    public static String hexOnly(String s) {
        // Removes every non-hex character, so "0x1F-zz" gives "01F"; null or empty input gives
        // null.
        return isEmpty(s) ? null : (String) hexptrn.matcher(s).replaceAll("");
    }

    public static boolean isAlpha(String s) {
        return isPTRN(alphaptrn, s);
    }

    public static boolean isAlphaNum(String s) {
        return isPTRN(alnumptrn, s);
    }

    public static boolean isEmail(String s) {
        return isPTRN(emailptrn, s);
    }

    public static boolean isFilename(String s) {
        return isPTRN(pathptrn, s);
    }

    private static boolean isPTRN(Pattern ptrn, String s) {
        // matches() must cover the whole string, so "ab1" fails isAlpha even though it starts with
        // letters.
        return (!isEmpty(s) && ptrn.matcher(s).matches());
    }

    /**
     * replaces tabs in a string with spaces
     *
     * @param s The string to expand the tabs
     * @param spaceCount number of spaces to replace the tab with.
     * @return The string with the tabs replaced with number of spaces specified.
     */
    public static String replaceTabs(String s, int spaceCount) {
        if (Str.isEmpty(s)) {
            return null;
        }
        // A negative count becomes 0, which removes the tabs.
        if (spaceCount < 0) {
            spaceCount = 0;
        }
        int len = s.length();
        char[] spaces = new char[spaceCount];
        Arrays.fill(spaces, ' ');
        // The capacity is only a size hint; the buffer still grows as needed.
        StringBuffer buf = new StringBuffer(len + (spaces.length * 10));
        char ch;
        for (int i = 0; i < len; i++) {
            ch = s.charAt(i);
            if (ch == '\t') {
                buf.append(spaces);
            } else {
                buf.append(ch);
            }
        }
        return buf.toString();
    }

    public static String toBytes(double bytes, boolean showB) {
        int type = 0;
        double KB = 1024;
        char suffix = 'B';
        units:
        while (bytes > KB) {
            bytes = bytes / KB;
            switch (type) {
                case 0:
                    suffix = 'K';
                    break;
                case 1:
                    suffix = 'M';
                    break;
                case 2:
                    suffix = 'G';
                    break;
                case 3:
                    suffix = 'T';
                    break;
                case 4:
                    suffix = 'P';
                    break;
                case 5:
                    suffix = 'E';
                    break;
                default:
                    break units;
            }
            type++;
        }
        // Values still in bytes use the whole-number format, and showB only adds the " bytes"
        // label. Larger units always get two decimals and their unit letter.
        return type == 0 ? commaFormat.format(bytes) + (showB ? " bytes" : "") :
                commaDecimalFormat.format(bytes) + " " + suffix + "B";
    }

    public static String toBytes(double bytes) {
        return toBytes(bytes, true);
    }

    /**
     * Returns the formatted values 3,254.22 KB/Sec
     */
    public static String toTransferRate(long bytes, long millis) {
        return commaDecimalFormat.format(Utility.toKBSec(bytes, millis)) + " KB/Sec";
    }

    public static String toElapsedTime(long millis) {
        return toElapsedTime(millis, false);
    }

    /**
     * format of 00 hour:00 min:00 sec.000
     *
     * @param millis     The number of milliseconds to format
     * @param showMillis Include the milliseconds in the formatting
     */
    public static String toElapsedTime(long millis, boolean showMillis) {
        // The template starts as zeros; the helpers below overwrite only the digits they compute.
        char[] chars = showMillis ? new char[]{'0', '0', ':', '0', '0', ':', '0', '0', '.', '0', '0', '0'} :
                new char[]{'0', '0', ':', '0', '0', ':', '0', '0'};

        // The starting helper is chosen by magnitude, and each one passes its remainder down. For
        // example, 3,725,004 ms with millis shown yields 1 h, 2 min, 5 s and 4 ms, giving
        // "01:02:05.004".
        if (millis < 1000) {
            if (showMillis) {
                // Below one second without millis, the result stays "00:00:00".
                toMillis((int) millis, chars);
            }
        } else if (millis < (60 * 1000)) {
            toSec((int) millis, chars);
        } else if (millis < (60 * 60 * 1000)) {
            // The int cast is safe here because the value is under an hour.
            toMin((int) millis, chars);
        } else {
            toHour(millis, chars);
        }
        return new String(chars, 0, chars.length);
    }

    private static void toHour(long millis, char[] chars) {
        long MIN = 60 * 60 * 1000;
        int hour = 0;
        while (millis >= MIN) {
            millis -= MIN;
            hour++;
        }
        // Display is capped at two digits, though the minutes still come from the remainder left
        // after the hour loop.
        if (hour > 99) {
            hour = 99;
        }
        if (hour < 10) {
            // OR-ing 0x30 turns a digit from 0 to 9 into its ASCII character.
            chars[1] = (char) (hour | 0x30);
        } else {
            int din = hour / 10;
            chars[0] = (char) (din | 0x30);
            chars[1] = (char) ((hour - (din * 10)) | 0x30);
        }
        toMin((int) millis, chars);
    }

    private static void toMin(int millis, char[] chars) {
        int MIN = 60 * 1000;
        int min = 0;
        while (millis >= MIN) {
            millis -= MIN;
            min++;
        }
        if (min < 10) {
            chars[4] = (char) (min | 0x30);
        } else {
            int din = min / 10;
            chars[3] = (char) (din | 0x30);
            chars[4] = (char) ((min - (din * 10)) | 0x30);
        }
        toSec(millis, chars);
    }

    private static void toSec(int millis, char[] chars) {
        int SEC = 1000;
        int sec = 0;
        while (millis >= SEC) {
            millis -= SEC;
            sec++;
        }
        if (sec < 10) {
            chars[7] = (char) (sec | 0x30);
        } else {
            int din = sec / 10;
            chars[6] = (char) (din | 0x30);
            chars[7] = (char) ((sec - (din * 10)) | 0x30);
        }
        // The 8-character template has no millisecond slots, so the cascade stops here.
        if (millis == 0 || chars.length == 8) {
            return;
        }
        toMillis(millis, chars);
    }

    private static void toMillis(int millis, char[] chars) {
        if (millis == 0) {
            return;
        }
        if (millis < 10) {
            chars[11] = (char) (millis | 0x30);
        } else if (millis < 100) {
            int din = millis / 10;
            chars[10] = (char) (din | 0x30);
            chars[11] = (char) ((millis - (din * 10)) | 0x30);
        } else {
            // Splits a three-digit value into hundreds, tens and units, so 245 fills positions 9
            // to 11 with 2, 4 and 5.
            int c = millis / 100;
            chars[9] = (char) (c | 0x30);
            millis = millis - (c * 100);
            int din = millis / 10;
            chars[10] = (char) (din | 0x30);
            chars[11] = (char) ((millis - (din * 10)) | 0x30);
        }
    }
}
