/*
 * Builds binary command frames: set the public fields first, then GetCommand splits data into
 * payloads of at most 1020 bytes and pack puts a 30-byte header in front of each. That header
 * holds the address, function code, timestamp, three reserved parameters, frame length, pack count
 * and pack index. If any field, data included, is unset, GetCommand throws a NullPointerException.
 */
package com.ae.ems.service.cmd;

import com.ae.ems.enums.CmdClass;
import com.ae.ems.service.util.ByteUtil;
import com.ae.ems.service.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommandPack {
	public String header; // 帧头，xx.xx.xx.xx格式的ip地址
	public CmdClass.FuncCodeEnum funcIdentifier; // 功能标识符
	public Date time; // 时间戳
	public int param0; // 预留
	public int param1; // 预留
	public int param2; // 预留
	// 若传输命令数据分包 命令数据长度超过1020时需要分包 每包内容数据
	public byte[] data; // 最多1020字节

	public List<byte[]> GetCommand() throws Exception {
		List<byte[]> result = new ArrayList<byte[]>();
		if (data.length > 1020) {
			// Example: 2500 bytes give ceil(2.45) = 3 packs of 1020, 1020 and 460 bytes, indexed 0
			// to 2.
			int packCount = (int) Math.ceil(data.length / 1020.0);
			for (int i = 0; i < packCount; i++) {
				// 按最大数据长度切分，最后一包取剩余数据
				int reslength = Math.min(1020, data.length - i * 1020);
				byte[] res = new byte[reslength];
				System.arraycopy(data, i * 1020, res, 0, reslength);
				result.add(pack(res, packCount, i));
			}
		} else {
			// Data of up to 1020 bytes, an empty array included, goes out as one pack with count 1
			// and index 0.
			result.add(pack(data, 1, 0));
		}
		return result;
	}

	public byte[] pack(byte[] payload, int packCount, int packIndex) throws Exception {
		if (payload.length > 1020)
			throw new Exception("数据长度超出1020");
		// The fields after the address take 26 bytes, so the 30-byte header leaves four for the
		// converted address.
		byte[] res = new byte[30 + payload.length];
		int index = 0;
		String[] headarr = header.split("\\.");

		if (headarr.length < 4)
			throw new Exception("帧头格式错误，应该为xx.xx.xx.xx的ip地址");
		byte[] fourArr = StringUtil.toByteArray(headarr);
		System.arraycopy(fourArr, 0, res, index, fourArr.length);
		index += fourArr.length;

		// Only the function code is written high byte first, through shortToByte2; every later
		// number goes through ByteUtil.toLittleEndian.
		byte[] twoArr = shortToByte2(funcIdentifier.getValue());
		System.arraycopy(twoArr, 0, res, index, twoArr.length);
		index += twoArr.length;

		twoArr = new byte[] { 0, 0 };
		System.arraycopy(twoArr, 0, res, index, twoArr.length);
		index += twoArr.length;

		// Seconds since the epoch, narrowed to int and then spread over eight bytes.
		byte[] eightArr = ByteUtil.toLittleEndian((int) (time.getTime() / 1000), 8);
		System.arraycopy(eightArr, 0, res, index, eightArr.length);
		index += eightArr.length;

		twoArr = ByteUtil.toLittleEndian(param0, 2);
		System.arraycopy(twoArr, 0, res, index, twoArr.length);
		index += twoArr.length;

		twoArr = ByteUtil.toLittleEndian(param1, 2);
		System.arraycopy(twoArr, 0, res, index, twoArr.length);
		index += twoArr.length;

		twoArr = ByteUtil.toLittleEndian(param2, 2);
		System.arraycopy(twoArr, 0, res, index, twoArr.length);
		index += twoArr.length;

		// Length of the whole frame with this header, e.g. 490 for a 460-byte last pack.
		fourArr = ByteUtil.toLittleEndian(30 + payload.length, 4);
		System.arraycopy(fourArr, 0, res, index, fourArr.length);
		index += fourArr.length;

		twoArr = ByteUtil.toLittleEndian(packCount, 2);
		System.arraycopy(twoArr, 0, res, index, twoArr.length);
		index += twoArr.length;

		twoArr = ByteUtil.toLittleEndian(packIndex, 2);
		System.arraycopy(twoArr, 0, res, index, twoArr.length);
		index += twoArr.length;

		System.arraycopy(payload, 0, res, index, payload.length);
		return res;
	}

	/**
	 * Splits a 16-bit value into high then low byte, e.g. 0x0102 gives {0x01, 0x02}; a null value
	 * throws on unboxing.
	 */
	public static byte[] shortToByte2(Short value) {
		byte[] arr = new byte[2];
		arr[0] = (byte) (value >> 8);
		arr[1] = (byte) (value & 0xFF);
		return arr;
	}
}
