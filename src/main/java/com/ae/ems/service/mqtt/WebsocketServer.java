/*
 * Serves MQTT over WebSocket on the configured web port. Each connection begins as HTTP and is
 * aggregated into whole requests. After that it carries MQTT packets, which reach the same
 * ServerMqttHandler instance that is injected into MqttServer. Unlike MqttServer, startup() does
 * not wait for the bind: the outcome is printed later by a listener. The event loop groups live
 * only in local variables of startup().
 */
package com.ae.ems.service.mqtt;

import com.ae.ems.service.mqtt.handler.MqttMessageWebSocketFrameEncoder;
import com.ae.ems.service.mqtt.handler.ServerMqttHandler;
import com.ae.ems.service.mqtt.handler.WebsocketMqttHandler;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.mqtt.MqttDecoder;
import io.netty.handler.codec.mqtt.MqttEncoder;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.stream.ChunkedWriteHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Component
@Configuration
public class WebsocketServer  {



    /**
     * This one instance is added to every accepted channel's pipeline, which Netty permits only
     * for handlers marked sharable.
     */
    @Autowired
    ServerMqttHandler serverMqttHandler;

    @Value("${spring.web.port}")
    private int port;

    public  void startup()  {
        // These groups are held only in this method, and they are shut down here only if building
        // the bootstrap throws.
        EventLoopGroup mainGroup=new NioEventLoopGroup(3);
        EventLoopGroup subGroup=new NioEventLoopGroup(6);
        try {
            //基本参数配置
            ServerBootstrap server=new ServerBootstrap();
            //基本初始化
            server.group(mainGroup,subGroup)
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {
                            //流水线管理：入站和出站
                            ChannelPipeline pipeline=ch.pipeline();
                            // The string argument is the logger name; the logging level stays at
                            // LoggingHandler's default.
                            ch.pipeline().addLast("logging",new LoggingHandler("DEBUG"));
                            pipeline.addLast(new HttpServerCodec());
                            pipeline.addLast(new ChunkedWriteHandler());
                            // Buffers an HTTP message of up to 65536 content bytes into one full
                            // request, so later handlers see whole requests rather than chunks.
                            pipeline.addLast(new HttpObjectAggregator(65536));
                            pipeline.addLast(new WebsocketMqttHandler());
                            // Outbound writes travel from the tail toward the head. MqttEncoder's
                            // output therefore passes through this encoder before reaching the
                            // HTTP codec.
                            pipeline.addLast(new MqttMessageWebSocketFrameEncoder());
                            pipeline.addLast(MqttEncoder.INSTANCE);
                            // Inbound data passes WebsocketMqttHandler first, and this decoder
                            // then hands decoded MQTT messages to serverMqttHandler.
                            pipeline.addLast(new MqttDecoder());
                            pipeline.addLast(serverMqttHandler);
                        }
                    });
            // bind() returns at once, and this listener reports the result when it is known. A
            // bind failure is therefore printed here and never reaches the catch below.
            server.bind(port).addListener(future1 -> {
                if (future1.isSuccess()) {
                    System.out.println("Websocket服务端成功绑定端口号="+port);
                } else {
                    System.out.println("start exception"+future1.cause());
                }
            });
        }catch (Exception e){
            mainGroup.shutdownGracefully();
            subGroup.shutdownGracefully();
            System.out.println("start exception"+e.toString());
        }
    }
}
