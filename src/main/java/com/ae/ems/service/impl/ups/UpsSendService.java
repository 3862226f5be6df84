/*
 * Builds 13-byte command frames and sends them to the UPS through UpsTcpClient, and runs two
 * timers that track the link. attitudePolling sends a tilt query every second and compares
 * lastTime in UpsParseService with the clock; after more than 5 seconds without an acknowledgement
 * it sets sendFlag to mark the UPS asleep. checkConnection publishes the resulting connected,
 * asleep or disconnected code every 2 seconds and reconnects both links when upsTcpSign is 0. The
 * named command methods fill the data area of one of three frame templates.
 */
package com.ae.ems.service.impl.ups;

import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.ae.ems.service.tcp.ups.UpsTcpClient;
import com.alibaba.fastjson.JSON;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class UpsSendService {
    private static final Logger log = LoggerFactory.getLogger(IotDBSessionConfig.class);
    /**
     * Reconnection switch read by checkConnection: only 0 lets it call connect and connect2. It
     * starts at 1, so no reconnect happens until something sets it to 0.
     */
    public static int upsTcpSign=1;//0-断线时自动重连
    /**
     * Status code last set by checkConnection: 0 after an acknowledged link, 2 when asleep; starts
     * at 2.
     */
    public static int upsConnected=2;//0-连接 ，1-未连接，2-已休眠
    @Autowired
    MqttClientMsgBack mqttClientMsgBack;
    @Lazy
    @Autowired
    UpsTcpClient upsTcpClient;

    /**
     * 每隔2秒检查连接状态
     */
    @Scheduled(fixedRate=2000)
    @Async
    public void checkConnection(){
        // Only the primary link decides the published code, and sendFlag values other than 0 and 1
        // publish nothing.
        if(UpsTcpClient.tcpUpsConnected){
            Map<String, Object> map = new HashMap<>();
            if(UpsParseService.sendFlag==0){//已收到应答-连接
                map.put("upsConnected",0);
                upsConnected=0;
                mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/ups/connect");
            }else if(UpsParseService.sendFlag==1){//休眠
                map.put("upsConnected",2);
                upsConnected=2;
                mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/ups/connect");
            }
        } else{//未连接
            try {
                Map<String, Object> map = new HashMap<>();
                map.put("upsConnected",1);
                mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/ups/connect");
                if(upsTcpSign==0){
                    upsTcpClient.connect();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
        // The second link is checked on every run, whatever the first link's state, and is
        // reconnected without any MQTT message.
        if(!UpsTcpClient.tcpUpsConnected2){
            try {
                if(upsTcpSign==0){
                    upsTcpClient.connect2();
                }
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
    }
    //每隔一秒发送轮询
    @Scheduled(fixedRate=1000)
    @Async
    public void attitudePolling(){
        if(UpsTcpClient.tcpUpsConnected) {//已经连接上
            attitudeCommand3();
            // Example: if the last acknowledgement came at time t, the first poll after t + 5000
            // ms sets sendFlag to 1. The next "af" frame seen by UpsParseService.save sets it back
            // to 0 and refreshes lastTime.
            if(UpsParseService.sendFlag==0) {//此前已收到应答
                //超过5秒未收到新的应答则视为休眠
                if(new Date().getTime()-UpsParseService.lastTime > 5000) {
                    UpsParseService.sendFlag = 1;
                }
            }
        }
    }
    //单独一个方法发ups的命令
    public void sendCommand(byte[] data){
        try {
            // Template for the first link: byte 0 is 88, bytes 1 to 4 are 18 ff f3 a0, and bytes 5
            // to 12 are the data area.
            byte[] bytes = new byte[]{(byte)0x88,0x18,(byte)0xff,(byte)0xf3,(byte)0xa0,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
            //填充数据区
            if(null!=data){
                //System.arraycopy 为数组复制 参数含义(原数组，原数组开始位置下标，目标数组，目标数组开始位置下标，要复制的参数长度)
                System.arraycopy(data,0,bytes,5,data.length);
            }
            // Data is copied from index 5, so at most 8 bytes fit; longer data throws in arraycopy
            // and is only logged. With null data the template is sent with its data area left at
            // zero.
            ByteBuf byteBuf = Unpooled.buffer();
            byteBuf.writeBytes(bytes);
            //发送
            upsTcpClient.sendMessage(byteBuf);
        } catch (Exception e) {
            log.error("发送指令失败"+e.getMessage());
            e.printStackTrace();
        }
    }
    public void sendCommand2(byte[] data){
        try {
            // Same layout as sendCommand, with a different header, and sent through sendMessage2
            // on the second link.
            byte[] bytes = new byte[]{(byte)0x88,0x00,(byte)0xaa,0x01,0x01,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
            //填充数据区
            if(null!=data){
                //System.arraycopy 为数组复制 参数含义(原数组，原数组开始位置下标，目标数组，目标数组开始位置下标，要复制的参数长度)
                System.arraycopy(data,0,bytes,5,data.length);
            }
            ByteBuf byteBuf = Unpooled.buffer();
            byteBuf.writeBytes(bytes);
            //发送
            upsTcpClient.sendMessage2(byteBuf);
        } catch (Exception e) {
            log.error("发送指令失败"+e.getMessage());
            e.printStackTrace();
        }
    }
    public void sendCommand3(byte[] data){
        try {
            // Template for the tilt query; its data area already holds 40 04 10, which non-null
            // data would overwrite from index 5.
            byte[] bytes = new byte[]{(byte)0x88,0x18,(byte)0xff,0x00,0x15,0x40,0x04,0x10,0x00,0x00,0x00,0x00,0x00};
            //填充数据区
            if(null!=data){
                //System.arraycopy 为数组复制 参数含义(原数组，原数组开始位置下标，目标数组，目标数组开始位置下标，要复制的参数长度)
                System.arraycopy(data,0,bytes,5,data.length);
            }
            ByteBuf byteBuf = Unpooled.buffer();
            byteBuf.writeBytes(bytes);
            //发送
            upsTcpClient.sendMessage(byteBuf);
        } catch (Exception e) {
            log.error("发送指令失败"+e.getMessage());
            e.printStackTrace();
        }
    }
    //唤醒
    public void sendUpsRouseCommand() {
        //设置命令code 2代表唤醒
        byte[] bytes =new byte[] {2,0,0,0,0,0,0,0};
        sendCommand(bytes);
    }
    //休眠
    public void sendUpsDormancyCommand() {
        byte[] bytes =new byte[] {3,0,0,0,0,0,0,0};
        sendCommand(bytes);
    }
    //断开
    public void sendUpsDisconnectCommand() {
        sendCommand(null);
    }
    //充电
    public void sendUpsChargingCommand() {
        // Puts 1 in the last frame byte, index 12, while the discharge command below puts 1 at
        // index 5.
        byte[] bytes =new byte[] {0,0,0,0,0,0,0,1};
        sendCommand(bytes);
    }
    //放电
    public void sendUpsDischargeCommand() {
        byte[] bytes =new byte[] {1,0,0,0,0,0,0,0};
        sendCommand(bytes);
    }
    //激活
    public void sendUpsActivationCommand2() {
        sendCommand2(null);
    }
    //休眠
    public void sendUpsDormancyCommand2() {
        // On the second link code 2 is sent for sleep, while on the first link sendUpsRouseCommand
        // sends 2.
        byte[] bytes =new byte[] {2,0,0,0,0,0,0,0};
        sendCommand2(bytes);
    }
    //断BMS唤醒串口
    public void sendUpsBreakBmsCommand2() {
        byte[] bytes =new byte[] {3,0,0,0,0,0,0,0};
        sendCommand2(bytes);
    }

    //查询倾角
    public void attitudeCommand3(){
        sendCommand3(null);
    };
}
