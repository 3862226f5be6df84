package com.ae.ems.service.tcp.ups;

import com.ae.ems.service.impl.ups.UpsParseService;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Handler of UPS link 1: hands each 13-byte frame to UpsParseService and marks the link silent on
 * reader idle and down when the channel closes.
 */
@Component
@ChannelHandler.Sharable
public class UpsClientChannelHandler extends SimpleChannelInboundHandler<ByteBuf> {
    private static final Logger LOGGER = LoggerFactory.getLogger(UpsClientChannelHandler.class);
    /**
     * Parsing may send on this same link and wait for the write (electricQuantity), which the
     * link's event loop must not do; frames are parsed here, one at a time, in arrival order.
     */
    private final ExecutorService parseExecutor = Executors.newSingleThreadExecutor();
    @Autowired
    UpsParseService upsParseService;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf msg) throws Exception {
        ByteBuf frame = Unpooled.copiedBuffer(msg);
        parseExecutor.execute(() -> {
            try {
                upsParseService.save(frame);
            } catch (Exception e) {
                LOGGER.error("解析UPS数据失败: {}", e.getMessage());
            }
        });
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent && IdleState.READER_IDLE.equals(((IdleStateEvent) evt).state())) {
            UpsParseService.sendFlag = 1;//读空闲-休眠
        } else {
            super.userEventTriggered(ctx, evt);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        UpsTcpClient.tcpUpsConnected = false;
        LOGGER.info("UPS连接断开: {}", ctx.channel().remoteAddress());
        super.channelInactive(ctx);
    }
}
