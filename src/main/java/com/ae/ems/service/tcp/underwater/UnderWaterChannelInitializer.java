/*
 * Builds the pipeline for each accepted device socket: a frame decoder, a five-second read-idle
 * detector, then the shared UnderWaterChannelHandler.
 */
package com.ae.ems.service.tcp.underwater;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UnderWaterChannelInitializer extends ChannelInitializer<SocketChannel> {
    @Autowired
    UnderWaterChannelHandler clientChannelHandler;

    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        ChannelPipeline pipeline = socketChannel.pipeline();
        // 添加解码器和读空闲检测
        pipeline.addLast(new UnderWaterDecoder());
        // Only reader idle is on (5 seconds); the zeros turn off writer and all-idle checks.
        // Placed after the decoder, it sees decoded frames rather than raw bytes.
        pipeline.addLast(new IdleStateHandler(5, 0, 0, TimeUnit.SECONDS));
        // The same injected handler instance goes into every pipeline, which its @Sharable
        // annotation allows.
        pipeline.addLast("UnderWaterChannelHandler", clientChannelHandler);
    }
}
