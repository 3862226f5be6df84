/*
 * Unchecked exception for the business layer; every constructor delegates to JrsfException, so
 * getEngineUrl's throw, which passes only a message, carries the default code.
 */
package com.solvono.common.exception;

/**
 * JrsfServiceException
 *
 * 描述: 业务层抛出的异常
 */
public class JrsfServiceException extends JrsfException {

    public JrsfServiceException() {
        super();
    }

    public JrsfServiceException(Exception ex) {
        super(ex);
    }

    public JrsfServiceException(String message) {
        super(message);
    }

    public JrsfServiceException(int code, Exception ex) {
        super(code, ex);
    }

    public JrsfServiceException(int code, String message) {
        super(code, message);
    }

    public JrsfServiceException(String message, Exception ex) {
        super(message, ex);
    }
}
