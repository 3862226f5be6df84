/*
 * Acts as the MQTT client side of a Netty connection. It sends CONNECT, PUBLISH, SUBSCRIBE,
 * UNSUBSCRIBE and PINGREQ packets and handles the broker's acknowledgements and incoming PUBLISH
 * packets. Outgoing QoS 1/2 publishes, QoS 2 PUBRELs and unsubscribes each register a fixed-rate
 * ClientMonitorMsgTime task in TimerData.scheduledFutureMap under their message id, and the
 * matching acknowledgement handler removes and cancels that task. Each incoming PUBLISH is
 * acknowledged per its QoS, stored through the jbox services by dealData, then rewritten per topic
 * and pushed as a new PUBLISH to web sessions tracked in MqttMsgBack.sessionStore and topList. The
 * static fields flag, equDate and master carry state across messages and across all instances.
 */
package com.ae.ems.service.mqtt.msg;

import com.ae.ems.entity.jbox.ConfigInfo;
import com.ae.ems.entity.jbox.CtrlInfo;
import com.ae.ems.entity.jbox.GfdInfo;
import com.ae.ems.entity.jbox.PowerInfo;
import com.ae.ems.entity.jbox.SfpInfo;
import com.ae.ems.entity.jbox.model.ConfigModel;
import com.ae.ems.entity.jbox.model.CtrlModel;
import com.ae.ems.entity.jbox.model.GfdModel;
import com.ae.ems.entity.jbox.model.PowerModel;
import com.ae.ems.entity.jbox.model.SfpModel;
import com.ae.ems.service.BasicService;
import com.ae.ems.service.impl.jbox.ConfigInfoService;
import com.ae.ems.service.impl.jbox.CtrlInfoService;
import com.ae.ems.service.impl.jbox.GfdInfoService;
import com.ae.ems.service.impl.jbox.PowerInfoService;
import com.ae.ems.service.impl.jbox.SfpInfoService;
import com.ae.ems.service.mqtt.handler.ClientMqttHandler;
import com.ae.ems.service.mqtt.handler.MqttRequest;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.EvString;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelId;
import io.netty.handler.codec.mqtt.MqttConnAckMessage;
import io.netty.handler.codec.mqtt.MqttConnAckVariableHeader;
import io.netty.handler.codec.mqtt.MqttConnectMessage;
import io.netty.handler.codec.mqtt.MqttConnectPayload;
import io.netty.handler.codec.mqtt.MqttConnectReturnCode;
import io.netty.handler.codec.mqtt.MqttConnectVariableHeader;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessage;
import io.netty.handler.codec.mqtt.MqttMessageFactory;
import io.netty.handler.codec.mqtt.MqttMessageIdVariableHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttProperties;
import io.netty.handler.codec.mqtt.MqttPubAckMessage;
import io.netty.handler.codec.mqtt.MqttPubReplyMessageVariableHeader;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttPublishVariableHeader;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.codec.mqtt.MqttSubscribeMessage;
import io.netty.handler.codec.mqtt.MqttSubscribePayload;
import io.netty.handler.codec.mqtt.MqttTopicSubscription;
import io.netty.handler.codec.mqtt.MqttUnsubscribeMessage;
import io.netty.handler.codec.mqtt.MqttUnsubscribePayload;
import io.netty.util.CharsetUtil;
import io.netty.util.ReferenceCountUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @description: MqttClientMsgBack
 * ======================================================
 * Mqtt消息类型：（CONNECT type = 1）
 * ======================================================
 * 客户端请求连接服务端
 * <p>
 * ======================================================
 * Mqtt消息类型：（CONNACK type = 2）
 * ======================================================
 * 连接报文确认。服务器到客户端
 * <p>
 * ======================================================
 * Mqtt消息类型：（PINGREQ type = 12）
 * ======================================================
 * <p>
 * 心跳请求
 * <p>
 * ======================================================
 * Mqtt消息类型：（PINGRESP type = 13）
 * ======================================================
 * <p>
 * 心跳响应
 * <p>
 * ======================================================
 * Mqtt消息类型：（SUBSCRIBE type = 8）
 * ======================================================
 * 订阅主题
 * <p>
 * ======================================================
 * Mqtt消息类型：（SUBACK type = 9）
 * ======================================================
 * 服务器到客户端的订阅确认
 * <p>
 * ======================================================
 * Mqtt消息类型：（UNSUBSCRIBE type = 10）
 * ======================================================
 * 客户端到服务器
 * 取消订阅主题
 * <p>
 * ======================================================
 * Mqtt消息类型：（UNSUBACK type = 11）
 * ======================================================
 * 服务器到客户端的取消订阅确认
 * <p>
 * ======================================================
 * Mqtt消息类型：（PUBLISH type = 3）
 * ======================================================
 * 发布消息
 * <p>
 * ======================================================
 * Mqtt消息类型：（PUBACK type = 4）
 * ======================================================
 * qos1  消息发布确认
 * <p>
 * ======================================================
 * Mqtt消息类型：（PUBREC type = 5）
 * ======================================================
 * qos2  消息发布收到  接收方到发布方
 * <p>
 * ======================================================
 * Mqtt消息类型：（PUBREL type = 6）
 * ======================================================
 * qos2  消息发布释放 发布方到接收方
 * <p>
 * ======================================================
 * Mqtt消息类型：（PUBCOMP  type = 7）
 * ======================================================
 * qos2  消息发布完成 接收方到发布方向
 */
@Component()
@Slf4j
public class MqttClientMsgBack {


    private static final Collection<Channel> clientList = new HashSet<>();
    private static final Map<String, Object> msgMap = new HashMap<>();
    /**
     * Holds the time of the first Ctrl message seen, under key "A". Once set it is never replaced,
     * so every later Ctrl forward reports that same startingTime.
     */
    private static final Map<String, Date> equDate = new HashMap<>();
    /**
     * Shared toggle for AMPLIFIER/Info/MCU/web forwarding in publishAck. At 0 the next subscriber
     * pass sends an extra copy and flips it to 1; at 1 the next pass only flips it back to 0.
     */
    private static int flag = 0;

    /**
     * Web-client channels shared with MqttMsgBack. publishAck, publishToSubscribers and sendmsg
     * iterate its values as push targets.
     */
    Map<String, Channel> sessionStore = MqttMsgBack.sessionStore;
    /**
     * Subscribed topic names per web client, keyed by the string form of the channel id, as
     * publishAck and publishToSubscribers look them up.
     */
    Map<String, List<String>> topList = MqttMsgBack.topList;

    public final String UWParseTopic = "UnderWater/parsed/response";

    public final String UWClientConnect = "UnderWater/+/Connect";
    public final String UWClientDisConnect = "UnderWater/+/DisConnect";
    public final static String UWOnlineTopic = "UnderWater/State/online";
    public final static String UWRunTime = "PNODE/UA/conditionWeb";
    public final static String SignalLogTopic = "Ocean/signal/logWeb";
    /**
     * Set by dealData from Ctrl messages whose MASTER field is 1: it becomes 0 for
     * PNODE/0/Info/Ctrl and 1 for PNODE/1/Info/Ctrl, and otherwise keeps its last value.
     */
    public static int master = 0;

    /**
     * Both the initial delay and the period, in milliseconds, of every resend task scheduled in
     * this class.
     */
    @Value("${driver.mqtt.wait_time}")
    private long waitTime;

    @Autowired
    CtrlInfoService ctrlInfoService;
    @Autowired
    PowerInfoService powerInfoService;
    @Autowired
    ConfigInfoService configInfoService;
    @Autowired
    GfdInfoService gfdInfoService;
    @Autowired
    SfpInfoService sfpInfoService;
    @Autowired
    BasicService basicService;

    private final String password = "MQTT_PASSWORD_PLACEHOLDER";

    /**
     * Source of the message ids used by publish, subscribe and unsubscribe. It is read only
     * through getNewMessageId.
     */
    private final AtomicInteger nextMessageId = new AtomicInteger(1);

    /**
     * 接收服务端对【连接请求】的确认报文
     *
     * @param ctx
     * @param mqttMessage
     */
    public void receiveConnectionAck(ChannelHandlerContext ctx, MqttMessage mqttMessage) {
        MqttConnAckMessage mqttConnAckMessage = (MqttConnAckMessage) mqttMessage;
        MqttConnAckVariableHeader variableHeader = mqttConnAckMessage.variableHeader();
        MqttConnectReturnCode mqttConnectReturnCode = variableHeader.connectReturnCode();
        // Only the accepted return code is acted on, and only with a log line; any other CONNACK
        // code triggers nothing here.
        if (mqttConnectReturnCode.name().equals(MqttConnectReturnCode.CONNECTION_ACCEPTED.name())) {
            log.info(("服务端连接验证成功"));
        }
    }

    /**
     * 接收服务端对【订阅请求】的确认报文
     *
     * @param ctx
     * @param mqttMessage
     */
    public void receiveSubAck(ChannelHandlerContext ctx, MqttMessage mqttMessage) {
        // The message id is looked up in TimerData.scheduledFutureMap. subscribe registers no
        // task, so the lookup normally finds nothing and the ack is simply absorbed.
        MqttMessageIdVariableHeader variableHeader = (MqttMessageIdVariableHeader) mqttMessage.variableHeader();
        int messageId = variableHeader.messageId();
        //删除监听
        ScheduledFuture<?> scheduledFuture = TimerData.scheduledFutureMap.remove(messageId);
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
    }

    /**
     * 接收服务端对【取消订阅请求】的确认报文
     */
    public void receiveUnSubAck(ChannelHandlerContext ctx, MqttMessage mqttMessage) {
        // Stops the resend task that unsubscribe registered under this message id; cancel(true)
        // also interrupts a run in progress.
        MqttMessageIdVariableHeader variableHeader = (MqttMessageIdVariableHeader) mqttMessage.variableHeader();
        int messageId = variableHeader.messageId();
        //删除监听
        ScheduledFuture<?> scheduledFuture = TimerData.scheduledFutureMap.remove(messageId);
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
    }


    /**
     * 服务端对【PUBLISH消息】的确认报文
     *
     * @param ctx
     * @param mqttMessage
     */
    public void receivePubAck(ChannelHandlerContext ctx, MqttMessage mqttMessage) {
        // Handles both PUBACK, which ends a QoS 1 publish, and PUBREC, the middle step of a QoS 2
        // publish. Any other message type passes both checks with no effect.
        MqttFixedHeader fixedHeader = mqttMessage.fixedHeader();
        MqttMessageType messageType = fixedHeader.messageType();
        // The QoS 1 exchange is complete, so the PUBLISH resend task registered by cachePublishMsg
        // is removed and stopped.
        if (messageType == MqttMessageType.PUBACK) {
            MqttMessageIdVariableHeader variableHeader = (MqttMessageIdVariableHeader) mqttMessage.variableHeader();
            int messageId = variableHeader.messageId();
            //删除监听
            ScheduledFuture<?> scheduledFuture = TimerData.scheduledFutureMap.remove(messageId);
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
        }

        // For QoS 2, the PUBLISH resend task under this id is replaced by a PUBREL resend task,
        // which receivePubcomp later cancels.
        if (messageType == MqttMessageType.PUBREC) {
            //QOS=2
            MqttPubReplyMessageVariableHeader variableHeader = (MqttPubReplyMessageVariableHeader) mqttMessage.variableHeader();
            int messageId = variableHeader.messageId();
            //接收到服务端对PUBLISH消息的PUBREC返回，回复PUBREL
            MqttFixedHeader mqttFixedHeaderBack = new MqttFixedHeader(MqttMessageType.PUBREL, false, MqttQoS.AT_LEAST_ONCE, false, 0);
            //可变报头的元素
            //消息标识符
            MqttPubReplyMessageVariableHeader mqttPubReplyMessageVariableHeader = new MqttPubReplyMessageVariableHeader(messageId, (byte) 0x00, MqttProperties.NO_PROPERTIES);
            // PUBREL's fixed header carries QoS 1 because MQTT 3.1.1 requires flag bits 0010 on
            // PUBREL. Reason code 0x00 goes in the variable header.
            MqttMessage mqttMessageBack = new MqttMessage(mqttFixedHeaderBack, mqttPubReplyMessageVariableHeader);
            // After this write, the PUBLISH task for the id is removed and cancelled. The listener
            // on the following write registers the PUBREL task only once that write completes, so
            // the map entry then points to the PUBREL task.
            ctx.writeAndFlush(mqttMessageBack);
            //删除监听
            ScheduledFuture<?> scheduledFuture = TimerData.scheduledFutureMap.remove(messageId);
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
            }
            //将报文加入监听列表，如果超过指定时间，没有接收到服务端的。进行报文重发
            ctx.writeAndFlush(mqttMessageBack).addListener(future -> cachePubrelMsg(messageId, ctx));
        }
    }

    /**
     * 缓存pubRel报文，等待服务端的pubcomp报文，如果超时没有收到，则重发
     *
     * @param messageId
     * @param context
     */
    private void cachePubrelMsg(int messageId, ChannelHandlerContext context) {
        // Builds the PUBREL kept for resending, with the same QoS 1 header as the one sent and a
        // plain message-id variable header.
        MqttFixedHeader mqttFixedHeaderBack = new MqttFixedHeader(MqttMessageType.PUBREL, false, MqttQoS.AT_LEAST_ONCE, false, 0);
        MqttMessageIdVariableHeader mqttMessageIdVariableHeaderBack = MqttMessageIdVariableHeader.from(messageId);
        // The task built from this message is stored under the same message id that receivePubcomp
        // removes.
        MqttMessage mqttMessageBack = new MqttMessage(mqttFixedHeaderBack, mqttMessageIdVariableHeaderBack);
        //加入定时调度线程池
        ScheduledFuture<?> scheduledFuture = TimerData.scheduledThreadPoolExecutor.scheduleAtFixedRate(new ClientMonitorMsgTime(messageId, mqttMessageBack, context), waitTime, waitTime, TimeUnit.MILLISECONDS);
        //加入记录
        TimerData.scheduledFutureMap.put(messageId, scheduledFuture);
    }

    /**
     * 接收服务端对pubRel报文的确认包
     *
     * @param ctx
     * @param mqttMessage
     */
    public void receivePubcomp(ChannelHandlerContext ctx, MqttMessage mqttMessage) {
        // Final step of an outgoing QoS 2 exchange: it stops the PUBREL resend task registered by
        // cachePubrelMsg.
        MqttPubReplyMessageVariableHeader variableHeader = (MqttPubReplyMessageVariableHeader) mqttMessage.variableHeader();
        int messageId = variableHeader.messageId();
        //删除监听
        ScheduledFuture<?> scheduledFuture = TimerData.scheduledFutureMap.remove(messageId);
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
    }

    /**
     * 发送心跳请求报文
     *
     * @param ctx
     * @param mqttMessage
     */
    public void pingReq(ChannelHandlerContext ctx, MqttMessage mqttMessage) {
        // Only an active channel gets a PINGREQ; a null or closed context is logged and nothing is
        // sent.
        if (ctx != null && ctx.channel().isActive()) {
            MqttFixedHeader fixedHeader = new MqttFixedHeader(MqttMessageType.PINGREQ, false, MqttQoS.AT_MOST_ONCE, false, 0);
            MqttMessage mqttMessageBack = new MqttMessage(fixedHeader);
            ctx.writeAndFlush(mqttMessageBack);
        } else {
            log.error("心跳提醒：服务端连接异常~");
        }
    }

    /**
     * 客户端发起连接
     * 登录客户端
     */
    public void connect(ChannelHandlerContext ctx) {
        //第一次连接实体类 长度 协议名 协议级别
        MqttConnectVariableHeader mqttConnectVariableHeader = new MqttConnectVariableHeader("MQTT", 4,
                true, true, false,
                MqttQoS.AT_MOST_ONCE.value(), false, true, 60);

        //产生一个UUID 生成客户端唯一标志
        String uuid = UUID.randomUUID().toString().replace("-", "");
        //第一次连接的有效数据报文
        MqttConnectPayload connectPayload = new MqttConnectPayload(uuid,
                null, null, null, password.getBytes(CharsetUtil.UTF_8));
        //固定头部
        MqttFixedHeader mqttFixedHeaderInfo = new MqttFixedHeader(MqttMessageType.CONNECT, false, MqttQoS.AT_MOST_ONCE,
                false, 0);
        //完整信息实体类
        MqttConnectMessage connectMessage = new MqttConnectMessage(mqttFixedHeaderInfo, mqttConnectVariableHeader, connectPayload);
        //发送第一次连接信息
        ctx.writeAndFlush(connectMessage);
    }

    /**
     * 发布消息
     *
     * @param topic
     * @param payload
     * @param qos
     * @param retain
     */
    public void publish(String topic, ByteBuf payload, MqttQoS qos, boolean retain) {

        //发布消息实体类 固定头部 可变头部 有效载荷（实际内容）
        MqttFixedHeader fixedHeader = new MqttFixedHeader(MqttMessageType.PUBLISH, false, qos, retain, 0);
        // A fresh id is drawn for every publish, including QoS 0, though only QoS 1/2 use it to
        // track acknowledgement.
        MqttPublishVariableHeader variableHeader = new MqttPublishVariableHeader(topic, getNewMessageId().messageId());
        MqttPublishMessage mqttPublishMessage = new MqttPublishMessage(fixedHeader, variableHeader, payload);
        //获取连接通道
        ChannelHandlerContext context = ClientMqttHandler.context;
        // ClientMqttHandler.context is the shared connection. When it is null or inactive the
        // attempt is only logged: nothing is written and no resend task is registered.
        if (context != null && context.channel().isActive()) {
            // QoS 1/2 keep an unpooled heap copy of the payload, taken before the write releases
            // the payload, so the cached copy can still be resent; QoS 0 keeps nothing.
            ByteBuf resendPayload = qos == MqttQoS.AT_MOST_ONCE ? null : Unpooled.copiedBuffer(payload);
            //发布消息
            context.writeAndFlush(mqttPublishMessage);
            // Example: with AT_LEAST_ONCE a task is registered under the new id and receivePubAck
            // cancels it when PUBACK arrives. With EXACTLY_ONCE it is PUBREC that cancels it.
            if (qos == MqttQoS.AT_LEAST_ONCE || qos == MqttQoS.EXACTLY_ONCE) {
                //如果为QOS=1 或者 QOS=2 ，将报文加入监听列表，如果超过指定时间，没有接收到服务端的。进行报文重发
                cachePublishMsg(qos, resendPayload, variableHeader, fixedHeader, context);
            }
        } else {
            log.error("发送消息提醒：服务端连接异常~");
        }
    }

    /**
     * 如果为QOS=1 或者 QOS=2 ，将报文加入监听列表，如果超过指定时间，没有接收到服务端的。进行报文重发
     *
     * @param qos
     * @param byteBuf
     * @param variableHeader   可变报头
     * @param mqttFixedHeaderInfo  不可变报头
     */
    private void cachePublishMsg(MqttQoS qos, ByteBuf byteBuf, MqttPublishVariableHeader variableHeader, MqttFixedHeader mqttFixedHeaderInfo, ChannelHandlerContext context) {
        // The resend copy sets the DUP flag and clears retain. It reuses the same packet id and
        // payload bytes as the first send.
        MqttFixedHeader fixedHeader = new MqttFixedHeader(MqttMessageType.PUBLISH, true, qos, false, mqttFixedHeaderInfo.remainingLength());
        // The cached message reuses variableHeader, so its topic and packet id match what the
        // broker acknowledges.
        MqttPublishMessage cachePubMessage = new MqttPublishMessage(fixedHeader, variableHeader, byteBuf);
        // The task first runs waitTime ms after caching, then every waitTime ms, until an
        // acknowledgement handler removes and cancels it.
        ScheduledFuture<?> scheduledFuture = TimerData.scheduledThreadPoolExecutor.scheduleAtFixedRate(new ClientMonitorMsgTime(variableHeader.packetId(), cachePubMessage, context), waitTime, waitTime, TimeUnit.MILLISECONDS);
        TimerData.scheduledFutureMap.put(variableHeader.packetId(), scheduledFuture);
    }


    /**
     * 发起订阅消息
     *
     * @param topicName
     * @param qos
     */
    public void subscribe(String topicName, MqttQoS qos) {
        // MQTT 3.1.1 requires flag bits 0010 on SUBSCRIBE's fixed header, hence QoS 1 here
        // regardless of the qos requested for the topic.
        MqttFixedHeader fixedHeader = new MqttFixedHeader(MqttMessageType.SUBSCRIBE, false, MqttQoS.AT_LEAST_ONCE, false, 0);
        MqttMessageIdVariableHeader variableHeader = getNewMessageId();

        // The requested qos applies only to the single topic filter in the payload.
        MqttTopicSubscription subscription = new MqttTopicSubscription(topicName, qos);
        MqttSubscribePayload payload = new MqttSubscribePayload(Collections.singletonList(subscription));
        MqttSubscribeMessage mqttSubscribeMessage = new MqttSubscribeMessage(fixedHeader, variableHeader, payload);

        ChannelHandlerContext context = ClientMqttHandler.context;
        // Unlike unsubscribe, no resend task is registered for this message id. An inactive
        // connection only produces a log line.
        if (context != null && context.channel().isActive()) {
            context.writeAndFlush(mqttSubscribeMessage);
        } else {
            log.error("订阅提醒：服务端连接异常~");
        }
    }

    /**
     * 发起【取消订阅请求】
     *
     */
    public void unsubscribe(String topicName) {

        //取消订阅实体类
        MqttFixedHeader fixedHeader = new MqttFixedHeader(MqttMessageType.UNSUBSCRIBE, false, MqttQoS.AT_LEAST_ONCE, false, 0);
        //可变头部 messageId
        MqttMessageIdVariableHeader variableHeader = getNewMessageId();
        //取消订阅内容实体类
        MqttUnsubscribePayload payload = new MqttUnsubscribePayload(Collections.singletonList(topicName));
        // The header's QoS 1 likewise supplies the 0010 flags that MQTT 3.1.1 requires on
        // UNSUBSCRIBE.
        MqttUnsubscribeMessage mqttUnsubscribeMessage = new MqttUnsubscribeMessage(fixedHeader, variableHeader, payload);

        //获取连接通道
        ChannelHandlerContext context = ClientMqttHandler.context;
        if (context != null && context.channel().isActive()) {
            context.writeAndFlush(mqttUnsubscribeMessage);
            //将报文加入监听列表，如果超过指定时间，没有接收到服务端的。进行报文重发
            MqttFixedHeader fixedHeader2 = new MqttFixedHeader(MqttMessageType.UNSUBSCRIBE, true, MqttQoS.AT_LEAST_ONCE, false, 0);
            // The resend copy sets the DUP flag but keeps the same message id and payload, so
            // receiveUnSubAck's lookup by that id cancels it.
            MqttUnsubscribeMessage mqttUnsubscribeMessage2 = new MqttUnsubscribeMessage(fixedHeader2, variableHeader, payload);
            // Registered only after the first write is handed to the channel, with waitTime as
            // delay and period. It is keyed by the same id receiveUnSubAck removes.
            ScheduledFuture<?> scheduledFuture = TimerData.scheduledThreadPoolExecutor.scheduleAtFixedRate(new ClientMonitorMsgTime(variableHeader.messageId(), mqttUnsubscribeMessage2, context), waitTime, waitTime, TimeUnit.MILLISECONDS);
            TimerData.scheduledFutureMap.put(variableHeader.messageId(), scheduledFuture);
        } else {
            log.error("取消订阅提醒：服务端连接异常~");
        }

    }


    /**
     * 获取新的消息标识符messageId
     *
     * @return
     */
    private MqttMessageIdVariableHeader getNewMessageId() {
        int messageId;
        // The lock makes the wrap check and the increment a single step for concurrent callers, so
        // two threads cannot both pass through 0xffff.
        synchronized (nextMessageId) {
            //messageId 到达0xffff后从1重新开始
            nextMessageId.compareAndSet(0xffff, 1);
            // Trace: when the counter holds 0xfffe, that value is returned and the counter becomes
            // 0xffff. The next call resets it to 1 and returns 1, so ids run from 1 to 0xfffe and
            // 0 is never issued.
            messageId = nextMessageId.getAndIncrement();
        }
        return MqttMessageIdVariableHeader.from(messageId);
    }

    /**
     * 服务器返回的数据同时推送到web
     *
     * @param ctx
     * @param mqttMessage
     */
    public void publishAck(ChannelHandlerContext ctx, MqttMessage mqttMessage) {
        // Acknowledges the incoming PUBLISH first, then decodes its payload, stores it, and
        // forwards a rewritten copy to web subscribers.
        MqttPublishMessage mqttPublishMessage = (MqttPublishMessage) mqttMessage;
        MqttFixedHeader mqttFixedHeaderInfo = mqttPublishMessage.fixedHeader();
        MqttQoS qos = mqttFixedHeaderInfo.qosLevel();
        // FAILURE and any unmatched level send nothing back to the broker.
        switch (qos) {
            case AT_MOST_ONCE:
                //无需反馈
                break;
            // The PUBACK echoes the incoming dup and retain flags and declares a remaining length
            // of 2, the size of the message id.
            case AT_LEAST_ONCE:
                // qos=1 回复PUBACK
                MqttMessageIdVariableHeader mqttMessageIdVariableHeaderBack = MqttMessageIdVariableHeader.from(mqttPublishMessage.variableHeader().packetId());
                MqttFixedHeader mqttFixedHeaderBack = new MqttFixedHeader(MqttMessageType.PUBACK, mqttFixedHeaderInfo.isDup(), MqttQoS.AT_MOST_ONCE,
                        mqttFixedHeaderInfo.isRetain(), 0x02);
                MqttPubAckMessage pubAck = new MqttPubAckMessage(mqttFixedHeaderBack, mqttMessageIdVariableHeaderBack);
                ctx.writeAndFlush(pubAck);
                break;
            // QoS 2 is answered with PUBREC; publishComp sends the PUBCOMP that completes this
            // exchange.
            case EXACTLY_ONCE:
                //qos=2 回复PUBREC
                MqttFixedHeader mqttFixedHeaderBack2 = new MqttFixedHeader(MqttMessageType.PUBREC, false, MqttQoS.AT_MOST_ONCE, false, 0x02);
                MqttPubReplyMessageVariableHeader mqttPubReplyMessageVariableHeader = new MqttPubReplyMessageVariableHeader(mqttPublishMessage.variableHeader().packetId(), (byte) 0x00, MqttProperties.NO_PROPERTIES);
                MqttMessage mqttMessageBack = new MqttMessage(mqttFixedHeaderBack2, mqttPubReplyMessageVariableHeader);
                ctx.writeAndFlush(mqttMessageBack);
                break;
            case FAILURE:
                //无
                break;
            default:
                break;
        }

        Channel channel = ctx.channel();
        String topic = mqttPublishMessage.variableHeader().topicName();
        // duplicate() shares the bytes but has its own reader index, so reading into tmp leaves
        // the message's own index unchanged.
        ByteBuf buf = mqttPublishMessage.content().duplicate();
        byte[] tmp = new byte[buf.readableBytes()];
        buf.readBytes(tmp);
        String content = new String(tmp, StandardCharsets.UTF_8);
        ReferenceCountUtil.release(buf);
        // A blank payload is logged and dropped after the acknowledgement has already gone out, so
        // it is neither stored nor forwarded.
        if (StringUtils.isBlank(content)) {
            EvLog.error("MQTT接收到的数据包为空===》{}" + content);
            return;
        }
        // dealData catches its own exceptions, so a payload that fails to be stored is still
        // forwarded below.
        dealData(topic, content);
        // Only QoS 0 and 1 messages are forwarded. A QoS 2 message is acknowledged and passed to
        // dealData but reaches no web client.
        switch (mqttPublishMessage.fixedHeader().qosLevel()) {
            case AT_MOST_ONCE:
            case AT_LEAST_ONCE:
                String received = content;
                // content is reset from received at the start of each pass, because the Ctrl and
                // GFD branches rewrite it per subscriber.
                for (String keyV : sessionStore.keySet()) {
                    content = received;
                    Channel channel1 = sessionStore.get(keyV);
                    if (channel.isActive()) {
                        try {
                            ChannelId id = channel1.id();
                            String clientId = id + "";
                            // A session with no recorded subscriptions is skipped entirely.
                            List<String> topNames = topList.get(clientId);
                            if (null == topNames) {
                                continue;
                            }
                            // A fresh builder is made for each subscriber from the received
                            // content, which each pass starts again from.
                            StringBuilder stringBuilder2 = new StringBuilder(content);
                            //推送的topic包含/web 则不管
                            if (!topic.contains("/web")) {
                                //FMS 订阅 数据的topic
                                String topicWeb;
                                //特殊的
                                if ("PNODE/0/Info/Ctrl".equals(topic) || "PNODE/1/Info/Ctrl".equals(topic)) {
                                    //给alarm确定时间
                                    int index = stringBuilder2.indexOf("{");
                                    // Seeds key "A" once. clear() runs only before that first put,
                                    // so the map never holds more than this key.
                                    if (!equDate.containsKey("A")) {
                                        equDate.clear();
                                        equDate.put("A", new Date());
                                    }
                                    //获取开始时间
                                    DateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String strTime = dateformat1.format(equDate.get("A"));
                                    // Both fields go right after the first "{". currentTime is
                                    // inserted second at the same spot, so it ends up before
                                    // startingTime: {"ID":1} becomes {, currentTime, startingTime,
                                    // "ID":1. With no "{" in the text, indexOf returns -1 and both
                                    // land at the very start.
                                    stringBuilder2.insert(index + 1, "\n  \"startingTime\":\"" + strTime + "\",");
                                    // Ctrl forwards keep their node digit: PNODE/0/Info/Ctrl goes
                                    // out as PNODE/0/Info/Ctrl/web.
                                    topicWeb = topic + "/web";
                                    //获取当前系统时间
                                    DateFormat dateformat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String curTime = dateformat2.format(new Date());
                                    stringBuilder2.insert(index + 1, "\n  \"currentTime\":\"" + curTime + "\",");
                                    content = stringBuilder2.toString();
                                }
                                //处理GFD
                                else if ("PNODE/0/Info/GFD".equals(topic) || "PNODE/1/Info/GFD".equals(topic)) {
                                    // Receives the parsed payload, which gains the four R_ fields
                                    // below before being serialized again.
                                    Map<String, Object> contentMap;
                                    // Base settings are fetched again on every subscriber pass.
                                    // Their offsets and constants for the 12V and 375V channels
                                    // feed the four formulas.
                                    Map<String, String> map = basicService.getBasicData();
                                    // Let H = GFD_H_12V + V12_GFD_H_off and L = GFD_L_12V +
                                    // V12_GFD_L_off. Then R_H_12V = 0.12 / |2.048 − H| − Const ×
                                    // |(2.048 − L) / (H − 2.048)| − Const, with each division
                                    // rounded to 6 places. Example with Const 0 and H = 1.048:
                                    // 0.12 / 1.000 = 0.120000. An H of exactly 2.048 divides by
                                    // zero; the ArithmeticException is caught below and this
                                    // subscriber gets nothing for the message.
                                    contentMap = JSON.parseObject(content);
                                    //根据GFD采样值及基础配置中的偏移量、常数计算绝缘电阻
                                    BigDecimal rh12v = BigDecimal.valueOf(0.01)
                                            .multiply(BigDecimal.valueOf(12))
                                            .divide(BigDecimal.valueOf(2.048)
                                                            .subtract(new BigDecimal(contentMap.get("GFD_H_12V").toString())
                                                                    .add(new BigDecimal(map.get("V12_GFD_H_off"))))
                                                            .abs(),
                                                    6, RoundingMode.HALF_UP)
                                            .subtract(
                                                    (new BigDecimal(map.get("V12_GFD_Const"))
                                                            .multiply(BigDecimal.valueOf(2.048)
                                                                    .subtract(new BigDecimal(contentMap.get("GFD_L_12V").toString())
                                                                            .add(new BigDecimal(map.get("V12_GFD_L_off"))))
                                                                    .divide((new BigDecimal(contentMap.get("GFD_H_12V").toString())
                                                                            .add(new BigDecimal(map.get("V12_GFD_H_off"))))
                                                                            .subtract(BigDecimal.valueOf(2.048)), 6, RoundingMode.HALF_EVEN)
                                                                    .abs())))
                                            .subtract(new BigDecimal(map.get("V12_GFD_Const")));

                                    // Mirror of the high side: 0.12 / |2.048 − L| − Const × |(H −
                                    // 2.048) / (2.048 − L)| − Const. An L of exactly 2.048 fails
                                    // in the same way.
                                    BigDecimal rl12v = BigDecimal.valueOf(0.01)
                                            .multiply(BigDecimal.valueOf(12))
                                            .divide(BigDecimal.valueOf(2.048)
                                                            .subtract(new BigDecimal(contentMap.get("GFD_L_12V").toString())
                                                                    .add(new BigDecimal(map.get("V12_GFD_L_off"))))
                                                            .abs(),
                                                    6, RoundingMode.HALF_UP)
                                            .subtract(
                                                    (new BigDecimal(map.get("V12_GFD_Const"))
                                                            .multiply((new BigDecimal(contentMap.get("GFD_H_12V").toString())
                                                                    .add(new BigDecimal(map.get("V12_GFD_H_off")))
                                                                    .subtract(BigDecimal.valueOf(2.048))
                                                                    .divide(BigDecimal.valueOf(2.048)
                                                                                    .subtract(new BigDecimal(contentMap.get("GFD_L_12V").toString())
                                                                                            .add(new BigDecimal(map.get("V12_GFD_L_off")))),
                                                                            6, RoundingMode.HALF_EVEN)
                                                                    .abs()))))
                                            .subtract(new BigDecimal(map.get("V12_GFD_Const")));
                                    // Same formula for the 375V channel, with 0.01 × 375 = 3.75 as
                                    // the numerator and the V375 offsets and constant. Example
                                    // with Const 0 and H = 0.548: 3.75 / 1.500 = 2.500000.
                                    BigDecimal rh375v = BigDecimal.valueOf(0.01)
                                            .multiply(BigDecimal.valueOf(375))
                                            .divide(BigDecimal.valueOf(2.048)
                                                            .subtract(new BigDecimal(contentMap.get("GFD_H_375V").toString())
                                                                    .add(new BigDecimal(map.get("V375_GFD_H_off"))))
                                                            .abs(),
                                                    6, RoundingMode.HALF_UP)
                                            .subtract(
                                                    (new BigDecimal(map.get("V375_GFD_Const"))
                                                            .multiply(BigDecimal.valueOf(2.048)
                                                                    .subtract(new BigDecimal(contentMap.get("GFD_L_375V").toString())
                                                                            .add(new BigDecimal(map.get("V375_GFD_L_off"))))
                                                                    .divide((new BigDecimal(contentMap.get("GFD_H_375V").toString())
                                                                            .add(new BigDecimal(map.get("V375_GFD_H_off"))))
                                                                            .subtract(BigDecimal.valueOf(2.048)), 6, RoundingMode.HALF_EVEN)
                                                                    .abs())))
                                            .subtract(new BigDecimal(map.get("V375_GFD_Const")));

                                    // Low-side 375V result, built like rl12v from the V375
                                    // settings.
                                    BigDecimal rl375v = BigDecimal.valueOf(0.01)
                                            .multiply(BigDecimal.valueOf(375))
                                            .divide(BigDecimal.valueOf(2.048)
                                                            .subtract(new BigDecimal(contentMap.get("GFD_L_375V").toString())
                                                                    .add(new BigDecimal(map.get("V375_GFD_L_off"))))
                                                            .abs(),
                                                    6, RoundingMode.HALF_UP)
                                            .subtract(
                                                    (new BigDecimal(map.get("V375_GFD_Const"))
                                                            .multiply((new BigDecimal(contentMap.get("GFD_H_375V").toString())
                                                                    .add(new BigDecimal(map.get("V375_GFD_H_off")))
                                                                    .subtract(BigDecimal.valueOf(2.048))
                                                                    .divide(BigDecimal.valueOf(2.048)
                                                                                    .subtract(new BigDecimal(contentMap.get("GFD_L_375V").toString())
                                                                                            .add(new BigDecimal(map.get("V375_GFD_L_off")))),
                                                                            6, RoundingMode.HALF_EVEN)
                                                                    .abs()))))
                                            .subtract(new BigDecimal(map.get("V375_GFD_Const")));


                                    // Both results are computed in every case, but a channel whose
                                    // two raw readings are both the string "0" reports null
                                    // resistances instead. A value such as "0.0" does not match
                                    // and gets the computed numbers.
                                    if (Objects.equals(contentMap.get("GFD_H_12V").toString(), "0") && Objects.equals(contentMap.get("GFD_L_12V").toString(), "0")) {
                                        contentMap.put("R_H_12V", null);
                                        contentMap.put("R_L_12V", null);
                                    } else {
                                        contentMap.put("R_H_12V", rh12v);
                                        contentMap.put("R_L_12V", rl12v);
                                    }
                                    // Same zero test for the 375V pair, applied independently of
                                    // the 12V result.
                                    if (Objects.equals(contentMap.get("GFD_H_375V").toString(), "0") && Objects.equals(contentMap.get("GFD_L_375V").toString(), "0")) {
                                        contentMap.put("R_H_375V", null);
                                        contentMap.put("R_L_375V", null);
                                    } else {
                                        contentMap.put("R_H_375V", rh375v);
                                        contentMap.put("R_L_375V", rl375v);
                                    }
                                    content = JSON.toJSONString(contentMap);
                                    // GFD from either node is forwarded to the node-less topic:
                                    // PNODE/0/Info/GFD and PNODE/1/Info/GFD both become
                                    // PNODE/Info/GFD/web.
                                    topicWeb = topic.replace("/0", "");
                                    topicWeb = topicWeb.replace("/1", "") + "/web";
                                }
                                // 0 主机 ，1 冗余机。 配置信息需要都转发
                                else if ("PNODE/0/Info/Config".equals(topic) || "PNODE/1/Info/Config".equals(topic) || "AMPLIFIER/Info/MCU".equals(topic)) {

                                    // Config from either node and MCU data keep their full topic,
                                    // so PNODE/1/Info/Config is forwarded as
                                    // PNODE/1/Info/Config/web and MCU as AMPLIFIER/Info/MCU/web.
                                    topicWeb = topic + "/web";
                                } else {
                                    // Every other topic loses each "/0" and "/1" substring:
                                    // PNODE/0/Info/POWER becomes PNODE/Info/POWER/web. replace()
                                    // removes every occurrence, not only the node segment.
                                    topicWeb = topic.replace("/0", "");
                                    topicWeb = topicWeb.replace("/1", "") + "/web";
                                }

                                //处理POWER

                                if ("PNODE/Info/POWER/web".equals(topicWeb)) {
                                    // Power forwards are enriched with port 5 settings and alarm
                                    // limits from addPortInfo before sending.
                                    stringBuilder2 = addPortInfo(5, stringBuilder2);
                                    content = stringBuilder2.toString();
                                }
                                // A subscriber gets the message only if its list holds this exact
                                // web topic; list entries are compared by equality, not as
                                // wildcard filters.
                                if (topNames.contains(topicWeb)) {
                                    sendWeb(channel1, topicWeb, mqttPublishMessage, content);
                                }

                                // contains is called on the literal, so this matches when topicWeb
                                // equals the MCU web topic or is any substring of it. An MCU
                                // subscriber already served by the check above receives a second
                                // copy on a flag-0 pass.
                                if (("AMPLIFIER/Info/MCU/web").contains(topicWeb) && flag == 0) {
                                    flag = 1;
                                    sendWeb(channel1, topicWeb, mqttPublishMessage, content);
                                } else if (("AMPLIFIER/Info/MCU/web").contains(topicWeb) && flag == 1) {
                                    flag = 0;
                                }

                                //处理All

                                String webAll = topicWeb + "All";
                                // The "All" variant, e.g. PNODE/Info/POWER/webAll, is sent in
                                // addition to the plain topic when the subscriber holds it.
                                if (topNames.contains(webAll)) {
                                    sendWeb(channel1, webAll, mqttPublishMessage, content);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while transforming or sending is confined to this
                            // subscriber, and the loop moves on to the next session.
                            e.printStackTrace();
                            EvLog.error("该通道推送消息失败,可加入容错机制,channel:{}" + channel1);
                        }
                    }

                }

                break;
        }

    }

    /**
     * Answers the given message with a PUBCOMP carrying the same message id and a remaining length
     * of 2. This completes a QoS 2 exchange that publishAck opened with PUBREC.
     */
    public void publishComp(ChannelHandlerContext ctx, MqttMessage mqttMessage) {
        MqttMessageIdVariableHeader messageIdVariableHeader = (MqttMessageIdVariableHeader) mqttMessage.variableHeader();
        //qos=2  回复PUBCOMP
        MqttFixedHeader mqttFixedHeaderBack = new MqttFixedHeader(MqttMessageType.PUBCOMP, false, MqttQoS.AT_MOST_ONCE, false, 0x02);
        MqttMessageIdVariableHeader mqttMessageIdVariableHeaderBack = MqttMessageIdVariableHeader.from(messageIdVariableHeader.messageId());
        MqttMessage mqttMessageBack = new MqttMessage(mqttFixedHeaderBack, mqttMessageIdVariableHeaderBack);
        ctx.writeAndFlush(mqttMessageBack);
    }


    /**
     * 告警number设置
     *
     * @param i
     * @param stringBuilder2
     * @return
     */
    public StringBuilder addPortInfo(int i, StringBuilder stringBuilder2) {
        //getBasicData();获取连接设备的名称 connectEquipment-i

        //getBasicData();获取端口的关闭状态， 取portDisable-i
        Map<String, String> map = basicService.getBasicData();
        // Alarm rows are read below by their type, name, maxValue and minValue entries.
        List<Map<String, String>> list = basicService.alarmData();

        // Each field is inserted right after the first "{", so later inserts land before earlier
        // ones. For i = 5 the final order is minValue5, maxValue5, portDisable5,
        // connectEquipment5, then the original fields.
        String key = "connectEquipment" + i;
        // Skipped when the settings map is null, lacks the key, or holds an empty name.
        if (null != map && map.containsKey(key) && StringUtils.isNotEmpty(map.get(key))) {
            int index1 = stringBuilder2.indexOf("{");
            String key1 = "\"connectEquipment" + i + "\"";
            stringBuilder2.insert(index1 + 1, "\n  " + key1 + ":\"" + map.get(key) + "\",");
        }
        if (null != map && map.containsKey("portDisable")) {
            Object object = map.get("portDisable");
            // The portDisable entry is cast to a fastjson JSONArray and read at index i − 1, so
            // port 5 reads element 4. A shorter array throws, and the caller's catch handles it.
            JSONArray array = (JSONArray) object;
            Integer port = i - 1;
            // Boolean.valueOf yields true only for "true", ignoring case; anything else, including
            // "null", gives false.
            Boolean disable = Boolean.valueOf(array.get(port) + "");
            int index1 = stringBuilder2.indexOf("{");
            String key1 = "\"portDisable" + i + "\"";
            stringBuilder2.insert(index1 + 1, "\n  " + key1 + ":\"" + disable + "\",");
        }
        String type = "Port_" + i;
        // Only alarm rows of type Port_i named 端口电压 count. When several match, the first one's
        // limits are used.
        list = list.stream().filter(f -> f.get("type").equals(type) && "端口电压".equals(f.get("name"))).collect(Collectors.toList());
        if (list.size() > 0) {
            int index1 = stringBuilder2.indexOf("{");
            String key1 = "\"maxValue" + i + "\"";
            String key2 = "\"minValue" + i + "\"";
            stringBuilder2.insert(index1 + 1, "\n  " + key1 + ":\"" + list.get(0).get("maxValue") + "\",");
            // Inserted at the same index after maxValue, so minValue ends up first. Both values
            // are written as quoted strings.
            stringBuilder2.insert(index1 + 1, "\n  " + key2 + ":\"" + list.get(0).get("minValue") + "\",");
        }


        return stringBuilder2;
    }

    /**
     * Builds a PUBLISH from the string's bytes, encoded with the platform default charset, and
     * writes it to the given channel. The returned future completes when that write does.
     */
    public ChannelFuture send(Channel channel, String topic, MqttQoS qos, String sendMessage) throws InterruptedException {
        // MqttRequest wraps the bytes, and its dup and retained flags feed the fixed header built
        // below.
        MqttRequest request = new MqttRequest(sendMessage.getBytes());
        //发布消息实体类 固定头部 可变头部 有效载荷（实际内容）
        MqttPublishMessage pubMessage = (MqttPublishMessage) MqttMessageFactory.newMessage(
                new MqttFixedHeader(MqttMessageType.PUBLISH, request.isDup(), qos, request.isRetained(), 0),
                new MqttPublishVariableHeader(topic, 0),
                Unpooled.buffer().writeBytes(request.getPayload()));
        // The packet id is fixed at 0 for any qos, and that id is what gets recorded in msgMap.
        msgMap.put(pubMessage.variableHeader().messageId() + "", pubMessage.variableHeader().messageId() + "");
        if (channel.isWritable()) {
            return channel.writeAndFlush(pubMessage);
        }
        return channel.writeAndFlush(pubMessage);
    }


    /**
     * Stores five jbox message kinds from either node. Each is parsed into its model and its
     * matching properties are copied; packageId is set from the model's ID, along with a new UUID
     * id, the current time and the topic, and the record is then saved and added. CANCmd, MCU and
     * any other topic store nothing.
     */
    public void dealData(String topic, String content) {
        // Every exception, including parse failures, is printed and swallowed, so the caller
        // continues.
        try {
            if ("PNODE/0/Info/Config".equals(topic) || "PNODE/1/Info/Config".equals(topic)) {
                //入库
                ConfigModel configModel = JSONObject.parseObject(content, ConfigModel.class);
                ConfigInfo configInfo = new ConfigInfo();
                BeanUtils.copyProperties(configModel, configInfo);
                configInfo.setPackageId(configModel.getID());
                configInfo.setId(EvString.getUUID());
                configInfo.setCreatedTime(new Date());
                configInfo.setTopic(topic);

                configInfoService.save(configInfo);
                configInfoService.add(configInfo);

            } else if ("PNODE/0/Info/Ctrl".equals(topic) || "PNODE/1/Info/Ctrl".equals(topic)) {
                //入库
                CtrlModel ctrlModel = JSONObject.parseObject(content, CtrlModel.class);
                CtrlInfo ctrlInfo = new CtrlInfo();
                BeanUtils.copyProperties(ctrlModel, ctrlInfo);
                ctrlInfo.setPackageId(ctrlModel.getID());
                ctrlInfo.setId(EvString.getUUID());
                ctrlInfo.setCreatedTime(new Date());
                ctrlInfo.setTopic(topic);
                //MASTER为1时记录当前主机编号
                if (ctrlInfo.getMASTER().intValue() == 1) {
                    if ("PNODE/0/Info/Ctrl".equals(topic)) {
                        master = 0;
                    } else {
                        master = 1;
                    }
                }

                // Unlike the other branches, add receives save's return value rather than the same
                // object.
                ctrlInfoService.add(ctrlInfoService.save(ctrlInfo));

            } else if ("PNODE/0/Info/POWER".equals(topic) || "PNODE/1/Info/POWER".equals(topic)) {
                //入库
                PowerModel powerModel = JSONObject.parseObject(content, PowerModel.class);
                PowerInfo powerInfo = new PowerInfo();
                BeanUtils.copyProperties(powerModel, powerInfo);
                powerInfo.setPackageId(powerModel.getID());
                powerInfo.setId(EvString.getUUID());
                powerInfo.setCreatedTime(new Date());
                powerInfo.setTopic(topic);
                powerInfoService.save(powerInfo);
                powerInfoService.add(powerInfo);

            } else if ("PNODE/0/Info/GFD".equals(topic) || "PNODE/1/Info/GFD".equals(topic)) {
                //入库
                GfdModel gfdModel = JSONObject.parseObject(content, GfdModel.class);
                GfdInfo gfdInfo = new GfdInfo();
                BeanUtils.copyProperties(gfdModel, gfdInfo);
                gfdInfo.setPackageId(gfdModel.getID());
                gfdInfo.setId(EvString.getUUID());
                gfdInfo.setCreatedTime(new Date());
                gfdInfo.setTopic(topic);
                gfdInfoService.save(gfdInfo);
                gfdInfoService.add(gfdInfo);

            } else if ("PNODE/0/Info/CANCmd".equals(topic) || "PNODE/1/Info/CANCmd".equals(topic)) {

            } else if ("PNODE/0/Info/SFP".equals(topic) || "PNODE/1/Info/SFP".equals(topic)) {
                //入库
                SfpModel sfpModel = JSONObject.parseObject(content, SfpModel.class);
                SfpInfo sfpInfo = new SfpInfo();
                BeanUtils.copyProperties(sfpModel, sfpInfo);
                sfpInfo.setPackageId(sfpModel.getID());
                sfpInfo.setId(EvString.getUUID());
                sfpInfo.setCreatedTime(new Date());
                sfpInfo.setTopic(topic);

                sfpInfoService.save(sfpInfo);
                sfpInfoService.add(sfpInfo);

            } else if ("AMPLIFIER/Info/MCU".equals(topic)) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only InterruptedException is caught here. Other exceptions from send reach the caller, which
     * in publishAck is the per-subscriber catch.
     */
    public void sendWeb(Channel channel1, String topicWeb, MqttPublishMessage msg, String content) {
        try {
            send(channel1, topicWeb, msg.fixedHeader().qosLevel(), content);
        } catch (InterruptedException e) {
            EvLog.error("该通道推送消息失败,可加入容错机制,channel:{}" + channel1);
        }
    }

    /**
     * Sends content at QoS 0 to every active session whose subscription list contains this exact
     * topic; sessions without a list are skipped.
     */
    public void publishToSubscribers(String content, String topic) {
        for (String key : sessionStore.keySet()) {
            Channel channel1 = sessionStore.get(key);
            if (channel1.isActive()) {
                try {
                    ChannelId id = channel1.id();
                    String clientId = id + "";
                    List<String> topNames = topList.get(clientId);
                    if (null != topNames && topNames.contains(topic)) {
                        // AT_MOST_ONCE, so no acknowledgement is expected from the
                        // web client.
                        send(channel1, topic, MqttQoS.AT_MOST_ONCE, content);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    EvLog.error("该通道推送消息失败,可加入容错机制,channel:{}" + channel1);
                }
            }
        }
    }

    /**
     * Sends content at QoS 0 to every active session, whatever topics it has subscribed to.
     */
    public void sendmsg(String content, String topic) {
        for (String key : sessionStore.keySet()) {
            Channel channel1 = sessionStore.get(key);
            if (channel1.isActive()) {
                try {
                    send(channel1, topic, MqttQoS.AT_MOST_ONCE, content);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    EvLog.error("该通道推送消息失败,可加入容错机制,channel:{}" + channel1);
                }
            }
        }
    }
}
