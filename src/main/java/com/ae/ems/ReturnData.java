package com.ae.ems;

import lombok.Data;

/**
 * 接口返回数据: the JSON body of every EMS endpoint; success (200) unless set otherwise.
 */
@Data
public class ReturnData {

    private int code = 200;

    private String msg = "success";

    private Object data;

    public ReturnData ReturnError(String msg) {
        this.code = 500;
        this.msg = msg;
        return this;
    }
}
