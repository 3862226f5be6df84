/*
 * Cuts a TCP byte stream into whole frames and passes each one on as a byte array, taking each
 * frame's total length from a 4-byte little-endian field at offset 23. decode peeks at that field
 * and rewinds the reader index until the full frame is buffered.
 */
package com.ae.ems.service.tcp.amplifier;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtocolDecoder extends ByteToMessageDecoder {
    private static final Logger log = LoggerFactory.getLogger(ProtocolDecoder.class);

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        in.markReaderIndex();
        int totalLength = in.readableBytes();
        if(in==null || in.readableBytes()<30){
            in.resetReaderIndex();
            return;
        }
        // frame length is a little-endian int at offset 23 of the frame
        byte[] dataLengthBytes = new byte[4];
        in.getBytes(in.readerIndex() + 23, dataLengthBytes, 0, 4);
        int protocolLength = littleEndianInt(dataLengthBytes, 0);
        // Lengths under 27 cannot reach past the length field itself, and negative values land
        // here too; all readable bytes are dropped before throwing.
        if (protocolLength < 23 + 4) {
            in.skipBytes(in.readableBytes());
            throw new CorruptedFrameException("invalid frame length: " + protocolLength);
        }
        // An incomplete frame is rewound and left in the buffer, and decode runs again when more
        // bytes arrive.
        if (totalLength < protocolLength) {
            in.resetReaderIndex();
        } else {
            in.resetReaderIndex();
            byte[] protocol = new byte[protocolLength];
            in.readBytes(protocol);
            out.add(protocol);
        }
    }

    /**
     * Byte pos is the least significant one, and masking with 0xFF stops sign extension, so {0x10,
     * 0x01, 0, 0} gives 272.
     */
    public static int littleEndianInt(byte[] bytes, int pos) {
        int size = bytes[pos] & 0xFF;
        size |= ((bytes[pos + 1] & 0xFF) << 8);
        size |= ((bytes[pos + 2] & 0xFF) << 16);
        size |= ((bytes[pos + 3] & 0xFF) << 24);
        return size;
    }
}
