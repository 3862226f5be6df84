/*
 * Builds a 5-byte control frame: one switch byte, then the voltage and current setpoints as
 * big-endian 16-bit values.
 */
package com.ae.ems.entity.shorebase;

import lombok.Data;

@Data
public class ControlModel {
    
    private Boolean remoteSwitch;   //开关

    private int overallVoltage;     //电压设置

    private int overallCurrent;     //电流设置

    /**
     * remoteSwitch must be set before calling, since unboxing null throws. Setpoints keep only
     * their low 16 bits, so 70000 is sent as 4464.
     */
    public byte[] ToByteArray()
    {
        byte[] buffer=new byte[5];
        buffer[0]=(byte)(remoteSwitch ? 1 : 0);
        byte[] bf;

        bf = shortToByte2((short)overallVoltage);
        System.arraycopy(bf, 0, buffer,1,bf.length);

        bf = shortToByte2((short)overallCurrent);
        System.arraycopy(bf, 0, buffer,3,bf.length);
        return buffer;
    }

	 public static byte[] shortToByte2(Short s) 
	 {
        byte[] arr = new byte[2];
        arr[0] = (byte)(s>>8);//取16位中的高8位
        arr[1] = (byte) (s&0xff);//取16位中的低8位
        return arr;
    }
}
