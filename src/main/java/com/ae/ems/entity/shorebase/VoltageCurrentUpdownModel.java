/*
 * Packs the voltage and current rise and fall slopes into a 4-byte frame, one byte each.
 */
package com.ae.ems.entity.shorebase;

import lombok.Data;

@Data
public class VoltageCurrentUpdownModel {

    //电压上升斜率
    private int voltageUp;

    //电压下降斜率
    private int voltageDown;

    //电流上升斜率
    private int currentUp;

    //电流下降斜率
    private int currentDown;

    public byte[] ToByteArray()
    {
        byte[] buffer=new byte[4];
        // Each cast keeps only the low 8 bits, so 300 is sent as 44.
        buffer[0]=(byte)voltageUp;
        buffer[1]=(byte)voltageDown;
        buffer[2]=(byte)currentUp;
        buffer[3]=(byte)currentDown;
        return buffer;
    }
}
