/*
 * Passes each whole frame to SoundParseService and clears SoundTcpClient.tcpSoundConnected when
 * the link closes.
 */
package com.ae.ems.service.tcp.underwatersound;

import com.ae.ems.service.impl.underwatersound.SoundParseService;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sharable because this one Spring bean joins every connection's pipeline.
 */
@Component
@ChannelHandler.Sharable
public class SoundClientChannelHandler extends SimpleChannelInboundHandler<ByteBuf> {
    @Autowired
    SoundParseService soundParseService;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) throws Exception {
        // The frame is released once save returns, so save must copy anything it keeps.
        soundParseService.save(msg);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        SoundTcpClient.tcpSoundConnected = false;
        super.channelInactive(ctx);
    }
}
