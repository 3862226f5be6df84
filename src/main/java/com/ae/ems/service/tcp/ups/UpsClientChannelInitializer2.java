/*
 * Sets up the second UPS channel's pipeline with only the injected handler, so that handler gets
 * buffers exactly as read, with no framing or idle detection.
 */
package com.ae.ems.service.tcp.ups;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UpsClientChannelInitializer2 extends ChannelInitializer<SocketChannel> {


    @Autowired
    UpsClientChannelHandler2 clientChannelHandler2;
    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        ChannelPipeline pipeline = socketChannel.pipeline();

        pipeline.addLast("clientChannelHandler2",clientChannelHandler2);

    }
}
