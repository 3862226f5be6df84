package com.ae.ems.service.tcp.signal;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Inbound handler of the signal generator's command link (slot 2): the replies have no format in the code, so they
 * are only logged; the link's connected flag is cleared when the channel closes.
 */
@Component
@ChannelHandler.Sharable
public class SignalClientChannelHandler2 extends SimpleChannelInboundHandler<ByteBuf> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SignalClientChannelHandler2.class);

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) throws Exception {
        LOGGER.info("信号源回复: {}", msg.toString(StandardCharsets.UTF_8));
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        SignalTcpClient.tcpSignalConnected2 = false;
        LOGGER.info("信号源连接断开: {}", ctx.channel().remoteAddress());
        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        LOGGER.error("信号源连接异常: {}", cause.getMessage());
        ctx.close();
    }
}
