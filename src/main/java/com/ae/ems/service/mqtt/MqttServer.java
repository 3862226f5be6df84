/*
 * Runs a Netty TCP server for MQTT on the configured ip and port. A boss group of 3 threads
 * accepts connections and a worker group of 6 threads serves them. Each accepted channel gets its
 * pipeline from the injected NettyServerChannelInitializer. start() must run before shutdown(),
 * which the container calls at destroy time, because shutdown() uses the groups that start()
 * creates.
 */
package com.ae.ems.service.mqtt;

import com.ae.ems.service.mqtt.handler.ServerMqttHandler;
import com.ae.ems.service.mqtt.msg.NettyServerChannelInitializer;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Component
@Configuration
public class MqttServer {
    private static final Logger log = LoggerFactory.getLogger(MqttServer.class);

    @Autowired
    private NettyServerChannelInitializer mqttServerChannelInitializer;
    /**
     * Created in start(), and released either in shutdown() or when start() is interrupted.
     */
    private NioEventLoopGroup bossGroup;
    private NioEventLoopGroup workerGroup;
    private ChannelFuture future;
    @Value("${spring.mqtt.port}")
    private int port;
    @Value("${spring.mqtt.ip}")
    private String ip;
    @Autowired
    MqttClient mqttClient;
    @Autowired
    ServerMqttHandler serverMqttHandler;
    @Autowired
    WebsocketServer websocketServer;
    public void start() {
        bossGroup = new NioEventLoopGroup(3);
        workerGroup = new NioEventLoopGroup(6);
        try {
            ServerBootstrap socketBs = new ServerBootstrap();
            socketBs.group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
                    .option(ChannelOption.SO_BACKLOG, 1024)
                    .option(ChannelOption.SO_REUSEADDR, true)
                    .childHandler(mqttServerChannelInitializer)
                    .childOption(ChannelOption.TCP_NODELAY, true)
                    .childOption(ChannelOption.SO_KEEPALIVE, true);
            // sync() blocks until the bind completes and rethrows any bind failure. That exception
            // is not an InterruptedException, so it leaves start() uncaught.
            this.future = socketBs.bind(ip, port).sync();
            if (this.future.isSuccess() == true) {
                log.info("[*MQTT驱动服务端启动成功]");
            } else {
                log.info("[~~~MQTT驱动服务端启动失败~~~]");
            }
        } catch (InterruptedException e) {
            // This path is reached only when the thread is interrupted while waiting on the bind.
            // Releasing both groups here stops their threads from outliving the failed start.
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
            e.printStackTrace();
        }
    }

    /**
     * 服务关闭
     */
    @PreDestroy
    public void shutdown() {
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
        log.info("[*MQTT服务端关闭成功]");
    }

}
