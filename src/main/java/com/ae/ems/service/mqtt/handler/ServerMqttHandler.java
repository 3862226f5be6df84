/*
 * One shared instance serves every broker connection, so it keeps no per-channel fields and leaves
 * session state to MqttMsgBack. Each packet is dispatched by type. A closed channel is removed
 * from MqttMsgBack. Idle timeouts, DISCONNECT, decode failures and exceptions all close the
 * channel.
 */
package com.ae.ems.service.mqtt.handler;

import com.ae.ems.service.mqtt.msg.MqttMsgBack;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.mqtt.MqttConnectMessage;
import io.netty.handler.codec.mqtt.MqttMessage;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttSubscribeMessage;
import io.netty.handler.codec.mqtt.MqttUnsubscribeMessage;
import io.netty.handler.timeout.IdleStateEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Broker handler shared by every TCP and WebSocket MQTT channel; hands each packet to MqttMsgBack.
 */
@Component
@ChannelHandler.Sharable
public class ServerMqttHandler extends SimpleChannelInboundHandler<MqttMessage> {

    private static final Logger log = LoggerFactory.getLogger(ServerMqttHandler.class);

    @Autowired
    MqttMsgBack mqttMsgBack;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, MqttMessage msg) {
        if (msg.decoderResult().isFailure()) {
            log.error("MQTT报文解析失败:{}", msg.decoderResult().cause().toString());
            ctx.close();
            return;
        }
        switch (msg.fixedHeader().messageType()) {
            case CONNECT:
                // The casts rely on MqttDecoder producing the subclass that matches each type.
                mqttMsgBack.connect(ctx, (MqttConnectMessage) msg);
                break;
            case SUBSCRIBE:
                mqttMsgBack.subscribe(ctx, (MqttSubscribeMessage) msg);
                break;
            case UNSUBSCRIBE:
                mqttMsgBack.unsubscribe(ctx, (MqttUnsubscribeMessage) msg);
                break;
            case PUBLISH:
                mqttMsgBack.publish(ctx, (MqttPublishMessage) msg);
                break;
            case PUBREL:
                mqttMsgBack.pubComp(ctx, msg);
                break;
            case PINGREQ:
                mqttMsgBack.pingResp(ctx);
                break;
            case DISCONNECT:
                // Closing leads to channelInactive, which removes the channel from MqttMsgBack.
                ctx.close();
                break;
            default:
                // PUBACK, PUBREC and PUBCOMP of routed messages: the broker keeps no resend state.
                break;
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Runs on every close, whether it comes from DISCONNECT, an idle timeout, an error or the
        // peer, so each of these clears the channel's registration in MqttMsgBack.
        mqttMsgBack.remove(ctx.channel());
        super.channelInactive(ctx);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            // No packet within 1.5 keep-alive periods.
            ctx.close();
        } else {
            super.userEventTriggered(ctx, evt);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        log.error("MQTT服务端通道异常:{}", cause.toString());
        ctx.close();
    }
}
