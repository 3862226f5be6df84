/*
 * Builds fixed-length command frames for the shore-base device and sends them over the Netty TCP
 * client, and every 15 seconds reports the link state over MQTT. When the client reports a
 * connection, the scheduled check sends the seven query commands one after another; otherwise it
 * publishes false and may start a reconnect. All senders go through sendCommand, which fills a
 * 13-byte template with the command byte and an optional parameter block. The configuration
 * senders take a model and pass its ToByteArray output as the parameters.
 */
package com.ae.ems.service.impl.shorebase;

import com.ae.ems.entity.shorebase.ControlModel;
import com.ae.ems.entity.shorebase.OverOweVoltageModel;
import com.ae.ems.entity.shorebase.VoltageCurrentUpdownModel;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.ae.ems.service.tcp.shorebase.ShorebaseNettyTcpClient;
import com.alibaba.fastjson.JSON;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class TcpSendService {
  private final static Logger log = LoggerFactory.getLogger(IotDBSessionConfig.class);
  /**
   * Command codes go into byte 2 of the frame; the *_CONFIG codes carry a parameter block, and the
   * others are sent with none.
   */
  private static byte COMMAND_PFE_STATUS = 0x10;//设备状态
  private static byte COMMAND_PFE_ACO = 0x11;//设备出厂配置
  private static byte COMMAND_PFE_VOLTAGE = 0x20;//获取设备电压
  private static byte COMMAND_PFE_CURRENT = 0x30;//获取设备电流
  private static byte COMMAND_PFE_CONTROL_CONFIG = 0x40;//设置开机或关机命令设置
  private static byte COMMAND_PFE_CONTROL = 0x41;//发送开关机指令
  private static byte COMMAND_PFE_OVER_OWE_VOLTAGE_CONFIG = 0x50;//电压过压欠压阈值配置
  private static byte COMMAND_PFE_OVER_OWE_VOLTAGE = 0x51;//电压过压欠压值获取
  private static byte COMMAND_PFE_OVER_OWE_CURRENT_CONFIG = 0x60;//电流过压欠压阈值配置
  private static byte COMMAND_PFE_OVER_OWE_CURRENT = 0x61;//电流过压欠压值获取
  private static byte COMMAND_PFE_VOLTAGE_CURRENT_UPDOWN_CONFIG = 0x70;//电压电流升降压阈值配置
  private static byte COMMAND_PFE_VOLTAGE_CURRENT_UPDOWN = 0x71;//电压电流升降压控制


  @Autowired
  ShorebaseNettyTcpClient nettyTcpClient;
  @Autowired
  MqttClientMsgBack mqttClientMsgBack;
  /**
   * Read by checkConnection as a gate on reconnecting; nothing in this class changes it.
   */
  public static int shoreTcpSign=0;
  /**
   * 每隔15秒判断是否连接
   */
  @Scheduled(fixedRate = 15000)
  @Async
  public void checkConnection() {
    // Runs on the async executor every 15 seconds; the map becomes {"tcpConnected":true} or false
    // and goes to the same topic in both branches.
    Map<String,Object> map =new HashMap<String,Object>();
    if (ShorebaseNettyTcpClient.tcpConnected) {
      map.put("tcpConnected",true);
    mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map),"PNODE/Command/Shore/Connected");
      // The 100 ms pauses space the seven queries apart; if a sleep is interrupted, the error is
      // logged and the remaining queries are skipped until the next 15-second run.
      try {
        sendStatusCommand();
        Thread.sleep(100L);
        sendVoltageCommand();
        Thread.sleep(100L);
        sendCurrentCommand();
        Thread.sleep(100L);
        sendControlCommand();
        Thread.sleep(100L);
        sendOverOweVoltageCommand();
        Thread.sleep(100L);
        sendOverOweCurrentCommand();
        Thread.sleep(100L);
        sendVoltageCurrentUpdownCommand();
      } catch (Exception e) {
        log.error(e.getMessage());
      }
    } else {
      map.put("tcpConnected",false);
      mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map),"PNODE/Command/Shore/Connected");
       // A reconnect is attempted only when shoreTcpSign is 0, which it is from the start.
       if(0==shoreTcpSign){
         nettyTcpClient.connect();
       }
    }
  }


  /**
   * 发送指令方法
   */
  public void sendCommand(byte command1, byte[] params) {
    try {
      // Fixed 13-byte template: index 2 receives command1 and indexes 5 to 12 receive params, so
      // params may be at most 8 bytes; a longer array throws inside the try and is logged, and
      // nothing is sent. Shorter params leave the remaining trailing bytes at 0x00.
      byte[] frame = new byte[]{
          (byte) 0x88,
          0x18,
          0x10,
          0x20,
          0x10,
          0x00,
          0x00,
          0x00,
          0x00,
          0x00,
          0x00,
          0x00,
          0x00,};
      //命令1
      frame[2] = command1;
      //把命令二给存入到发送的指令中
      if (null != params) {
        System.arraycopy(params, 0, frame, 5, params.length);
      }
      // Unpooled.buffer grows as needed, so the buffer holds exactly the 13 frame bytes.
      ByteBuf byteBuf = Unpooled.buffer();
      byteBuf.writeBytes(frame);
      nettyTcpClient.sendMessage(byteBuf);
    } catch (Exception e) {
      log.error("发送指令失败" + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * 设备状态
   */
  public void sendStatusCommand() {
    sendCommand(COMMAND_PFE_STATUS, null);
  }

  /**
   * 设备出厂配置
   */
  public void sendAcoCommand() {
    sendCommand(COMMAND_PFE_ACO, null);
  }

  /**
   * 获取设备电压
   */
  public void sendVoltageCommand() {
    sendCommand(COMMAND_PFE_VOLTAGE, null);
  }

  /**
   * 获取设备电流
   */
  public void sendCurrentCommand() {
    sendCommand(COMMAND_PFE_CURRENT, null);
  }

  /**
   * 设置开机或关机命令设置
   */
  public void sendControlCommandConfig(ControlModel controlModel) {
    // ToByteArray runs before sendCommand is entered, so a null model throws here to the caller
    // instead of being caught and logged.
    sendCommand(COMMAND_PFE_CONTROL_CONFIG, controlModel.ToByteArray());
  }

  /**
   * 发送开关机指令
   */
  public void sendControlCommand() {
    sendCommand(COMMAND_PFE_CONTROL, null);
  }

  /**
   * 电压过压欠压阈值配置
   */
  public void sendOverOweVoltageCommandConfig(OverOweVoltageModel model) {
    sendCommand(COMMAND_PFE_OVER_OWE_VOLTAGE_CONFIG, model.ToByteArray());
  }

  /**
   * 电压过压欠压值获取
   */
  public void sendOverOweVoltageCommand() {
    sendCommand(COMMAND_PFE_OVER_OWE_VOLTAGE, null);
  }

  /**
   * 电流过压欠压阈值配置
   */
  public void sendOverOweCurrentCommandConfig(OverOweVoltageModel model) {
    sendCommand(COMMAND_PFE_OVER_OWE_CURRENT_CONFIG, model.ToByteArray());
  }

  /**
   * 电流过压欠压值获取
   */
  public void sendOverOweCurrentCommand() {
    sendCommand(COMMAND_PFE_OVER_OWE_CURRENT, null);
  }

  /**
   * 电压电流升降压阈值配置
   */
  public void sendVoltageCurrentUpdownCommandConfig(VoltageCurrentUpdownModel model) {
    sendCommand(COMMAND_PFE_VOLTAGE_CURRENT_UPDOWN_CONFIG, model.ToByteArray());
  }

  /**
   * 发电压电流升降压指令
   */
  public void sendVoltageCurrentUpdownCommand() {
    sendCommand(COMMAND_PFE_VOLTAGE_CURRENT_UPDOWN, null);
  }
}
