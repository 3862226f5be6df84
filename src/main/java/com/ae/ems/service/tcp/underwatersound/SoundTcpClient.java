/*
 * Opens a Netty TCP client connection to the underwater sound instrument, whose address comes from
 * SoundService.parameterSoundMap, and records its state in public static fields. connect builds a
 * new bootstrap and event-loop group on each call and stores the channel that sendMessage writes
 * to. If connecting throws, connect creates an alarm record through add and then calls disConnect,
 * which closes any stored channel future and clears the connected flag.
 */
package com.ae.ems.service.tcp.underwatersound;

import com.ae.ems.entity.jbox.AlarmInfo;
import com.ae.ems.enumerate.AlarmGradeEnum;
import com.ae.ems.enumerate.AlarmSourceEnum;
import com.ae.ems.enumerate.AlarmTypeEnum;
import com.ae.ems.service.impl.jbox.AlarmInfoService;
import com.ae.ems.service.impl.underwatersound.SoundService;
import com.ae.ems.service.mqtt.IotDBSessionConfig;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Component
@Configuration
public class SoundTcpClient{
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundTcpClient.class);
    /**
     * Static, so there is one flag for all instances; only a successful connect sets it true, and
     * disConnect sets it false.
     */
    public static boolean tcpSoundConnected = false;
    /**
     * A successful connect stores its time here under the key startingTime.
     */
    public static final Map<String, Date> equSoundDate =  new HashMap<>();
    @Autowired
    SoundClientChannelInitializer clientChannelInitializer;
    @Autowired
    IotDBSessionConfig iotDBSessionConfig;
    @Autowired
    AlarmInfoService alarmInfoService;
    private Channel channel;
    ChannelFuture channelFuture;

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
        Bootstrap bootstrap = new Bootstrap();
        NioEventLoopGroup group = new NioEventLoopGroup();
        try {

            bootstrap.group(group)
                .channel(NioSocketChannel.class)
                .handler(clientChannelInitializer)
                .option(ChannelOption.SO_KEEPALIVE,true);
            // Concatenating with an empty string turns a missing ip entry into the text null; a
            // missing or non-numeric port makes Integer.valueOf throw NumberFormatException, which
            // the catch block handles.
            String host = SoundService.parameterSoundMap.get("ip")+"";
            int port = Integer.valueOf(SoundService.parameterSoundMap.get("port")+ "");

            // Blocks until the attempt ends and rethrows a connect failure, so a refused
            // connection is handled in the catch block.
            channelFuture = bootstrap.connect(host, port).syncUninterruptibly();
            if (channelFuture != null && channelFuture.isSuccess()) {
                channel = channelFuture.channel();
                // Shuts down this call's event-loop threads when the channel closes, whoever
                // closes it.
                channel.closeFuture().addListener(f -> group.shutdownGracefully());
                LOGGER.info("connect tcp server host = {},port = {} success", host, port);
                tcpSoundConnected = true;
                equSoundDate.put("startingTime", new Date());
            } else {
                add(host, port);
                LOGGER.error("connect tcp server host = {},port = {} fail", host, port);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            String host = SoundService.parameterSoundMap.get("ip")+"";
            int port = Integer.valueOf(SoundService.parameterSoundMap.get("port")+ "");
            add(host, port);
            group.shutdownGracefully();
            // If the connect threw, channelFuture still holds whatever an earlier call stored, so
            // disConnect may close that earlier channel.
            disConnect();

        }
    }

    public void disConnect() {

        try {

            if (null != channelFuture) {
                channelFuture.channel().close();
                // Waits for the close to finish; if this wait is interrupted, the exception skips
                // the flag reset.
                channelFuture.channel().closeFuture().sync();
            }

            tcpSoundConnected = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMessage(Object msg) throws InterruptedException {
        if (channel != null) {
            // sync blocks the caller until the write completes and throws its cause if the write
            // failed.
            channel.writeAndFlush(msg).sync();
        } else {
            LOGGER.warn("消息发送失败，连接尚未建立");
        }
    }

    public void add(String host,int port){
        //告警
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setAlarmTime(new Date());
        // Each getKeyByValue lookup must find its value, or requireNonNull throws
        // NullPointerException, and the key it returns must be numeric text for Float.valueOf.
        alarmInfo.setAlarmType(Float.valueOf(Objects.requireNonNull(AlarmTypeEnum.getKeyByValue("ValueAlarm"))));
        alarmInfo.setAlarmGrade(Float.valueOf(Objects.requireNonNull(AlarmGradeEnum.getKeyByValue("Fatal"))));
        alarmInfo.setAlarmSource(Float.valueOf(Objects.requireNonNull(AlarmSourceEnum.getKeyByValue("水声环境仪"))));
        alarmInfo.setAlarmDetail("水声环境仪Tcp连接失败，ip = " + host + ", port = " + port);
        alarmInfoService.add(alarmInfo);
    }

}
