/*
 * Opens an outbound TCP connection to the Shorebase host and port read from configuration, using a
 * Netty bootstrap whose channels are set up by the injected Shorebase initializer. A successful
 * connect stores the channel for sendMessage and sets the static tcpConnected flag, and a failed
 * one records a fatal alarm through AlarmInfoService. connect has to succeed before sendMessage
 * writes anything, and disConnect closes the channel held by the last connect future.
 */
package com.ae.ems.service.tcp.shorebase;

import com.ae.ems.entity.jbox.AlarmInfo;
import com.ae.ems.enumerate.AlarmGradeEnum;
import com.ae.ems.enumerate.AlarmSourceEnum;
import com.ae.ems.enumerate.AlarmTypeEnum;
import com.ae.ems.service.impl.jbox.AlarmInfoService;
import com.ae.ems.service.mqtt.IotDBSessionConfig;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.Date;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Component
@Configuration
public class ShorebaseNettyTcpClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShorebaseNettyTcpClient.class);
    @Value(value = "${netty.tcp.server.shorebase.host}")
    private String host;
    @Value(value = "${netty.tcp.server.shorebase.port}")
    private int port;

    /**
     * Static, so it is shared across instances; this class sets it to true on a successful connect
     * and never back to false.
     */
    public static boolean tcpConnected = false;

    @Autowired
    ShorebaseClientChannelInitializer clientChannelInitializer;

    @Autowired
    IotDBSessionConfig iotDBSessionConfig;

    @Autowired
    AlarmInfoService alarmInfoService;

    /**
     * Assigned only after a successful connect; while it is null, sendMessage only logs a warning.
     */
    private Channel channel;
    ChannelFuture channelFuture;

    private final Bootstrap getBootstrap() {
        Bootstrap bootstrap = new Bootstrap();
        NioEventLoopGroup group = new NioEventLoopGroup();
        bootstrap.group(group).channel(NioSocketChannel.class).handler(clientChannelInitializer)
                //设置链接心跳监测功能
                .option(ChannelOption.SO_KEEPALIVE, true);
        return bootstrap;
    }

    public void connect() {
        Bootstrap bootstrap = new Bootstrap();
        // Each connect call gets its own event loop group, released either when the channel closes
        // or in the catch block.
        NioEventLoopGroup group = new NioEventLoopGroup();
        try {
            bootstrap.group(group).channel(NioSocketChannel.class).handler(clientChannelInitializer)
                    //设置链接心跳监测功能
                    .option(ChannelOption.SO_KEEPALIVE, true);
            // Blocks until the attempt ends; a failed attempt rethrows its cause here, which sends
            // control to the catch block.
            channelFuture = bootstrap.connect(host, port).syncUninterruptibly();
            if (channelFuture != null && channelFuture.isSuccess()) {
                tcpConnected = true;
                channel = channelFuture.channel();
                // Shutting the group down on close stops its threads once the connection is gone.
                channel.closeFuture().addListener(f -> group.shutdownGracefully());
                LOGGER.info("connect tcp server host = {},port = {} success", host, port);
            } else {
                add(host,port);
                LOGGER.error("connect tcp server host = {},port = {} fail", host, port);
            }
        } catch (Exception e) {
            add(host,port);
            LOGGER.error(e.getMessage());
            group.shutdownGracefully();
            disConnect();
        }
    }

    public void disConnect() {
        try {
            if (null != channelFuture) {
                channelFuture.channel().close();
                // Waits until the close has completed; an interrupt while waiting is caught and
                // printed.
                channelFuture.channel().closeFuture().sync();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(Object msg) throws InterruptedException {
        if (channel != null) {
            // Blocks the caller until the write finishes; a failed write throws from sync.
            channel.writeAndFlush(msg).sync();
        } else {
            LOGGER.warn("消息发送失败，连接尚未建立");
        }

    }

    /**
     * Stores a fatal alarm for the failed connection, stamped with the current time and naming
     * host and port; a label that getKeyByValue does not resolve makes requireNonNull throw, and
     * no alarm is saved.
     */
    public void add(String host, int port) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setAlarmTime(new Date());
        alarmInfo.setAlarmType(Float.valueOf(Objects.requireNonNull(AlarmTypeEnum.getKeyByValue("ValueAlarm"))));
        alarmInfo.setAlarmGrade(Float.valueOf(Objects.requireNonNull(AlarmGradeEnum.getKeyByValue("Fatal"))));
        alarmInfo.setAlarmSource(Float.valueOf(Objects.requireNonNull(AlarmSourceEnum.getKeyByValue("岸基设备"))));
        alarmInfo.setAlarmDetail("岸基设备Tcp连接失败，ip = "+host+", port = "+port);
        alarmInfoService.add(alarmInfo);
    }
}
