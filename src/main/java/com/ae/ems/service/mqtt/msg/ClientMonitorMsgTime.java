package com.ae.ems.service.mqtt.msg;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.mqtt.MqttMessage;
import io.netty.handler.codec.mqtt.MqttPublishMessage;

import java.util.concurrent.ScheduledFuture;

/**
 * Resends a PUBLISH, PUBREL or UNSUBSCRIBE each period until its acknowledgement removes the timer
 * from TimerData; stops by itself once the channel is closed.
 */
public class ClientMonitorMsgTime implements Runnable {
    private final int messageId;
    private final MqttMessage msg;
    private final ChannelHandlerContext ctx;

    public ClientMonitorMsgTime(int messageId, MqttMessage msg, ChannelHandlerContext ctx) {
        this.messageId = messageId;
        this.msg = msg;
        this.ctx = ctx;
    }

    @Override
    public void run() {
        if (ctx.channel().isActive()) {
            // The encoder releases what it writes, so a PUBLISH goes out as a retained duplicate.
            ctx.writeAndFlush(msg instanceof MqttPublishMessage ? ((MqttPublishMessage) msg).retainedDuplicate() : msg);
        } else {
            ScheduledFuture<?> scheduledFuture = TimerData.scheduledFutureMap.remove(messageId);
            if (scheduledFuture != null) {
                scheduledFuture.cancel(false);
            }
        }
    }
}
