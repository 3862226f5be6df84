/*
 * Per-connection handler of the client. When the channel becomes active, it stores the context in
 * a static field and calls mqttClientMsgBack.connect. It then dispatches each decoded packet by
 * type to the matching MqttClientMsgBack method. Write-idle events send PINGREQ. Decode failures
 * and exceptions close the channel, and MqttClient's close listener then reconnects.
 */
package com.ae.ems.service.mqtt.handler;

import com.ae.ems.service.mqtt.MqttClient;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.mqtt.MqttConnAckMessage;
import io.netty.handler.codec.mqtt.MqttConnectReturnCode;
import io.netty.handler.codec.mqtt.MqttMessage;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.timeout.IdleStateEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler of the program's own MQTT client: routes what its broker sends to MqttClientMsgBack.
 * PUBLISH is not released here, publishAck releases its content.
 */
public class ClientMqttHandler extends ChannelInboundHandlerAdapter {

    private static final Logger log = LoggerFactory.getLogger(ClientMqttHandler.class);

    /**
     * The client's current connection; MqttClientMsgBack sends on it.
     */
    public static ChannelHandlerContext context;

    private final MqttClientMsgBack mqttClientMsgBack;

    public ClientMqttHandler(MqttClientMsgBack mqttClientMsgBack) {
        this.mqttClientMsgBack = mqttClientMsgBack;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // Set before connect runs. It keeps the latest channel's context, even after that channel
        // closes, until the next connection replaces it.
        context = ctx;
        mqttClientMsgBack.connect(ctx);
        super.channelActive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object obj) {
        // The cast relies on MqttDecoder sitting earlier in the pipeline, as MqttClient sets it
        // up.
        MqttMessage msg = (MqttMessage) obj;
        if (msg.decoderResult().isFailure()) {
            log.error("MQTT客户端报文解析失败:{}", msg.decoderResult().cause().toString());
            ctx.close();
            return;
        }
        switch (msg.fixedHeader().messageType()) {
            case CONNACK:
                // receiveConnectionAck sees every CONNACK. Subscribing happens only on
                // CONNECTION_ACCEPTED, so a refused connection subscribes to nothing.
                mqttClientMsgBack.receiveConnectionAck(ctx, msg);
                if (((MqttConnAckMessage) msg).variableHeader().connectReturnCode() == MqttConnectReturnCode.CONNECTION_ACCEPTED) {
                    // The web pushes go out with packet id 0, so they can only carry QoS 0.
                    MqttClient.TOPICS.forEach(topic -> mqttClientMsgBack.subscribe(topic, MqttQoS.AT_MOST_ONCE));
                }
                break;
            case SUBACK:
                mqttClientMsgBack.receiveSubAck(ctx, msg);
                break;
            case UNSUBACK:
                mqttClientMsgBack.receiveUnSubAck(ctx, msg);
                break;
            case PUBLISH:
                mqttClientMsgBack.publishAck(ctx, msg);
                break;
            case PUBACK:
            // PUBACK for QoS 1 and PUBREC for QoS 2 share one handler.
            case PUBREC:
                mqttClientMsgBack.receivePubAck(ctx, msg);
                break;
            case PUBREL:
                // The broker's PUBREL for an inbound QoS 2 message goes to publishComp.
                mqttClientMsgBack.publishComp(ctx, msg);
                break;
            case PUBCOMP:
                mqttClientMsgBack.receivePubcomp(ctx, msg);
                break;
            // PINGRESP and any other type are ignored.
            default:
                break;
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // MqttClient's IdleStateHandler(0, 30, 0) only raises writer-idle events, so each event
        // here means 30 s without sending.
        if (evt instanceof IdleStateEvent) {
            mqttClientMsgBack.pingReq(ctx, null);
        } else {
            super.userEventTriggered(ctx, evt);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        log.error("MQTT客户端通道异常:{}", cause.toString());
        // Closing fires MqttClient's close-future listener, which schedules the reconnect.
        ctx.close();
    }
}
