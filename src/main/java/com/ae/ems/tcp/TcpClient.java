/*
 * Opens a Netty TCP client connection whose pipeline is built by the given
 * ClientChannelInitializer, keeps the resulting channel, and lets callers write messages to it or
 * close it. connect must succeed before sendMessage has a channel to write to, and disConnect
 * closes the channel from the last connect.
 */
package com.ae.ems.tcp;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Component
@Configuration
public class TcpClient {
    private static final Logger LOGGER = LoggerFactory.getLogger(TcpClient.class);
    /**
     * Set only on a successful connect; sendMessage checks it for null.
     */
    private Channel channel;
    ChannelFuture channelFuture;

    private final Bootstrap getBootstrap(ClientChannelInitializer clientChannelInitializer) {
        Bootstrap bootstrap = new Bootstrap();
        NioEventLoopGroup group = new NioEventLoopGroup();
        bootstrap.group(group).channel(NioSocketChannel.class).handler(clientChannelInitializer).option(ChannelOption.SO_KEEPALIVE, true);
        return bootstrap;
    }

    public void connect(String host, Integer port, ClientChannelInitializer clientChannelInitializer,boolean tcpConnected) {
        Bootstrap bootstrap = new Bootstrap();
        NioEventLoopGroup group = new NioEventLoopGroup();
        try {
            bootstrap.group(group).channel(NioSocketChannel.class).handler(clientChannelInitializer).option(ChannelOption.SO_KEEPALIVE, true);
            // Blocks until the connect attempt ends; Netty's syncUninterruptibly rethrows the
            // failure cause, so a refused connection goes to the catch below.
            channelFuture = bootstrap.connect(host, port).syncUninterruptibly();
            if (channelFuture != null && channelFuture.isSuccess()) {
                channel = channelFuture.channel();
                LOGGER.info("connect tcp server host = {},port = {} success", host, port);
                tcpConnected = true;
            } else {
                LOGGER.error("connect tcp server host = {},port = {} fail", host, port);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            // On failure, the event loop group created for this attempt is shut down and any
            // channel from it is closed.
            group.shutdownGracefully();
            disConnect();
        }
    }

    public void disConnect() {
        try {
            if (null != channelFuture) {
                channelFuture.channel().close();
                // Waits until the channel is fully closed; an interrupt or error here is only
                // printed.
                channelFuture.channel().closeFuture().sync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(Object msg) throws InterruptedException {
        if (channel != null) {
            // sync waits for the write to finish and rethrows its failure cause.
            channel.writeAndFlush(msg).sync();
        } else {
            LOGGER.warn("消息发送失败，连接尚未建立");
        }
    }
}
