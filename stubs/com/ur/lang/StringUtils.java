package com.ur.lang;

/**
 * Stand-in for the host's string helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * How often part occurs in text, without overlaps.
	 */
	public static int numberOfOccurances(final String part, final String text) {
		int count = 0;
		for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + part.length())) {
			count++;
		}
		return count;
	}
}
