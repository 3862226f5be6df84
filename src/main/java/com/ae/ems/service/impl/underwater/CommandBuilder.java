/*
 * Assembles the zero-filled frame that underwater commands share. createCommonHeader writes the
 * address, a little-endian command type, a zero short and the timestamp. Callers add three shorts,
 * and finalizeBuffer then appends the length and packet counters.
 */
package com.ae.ems.service.impl.underwater;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CommandBuilder {
    public static ByteBuffer createCommonHeader(byte[] ipAddress, short commandType, long timestamp, int ... length) {
        int len = 0;
        if(length.length == 0) {
            len = 32;
        } else {
            len = length[0];
        }
        ByteBuffer buffer = ByteBuffer.allocate(len);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(ipAddress);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(commandType);
        buffer.putShort((short) 0);
        buffer.putLong(timestamp);
        return buffer;
    }

    public static void finalizeBuffer(ByteBuffer buffer, int totalLength, short packetIndex, short totalPackets) {
        buffer.putInt(totalLength);
        // Total packets is written before packet index, the reverse of the parameter order.
        buffer.putShort(totalPackets);
        buffer.putShort(packetIndex);
    }
}
