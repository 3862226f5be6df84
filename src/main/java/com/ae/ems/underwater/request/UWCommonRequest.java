/*
 * Generic request body with one int parameter whose meaning depends on the method handling it,
 * plus an int channel selection.
 */
package com.ae.ems.underwater.request;

import io.swagger.annotations.ApiModelProperty;

public class UWCommonRequest {
    @ApiModelProperty("0表示选择数字数据(0x00)," +
            "1就表示模拟数据(0x55)," +
            "0的值由具体方法决定")
    private int param1;


    /**
     * The channel is held as an int here, while UWA02RequestParam uses a byte; 3 is 1 | 2, meaning
     * both amplifiers.
     */
    @ApiModelProperty("0x01：功放1；\n" +
            "0x02：功放2；\n" +
            "0x03：功放1&2；")
    private int channelSelection;

    public void setParam1(int param1) {
        this.param1 = param1;
    }

    public void setChannelSelection(int channelSelection) {
        this.channelSelection = channelSelection;
    }

    public int getParam1() {
        return param1;
    }

    public int getChannelSelection() {
        return channelSelection;
    }
}
