/*
 * Rounds a double half-up to a given number of decimal places through BigDecimal, with a variant
 * that returns the absolute value.
 */
package com.ae.ems.service.util;

import java.math.BigDecimal;

public class DoubleUtil {

	public static double DoubleFormat(double d,int format) {
		return new BigDecimal(d).setScale(format, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static double DoubleFormatABS(double d,int format) {
		double num = new BigDecimal(d).setScale(format, BigDecimal.ROUND_HALF_UP).doubleValue();	
		return Math.abs(num);
	}
}
