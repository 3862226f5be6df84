package com.solvono.server.utils;

import com.solvono.common.exception.JrsfException;
import com.solvono.common.tools.EvString;
import com.solvono.common.viewmodel.EnumModel.JrsfEnum;

/**
 * 接口返回 {code, msg, data} of the server's endpoints; the shape is the common JrsfReturn's.
 */
public class JrsfReturn extends com.solvono.common.tools.JrsfReturn {

    public static JrsfReturn ok() {
        return new JrsfReturn();
    }

    public static JrsfReturn okData(Object data) {
        JrsfReturn ret = new JrsfReturn();
        ret.setData(data);
        return ret;
    }

    public static JrsfReturn okMsg(String msg) {
        JrsfReturn ret = new JrsfReturn();
        ret.setMsg(msg);
        return ret;
    }

    public static JrsfReturn error(int code, String msg) {
        JrsfReturn ret = new JrsfReturn();
        ret.setCode(code);
        ret.setMsg(msg);
        return ret;
    }

    public static JrsfReturn error(String msg) {
        return error(JrsfEnum.ErrCode.业务异常.getValue(), msg);
    }

    /**
     * The code of a JrsfException (else 系统异常) and the exception's message.
     */
    public static JrsfReturn error(Exception ex) {
        int code = ex instanceof JrsfException ? ((JrsfException) ex).getCode() : JrsfEnum.ErrCode.系统异常.getValue();
        return error(code, EvString.isEmpty(ex.getMessage()) ? ex.toString() : ex.getMessage());
    }
}
