/*
 * Outbound step for WebSocket MQTT channels: each ByteBuf produced by the MQTT encoder is sent as
 * one binary frame.
 */
package com.ae.ems.service.mqtt.handler;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;

import java.util.List;

/**
 * Wraps each encoded MQTT packet in a binary WebSocket frame.
 */
public class MqttMessageWebSocketFrameEncoder extends MessageToMessageEncoder<ByteBuf> {

    @Override
    protected void encode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) {
        // retain is needed because MessageToMessageEncoder releases msg after encode, and the
        // frame holds the added reference.
        out.add(new BinaryWebSocketFrame(msg.retain()));
    }
}
