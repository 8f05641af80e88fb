/*
 * Static string helpers in three groups. The validators all go through isPTRN, which rejects null
 * or empty input before requiring the whole string to match a pattern. The size and rate
 * formatters share the static DecimalFormat fields, and toTransferRate takes its number from
 * Utility.toKBSec. toElapsedTime fills a zeroed "HH:MM:SS" or "HH:MM:SS.mmm" char template through
 * a chain in which toHour calls toMin, toMin calls toSec and toSec calls toMillis. Each step
 * writes its own digit slots and passes the remainder on.
 */
package com.ixrabex.util;

public final class Str {

	private static final java.util.regex.Pattern hexptrn = java.util.regex.Pattern
			.compile("[^a-fA-F0-9]");
	/**
	 * The character class excludes the characters listed in Utility.BADCHAR_FILENAME, so a name
	 * passes only if it has none of them.
	 */
	private static final java.util.regex.Pattern pathptrn = java.util.regex.Pattern
			.compile("[^\\\\:/\\*\\?\"\\<\\>\\|]+");
	private static final java.util.regex.Pattern wordptrn = java.util.regex.Pattern
			.compile("[a-zA-Z_0-9]+");
	private static final java.util.regex.Pattern alphaptrn = java.util.regex.Pattern
			.compile("[a-zA-Z]+");
	private static final java.util.regex.Pattern alnumptrn = java.util.regex.Pattern
			.compile("[a-zA-Z0-9]+");
	private static final java.util.regex.Pattern emailptrn = java.util.regex.Pattern
			.compile("([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)");
	private static final java.text.DecimalFormat commaFormat = new java.text.DecimalFormat(
			"#,##0");
	private static final java.text.DecimalFormat commaDecimalFormat = new java.text.DecimalFormat(
			"#,##0.00");

	private Str() {
	}
	
    public static boolean equals(String s1, String s2) {
    	return Utility.equals(s1, s2);
    }

	public static String toCommaFormat(long i) {
		return commaFormat.format(i);
	}

	/**
	 * Is the given String Empty?
	 */
	public static boolean isEmpty(String p_str) {
		return ((p_str == null) || (p_str.length() == 0));
	}

	/** Matches letters, digits and underscore. */
	public static boolean isWord(String p_str) {
		return isPTRN(wordptrn, p_str);
	}

	public static String hexOnly(String p_str) {
		// Strips every non-hex character, for example "0x1F-a" gives "01Fa"; null or empty input
		// returns null rather than "".
		return isEmpty(p_str) ? null : hexptrn.matcher(p_str).replaceAll("");
	}

	/** Pattern matches alphabetics. No whitespace */
	public static boolean isAlpha(String p_str) {
		return isPTRN(alphaptrn, p_str);
	}

	/** Pattern matches alphabetics and digits. No whitespace */
	public static boolean isAlphaNum(String p_str) {
		return isPTRN(alnumptrn, p_str);
	}

	/** Pattern match of emailptrn */
	public static boolean isEmail(String p_str) {
		return isPTRN(emailptrn, p_str);
	}

	/** Can this be used as a filename? */
	public static boolean isFilename(String p_path) {
		return isPTRN(pathptrn, p_path);
	}

	/** RegEx match */
	private static boolean isPTRN(java.util.regex.Pattern p_ptrn, String p_str) {
		// The emptiness check comes first, so null never reaches the matcher and "" is rejected
		// even by patterns that could match it; matches() requires the whole string to fit.
		return (!isEmpty(p_str) && p_ptrn.matcher(p_str).matches());
	}

	/**
	 * Replace tab characters with n spaces
	 * 
	 * @param line
	 *            String containing tabs
	 * @param numspaces
	 *            Number of spaces to replace the tab
	 * @return Updated String
	 */
	public static String replaceTabs(String line, int numspaces) {
		if (isEmpty(line))
			return null;

		// A negative count is clamped to zero, which makes tabs simply disappear.
		if (numspaces < 0)
			numspaces = 0;

		int tlen = line.length();
		char[] spaces = new char[numspaces];
		java.util.Arrays.fill(spaces, ' ');
		// The capacity is only a starting size; the StringBuffer grows if there are more than ten
		// tabs.
		StringBuffer buff = new StringBuffer(tlen + (spaces.length * 10));
		for (int i = 0; i < tlen; i++) {
			char c = line.charAt(i);
			if (c == '\t') {
				buff.append(spaces);
			} else {
				buff.append(c);
			}
		}
		return buff.toString();
	}

	public static String toBytes(double bytes, boolean p_includeBytes) {
		char size = 'B';
		int multiple = 0;
		// The comparison is strict, so exactly 1024 stays "1,024 bytes". For 1536 there is one
		// division to 1.5, size becomes 'K' and multiple becomes 1, giving "1.50 KB".
		scale: while (bytes > 1024.00D) {
			bytes /= 1024.00D;
			switch (multiple) {
			case 0:
				size = 'K';
				break;
			case 1:
				size = 'M';
				break;
			case 2:
				size = 'G';
				break;
			case 3:
				size = 'T';
				break;
			case 4:
				size = 'P';
				break;
			case 5:
				size = 'E';
				break;
			default:
				// no larger unit available, stop scaling
				break scale;
			}
			multiple++;
		}

		// With no scaling the whole-number format is used and the " bytes" suffix is optional;
		// once scaled, two decimals and a unit letter plus "B" are always shown.
		if (multiple == 0) {
			return new StringBuffer(commaFormat.format(bytes)).append(
					(p_includeBytes ? " bytes" : "")).toString();
		} else {
			return new StringBuffer(commaDecimalFormat.format(bytes)).append(
					" ").append(size).append("B").toString();
		}

	}

	public static String toBytes(double bytes) {
		return toBytes(bytes, true);
	}

	public static String toTransferRate(long p_bytes, long p_milli) {
		return new StringBuffer(commaDecimalFormat.format(Utility.toKBSec(
				p_bytes, p_milli))).append(" KB/Sec").toString();
	}

	public static String toElapsedTime(long time_millis) {
		return toElapsedTime(time_millis, false);
	}

	public static String toElapsedTime(long time_millis,
			boolean includeMillis) {
		char[] str = includeMillis ? new char[] { '0', '0', ':', '0', '0', ':',
				'0', '0', '.', '0', '0', '0' } : new char[] { '0', '0', ':',
				'0', '0', ':', '0', '0' };

		// Under one second without millis, the template is returned as "00:00:00"; each range
		// picks the largest unit it needs and the chain fills the smaller ones.
		if (time_millis < 1000L) {
			if (includeMillis)
				toMillis((int) time_millis, str);
		} else if (time_millis < 60000L) {
			toSec((int) time_millis, str);
		} else if (time_millis < 3600000L) {
			toMin((int) time_millis, str);
		} else {
			toHour(time_millis, str);
		}

		return new String(str, 0, str.length);
	}

	private static void toHour(long time_millis, char[] str) {
		int hours = 0;
		while (time_millis >= 3600000L) {
			time_millis -= 3600000L;
			++hours;
		}
		// Hours are capped at 99 so they fit the two digit slots. OR-ing a value from 0 to 9 with
		// 48 gives its ASCII digit.
		if (hours > 99)
			hours = 99;
		if (hours < 10) {
			str[1] = (char) (hours | 48);
		} else {
			int first = hours / 10;
			str[0] = (char) (first | 48);
			str[1] = (char) ((hours - (first * 10)) | 48);
		}
		// The leftover is below one hour, so the int cast cannot overflow. For 3,723,045 ms with
		// millis: 1 hour, then 2 minutes, then 3 seconds, then 45 ms, giving "01:02:03.045".
		toMin((int) time_millis, str);
	}

	private static void toMin(int time_millis, char[] str) {
		int min = 0;
		while (time_millis >= 60000) {
			time_millis -= 60000;
			++min;
		}
		if (min < 10) {
			str[4] = (char) (min | 48);
		} else {
			int first = min / 10;
			str[3] = (char) (first | 48);
			str[4] = (char) ((min - (first * 10)) | 48);
		}
		toSec(time_millis, str);
	}

	private static void toSec(int time_millis, char[] str) {
		int sec = 0;
		while (time_millis >= 1000) {
			time_millis -= 1000;
			++sec;
		}
		if (sec < 10) {
			str[7] = (char) (sec | 48);
		} else {
			int first = sec / 10;
			str[6] = (char) (first | 48);
			str[7] = (char) ((sec - (first * 10)) | 48);
		}
		// An 8-char template has no millis slots, so nonzero leftover millis are dropped here;
		// toMillis also returns at once for zero.
		if ((time_millis != 0) && (str.length == 8))
			return;
		toMillis(time_millis, str);
	}

	private static void toMillis(int time_millis, char[] str) {
		if (time_millis == 0)
			return;
		// Millis fill from slot 11 leftward; 45 writes '4' at index 10 and '5' at index 11,
		// keeping the leading zero.
		if (time_millis < 10) {
			str[11] = (char) (time_millis | 48);
		} else if (time_millis < 100) {
			int first = time_millis / 10;
			str[10] = (char) (first | 48);
			str[11] = (char) ((time_millis - (first * 10)) | 48);
		} else {
			int second = time_millis / 100;
			str[9] = (char) (second | 48);
			time_millis -= second * 100;
			int first = time_millis / 10;
			str[10] = (char) (first | 48);
			str[11] = (char) ((time_millis - (first * 10)) | 48);
		}
	}
}
