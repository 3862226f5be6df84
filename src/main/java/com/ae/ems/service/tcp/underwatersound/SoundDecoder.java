package com.ae.ems.service.tcp.underwatersound;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * Cuts the sound recorder's stream into whole frames: 0x5A, command, 2-byte big-endian parameter
 * length, parameters; frames with up to 6 parameter bytes are padded to 10 bytes (as the requests
 * are), so a 0x0A data frame (length 9044) is 9048 bytes.
 */
public class SoundDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        if (in.readableBytes() < 4) {
            return;
        }
        int frameLength = 4 + Math.max(6, in.getUnsignedShort(in.readerIndex() + 2));
        if (in.readableBytes() < frameLength) {
            return;
        }
        out.add(in.readRetainedSlice(frameLength));
    }
}
