/*
 * Keeps two Netty TCP client connections to the configured UPS host. connect uses upsPort with the
 * 13-byte framing pipeline, and connect2 uses upsPort2 with the pipeline that has no framing. Each
 * connection has its own channel, future, event-loop group and public static connected flag, and
 * sendMessage or sendMessage2 writes on the matching channel. An attempt that fails calls add, and
 * one that throws also calls disConnect with that connection's number, 1 or 2.
 */
package com.ae.ems.service.tcp.ups;

import com.ae.ems.service.mqtt.IotDBSessionConfig;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Component
@Configuration
public class UpsTcpClient{
    private static final Logger LOGGER = LoggerFactory.getLogger(UpsTcpClient.class);
    @Value(value = "${netty.tcp.server.upsHost}")
    private String host;
    @Value(value = "${netty.tcp.server.upsPort}")
    private int port;
    @Value(value = "${netty.tcp.server.upsPort2}")
    private int port2;
    /**
     * Only the matching connect method sets each flag true, and disConnect with the matching
     * number sets it false.
     */
    public static boolean tcpUpsConnected = false;
    public static boolean tcpUpsConnected2 = false;
    /**
     * Only connect records startingTime here; connect2 writes nothing to this map.
     */
    public static final Map<String, Date> equUPSDate =  new HashMap<>();
    @Autowired
    IotDBSessionConfig iotDBSessionConfig;
    @Autowired
    UpsClientChannelInitializer clientChannelInitializer;
    @Autowired
    UpsClientChannelInitializer2 clientChannelInitializer2;
    private Channel channel, channel2;
    ChannelFuture channelFuture, channelFuture2;

    private   Bootstrap getBootstrap() {
        Bootstrap bootstrap = new Bootstrap();
        NioEventLoopGroup group = new NioEventLoopGroup();
        bootstrap.group(group)
            .channel(NioSocketChannel.class)
            .handler(clientChannelInitializer)
            .option(ChannelOption.SO_KEEPALIVE,true);

        return bootstrap;
    }

    public void connect() {
        // A new group on each call; the close-future listener releases it after a successful
        // connect, and the catch block releases it after an error.
        Bootstrap bootstrap = new Bootstrap();
        NioEventLoopGroup group = new NioEventLoopGroup();
        try {

            bootstrap.group(group)
                .channel(NioSocketChannel.class)
                .handler(clientChannelInitializer)
                .option(ChannelOption.SO_KEEPALIVE,true);

            // Blocks until the attempt ends and rethrows a connect failure, so a refusal goes to
            // the catch block; if it throws, channelFuture keeps an earlier call's value, which
            // disConnect(1) then closes.
            channelFuture = bootstrap.connect(host, port).syncUninterruptibly();

            if (channelFuture != null && channelFuture.isSuccess()) {
                channel = channelFuture.channel();
                // Releases this call's event-loop threads when the channel closes.
                channel.closeFuture().addListener(f -> group.shutdownGracefully());
                LOGGER.info("connect tcp server host = {},port = {} success", host, port);
                tcpUpsConnected = true;
                equUPSDate.put("startingTime", new Date());
            } else {
                add(host, port);
                LOGGER.error("connect tcp server host = {},port = {} fail", host, port);
            }
        } catch (Exception e) {
            add(host, port);
            LOGGER.error(e.getMessage());
            group.shutdownGracefully();
            disConnect(1);
        }
    }

    /**
     * channelNo picks the connection: 1 for the one opened by connect, 2 for connect2; any other
     * number does nothing.
     */
    public void disConnect(int channelNo) {

        try {

            if (channelNo == 1){
                if (null != channelFuture) {
                    channelFuture.channel().close();
                    // Waits for the close to finish; if the wait is interrupted, the exception
                    // skips the flag reset below.
                    channelFuture.channel().closeFuture().sync();
                }
                tcpUpsConnected = false;
            }else if(channelNo == 2){
                if (null != channelFuture2) {
                    channelFuture2.channel().close();
                    channelFuture2.channel().closeFuture().sync();
                }
                tcpUpsConnected2 = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(Object msg) throws InterruptedException {
        if (channel != null) {
            // Blocks until the write completes and throws if it failed; disConnect never clears
            // channel, so after a close this write goes to the closed channel.
            channel.writeAndFlush(msg).sync();
        } else {
            LOGGER.warn("消息发送失败，连接尚未建立");
        }
    }

    public void connect2() {
        Bootstrap bootstrap = new Bootstrap();
        NioEventLoopGroup group = new NioEventLoopGroup();
        try {

            bootstrap.group(group)
                .channel(NioSocketChannel.class)
                .handler(clientChannelInitializer2)
                .option(ChannelOption.SO_KEEPALIVE,true);

            // Same host as connect, but port2 and the initializer that adds no framing.
            channelFuture2 = bootstrap.connect(host, port2).syncUninterruptibly();
            if (channelFuture2 != null && channelFuture2.isSuccess()) {
                channel2 = channelFuture2.channel();
                channel2.closeFuture().addListener(f -> group.shutdownGracefully());
                LOGGER.info("connect tcp server host = {},port = {} success", host, port2);
                tcpUpsConnected2 = true;
            } else {
                add(host, port2);
                LOGGER.error("connect tcp server host = {},port = {} fail", host, port2);
            }
        } catch (Exception e) {
            add(host, port2);
            LOGGER.error(e.getMessage());
            group.shutdownGracefully();
            disConnect(2);
        }
    }

    public void sendMessage2(Object msg) throws InterruptedException {
        // Null until the first successful connect2; like channel, it is not cleared when the
        // connection closes.
        if (channel2 != null) {
            channel2.writeAndFlush(msg).sync();
        } else {
            LOGGER.warn("消息发送失败，连接尚未建立");
        }
    }

    /**
     * Formats the current time as yyyy-MM-dd HH:mm:ss and a text naming host and port, and puts
     * both in a local list.
     */
    public void add(String host,int port){
        //告警
        List<String> iotValues = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        iotValues.add(sdf.format(new Date()));
        iotValues.add("水下UPS" + "Tcp连接失败，ip = " + host + ", port = " + port);
    }



}
