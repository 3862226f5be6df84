package com.ae.ems.service.util;

import com.ae.ems.service.cmd.CommandPack;
import com.ae.ems.service.tcp.TcpClient1;

import java.nio.ByteBuffer;

public class ByteUtil {

	/**
	 * Two lower-case hex digits per byte, joined by single spaces: {0x10, (byte) 0xAB} gives "10 ab".
	 */
	public static String bytesToHexStringWithSpace(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Hex text of either case, spaces allowed, to bytes; null or empty text gives null.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		return TcpClient1.hexStrToBytes(hexString);
	}

	/**
	 * 2 bytes, big-endian.
	 */
	public static byte[] shortToByte2(short value) {
		return CommandPack.shortToByte2(value);
	}

	/**
	 * 4 bytes, big-endian (the sound protocol's byte order).
	 */
	public static byte[] intToByte4(Integer value) {
		return ByteBuffer.allocate(4).putInt(value).array();
	}

	/**
	 * The len lowest bytes of value, little-endian; bytes beyond the int's 4 are 0 for a positive value.
	 */
	public static byte[] toLittleEndian(int value, int len) {
		byte[] arr = new byte[len];
		for (int i = 0; i < len; i++) {
			arr[i] = (byte) ((long) value >> (8 * i));
		}
		return arr;
	}

	/**
	 * A new heap buffer of the given capacity holding src's bytes from position to limit; src's position is
	 * left unchanged. The copy's position is after the copied bytes and its limit is its capacity.
	 */
	public static ByteBuffer deepCopy(ByteBuffer src, int capacity) {
		ByteBuffer copy = ByteBuffer.allocate(Math.max(capacity, src.remaining()));
		copy.put(src.duplicate());
		return copy;
	}
}
