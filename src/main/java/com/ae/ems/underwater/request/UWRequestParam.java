/*
 * Request body for baseband download and transmission. It holds the transmit mode, the channel the
 * downloaded file goes to, the channels fired this round, the trigger time of each channel as a
 * double, and a long trigger time, all behind plain accessors.
 */
package com.ae.ems.underwater.request;

import io.swagger.annotations.ApiModelProperty;

public class UWRequestParam {

    /**
     * Per the annotation the client sends the number in parentheses, 1 to 5, so 2 stands for
     * waiting for a transmit command, not the byte 0x55.
     */
    @ApiModelProperty("发射模式设定:0xaa(1)：数据接收完，立刻发射(默认值)\n" +
            "0x55(2)：等待发射指令发射\n" +
            "0xbb(3)：外部硬件触发发射\n" +
            "0xCC(4)：外部触发后时延触发\n" +
            "0xdd(5): 攻防内部定时发射发送的值为括号中的数值")
    private int transmitMode;

    @ApiModelProperty("当前下发文件的通道:\n" +
            "0x01：功放1；\n" +
            "0x02：功放2；\n" +
            "0x03：功放1&2；")
    private byte channelSelection1;

    /**
     * The two selections can differ, for example a file downloaded to amplifier 1 (0x01) while
     * this round fires both amplifiers (0x03).
     */
    @ApiModelProperty("本轮需要发送的通道:0x01：功放1；\n" +
            "0x02：功放2；\n" +
            "0x03：功放1&2；")
    private byte channelSelection2;

    /**
     * These times are doubles here, whereas UWA05RequestParam holds the same two times as ints.
     */
    @ApiModelProperty("功放1触发时刻范围为：0-25000，为0则为立即发送")
    private double channel1Time;

    @ApiModelProperty("功放2触发时刻范围为：0-25000，为0则为立即发送")
    private double channel2Time;

    @ApiModelProperty("功放通道选择:0x01: 功放1；\n" +
            "0x02：功放2；\n" +
            "0x03：功放1&2；")
    private long triggerTime;

    public void setTransmitMode(int transmitMode) {
        this.transmitMode = transmitMode;
    }

    public void setChannelSelection1(byte channelSelection1) {
        this.channelSelection1 = channelSelection1;
    }

    public void setChannelSelection2(byte channelSelection2) {
        this.channelSelection2 = channelSelection2;
    }

    public void setChannel1Time(double channel1Time) {
        this.channel1Time = channel1Time;
    }

    public void setChannel2Time(double channel2Time) {
        this.channel2Time = channel2Time;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

    public int getTransmitMode() {
        return transmitMode;
    }

    public byte getChannelSelection1() {
        return channelSelection1;
    }

    public byte getChannelSelection2() {
        return channelSelection2;
    }

    public double getChannel1Time() {
        return channel1Time;
    }

    public double getChannel2Time() {
        return channel2Time;
    }

    public long getTriggerTime() {
        return triggerTime;
    }
}
