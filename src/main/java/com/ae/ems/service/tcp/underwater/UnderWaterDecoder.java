/*
 * Splits the inbound TCP byte stream into whole device frames: a 30-byte header that carries the
 * total frame length, followed by the content and checksum bytes. A partial frame stays in the
 * buffer until more data arrives. Each complete frame is passed on as a new buffer.
 */
package com.ae.ems.service.tcp.underwater;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.handler.codec.CorruptedFrameException;

import java.util.List;

public class UnderWaterDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        // 读取报文的最小长度判断，否则继续等待数据
        if (in.readableBytes() < 30) {
            return; // 继续等待更多数据
        }

        // 标记读取位置，用于重置
        in.markReaderIndex();

        // 读取报文头部前30个字节
        byte[] header = new byte[30];
        in.readBytes(header);

        // 第22到25字节（从0开始索引，小端）为报文总长度
        int packetLength = (header[22] & 0xFF) | ((header[23] & 0xFF) << 8) | ((header[24] & 0xFF) << 16) | ((header[25] & 0xFF) << 24);

        // 报文总长度不能小于报文头部长度
        if (packetLength < 30) {
            // Drops everything buffered, including bytes of any later frames, before failing; if
            // the top bit of byte 25 is set, the combined length is negative and also lands here.
            in.skipBytes(in.readableBytes());
            throw new CorruptedFrameException("invalid packet length: " + packetLength);
        }

        // 实际内容+CS的长度 = 总长度 - 报文头部30个字节
        int contentLength = packetLength - 30;

        // 再次检查是否有足够的数据来读取完整的消息
        if (in.readableBytes() < contentLength) {
            // Example: bytes 22..25 = 2A 00 00 00 give a length of 42, so 12 more bytes are
            // needed; with only 5 available the index rewinds and the header is read again on the
            // next call.
            in.resetReaderIndex(); // 不够数据，重置读取位置并返回
            return;
        }

        // 读取消息内容
        byte[] content = new byte[contentLength];
        in.readBytes(content);

        // 将头部和内容组合成完整的报文
        byte[] completeMessage = new byte[30 + contentLength];
        // The frame is copied into a fresh array, so the output shares no memory with the
        // decoder's accumulated input.
        System.arraycopy(header, 0, completeMessage, 0, 30);
        System.arraycopy(content, 0, completeMessage, 30, contentLength);

        // 返回解码后的完整报文，继续由管道中的下一阶段处理
        out.add(Unpooled.wrappedBuffer(completeMessage));
    }
}
