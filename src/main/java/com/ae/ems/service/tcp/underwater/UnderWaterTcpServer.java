/*
 * Starts a Netty TCP server for the underwater device when the bean is created. It binds the port
 * from netty.tcp.server.uaPort and hands each accepted socket to UnderWaterChannelInitializer. A
 * failed bind is stored as a fatal alarm through AlarmInfoService. Accepted device channels live
 * in a static map that the channel handler fills and empties and that sendMessage writes to.
 * disConnect closes the bound port and shuts down both event loop groups.
 */
package com.ae.ems.service.tcp.underwater;

import com.ae.ems.entity.jbox.AlarmInfo;
import com.ae.ems.enumerate.AlarmGradeEnum;
import com.ae.ems.enumerate.AlarmSourceEnum;
import com.ae.ems.enumerate.AlarmTypeEnum;
import com.ae.ems.service.impl.jbox.AlarmInfoService;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelId;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Component
@Configuration
public class UnderWaterTcpServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(UnderWaterTcpServer.class);

    @Value(value = "${netty.tcp.server.uaPort}")
    private int port;

    /**
     * Set true only after a successful bind and false in disConnect; it does not follow device
     * connections.
     */
    public static boolean tcpUnderWaterConnected = false;
    @Autowired
    UnderWaterChannelInitializer clientChannelInitializer;
    @Autowired
    AlarmInfoService alarmInfoService;
    EventLoopGroup bossGroup;
    EventLoopGroup workerGroup;
    /**
     * Keyed by Netty channel id; static, so every caller shares one registry.
     */
    private static final ConcurrentHashMap<ChannelId, Channel> channels = new ConcurrentHashMap<ChannelId, Channel>();
    /**
     * Plain HashMap; the channel handler stores the latest device connection time here under
     * startingTime.
     */
    public static final Map<String, Date> equUADate = new HashMap<String, Date>();
    /**
     * Result of the bind; null before connect and after disConnect, which getConnected relies on.
     */
    ChannelFuture channelFuture;

    @PostConstruct
    public void connect() throws InterruptedException {
        bossGroup = new NioEventLoopGroup();
        workerGroup = new NioEventLoopGroup();
        try {
            ServerBootstrap server = new ServerBootstrap();
            server.group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() { //子处理器
                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {
                            //通过该对象可以操作当前处理器的一系列连接
                            ChannelPipeline line = ch.pipeline();
                            // The injected initializer adds the decoder, idle detector and handler
                            // once this channel is registered.
                            line.addLast(clientChannelInitializer);
                        }
                    }).option(ChannelOption.SO_BACKLOG, 128).childOption(ChannelOption.SO_KEEPALIVE, true);
            //future 异步操作的结果 --sync 同步阻塞 相当于使用了countlatch
            channelFuture = server.bind(port).sync();
            // sync rethrows a failed bind, so that case usually reaches the catch below; this
            // branch covers a future that still reports no success.
            if ((channelFuture == null) || (!channelFuture.isSuccess())) {
                add(port);
                LOGGER.error("connect tcp server port = {} fail", port);
            } else {
                LOGGER.info("connect tcp server port = {} success", port);
                tcpUnderWaterConnected = true;
            }
        } catch (InterruptedException ie) {
            // Interruption goes to the caller as is, without the alarm or shutdown done for other
            // failures.
            throw ie;
        } catch (Exception e) {
            add(port);
            LOGGER.error(e.getMessage());
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
            disConnect();
        }
    }

    public void disConnect() {
        try {
            //关闭通道和关闭连接池
            if (null != channelFuture) {
                // Closing the bound server channel stops new connections; sync then waits until
                // the close completes.
                channelFuture.channel().close();
                channelFuture.channel().closeFuture().sync();
            }
            channelFuture = null;
            tcpUnderWaterConnected = false;
            LOGGER.info("disConnect tcp server port = {} success", port);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs even when the wait above is interrupted, so the event loop
            // threads are released in every case.
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
        }
    }

    public void sendMessage(Object msg) {
        try {
            // Writes the same message to every registered channel; with none registered, nothing
            // is sent and nothing is logged.
            for (Channel channel : channels.values()) {
                if (channel != null && channel.isActive()) {
                    channel.writeAndFlush(msg);
                } else {
                    LOGGER.warn("消息发送失败，连接尚未建立");
                }
            }
        } catch (Exception e) {
        }
    }

    public  void setChannel(ChannelId id, Channel channel) {
        channels.put(id, channel);
    }

    public  void removeChannel(ChannelId id) {
        channels.remove(id);
    }

    public  Channel getChannel(ChannelId id) {
        return channels.get(id);
    }

    /**
     * Reflects the bind result, not whether a device is connected; false before connect or after
     * disConnect.
     */
    public boolean getConnected() {
        return null == channelFuture ? false : channelFuture.isSuccess();
    }

    public void add(int port) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setAlarmTime(new Date());
        // Each lookup turns an enum value into its key; requireNonNull throws if a lookup returns
        // null, and then no alarm is stored.
        alarmInfo.setAlarmType(Float.valueOf(Objects.requireNonNull(AlarmTypeEnum.getKeyByValue("ValueAlarm"))));
        alarmInfo.setAlarmGrade(Float.valueOf(Objects.requireNonNull(AlarmGradeEnum.getKeyByValue("Fatal"))));
        alarmInfo.setAlarmSource(Float.valueOf(Objects.requireNonNull(AlarmSourceEnum.getKeyByValue("岸基设备"))));
        alarmInfo.setAlarmDetail("水下功放设备Tcp开启失败， port = " + port);
        alarmInfoService.add(alarmInfo);
    }
}
