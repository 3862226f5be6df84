/*
 * Request body for the reset command with three int fields: a whole-unit reset selector, a channel
 * selection and a per-channel reset flag.
 */
package com.ae.ems.underwater.request;

import io.swagger.annotations.ApiModelProperty;

public class UWResetRequest {
    /**
     * Per the annotations, channelSelection and channelcmd apply only when Resetcmd is -1; for
     * example, -1 with channel 2 and channelcmd 1 resets amplifier 2 alone.
     */
    @ApiModelProperty("取值范围[-1、0、1]\n" +
            "-1表示[使用另外两个参数]\n" +
            "0表示[复位整机故障保护]\n" +
            "1表示[系统软件重启]")
    private int Resetcmd;

    @ApiModelProperty("0x01：功放1；\n" +
            "0x02：功放2；\n" +
            "0x03：功放1&2；")
    private int channelSelection;

    @ApiModelProperty("取值范围[0,1]\n" +
            " 0表示[不操作]\n" +
            " 1表示[复位channelSelection选中的功放通道]")
    private int channelcmd;

    public void setResetcmd(int resetcmd) {
        Resetcmd = resetcmd;
    }

    public void setChannelSelection(int channelSelection) {
        this.channelSelection = channelSelection;
    }

    public void setChannelcmd(int channelcmd) {
        this.channelcmd = channelcmd;
    }

    public int getResetcmd() {
        return Resetcmd;
    }

    public int getChannelSelection() {
        return channelSelection;
    }

    public int getChannelcmd() {
        return channelcmd;
    }
}
