/*
 * Converts exceptions thrown by controllers into JrsfReturn error results. Spring picks the most
 * specific matching handler, so the Exception handler catches only what the other two do not.
 */
package com.solvono.server.controller;

import com.solvono.common.exception.JrsfException;
import com.solvono.server.utils.JrsfReturn;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 异常处理器
 */
@RestControllerAdvice
public class JrsfControllerAdvice {
    @ExceptionHandler(value =Exception.class)
    public JrsfReturn error(Exception ex){
        return JrsfReturn.error(ex);
    }

    @ExceptionHandler(JrsfException.class)
    public JrsfReturn jrsfExceptionHandler(JrsfException ex) {
        return JrsfReturn.error(ex);
    }

    /**
     * For argument errors, only the exception message reaches the client.
     */
    @ExceptionHandler(IllegalArgumentException.class)
    public JrsfReturn argumentExceptionHandler(IllegalArgumentException ex) {
        return JrsfReturn.error(ex.getMessage());
    }

}
