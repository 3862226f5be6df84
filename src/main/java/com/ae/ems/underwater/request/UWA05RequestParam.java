/*
 * Request body that carries the trigger time of each of two amplifier channels as a plain int; the
 * setters store any int, so the 0 to 25000 range is not checked here.
 */
package com.ae.ems.underwater.request;

import io.swagger.annotations.ApiModelProperty;

public class UWA05RequestParam {
    @ApiModelProperty("功放1触发时刻范围为：0-25000，为0则为立即发送")
    private int channel1Time;

    @ApiModelProperty("功放2触发时刻范围为：0-25000，为0则为立即发送")
    private int channel2Time;


    public void setChannel1Time(int channel1Time) {
        this.channel1Time = channel1Time;
    }

    public void setChannel2Time(int channel2Time) {
        this.channel2Time = channel2Time;
    }

    public int getChannel1Time() {
        return channel1Time;
    }

    public int getChannel2Time() {
        return channel2Time;
    }
}
