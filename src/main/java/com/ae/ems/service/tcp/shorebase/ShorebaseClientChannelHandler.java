package com.ae.ems.service.tcp.shorebase;

import com.ae.ems.service.impl.shorebase.DataParseService;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Only handler of the shore-base link: hands each reply to DataParseService and marks the link
 * down when the channel closes, so the 15 s check reconnects.
 */
@Component
@ChannelHandler.Sharable
public class ShorebaseClientChannelHandler extends SimpleChannelInboundHandler<Object> {
    @Autowired
    DataParseService dataParseService;

    @Override
    public void channelRead0(ChannelHandlerContext channelHandlerContext, Object msg) throws Exception {
        dataParseService.save(msg);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        ShorebaseNettyTcpClient.tcpConnected = false;
        super.channelInactive(ctx);
    }
}
