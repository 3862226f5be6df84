/*
 * Shared string constants and small helpers: isEmpty treats null and whitespace-only text as
 * empty, getUUID gives a random UUID with its dashes removed, and toString returns null for null
 * rather than the text null.
 */
package com.solvono.common.tools;

import java.util.UUID;

public class EvString {

	public static final String Empty = "";
	public static final String SplitChar = ",";

	public static boolean isEmpty(String str) {
		if (str == null) {
			return true;
		}

		return str.trim().length() == 0;
	}

	/**
	 * This is the length of the dashed form; getUUID returns 32 characters.
	 */
	public static final int UUIDLength = 36;

	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static final int ReturnOK = 200;

	public static final String Authorization = "Authorization";
	public static final String AnonymousThreadNamePrefix = "Jrsf_";
	public static final String CommonToken = EvCommonTool.getMD5ByString("anonymousCommonToken");
	public static final String Blank = " ";
	public static final String IP_ADDRESS = "IP_ADDRESS";
	/** The process engine's token when solvono.process.token is unset; use JrsfApplicationConfig.getProcessToken(). */
	public static final String ProcessToken = EvCommonTool.getMD5ByString("ProcessEngine");

	public static String toString(Object obj) {
		return obj == null ? null : obj.toString();
	}
}
