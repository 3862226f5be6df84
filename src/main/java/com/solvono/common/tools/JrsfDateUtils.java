package com.solvono.common.tools;

import cn.hutool.core.date.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class JrsfDateUtils {

    /**
     * A Date as it is, a number as milliseconds, a text in any common date format; null for null.
     */
    public static Date parseDate(Object obj) {
        if (obj == null || obj instanceof Date) {
            return (Date) obj;
        }
        if (obj instanceof Number) {
            return new Date(((Number) obj).longValue());
        }
        String str = obj.toString().trim();
        if (str.matches("\\d{9,}")) {
            return new Date(Long.parseLong(str));
        }
        return EvString.isEmpty(str) ? null : DateUtil.parse(str).toJdkDate();
    }

    /**
     * Now, in that pattern.
     */
    public static String getDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
