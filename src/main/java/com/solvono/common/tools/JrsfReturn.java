/*
 * A mutable reply body of code, message and payload with plain accessors; code starts as
 * EvString.ReturnOK, so a new instance reads as success until setCode changes it.
 */
package com.solvono.common.tools;

/**
 * 接口返回: {code, msg, data}, code 200 is success.
 */
public class JrsfReturn {

    private int code = EvString.ReturnOK;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
