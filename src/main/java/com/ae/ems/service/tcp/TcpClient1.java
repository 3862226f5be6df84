/*
 * Sends byte payloads over a new TCP connection per call, in 1024-byte chunks with a one-second
 * pause after each. Progress and errors are published as JSON over MQTT. sendBytes picks its peer
 * host from the basic data map according to the mcu argument, and it writes a log record once all
 * chunks are sent. sendSoundBytes sends to a fixed configured address and writes no log record.
 * hexStrToBytes is a static helper that parses a hex string into bytes.
 */
package com.ae.ems.service.tcp;

import com.ae.ems.service.BasicService;
import com.ae.ems.service.impl.jbox.LogInfoService;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class TcpClient1 {

    /**
     * Ports for control units A and B; their hosts are read from the basic data map on each call.
     */
    @Value("${spring.tcp.tcpAPort}")
    private int tcpAPort;

    @Value("${spring.tcp.tcpBPort}")
    private int tcpBPort;

    @Value("${spring.tcp.soundIp}")
    private String soundIp;

    @Value("${spring.tcp.soundPort}")
    private int soundPort;

    @Autowired
    IotDBSessionConfig iotDBSessionConfig;

    @Autowired
    BasicService basicService;

    @Autowired
    MqttClientMsgBack mqttClientMsgBack;

    @Autowired
    LogInfoService logInfoService;

    /**
     * Any mcu value other than "A", null included, selects unit B's host and port.
     */
    public void sendBytes(byte[] bytes, String mcu) {
        Socket socket = null;
        OutputStream outputStream = null;
        // This call is fetched before the try, so a failure here propagates to the caller instead
        // of being published on the error topic.
        Map<String, String> map = basicService.getBasicData();
        try {
            if ("A".equals(mcu)) {
                String ip = map.get("controlUnitA");
                socket = new Socket(ip, tcpAPort);
            } else {
                String ip = map.get("controlUnitB");
                socket = new Socket(ip, tcpBPort);
            }
            //定义每次发送字节的最大长度
            int sendLength = 1024;
            int totalLength = bytes.length;
            //将要发送的byte 按设定的长度分包
            double num = Math.ceil((double) bytes.length / sendLength);
            for (int i = 0; i < num; i++) {
                // Bytes remaining from this chunk's start, capped at sendLength. For the third
                // chunk of 2500 bytes: 2500 - 2048 = 452.
                int byteLength = bytes.length - i * sendLength;
                byteLength = byteLength > sendLength ? sendLength : byteLength;
                byte[] sendByte = new byte[byteLength];

                System.arraycopy(bytes, i * sendLength, sendByte, 0, byteLength);
                //发送sendByte数据
                outputStream = socket.getOutputStream();
                outputStream.write(sendByte);
                //设置休眠时间 每秒发送 sendLength长度数据
                Thread.sleep(1000);

                //每次发送一次 返回当前发送数据
                int length = ((i + 1) * sendLength) > bytes.length ? bytes.length : (i + 1) * sendLength;
                // The progress value is the cumulative count sent, capped at the total: 1024,
                // 2048, then 2500 for a 2500-byte payload.
                mqttClientMsgBack.publishToSubscribers("{\"sendLength\":" + length + ",\"totalLength\":" + totalLength + "}", "PNODE/Info/Length/web");
            }
            // Reached only after every chunk was written and every pause completed without an
            // exception.
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("equipmentType", "2");
            logMap.put("logGrade", "Info");
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "固件升级成功");
            logInfoService.add(logInfoService.switchModel(logMap));
            System.out.println("客户端数据发送成功!");

        } catch (Exception e) {
            // A connect failure, a write error or an interrupted sleep all end up here. The
            // exception message is published, and the remaining chunks are not sent.
            mqttClientMsgBack.publishToSubscribers("{\"content\":\"" + e.getMessage() + "\"}", "PNODE/Info/Error/web");
            e.printStackTrace();
        } finally {
            // Either reference may still be null if the failure happened before the socket or
            // stream existed, hence the checks before closing.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same chunking and pacing as sendBytes, but connects to the configured sound
     * address. Progress and errors go to the soundWeb topics.
     */
    public void sendSoundBytes(byte[] bytes) {
        Socket socket = null;
        OutputStream outputStream = null;
        try {
            socket = new Socket(soundIp, soundPort);
            //定义每次发送字节的最大长度
            int sendLength = 1024;
            int totalLength = bytes.length;
            //将要发送的byte 按设定的长度分包
            double num = Math.ceil((double) bytes.length / sendLength);
            for (int i = 0; i < num; i++) {
                int byteLength = bytes.length - i * sendLength;
                byteLength = byteLength > sendLength ? sendLength : byteLength;
                byte[] sendByte = new byte[byteLength];

                System.arraycopy(bytes, i * sendLength, sendByte, 0, byteLength);
                //发送sendByte数据
                outputStream = socket.getOutputStream();
                outputStream.write(sendByte);
                //设置休眠时间 每秒发送 sendLength长度数据
                Thread.sleep(1000);

                //每次发送一次 返回当前发送数据
                int length = ((i + 1) * sendLength) > bytes.length ? bytes.length : (i + 1) * sendLength;
                mqttClientMsgBack.publishToSubscribers("{\"sendLength\":" + length + ",\"totalLength\":" + totalLength + "}", "PNODE/Info/Length/soundWeb");
            }
            System.out.println("客户端数据发送成功!");
        } catch (Exception e) {
            mqttClientMsgBack.publishToSubscribers("{\"content\":\"" + e.getMessage() + "\"}", "PNODE/Info/Error/soundWeb");
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for null or empty input. Spaces are stripped first, so "0A 1B" yields two
     * bytes. An odd digit count makes the last substring throw, and a non-hex pair makes parseInt
     * throw.
     */
    public static byte[] hexStrToBytes(String hexString) {

        if (StringUtils.isEmpty(hexString))
            return null;

        //把字符串匹配出来的空格干掉 再修改len
        hexString = hexString.replaceAll(" ", "");

        int len = hexString.length();
        int index = 0;
        byte[] bytes = new byte[len / 2];
        // Each pass reads two hex digits and stores them at index / 2, so output position k comes
        // from characters 2k and 2k+1.
        while (index < len) {
            String sub = hexString.substring(index, index + 2);
            // parseInt gives a value from 0 to 255, and the cast keeps the low 8 bits, so "FF" is
            // stored as -1.
            bytes[index / 2] = (byte) Integer.parseInt(sub, 16);
            index += 2;
        }
        return bytes;

    }

}
