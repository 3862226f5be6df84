/*
 * Sets up each channel opened for the second signal connection, adding the injected second handler
 * under its own pipeline name.
 */
package com.ae.ems.service.tcp.signal;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SignalClientChannelInitializer2 extends ChannelInitializer<SocketChannel> {
    @Autowired
    SignalClientChannelHandler2 clientChannelHandler2;

    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        ChannelPipeline pipeline = socketChannel.pipeline();
        // The same handler instance is added to every channel this initializer builds.
        pipeline.addLast("clientChannelHandler2", clientChannelHandler2);

    }
}
