package com.solvono.common.tools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志: static logging facade over slf4j.
 */
public class EvLog {

    private static final Logger logger = LoggerFactory.getLogger("jrsf");

    public static void info(String message) {
        logger.info(message);
    }

    public static void error(String message) {
        logger.error(message);
    }

    public static void error(Throwable e) {
        logger.error(e == null ? null : e.getMessage(), e);
    }

    /**
     * Logs what a call received before it returns.
     */
    public static void beforeReturn(Object param) {
        logger.debug("param: {}", param);
    }

    /**
     * Logs what a call returns.
     */
    public static void afterReturn(Object result) {
        logger.debug("return: {}", result);
    }
}
