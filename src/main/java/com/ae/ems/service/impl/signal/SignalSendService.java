/*
 * Sends a text command to the signal device by wrapping its bytes in a Netty buffer and handing it
 * to SignalTcpClient, reporting whether the send succeeded.
 */
package com.ae.ems.service.impl.signal;

import com.ae.ems.service.tcp.signal.SignalTcpClient;
import com.solvono.common.tools.EvLog;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SignalSendService {

  @Autowired
  SignalTcpClient signalTcpClient;
  private final static Logger log = LoggerFactory.getLogger(SignalSendService.class);


  /**
   * 发送指令方法
   */
  public Boolean sendCommand(String value) {
    try {
      // getBytes uses the platform default charset; a null value or any exception from the client
      // yields false instead of propagating.
      byte[] cmd = value.getBytes();
      ByteBuf byteBuf = Unpooled.buffer();
      byteBuf.writeBytes(cmd);
      EvLog.info("发送指令: " + value);
      return signalTcpClient.sendMessage2(byteBuf);
    } catch (Exception e) {
      log.error("发送指令失败" + e.getMessage());
      e.printStackTrace();
      return false;
    }
  }

}
