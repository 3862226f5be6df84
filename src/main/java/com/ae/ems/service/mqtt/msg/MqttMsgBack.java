/*
 * Handles one decoded MQTT packet type per method for the channel of the given context.
 * sessionStore, topList and grantedQosList share one key, the channel id's text. connect or
 * subscribe creates a session's entries, and remove drops all of them together. publish reads
 * every session's entries while other channels change their own, which is why the maps are
 * concurrent and the topic lists copy-on-write.
 */
package com.ae.ems.service.mqtt.msg;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.mqtt.MqttConnAckMessage;
import io.netty.handler.codec.mqtt.MqttConnAckVariableHeader;
import io.netty.handler.codec.mqtt.MqttConnectMessage;
import io.netty.handler.codec.mqtt.MqttConnectReturnCode;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessage;
import io.netty.handler.codec.mqtt.MqttMessageIdVariableHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttPublishVariableHeader;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.codec.mqtt.MqttSubAckMessage;
import io.netty.handler.codec.mqtt.MqttSubAckPayload;
import io.netty.handler.codec.mqtt.MqttSubscribeMessage;
import io.netty.handler.codec.mqtt.MqttTopicSubscription;
import io.netty.handler.codec.mqtt.MqttUnsubAckMessage;
import io.netty.handler.codec.mqtt.MqttUnsubscribeMessage;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Broker side of the embedded MQTT servers (TCP and WebSocket): sessions, exact-topic
 * subscriptions and the routing of PUBLISH to the sessions subscribed to its topic.
 */
@Component
public class MqttMsgBack {

    private static final Logger log = LoggerFactory.getLogger(MqttMsgBack.class);

    /**
     * Connected sessions and their subscribed topics, both keyed by the channel id's text.
     */
    public static final Map<String, Channel> sessionStore = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists let publish iterate a session's topics while that session's subscribe or
     * unsubscribe changes them.
     */
    public static final Map<String, List<String>> topList = new ConcurrentHashMap<>();
    /**
     * The QoS granted to each session for each of its topics, keyed like topList.
     */
    private final Map<String, Map<String, Integer>> grantedQosList = new ConcurrentHashMap<>();

    private final AtomicInteger nextMessageId = new AtomicInteger();

    /**
     * CONNECT: store the session, drop it after 1.5 keep-alive periods without a packet, answer CONNACK.
     */
    public void connect(ChannelHandlerContext ctx, MqttConnectMessage msg) {
        // Every method builds the key the same way, so the three maps line up per connection.
        String id = ctx.channel().id() + "";
        sessionStore.put(id, ctx.channel());
        // putIfAbsent keeps the topics of a channel that sends CONNECT again.
        topList.putIfAbsent(id, new CopyOnWriteArrayList<>());
        int keepAlive = msg.variableHeader().keepAliveTimeSeconds();
        if (keepAlive > 0) {
            // Placed at the head of the pipeline, so every raw read resets it. For example, a
            // keep-alive of 60 s gives a reader-idle limit of 60 × 1500 = 90,000 ms. A keep-alive
            // of 0 adds no timeout.
            ctx.pipeline().addFirst(new IdleStateHandler(keepAlive * 1500L, 0, 0, TimeUnit.MILLISECONDS));
        }
        log.info("MQTT客户端连接:{} {}", msg.payload().clientIdentifier(), ctx.channel().remoteAddress());
        MqttConnAckVariableHeader variableHeader = new MqttConnAckVariableHeader(MqttConnectReturnCode.CONNECTION_ACCEPTED, false);
        ctx.writeAndFlush(new MqttConnAckMessage(new MqttFixedHeader(MqttMessageType.CONNACK, false, MqttQoS.AT_MOST_ONCE, false, 0), variableHeader));
    }

    public void subscribe(ChannelHandlerContext ctx, MqttSubscribeMessage msg) {
        List<String> topics = topList.computeIfAbsent(ctx.channel().id() + "", k -> new CopyOnWriteArrayList<>());
        Map<String, Integer> topicQos = grantedQosList.computeIfAbsent(ctx.channel().id() + "", k -> new ConcurrentHashMap<>());
        List<Integer> grantedQos = new ArrayList<>();
        for (MqttTopicSubscription subscription : msg.payload().topicSubscriptions()) {
            // A repeated topic is not listed twice, but its granted QoS is overwritten below.
            if (!topics.contains(subscription.topicName())) {
                topics.add(subscription.topicName());
            }
            // Messages are routed at QoS 0 or 1, so at most QoS 1 is granted.
            int qos = Math.min(subscription.qualityOfService().value(), 1);
            // SUBACK codes follow the order of the requested topics; e.g. requests at QoS 2 and 0
            // give [1, 0].
            grantedQos.add(qos);
            topicQos.put(subscription.topicName(), qos);
        }
        ctx.writeAndFlush(new MqttSubAckMessage(new MqttFixedHeader(MqttMessageType.SUBACK, false, MqttQoS.AT_MOST_ONCE, false, 0),
                MqttMessageIdVariableHeader.from(msg.variableHeader().messageId()), new MqttSubAckPayload(grantedQos)));
    }

    public void unsubscribe(ChannelHandlerContext ctx, MqttUnsubscribeMessage msg) {
        List<String> topics = topList.get(ctx.channel().id() + "");
        if (topics != null) {
            // Topics that are not subscribed are ignored, and UNSUBACK is sent either way.
            topics.removeAll(msg.payload().topics());
        }
        ctx.writeAndFlush(new MqttUnsubAckMessage(new MqttFixedHeader(MqttMessageType.UNSUBACK, false, MqttQoS.AT_MOST_ONCE, false, 0),
                MqttMessageIdVariableHeader.from(msg.variableHeader().messageId())));
    }

    /**
     * PUBLISH: acknowledge it (PUBACK for QoS 1, PUBREC for QoS 2) and hand it on to every session
     * subscribed to exactly this topic, at the lower of its QoS and the QoS granted to that session.
     */
    public void publish(ChannelHandlerContext ctx, MqttPublishMessage msg) {
        MqttQoS qos = msg.fixedHeader().qosLevel();
        int packetId = msg.variableHeader().packetId();
        // The publisher is acknowledged before routing, and QoS 0 gets no reply. For QoS 2 only
        // PUBREC is sent here; pubComp answers the later PUBREL.
        if (qos == MqttQoS.AT_LEAST_ONCE) {
            reply(ctx, MqttMessageType.PUBACK, packetId);
        } else if (qos == MqttQoS.EXACTLY_ONCE) {
            reply(ctx, MqttMessageType.PUBREC, packetId);
        }
        String topic = msg.variableHeader().topicName();
        // The publisher's own session is included, so a client subscribed to its own topic gets
        // its message back.
        for (Channel channel : sessionStore.values()) {
            List<String> topics = topList.get(channel.id() + "");
            if (channel.isActive() && topics != null && topics.contains(topic)) {
                // A missing grant counts as 0. For example, QoS 2 to a session granted 1 is sent
                // at QoS 1, and QoS 1 to a session granted 0 is sent at QoS 0.
                MqttQoS sendQos = MqttQoS.valueOf(Math.min(qos.value(), grantedQosList.getOrDefault(channel.id() + "", Map.of()).getOrDefault(topic, 0)));
                // The mask keeps the id non-negative after the counter wraps, and % 0xffff + 1
                // maps it into 1..65535, since MQTT forbids id 0 above QoS 0. For example, a
                // counter of 0 or 65535 gives 1.
                int id = sendQos == MqttQoS.AT_MOST_ONCE ? 0 : (nextMessageId.getAndIncrement() & 0x7fffffff) % 0xffff + 1;
                // retainedDuplicate gives each subscriber its own reference and reader index over
                // the shared bytes.
                channel.writeAndFlush(new MqttPublishMessage(new MqttFixedHeader(MqttMessageType.PUBLISH, false, sendQos, false, 0),
                        new MqttPublishVariableHeader(topic, id), msg.content().retainedDuplicate()));
            }
        }
    }

    /**
     * PUBREL (QoS 2) is answered with PUBCOMP, PINGREQ with PINGRESP.
     */
    public void pubComp(ChannelHandlerContext ctx, MqttMessage msg) {
        // PUBREL's variable header carries the id that PUBCOMP echoes.
        reply(ctx, MqttMessageType.PUBCOMP, ((MqttMessageIdVariableHeader) msg.variableHeader()).messageId());
    }

    public void pingResp(ChannelHandlerContext ctx) {
        ctx.writeAndFlush(new MqttMessage(new MqttFixedHeader(MqttMessageType.PINGRESP, false, MqttQoS.AT_MOST_ONCE, false, 0)));
    }

    /**
     * A closed channel leaves the session store and its subscriptions.
     */
    public void remove(Channel channel) {
        // Clearing all three maps stops routing to the channel.
        String id = channel.id() + "";
        sessionStore.remove(id);
        topList.remove(id);
        grantedQosList.remove(id);
    }

    private void reply(ChannelHandlerContext ctx, MqttMessageType type, int packetId) {
        // Used for PUBACK, PUBREC and PUBCOMP: a QoS 0 fixed header plus the packet id being
        // acknowledged.
        ctx.writeAndFlush(new MqttMessage(new MqttFixedHeader(type, false, MqttQoS.AT_MOST_ONCE, false, 0), MqttMessageIdVariableHeader.from(packetId)));
    }
}
