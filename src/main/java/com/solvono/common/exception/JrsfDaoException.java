/*
 * Unchecked exception for the data access layer; each constructor passes straight to
 * JrsfException, so those without a code keep its default code.
 */
package com.solvono.common.exception;

/**
 * JrsfDaoException
 * <p>
 * 描述: 数据访问层（dao）抛出的异常
 */
public class JrsfDaoException extends JrsfException {

    public JrsfDaoException() {
        super();
    }

    public JrsfDaoException(Exception ex) {
        super(ex);
    }

    public JrsfDaoException(String message) {
        super(message);
    }

    public JrsfDaoException(int code, Exception ex) {
        super(code, ex);
    }

    public JrsfDaoException(int code, String message) {
        super(code, message);
    }
}
