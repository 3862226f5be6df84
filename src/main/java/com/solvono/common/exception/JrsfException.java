/*
 * Unchecked base exception that carries an integer error code next to the message or cause.
 */
package com.solvono.common.exception;

import com.solvono.common.viewmodel.EnumModel.JrsfEnum;

/**
 * JrsfException
 * <p>
 * 描述: 带错误码的框架异常基类
 */
public class JrsfException extends RuntimeException {
    /**
     * Constructors that take no code keep this default, the value of JrsfEnum.ErrCode.业务异常;
     * setCode can still change it after construction.
     */
    private int code = JrsfEnum.ErrCode.业务异常.getValue();

    public JrsfException(int code, Exception ex) {
        super(ex);
        this.code = code;
    }

    public JrsfException(int code, String message) {
        super(message);
        this.code = code;
    }

    public JrsfException() {
        super();
    }

    public JrsfException(Exception ex) {
        super(ex);
    }

    public JrsfException(String message) {
        super(message);
    }

    /**
     * Keeps both message and cause, while the code stays at the default.
     */
    public JrsfException(String message, Exception ex) {
        super(message, ex);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
