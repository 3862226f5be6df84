/*
 * Keeps two independent outbound TCP connections to caller-supplied hosts: slot 1 through connect
 * and sendMessage with the first initializer, and slot 2 through connect2 and sendMessage2 with
 * the second. Each slot has its own connect future, channel and static connected flag, and
 * disConnect picks the slot by index. A slot must connect successfully before its send method
 * writes; otherwise the send only logs a warning.
 */
package com.ae.ems.service.tcp.signal;

import com.ae.ems.service.mqtt.IotDBSessionConfig;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Component
@Configuration
public class SignalTcpClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(SignalTcpClient.class);
    /**
     * Static flags, one per slot, set true on a successful connect and false by disConnect for
     * that slot.
     */
    public static boolean tcpSignalConnected = false;
    public static boolean tcpSignalConnected2 = false;
    @Autowired
    IotDBSessionConfig iotDBSessionConfig;
    @Autowired
    SignalClientChannelInitializer clientChannelInitializer;
    @Autowired
    SignalClientChannelInitializer2 clientChannelInitializer2;
    /**
     * Null until the matching connect succeeds; the send methods test these rather than the flags.
     */
    private Channel channel;
    private Channel channel2;
    ChannelFuture channelFuture;
    ChannelFuture channelFuture2;

    private final Bootstrap getBootstrap() {
        Bootstrap bootstrap = new Bootstrap();
        NioEventLoopGroup group = new NioEventLoopGroup();
        bootstrap.group(group).channel(NioSocketChannel.class).handler(clientChannelInitializer)
                //设置链接心跳监测功能
                .option(ChannelOption.SO_KEEPALIVE, true);
        return bootstrap;
    }

    public void connect(String host, int port) {
        Bootstrap bootstrap = new Bootstrap();
        // A fresh event loop group per call, shut down when the channel closes or when connecting
        // throws.
        NioEventLoopGroup group = new NioEventLoopGroup();
        try {
            bootstrap.group(group).channel(NioSocketChannel.class).handler(clientChannelInitializer)
                    //设置链接心跳监测功能
                    .option(ChannelOption.SO_KEEPALIVE, true);
            // Blocks until the attempt ends; a failed attempt rethrows its cause, which lands in
            // the catch block.
            channelFuture = bootstrap.connect(host, port).syncUninterruptibly();
            if (channelFuture != null && channelFuture.isSuccess()) {
                channel = channelFuture.channel();
                channel.closeFuture().addListener(f -> group.shutdownGracefully());
                LOGGER.info("connect tcp server host = {},port = {} success", host, port);
                tcpSignalConnected = true;
            } else {
                LOGGER.error("connect tcp server host = {},port = {} fail", host, port);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            group.shutdownGracefully();
            // Resets slot 1: closes the channel of any stored future and clears
            // tcpSignalConnected.
            disConnect(1);
        }
    }

    /**
     * Only 1 and 2 are acted on, and any other index does nothing. The flag is cleared even when
     * no future was stored, and an interrupt while waiting for the close is printed rather than
     * rethrown.
     */
    public void disConnect(int connectionIndex) {
        try {
            if (connectionIndex == 1) {
                if (null != channelFuture) {
                    channelFuture.channel().close();
                    channelFuture.channel().closeFuture().sync();
                }
                tcpSignalConnected = false;
            } else if (connectionIndex == 2) {
                if (null != channelFuture2) {
                    channelFuture2.channel().close();
                    channelFuture2.channel().closeFuture().sync();
                }
                tcpSignalConnected2 = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(Object msg) throws InterruptedException {
        if (channel != null) {
            // Blocks until the write completes; a failed write throws from sync.
            channel.writeAndFlush(msg).sync();
        } else {
            LOGGER.warn("消息发送失败，连接尚未建立");
        }
    }

    /**
     * Same steps as connect, but for slot 2 with the second initializer, future, channel and flag.
     */
    public void connect2(String host, int port) {
        Bootstrap bootstrap = new Bootstrap();
        NioEventLoopGroup group = new NioEventLoopGroup();
        try {
            bootstrap.group(group).channel(NioSocketChannel.class).handler(clientChannelInitializer2)
                    //设置链接心跳监测功能
                    .option(ChannelOption.SO_KEEPALIVE, true);
            channelFuture2 = bootstrap.connect(host, port).syncUninterruptibly();
            if (channelFuture2 != null && channelFuture2.isSuccess()) {
                channel2 = channelFuture2.channel();
                channel2.closeFuture().addListener(f -> group.shutdownGracefully());
                LOGGER.info("connect tcp server host = {},port = {} success", host, port);
                tcpSignalConnected2 = true;
            } else {
                LOGGER.error("connect tcp server host = {},port = {} fail", host, port);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            group.shutdownGracefully();
            disConnect(2);
        }
    }

    /**
     * Returns true once the write has completed and false when slot 2 has no channel; a failed
     * write throws instead of returning false.
     */
    public Boolean sendMessage2(Object msg) throws InterruptedException {
        if (channel2 != null) {
            channel2.writeAndFlush(msg).sync();
            return true;
        }
        LOGGER.warn("消息发送失败，连接尚未建立");
        return false;
    }

}
