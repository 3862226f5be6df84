/*
 * Sits in front of the MQTT decoder on WebSocket channels. A full HTTP request performs the
 * handshake, and after that binary and continuation frames are unwrapped to their byte content for
 * the next handler. Pings are answered with pongs, a close frame is echoed before the channel
 * closes, and any other message is released.
 */
package com.ae.ems.service.mqtt.handler;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.ContinuationWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory;
import io.netty.util.ReferenceCountUtil;

/**
 * MQTT over WebSocket: upgrades the HTTP request (subprotocol "mqtt"), then hands the bytes of each
 * binary frame on to the MqttDecoder.
 */
public class WebsocketMqttHandler extends ChannelInboundHandlerAdapter {

    /**
     * This field holds the handshaker of one channel, so each channel needs its own instance of
     * this handler.
     */
    private WebSocketServerHandshaker handshaker;

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (msg instanceof FullHttpRequest) {
            FullHttpRequest request = (FullHttpRequest) msg;
            try {
                String url = "ws://" + request.headers().get(HttpHeaderNames.HOST) + request.uri();
                // Offers the subprotocols mqtt and mqttv3.1, with extensions off and frames
                // limited to 65536 bytes. A null handshaker means the client's WebSocket version
                // is not supported.
                handshaker = new WebSocketServerHandshakerFactory(url, "mqtt,mqttv3.1", false, 65536).newHandshaker(request);
                if (handshaker == null) {
                    WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(ctx.channel());
                } else {
                    handshaker.handshake(ctx.channel(), request);
                }
            } finally {
                // Released whether the handshake succeeds, is refused or throws, since nothing
                // later reads the request.
                request.release();
            }
        } else if (msg instanceof BinaryWebSocketFrame || msg instanceof ContinuationWebSocketFrame) {
            // The content goes on without release, so its reference passes to the MQTT decoder.
            // Releasing it here would free the bytes before they are decoded.
            ctx.fireChannelRead(((WebSocketFrame) msg).content());
        } else if (msg instanceof PingWebSocketFrame) {
            // The pong reuses the ping's content buffer, so the ping is not released separately.
            ctx.writeAndFlush(new PongWebSocketFrame(((PingWebSocketFrame) msg).content()));
        } else if (msg instanceof CloseWebSocketFrame) {
            // The close frame itself is written back, and the channel closes once that write
            // completes.
            ctx.writeAndFlush(msg).addListener(ChannelFutureListener.CLOSE);
        } else {
            // Text frames, pongs and any other message are released and dropped.
            ReferenceCountUtil.release(msg);
        }
    }
}
