package com.solvono.common.tools;

import org.springframework.context.MessageSource;

/**
 * 国际化: holds the application's message source (bean made by JrsfServerConfig).
 */
public class I18nUtils {

    private static MessageSource messageSource;

    public I18nUtils(MessageSource messageSource) {
        I18nUtils.messageSource = messageSource;
    }
}
