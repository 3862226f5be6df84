/*
 * Sets up each channel opened for the first signal connection by adding the injected handler as
 * the only pipeline stage.
 */
package com.ae.ems.service.tcp.signal;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SignalClientChannelInitializer extends ChannelInitializer<SocketChannel> {
    @Autowired
    SignalClientChannelHandler clientChannelHandler;

    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        ChannelPipeline pipeline = socketChannel.pipeline();
        // One handler instance is shared by every channel built here.
        pipeline.addLast("clientChannelHandler", clientChannelHandler);

    }
}
