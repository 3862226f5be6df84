/*
 * Sets up the pipeline for each UPS channel: incoming bytes are cut into 13-byte frames, and a
 * reader-idle event fires after 5 seconds without reads; the injected handler receives both.
 */
package com.ae.ems.service.tcp.ups;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.FixedLengthFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UpsClientChannelInitializer extends ChannelInitializer<SocketChannel> {


    @Autowired
    UpsClientChannelHandler clientChannelHandler;
    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        ChannelPipeline pipeline = socketChannel.pipeline();
        // Holds bytes until 13 have arrived, so 30 received bytes yield two frames and 4 bytes
        // kept for the next read.
        pipeline.addLast(new FixedLengthFrameDecoder(13));//粘包/拆包

        pipeline.addLast(new IdleStateHandler(5, 0, 0, TimeUnit.SECONDS));

        pipeline.addLast("clientChannelHandler",clientChannelHandler);

    }
}
