/*
 * Keeps one Netty connection to the configured MQTT broker. run builds the bootstrap, and connect
 * and reconnect then form a loop: each failed attempt or closed connection schedules a new attempt
 * on the same single-thread group. Packets pass through the MQTT codec, a write-idle timer and
 * ClientMqttHandler, which hands them to MqttClientMsgBack. shutdown stops the group when the bean
 * is destroyed, and that also ends the loop.
 */
package com.ae.ems.service.mqtt;

import com.ae.ems.service.mqtt.handler.ClientMqttHandler;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.mqtt.MqttDecoder;
import io.netty.handler.codec.mqtt.MqttEncoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The program's own MQTT client: connects to its own broker and subscribes to the device topics
 * that MqttClientMsgBack.dealData stores; reconnects every 5 s while the broker is unreachable.
 */
@Component
public class MqttClient {

    private static final Logger log = LoggerFactory.getLogger(MqttClient.class);

    /**
     * ClientMqttHandler subscribes to these after every accepted CONNACK: the same topics for
     * PNODE indexes 0 and 1, plus the amplifier.
     */
    public static final List<String> TOPICS = Arrays.asList(
            "PNODE/0/Info/Config", "PNODE/1/Info/Config", "PNODE/0/Info/Ctrl", "PNODE/1/Info/Ctrl",
            "PNODE/0/Info/POWER", "PNODE/1/Info/POWER", "PNODE/0/Info/GFD", "PNODE/1/Info/GFD",
            "PNODE/0/Info/CANCmd", "PNODE/1/Info/CANCmd", "PNODE/0/Info/SFP", "PNODE/1/Info/SFP",
            "AMPLIFIER/Info/MCU");

    @Value("${spring.mqtt.ip}")
    private String ip;
    @Value("${spring.mqtt.port}")
    private int port;
    @Autowired
    MqttClientMsgBack mqttClientMsgBack;

    private NioEventLoopGroup group;
    private Bootstrap bootstrap;

    /**
     * Starts connecting and returns at once.
     */
    public void run() {
        // One thread serves both the channel and the retry timer, so connect callbacks and
        // scheduled retries run on the same thread.
        group = new NioEventLoopGroup(1);
        bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // The connect message asks for a 60 s keep-alive: ping after 30 s without sending.
                        ch.pipeline().addLast(new MqttDecoder(), MqttEncoder.INSTANCE,
                                new IdleStateHandler(0, 30, 0), new ClientMqttHandler(mqttClientMsgBack));
                    }
                });
        connect();
    }

    private void connect() {
        // The listener runs once the attempt ends. After a success it waits for the channel's
        // close future, so whatever closes the connection leads to exactly one reconnect for it.
        bootstrap.connect(ip, port).addListener((ChannelFutureListener) future -> {
            if (future.isSuccess()) {
                log.info("MQTT客户端已连接 {}:{}", ip, port);
                future.channel().closeFuture().addListener(f -> reconnect());
            } else {
                reconnect();
            }
        });
    }

    private void reconnect() {
        // Once shutdownGracefully has started, no further retry is scheduled, and this is what
        // ends the loop.
        if (!group.isShuttingDown()) {
            group.schedule(this::connect, 5, TimeUnit.SECONDS);
        }
    }

    @PreDestroy
    public void shutdown() {
        // group is still null if run was never called.
        if (group != null) {
            group.shutdownGracefully();
        }
    }
}
