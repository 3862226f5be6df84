/*
 * Handles the link to the underwater device and admits one connection at a time. On connect it
 * announces the channel over MQTT, registers it with the server, sends an A04 command and starts
 * republishing an online state every three seconds. On disconnect it announces the channel,
 * unregisters it and switches that timer to an offline state. Decoded frames go to the parse
 * service. The static sendFlag is set to 1 by read-idle events and cleared by each frame.
 */
package com.ae.ems.service.tcp.underwater;

import cn.hutool.core.date.DateTime;

import com.ae.ems.service.impl.underwater.UnderWaterParseService;
import com.ae.ems.service.impl.underwater.UnderWaterSendService;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.ae.ems.service.util.StringUtil;
import com.alibaba.fastjson.JSON;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
@ChannelHandler.Sharable
public class UnderWaterChannelHandler extends SimpleChannelInboundHandler<Object> {
    /**
     * Static, so the one-connection limit holds across every channel; raised only for an admitted
     * channel and lowered only when a registered channel closes.
     */
    private static final AtomicInteger activeConnections = new AtomicInteger(0);
    /**
     * Shared marker: 1 after a read-idle event, back to 0 on the next frame.
     */
    public static int sendFlag = 0;
    @Autowired
    UnderWaterTcpServer underWaterTcpServer;
    @Autowired
    UnderWaterParseService underwaterParseService;
    @Autowired
    UnderWaterSendService underwaterSendService;
    @Autowired
    MqttClientMsgBack mqttClientMsgBack;
    /**
     * The initializer puts one handler instance into every pipeline, so this one timer is shared;
     * connect and disconnect each cancel the running timer before starting the next, so only the
     * latest state keeps being published.
     */
    private Timer timer;

    @Override
    public void channelRead0(ChannelHandlerContext channelHandlerContext, Object msg) throws Exception {
        // Spring's check only skips null or empty-string messages; frames from the decoder are
        // buffers and go straight to the parser.
        if (StringUtils.isEmpty(msg)) {
            return;
        }

        // Any frame clears the idle marker set in userEventTriggered.
        sendFlag = 0;

        underwaterParseService.parse(msg);
    }


    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        super.channelReadComplete(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // 只允许一个连接，多余的连接直接关闭
        if (activeConnections.get() >= 1) {
            // A rejected channel is never put in the server's channel map, which is how
            // channelInactive tells it apart from the admitted one.
            ctx.close();
            ctx.fireChannelActive();
            return;
        }
        activeConnections.incrementAndGet();
        super.channelActive(ctx);
        Map<String, String> map = new HashMap<String, String>();
        map.put("clientId", ctx.channel().id().toString());
        // The topic becomes UnderWater/<channel id>/Connect, and the same id goes in the JSON body
        // as clientId.
        mqttClientMsgBack.sendmsg(JSON.toJSONString(map), "UnderWater/+/Connect".replace("+"
                , ctx.channel().id().toString()));
        // Registering here puts the channel in the map that UnderWaterTcpServer.sendMessage writes
        // to and marks it as admitted for channelInactive.
        underWaterTcpServer.setChannel(ctx.channel().id(), ctx.channel());
        // 发送A04
        underwaterSendService.sendA04Command(StringUtil.GetOwnIpAddress(), DateTime.now());
        // 将设备连接时间放入字典中
        UnderWaterTcpServer.equUADate.put("startingTime", new Date());

        // Replaces any offline-state timer left from an earlier disconnect; the first publish
        // comes after 2 s, then one every 3 s.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mqttClientMsgBack.sendmsg("{\"State\":1}", "UnderWater/State/online");
            }
        }, 2000, 3000);
    }


    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {

        // Only channels admitted in channelActive are in the map, so the counter is lowered once
        // per admitted connection.
        if (underWaterTcpServer.getChannel(ctx.channel().id()) != null) {
            activeConnections.decrementAndGet();
        } else {
            return; // a refused extra connection was never announced: the online state stays as it is
        }
        super.channelInactive(ctx);
        Map<String, String> map = new HashMap<String, String>();
        map.put("clientId", ctx.channel().id().toString());
        mqttClientMsgBack.sendmsg(JSON.toJSONString(map), "UnderWater/+/DisConnect".replace("+"
                , ctx.channel().id().toString()));
        // After removal, sendMessage no longer writes to this channel.
        underWaterTcpServer.removeChannel(ctx.channel().id());
        // 定时发布设备下线状态
        if (timer != null) {
            timer.cancel();
        }
        // Swaps the online timer for one publishing State 0 on the same 2 s / 3 s schedule until
        // the next connection replaces it.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mqttClientMsgBack.sendmsg("{\"State\":0}", "UnderWater/State/online");
            }
        }, 2000, 3000);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent stateEvent = (IdleStateEvent) evt;
            if (IdleState.READER_IDLE.equals(stateEvent.state())) { // 读空闲事件
                // Fires after 5 s without inbound reads, per the IdleStateHandler in
                // UnderWaterChannelInitializer; writer-idle and all-idle events stop here and are
                // not passed on.
                sendFlag = 1;
            }
        } else {
            // Other user events continue down the pipeline.
            super.userEventTriggered(ctx, evt);
        }
    }
}
