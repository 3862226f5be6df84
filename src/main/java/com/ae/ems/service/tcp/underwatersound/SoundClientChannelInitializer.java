/*
 * Sets up each sound link: SoundDecoder cuts the stream into frames, and the shared handler parses
 * them.
 */
package com.ae.ems.service.tcp.underwatersound;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SoundClientChannelInitializer extends ChannelInitializer<SocketChannel> {
    @Autowired
    SoundClientChannelHandler clientChannelHandler;

    @Override
    protected void initChannel(SocketChannel socketChannel) throws Exception {
        ChannelPipeline pipeline = socketChannel.pipeline();
        // A new decoder per channel, since it holds that channel's partly received bytes.
        pipeline.addLast(new SoundDecoder());
        pipeline.addLast("clientChannelHandler", clientChannelHandler);
    }
}
