package com.ae.ems.service.tcp.ups;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Handler of UPS link 2: no format is defined for its replies, so they are only logged; the link
 * is marked down when the channel closes.
 */
@Component
@ChannelHandler.Sharable
public class UpsClientChannelHandler2 extends SimpleChannelInboundHandler<ByteBuf> {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpsClientChannelHandler2.class);

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) throws Exception {
        LOGGER.debug("UPS链路2接收: {}", ByteBufUtil.hexDump(msg));
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        UpsTcpClient.tcpUpsConnected2 = false;
        LOGGER.info("UPS链路2断开: {}", ctx.channel().remoteAddress());
        super.channelInactive(ctx);
    }
}
