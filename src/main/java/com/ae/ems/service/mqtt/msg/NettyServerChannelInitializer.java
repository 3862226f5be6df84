/*
 * Builds each accepted TCP connection's pipeline: bytes are decoded to MQTT messages for the
 * handler, and replies are encoded back.
 */
package com.ae.ems.service.mqtt.msg;

import com.ae.ems.service.mqtt.handler.ServerMqttHandler;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.mqtt.MqttDecoder;
import io.netty.handler.codec.mqtt.MqttEncoder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Pipeline of each TCP connection to the MQTT broker.
 */
@Component
public class NettyServerChannelInitializer extends ChannelInitializer<SocketChannel> {

    @Autowired
    ServerMqttHandler serverMqttHandler;

    @Override
    protected void initChannel(SocketChannel ch) {
        // MqttDecoder is new per channel because it keeps decoding state, while the encoder and
        // the handler are shared.
        ch.pipeline().addLast(new MqttDecoder(), MqttEncoder.INSTANCE, serverMqttHandler);
    }
}
