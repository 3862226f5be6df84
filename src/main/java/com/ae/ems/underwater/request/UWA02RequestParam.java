/*
 * Request body for the amplifier transmit command, holding an int command flag and a byte channel
 * selection with hand-written accessors.
 */
package com.ae.ems.underwater.request;

import io.swagger.annotations.ApiModelProperty;

public class UWA02RequestParam {
    @ApiModelProperty("功放发射命令:0xaa(0,默认值)：不操作；\n" +
            "0x55(1)：功放发射/功放停止。")
    private int ampCommand;

    /**
     * The channel value works as a bit mask: 0x03 is 0x01 | 0x02, which selects both amplifiers.
     */
    @ApiModelProperty("功放通道选择:0x01: 功放1；\n" +
            "0x02：功放2；\n" +
            "0x03：功放1&2；")
    private byte channelSelection;

    public void setAmpCommand(int ampCommand) {
        this.ampCommand = ampCommand;
    }

    public void setChannelSelection(byte channelSelection) {
        this.channelSelection = channelSelection;
    }

    public int getAmpCommand() {
        return ampCommand;
    }

    public byte getChannelSelection() {
        return channelSelection;
    }
}
