package com.ae.ems.tcp;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;

/**
 * The pipeline set-up that TcpClient hands to its Bootstrap; each device link supplies its own initChannel.
 */
public abstract class ClientChannelInitializer extends ChannelInitializer<SocketChannel> {
}
