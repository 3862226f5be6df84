/*
 * Converts between hexadecimal, binary, decimal and ASCII string forms, and maps English month
 * abbreviations to two-digit month numbers. Each method is static and stands alone, and non-hex or
 * non-binary digits raise NumberFormatException from the parse calls.
 */
package com.ae.ems.service.util;

import java.math.BigInteger;
import java.util.Calendar;

public class IntegerUtil {
	
	//16진수 형태의 문자열을 정수로 변환한다.
	public static int parseHex(String str){
		return Integer.parseInt(str,16);
	}
	
	public static int parseHexAfterPrefix(String str){
		// Drops the first two characters before parsing, so "0x1F" gives 31.
		return Integer.parseInt(str.substring(2),16);
	}
	
	public static String hexToSignedShortString(String str){
		// The value is parsed as an int and then cut to its low 16 bits, so "FFFF" gives "-1" and
		// "8000" gives "-32768".
		return String.valueOf(Integer.valueOf(str,16).shortValue());
	}
	
	public static String hexTobinaryString(String hexString){
		
        BigInteger sint = new BigInteger(hexString, 16);
        String result = sint.toString(2);
        // Left-pads to at least 8 bits, so "5" gives "101" and then "00000101". Longer results are
        // returned as they are.
        int bit = 8-result.length(); 
        if(result.length()<8){
        	for(int i=0 ; i< bit; i++){
        		result = "0" + result;
        	}
        }
        return result;

	}
	
	public static String hexToAscii(String hexStr) {
	
        StringBuilder output = new StringBuilder("");
        
        // Each pair of hex digits becomes one char, so "4142" gives "AB". An odd length throws at
        // the last substring.
        for (int i = 0; i < hexStr.length(); i += 2) {
            String str = hexStr.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
		
	}
	
	public static String toPaddedHexString(int n, int len)
	{
		StringBuilder sb = new StringBuilder(8);
	    String a = "";
	    char[] b ={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
	    // Digits are collected least significant first and then reversed, so n=255 with len=4
	    // gives "00FF". For n=0 the digit string is empty and the result is len zeros.
	    while(n!=0)
	    {
	      sb = sb.append(b[n%16]);
	      n = n/16;
	    }
	    a = sb.reverse().toString();
	    StringBuilder sb2 = new StringBuilder(8);
	    for(int i=0; i<len-a.length(); i++) sb2.append("0");
	    return sb2.append(a).toString();
	}
	
	public static int binToInt(String str){
		return Integer.parseInt(str ,2);
	}
	
	public static String binToHex(String str){
		int value = Integer.parseInt(str ,2);
		return Integer.toHexString(value);
	}
	
	//영문 월 약어를 두 자리 숫자로 변환한다. 일치하지 않으면 현재 월을 반환한다.
	public static String monthToNumber(String str){
		Calendar cal = Calendar.getInstance();
		int month = (cal.get(Calendar.MONTH)+1);
		// The current-month fallback is not zero-padded, so in January an unknown abbreviation
		// gives "1" rather than "01".
		String result = ""+month;
		str = str.toLowerCase();
		if("apr".equals(str)){
			result="04";
		}else if("aug".equals(str)){
			result="08";
		}else if("mar".equals(str)){
			result="03";
		}else if("jul".equals(str)){
			result="07";
		}else if("dec".equals(str)){
			result="12";
		}else if("oct".equals(str)){
			result="10";
		}else if("jan".equals(str)){
			result="01";
		}else if("nov".equals(str)){
			result="11";
		}else if("feb".equals(str)){
			result="02";
		}else if("jun".equals(str)){
			result="06";
		}else if("sep".equals(str)){
			result="09";
		}else if("may".equals(str)){
			result="05";
		}
		
		return result;
	}
	
}
