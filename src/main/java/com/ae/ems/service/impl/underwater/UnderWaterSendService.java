/*
 * Sends binary commands to underwater equipment through the TCP server and reports the link state
 * over MQTT. Each sendXxx method starts a frame with CommandBuilder.createCommonHeader and writes
 * three command-specific shorts. It closes the frame with finalizeBuffer or an inline length and
 * packet count, appends any trailing payload, and hands the array to sendCommand. sendCommand
 * copies the bytes into a Netty buffer, passes it to underWaterTcpServer and logs it as hex.
 * Separately, checkConnection publishes a connection code every 2 seconds and can ask the server
 * to reconnect.
 */
package com.ae.ems.service.impl.underwater;

import cn.hutool.core.date.DateTime;

import com.ae.ems.enums.CmdClass;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.ae.ems.service.tcp.underwater.UnderWaterChannelHandler;
import com.ae.ems.service.tcp.underwater.UnderWaterTcpServer;
import com.ae.ems.service.util.ByteUtil;
import com.alibaba.fastjson.JSON;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.util.Calendar;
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
public class UnderWaterSendService {
    private final static Logger log = LoggerFactory.getLogger(UnderWaterSendService.class);
    private static final Logger LOGGER = LoggerFactory.getLogger(UnderWaterSendService.class);
    /**
     * When set to 0, checkConnection tries to reconnect while the link is down; with its initial
     * value 1 it only reports the disconnection.
     */
    public static int underWaterTcpSign = 1;
    public static int sendA01CommandFile = 0;
    private static final int MAX_PACKET_SIZE = 1020; // 单包最大数据长度
    public static LocalDateTime sendB03CommandTime;

    @Lazy
    @Autowired
    UnderWaterTcpServer underWaterTcpServer;

    @Autowired
    MqttClientMsgBack mqttClientMsgBack;

    /**
     * The published codes are 0 when connected with sendFlag 0, 2 when connected with sendFlag 1,
     * and 1 when disconnected.
     */
    @Scheduled(fixedRate = 2000)
    @Async
    public void checkConnection() {
        if(UnderWaterTcpServer.tcpUnderWaterConnected) {
            Map<String, Object> map = new HashMap<>();
            // Any sendFlag other than 0 or 1 publishes nothing while connected.
            if(UnderWaterChannelHandler.sendFlag == 0) {
                map.put("underWaterConnected", 0);
                mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/ups/stateWeb");
            } else if (UnderWaterChannelHandler.sendFlag == 1) {
                map.put("underWaterConnected", 2);
                mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/ups/stateWeb");
            }
        } else {
            try{
                Map<String, Object> map = new HashMap<>();
                map.put("underWaterConnected", 1);
                mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/ups/stateWeb");
                // The disconnected code is published before any reconnect attempt, so it goes out
                // even if connect() throws.
                if(underWaterTcpSign == 0){
                    underWaterTcpServer.connect();
                }
            } catch (Exception e){
                // Only the message is logged, without a stack trace, and the next scheduled run
                // tries again.
                LOGGER.error(e.getMessage());
            }
        }
    }

    /**
     * Copies data into a new unpooled Netty buffer for the TCP server, and builds the hex dump
     * only after sendMessage returns. Any failure is rethrown as a new Exception whose message
     * appends the original message to fixed text, without the original as its cause.
     */
    public void sendCommand(byte[] data) throws Exception {
        try{
            ByteBuf byteBuf = Unpooled.buffer();
            byteBuf.writeBytes(data);
            underWaterTcpServer.sendMessage(byteBuf);
            log.debug("\u4e0b\u53d1\u6307\u4ee4\uff1a{}", bytesToHexString(data));
        }catch ( Exception e){
            throw new Exception("\u53d1\u9001\u6307\u4ee4\u5931\u8d25" + e.getMessage());
        }
    }

    /**
     * Splits audioData into packets of up to MAX_PACKET_SIZE bytes. Each packet gets the same
     * 30-byte header with its own 1-based index. For example, 2500 bytes gives 3 packets with
     * payloads of 1020, 1020 and 460 bytes. Empty audio sends nothing. A failure is logged and
     * rethrown to the caller, and a failed send skips the remaining packets.
     */
    public void sendA01Command(byte[] ipAddress, long timestamp, short sampleRate, short transmitMode, short channelSelection, byte[] audioData) throws Exception {
        try{
            // With a 4-byte address the common header ends at offset 16, and the three shorts
            // below bring it to 22.
            ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.WRITE_BASEBAND_DATA.getValue(), timestamp, 1050);
            buffer.putShort(sampleRate);
            buffer.putShort(transmitMode);
            buffer.putShort(channelSelection);

            // Here totalLength is the audio byte count, not the frame size that the other commands
            // use.
            int totalLength = audioData.length;
            int totalPackets = (int) Math.ceil((double) totalLength / MAX_PACKET_SIZE); // 计算总包数
            // These writes lay out the same length and packet-count fields as finalizeBuffer,
            // ending at offset 28 with a 4-byte address. flip then limits the buffer to that
            // length, leaving the packet index to be filled for each packet.
            buffer.putInt(totalLength);
            buffer.putShort((short) totalPackets); // 总包数
            buffer.flip();
            for (int i = 0; i < totalPackets; i++) {
                // For 2500 bytes, packet 3 has start 2040 and end 2500, so its array is 30 + 460 =
                // 490 bytes.
                int start = i * MAX_PACKET_SIZE;
                int end = Math.min(start + MAX_PACKET_SIZE, totalLength);

                // 数据分为两部分：30 字节包头 + 数据
                byte[] packetData = new byte[30 + (end - start)];

                ByteBuffer res = ByteUtil.deepCopy(buffer,30);
                // 包序号
                res.position(28);
                // The window from 28 to 30 holds only the two-byte packet index, written
                // little-endian, and only the first 30 bytes of the array are copied.
                res.limit(30); // 只取 30 字节的包头
                res.order(ByteOrder.LITTLE_ENDIAN);
                res.putShort((short) (i + 1)); // 包序号 从1开始
                res.flip();
                byte[] s = res.array();
                System.arraycopy(s, 0, packetData, 0, 30);

                System.arraycopy(audioData, start, packetData, 30, end - start); // 数据部分
                sendCommand(packetData);
            }
        }catch (BufferOverflowException be) {
            LOGGER.error("\u5904\u7406\u6570\u636e\u53d1\u9001\u9519\u8bef", be);
            throw be;
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Sends one 32-byte frame: 0x55 when ampCommand is 1 and 0xAA for any other value, then the
     * channel and a zero short. With a 4-byte address finalizeBuffer ends at offset 30, and the
     * final short sets the last two bytes to zero.
     */
    public void sendA02Command(byte[] ipAddress, long timestamp, int ampCommand, short channelSelection) throws Exception {
        ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.CMD_AMP_START.getValue(), timestamp);
        buffer.putShort((short) (ampCommand == 1 ? 0x55 : 0xAA));
        buffer.putShort(channelSelection);
        buffer.putShort((short) 0);
        int totalLength = 32;
        CommandBuilder.finalizeBuffer(buffer, totalLength, (short) 1, (short) 1);
        buffer.putShort((short) 0);
        sendCommand(buffer.array());
    }

    /**
     * Same frame as sendA02Command with the stop command type, but the last two bytes keep the
     * zeros from allocation.
     */
    public void sendA03Command(byte[] ipAddress, long timestamp, int ampCommand, short channelSelection) throws Exception {
        ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.CMD_AMP_STOP.getValue(), timestamp);
        buffer.putShort((short) (ampCommand == 1 ? 0x55 : 0xAA));
        buffer.putShort(channelSelection);
        buffer.putShort((short) 0);
        int totalLength = 32;
        CommandBuilder.finalizeBuffer(buffer, totalLength, (short) 1, (short) 1);
        sendCommand(buffer.array());
    }

    /**
     * dt supplies only the header timestamp, through getTime() as epoch milliseconds. The 9 date
     * bytes at the end come from the local clock at call time, and 30 frame bytes plus these 9
     * give the length 39.
     */
    public void sendA04Command(byte[] ipAddress, DateTime dt) throws Exception {
        ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.CMD_TIME_CLB.getValue(), dt.getTime(), 39);
        buffer.putShort((short) 0x55);
        buffer.putShort((short) 0);
        buffer.putShort((short) 0);
        int totalLength = 39;
        CommandBuilder.finalizeBuffer(buffer, totalLength, (short) 1, (short) 1);

        // 准备当前时间的字节表示
        // 获取当前日期和时间
        Calendar cal = Calendar.getInstance();
        short year = (short) cal.get(Calendar.YEAR);
        byte month = (byte) (cal.get(Calendar.MONTH) + 1); // 月份从0开始
        byte day = (byte) cal.get(Calendar.DAY_OF_MONTH);
        byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) cal.get(Calendar.MINUTE);
        byte second = (byte) cal.get(Calendar.SECOND);
        short miliseconde = (short) cal.get(Calendar.MILLISECOND); // 毫秒

        // Year and milliseconds are split low byte first by hand, matching the header's
        // little-endian order; for 999 ms the bytes are E7 then 03.
        buffer.put((byte) (year & 0xFF));
        buffer.put((byte) ((year >> 8) & 0xFF));
        buffer.put(month);
        buffer.put(day);
        buffer.put(hour);
        buffer.put(minute);
        buffer.put(second);
        buffer.put((byte) (miliseconde & 0xFF));
        buffer.put((byte) ((miliseconde >> 8) & 0xFF));
        sendCommand(buffer.array());
    }

    /**
     * param1 and param2 go unchanged into the first two short slots, followed by a zero short, in
     * a 32-byte frame.
     */
    public void sendA05Command(byte[] ipAddress, long timestamp, short param1, short param2) throws Exception{ // 校准触发时间
        ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.CMD_AMP_TRIGGER_TIME.getValue(), timestamp);
        buffer.putShort(param1);
        buffer.putShort(param2);
        buffer.putShort((short) 0);
        int totalLength = 32;
        CommandBuilder.finalizeBuffer(buffer, totalLength, (short) 1, (short) 1);
        sendCommand(buffer.array());
    }

    /**
     * 38 bytes is the 30-byte frame plus the 8-byte delay time, which is written little-endian
     * after finalizeBuffer.
     */
    public void sendA06Command(byte[] ipAddress, long timestamp, short channel, long time) throws Exception { // 延时输出
        ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.CMD_AMP_START_TIMER.getValue(), timestamp, 38);
        buffer.putShort(channel);
        buffer.putShort((short) 0);
        buffer.putShort((short) 0);
        int totalLength = 38;
        CommandBuilder.finalizeBuffer(buffer, totalLength, (short) 1, (short) 1);
        buffer.putLong(time);
        sendCommand(buffer.array());
    }

    /**
     * Here true maps to 0xAA and false to 0x55, the opposite of the boolean flags in
     * sendB05Command to sendB09Command.
     */
    public void sendB03Command(byte[] ipAddress, long timestamp, short channelSelection, boolean enable) throws Exception { // 设置工作状态
        ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.CMD_SET_WORKSTATE.getValue(), timestamp);
        buffer.putShort((short) (enable ? 0xAA : 0x55));
        buffer.putShort(channelSelection);
        buffer.putShort((short) 0);
        int totalLength = 32;
        CommandBuilder.finalizeBuffer(buffer, totalLength, (short) 1, (short) 1);
        sendCommand(buffer.array());
    }

    /**
     * All three shorts come straight from the caller, with resetAll first and channelSelection
     * second, so the caller chooses every flag value.
     */
    public void sendB04Command(byte[] ipAddress, long timestamp, short channelSelection, short resetAll, short resetchannel) throws Exception { // 复位
        ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.CMD_SET_RESET.getValue(), timestamp);
        buffer.putShort(resetAll); // 所有通道
        buffer.putShort(channelSelection);
        buffer.putShort(resetchannel);
        int totalLength = 32;
        CommandBuilder.finalizeBuffer(buffer, totalLength, (short) 1, (short) 1);
        sendCommand(buffer.array());
    }

    /**
     * selectAnalog true writes 0x55 and false writes 0xAA, in the same slot and 32-byte frame as
     * the other switch commands.
     */
    public void sendB05Command(byte[] ipAddress, long timestamp, short channelSelection, boolean selectAnalog) throws Exception { // AD 选择
        ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.CMD_AD_SEL.getValue(), timestamp);
        buffer.putShort((short) (selectAnalog ? 0x55 : 0xAA));
        buffer.putShort(channelSelection);
        buffer.putShort((short) 0);
        int totalLength = 32;
        CommandBuilder.finalizeBuffer(buffer, totalLength, (short) 1, (short) 1);
        sendCommand(buffer.array());
    }

    public void sendB06Command(byte[] ipAddress, long timestamp, short channelSelection, boolean enableOutput) throws Exception { // 输出使能
        ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.CMD_AMP_EN.getValue(), timestamp);
        buffer.putShort((short) (enableOutput ? 0x55 : 0xAA));
        buffer.putShort(channelSelection);
        buffer.putShort((short) 0);
        int totalLength = 32;
        CommandBuilder.finalizeBuffer(buffer, totalLength, (short) 1, (short) 1);
        sendCommand(buffer.array());
    }

    public void sendB07Command(byte[] ipAddress, long timestamp, short channelSelection, boolean enableReport) throws Exception { // IO 数据上报使能
        ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.CMD_UO_IO_DATA_EN.getValue(), timestamp);
        buffer.putShort((short) (enableReport ? 0x55 : 0xAA));
        buffer.putShort(channelSelection);
        buffer.putShort((short) 0);
        int totalLength = 32;
        CommandBuilder.finalizeBuffer(buffer, totalLength, (short) 1, (short) 1);
        sendCommand(buffer.array());
    }

    /**
     * With no channel parameter, both remaining shorts are zero; true gives 0x55 and false gives
     * 0xAA.
     */
    public void sendB08Command(byte[] ipAddress, long timestamp, boolean enableReport) throws Exception { // 运行数据上报使能
        ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.CMD_RUN_DATA_EN.getValue(), timestamp);
        buffer.putShort((short) (enableReport ? 0x55 : 0xAA));
        buffer.putShort((short) 0);
        buffer.putShort((short) 0);
        int totalLength = 32;
        CommandBuilder.finalizeBuffer(buffer, totalLength, (short) 1, (short) 1);
        sendCommand(buffer.array());
    }

    public void sendB09Command(byte[] ipAddress, long timestamp, boolean enableReport) throws Exception { // 保护值上报使能
        ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.CMD_PROTECT_VALUE_EN.getValue(), timestamp);
        buffer.putShort((short) (enableReport ? 0x55 : 0xAA));
        buffer.putShort((short) 0);
        buffer.putShort((short) 0);
        int totalLength = 32;
        CommandBuilder.finalizeBuffer(buffer, totalLength, (short) 1, (short) 1);
        sendCommand(buffer.array());
    }

    public void sendC01Command(byte[] ipAddress, long timestamp, int faultStatus) throws Exception {
        // 34 bytes is the 30-byte common frame plus the trailing 4-byte fault status.
        ByteBuffer buffer = CommandBuilder.createCommonHeader(ipAddress, CmdClass.FuncCodeEnum.AMP_PROTECT_VALUE.getValue(), timestamp, 34);
        buffer.putShort((short) 0);
        buffer.putShort((short) 0);
        buffer.putShort((short) 0);
        int totalLength = 34;
        CommandBuilder.finalizeBuffer(buffer, totalLength, (short) 1, (short) 1);
        // faultStatus fills the last 4 bytes little-endian, the order the header left the buffer
        // in.
        buffer.putInt(faultStatus);
        sendCommand(buffer.array());
    }
    // 辅助方法：将字节数组转换为十六进制字符串（用于调试）
    private String bytesToHexString(byte[] bytes) {
        // Each byte becomes two uppercase hex digits and a space, with negative bytes shown
        // unsigned, so {0x0A, (byte) 0xFF} gives "0A FF" once trim drops the trailing space.
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }
}
