/*
 * Packs the over-voltage warning, under-voltage warning and over-voltage shutdown thresholds into
 * a 6-byte frame, two big-endian bytes each, in that order. The type field is not written to the
 * frame.
 */
package com.ae.ems.entity.shorebase;

import lombok.Data;

@Data
public class OverOweVoltageModel {

    private String type;
    private int overWarning;        //过压警告
    
    private int oweWarning;         //欠压警告
    
    private int overOff;            //过压关断

    public byte[] ToByteArray()
    {
        byte[] buffer=new byte[6];

        byte[] bf;
        
        bf = shortToByte2((short)overWarning);
        System.arraycopy(bf, 0, buffer,0,bf.length);

        bf = shortToByte2((short)oweWarning);
        System.arraycopy(bf, 0, buffer,2,bf.length);

        bf = shortToByte2((short)overOff);
        System.arraycopy(bf, 0, buffer,4,bf.length);
        return buffer;
    }

	 /**
	  * Example: 300 (0x012C) gives {0x01, 0x2C}. A value above 32767 wraps when cast to short, but
	  * its low 16 bits are kept.
	  */
	 public static byte[] shortToByte2(Short s) 
	 {
        byte[] arr = new byte[2];
        arr[0] = (byte)(s>>8);//取16位中的高8位
        arr[1] = (byte) (s&0xff);//取16位中的低8位
        return arr;
    }
}
