/*
 * Normalises a feed date string, then tries fixed patterns in order and returns the first one that
 * parses the whole text.
 */
package com.mivorio.dev468896.app500418;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates feeds give: RSS pubDate (RFC 822, with or without the weekday and the seconds,
 * with a named or numeric zone), ISO 8601 and plain dates such as "2024" or "2024-03-01".
 */
public final class DateParser {

	/** Dates without a zone are local time. */
	private static final String[] PATTERNS = {
		"d MMM yy HH:mm:ss Z", "d MMM yy HH:mm:ss z", "d MMM yy HH:mm Z", "d MMM yy HH:mm z",
		"d MMM yy HH:mm:ss", "d MMM yy HH:mm", "d MMM yy",
		"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ",
		"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm",
		"yyyy-MM-dd", "yyyy-MM", "yyyy" };

	private DateParser() {
	}

	/** The date, or null when the text is empty or in none of the forms above. */
	static Date parse(String text) {
		if (text == null) {
			return null;
		}
		// Drops the weekday; turns RFC 822 "UT", military and ISO "Z" and ISO "+hh:mm" into
		// zones SimpleDateFormat reads.
		final String s = text.trim().replaceAll("\\s+", " ")
			.replaceFirst("^[A-Za-z]+, ?", "")
			.replaceFirst(" UT$", " GMT")
			.replaceFirst("(?<=[\\d ])Z$", "+0000")
			.replaceFirst("(?<=\\d)([+-]\\d\\d):(\\d\\d)$", "$1$2");
		for (String pattern : PATTERNS) {
			// A new format is made for every attempt, and Locale.US keeps month and zone names
			// such as "Mar" in English whatever the device language.
			final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// into the next year.
			format.setLenient(false);
			final ParsePosition position = new ParsePosition(0);
			final Date date = format.parse(s, position);
			// A pattern that matches only a prefix leaves the index short of the end, for example
			// 4 of 10 for "yyyy" on "2024-03-01", and is skipped.
			if ((date != null) && (position.getIndex() == s.length())) {
				return date;
			}
		}
		// Also reached for empty or blank text, since no pattern parses an empty string.
		return null;
	}
}
