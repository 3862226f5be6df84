/*
 * Parameter exception whose code is always 400, from HttpStatus.BAD_REQUEST, because every
 * constructor passes it on.
 */
package com.solvono.common.exception;

import org.springframework.http.HttpStatus;

/**
 * JrsfParameterException
 * <p>
 * 描述:  参数异常 （400）
 */
public class JrsfParameterException extends JrsfException {

    private static int code = HttpStatus.BAD_REQUEST.value();

    public JrsfParameterException() {
        // With no message given, the message is "" rather than null.
        super(code,"");
    }

    public JrsfParameterException(Exception ex) {
        super(code, ex);
    }

    public JrsfParameterException(String message) {
        super(code, message);
    }
}
