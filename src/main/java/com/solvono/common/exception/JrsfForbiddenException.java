/*
 * Exception for denied access. @ResponseStatus makes Spring MVC answer 403 when it escapes a
 * handler and nothing else handles it; the integer code from JrsfException is separate, and
 * constructors without one keep the default code.
 */
package com.solvono.common.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * JrsfForbiddenException
 *
 * 描述: 禁止访问异常 （403）
 */
@ResponseStatus(HttpStatus.FORBIDDEN)
public class JrsfForbiddenException extends JrsfException {

    public JrsfForbiddenException() {
        super();
    }

    public JrsfForbiddenException(Exception ex) {
        super(ex);
    }

    public JrsfForbiddenException(String message) {
        super(message);
    }

    public JrsfForbiddenException(int code, Exception ex) {
        super(code, ex);
    }

    public JrsfForbiddenException(int code, String message) {
        super(code, message);
    }

    public JrsfForbiddenException(String message, Exception ex) {
        super(message, ex);
    }
}
