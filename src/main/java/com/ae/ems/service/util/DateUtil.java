package com.ae.ems.service.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Parses text with the given SimpleDateFormat pattern, e.g. ("yyyy-MM-dd", "2024-05-01").
	 * Text that does not match the pattern throws IllegalArgumentException.
	 */
	public static Date strToDate(String pattern, String text) {
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
