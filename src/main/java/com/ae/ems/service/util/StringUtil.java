/*
 * Turns dotted-decimal address parts into raw bytes, and looks up this host's own address bytes,
 * returning null when the local host cannot be resolved.
 */
package com.ae.ems.service.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class StringUtil {
	
	public static byte[] toByteArray(String[] ipAddress) { 
			byte[] bytes = new byte[ipAddress.length]; 
			for (int i = 0; i < ipAddress.length; i++) { 
				int decimal = Integer.parseInt (ipAddress[i]); 
				// Values above 127 wrap when cast, so "192" is stored as -64.
				bytes[i] = (byte) decimal; 
			}
			return bytes; 
	}
			
	public static byte[] GetOwnIpAddress() {
		try {
			InetAddress myIP = InetAddress.getLocalHost();
			String strIP = myIP.getHostAddress();
			InetAddress netAddress = InetAddress.getByName(strIP);
			return netAddress.getAddress();
		} catch(UnknownHostException e) {
			e.printStackTrace();	
		}
		return null;
		}
}
