/*
 * Builds binary command frames for an underwater sound device and writes them through
 * SoundTcpClient, and runs a 5-second job that manages the link. Each command method fills a
 * parameter array whose first two bytes are a big-endian length, then passes it with its command
 * byte to sendCommand. sendCommand places both after the 0x5A frame head in a 10-byte frame. The
 * firmware upgrade frame is 12 bytes and is built separately. The scheduled check reads the shared
 * parameter map in SoundService and then sends an RTC sync, reconnects, or asks SoundService for
 * parameters.
 */
package com.ae.ems.service.impl.underwatersound;

import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.tcp.underwatersound.SoundTcpClient;
import com.ae.ems.service.util.ByteUtil;
import com.ae.ems.service.util.IntegerUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class SoundSendService {
    private static final Logger                 log          = LoggerFactory.getLogger(IotDBSessionConfig.class);

    /**
     * Gate for reconnection: the scheduled check calls connect only while this is 0. Being public
     * and static, it is shared by every instance and can be changed by other code.
     */
    public static int soundTcpSign = 1;

    /**
     * 帧首为0x5A
     * 报文头长度为4Byte
     * 字节序为大端序
     * 帧首,命令字,长度,参数
     */
    private static byte PcTime          = (byte) 0xAA;    //上位机时间
    private static byte NtpTime         = (byte) 0xAC;    //NTP同步指令
    private static byte QueryTime       = (byte) 0xAD;    //上位机查询时间
    private static byte RtcTime         = (byte) 0xAE;    //RTC同步指令
    private static byte SamplingRate    = (byte) 0xAF;    //采样率设定指令
    private static byte Gain            = (byte) 0xBA;    //增益设定指令
    private static byte AdcDisposition  = (byte) 0xBB;    //ADC配置指令
    private static byte QueryIp         = (byte) 0xBC;    //上位机查询模块IP地址指令
    private static byte SetIp           = (byte) 0xBD;    //设定设备IP指令
    private static byte SoftReset       = (byte) 0xBE;    //软复位指令
    private static byte StartCollection = (byte) 0xC0;    //打开采集指令
    private static byte StopCollection  = (byte) 0xC1;    //停止采集指令

    @Autowired
    SoundTcpClient soundTcpClient;

    @Autowired
    SoundService soundService;

    @Scheduled(fixedRate = 1000 * 5)
    @Async
    public void checkConnection() {
        // When the map is null or empty, this tick only calls getParameter, and the connection
        // work waits for a later tick.
        if(null != SoundService.parameterSoundMap && SoundService.parameterSoundMap.size() > 0){
            // join is read through its string form, so any stored type whose text is an integer
            // works. Only 0 leads to connection work; any other value makes the tick do nothing.
            int join = Integer.valueOf(SoundService.parameterSoundMap.get("join")+"");
            if (0 == join) {
                if (SoundTcpClient.tcpSoundConnected) {
                    try {
                        // While connected, every tick sends an RTC sync command; a failure is
                        // logged and does not stop later ticks.
                        sendRtcTimeCommand();
                        Thread.sleep(100);
                    } catch (Exception e) {
                        log.error(e.getMessage());
                    }
                }else{
                    if(soundTcpSign == 0){
                        soundTcpClient.connect();
                    }
                }
            }
        }else{
            soundService.getParameter();
        }

    }

    public void sendCommand(byte command , byte[] data){
        try {
            // The frame is always 10 bytes: index 0 is the 0x5A head, index 1 the command, and up
            // to 8 data bytes from index 2, with unused bytes left 0. Data longer than 8 bytes
            // throws inside the try and is only logged, so nothing is sent.
            byte[] bytes = {
                    (byte) 0x5A,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00
            };
            bytes[1] = command;
            // With null data the frame carries only the head and command, and every other byte is
            // zero.
            if(null != data)
                System.arraycopy(data, 0, bytes, 2, data.length);
            ByteBuf byteBuf = Unpooled.buffer();
            byteBuf.writeBytes(bytes);
            soundTcpClient.sendMessage(byteBuf);
        }catch (Exception e){
            log.error("发送指令失败"+e.getMessage());
            e.printStackTrace();
        }
    }

    //上位机时间
    public void sendPcTimeCommand(Date date){
        // The first two bytes are the big-endian length 6, followed by six time bytes that exactly
        // fill the frame's 8 data bytes.
        byte[] bytes = {
                (byte) 0x00,
                (byte) 0x06,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
        };
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        String value = sdf.format(date);
        // Stripping the separators leaves 12 digits in yyMMddHHmmss order, two per field.
        value = value.replace("-","");
        value = value.replace(":","");
        value = value.replace(" ","");
        // Fields are taken back to front (seconds, minutes, hours, day, month, year), each parsed
        // as a decimal number and padded to width 2 by toPaddedHexString. For example, with a time
        // of 10:20:30 the string ends in 102030, and the first field written is 30, then 20, then
        // 10.
        String va = IntegerUtil.toPaddedHexString(Integer.parseInt(value.substring(10)),2)+IntegerUtil.toPaddedHexString(Integer.parseInt(value.substring(8,10)),2)+IntegerUtil.toPaddedHexString(Integer.parseInt(value.substring(6,8)),2)+IntegerUtil.toPaddedHexString(Integer.parseInt(value.substring(4,6)),2)+IntegerUtil.toPaddedHexString(Integer.parseInt(value.substring(2,4)),2)+IntegerUtil.toPaddedHexString(Integer.parseInt(value.substring(0,2)),2);

        byte[] bytes2 = ByteUtil.hexStringToBytes(va);
        // Copied at index 2, after the two length bytes.
        System.arraycopy(bytes2, 0, bytes , 2 , bytes2.length);
        sendCommand(PcTime,bytes);
    }

    //NTP同步指令
    public void sendNtpTimeCommand(){
        // Length 0 with no parameters, so the frame is head, command and zero padding.
        byte[] bytes = {
                (byte) 0x00,
                (byte) 0x00
        };
        sendCommand(NtpTime,bytes);
    }

    //上位机查询时间
    public void sendQueryTimeCommand(){
        byte[] bytes = {
                (byte) 0x00,
                (byte) 0x00
        };
        sendCommand(QueryTime,bytes);
    }

    //RTC同步指令
    public void sendRtcTimeCommand(){
        byte[] bytes = {
                (byte) 0x00,
                (byte) 0x00
        };
        sendCommand(RtcTime,bytes);
    }

    //采样率设定指令
    public void sendSamplingRateCommand(byte x){
        // Length 1, followed by the single setting byte x at index 2, passed through unchanged.
        byte[] bytes = {
                (byte) 0x00,
                (byte) 0x01,
                (byte) 0x00
        };
        bytes[2] = x;
        sendCommand(SamplingRate,bytes);
    }

    //增益设定指令
    public void sendGainCommand(byte x){
        byte[] bytes = {
                (byte) 0x00,
                (byte) 0x01,
                (byte) 0x00
        };
        // Same length-1 layout as the sampling-rate command; x lands at frame index 4.
        bytes[2] = x;
        sendCommand(Gain,bytes);
    }


    //ADC配置指令
    public void sendAdcDispositionCommand(){
        byte[] bytes = {
                (byte) 0x00,
                (byte) 0x00
        };
        sendCommand(AdcDisposition,bytes);
    }

    //上位机查询模块IP地址指令
    public void sendQueryIpCommand(){
        byte[] bytes = {
                (byte) 0x00,
                (byte) 0x00
        };
        sendCommand(QueryIp,bytes);
    }

    //设定设备IP指令
    public void sendSetIpCommand(String ip,int port){
        // Length 6: four address octets followed by a two-byte port.
        byte[] bytes = {
                (byte) 0x00,
                (byte) 0x06,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00,
                (byte) 0x00
        };
        // The address needs at least four dot-separated numeric parts, or this throws before any
        // frame is built; this method has no catch of its own.
        String[] ips = ip.split("\\.");
        int add1 = Integer.valueOf(ips[0]);
        int add2 = Integer.valueOf(ips[1]);
        int add3 = Integer.valueOf(ips[2]);
        int add4 = Integer.valueOf(ips[3]);
        // Casting to byte keeps the low 8 bits, so an octet such as 192 is stored as 0xC0, a
        // negative Java byte.
        bytes[2] = (byte) add1;
        bytes[3] = (byte) add2;
        bytes[4] = (byte) add3;
        bytes[5] = (byte) add4;
        // Narrowing to short keeps the port's low 16 bits, so ports above 32767 keep their bit
        // pattern; the bytes from shortToByte2 go at index 6.
        byte[] portByte = ByteUtil.shortToByte2((short) port);
        System.arraycopy(portByte, 0, bytes , 6 , portByte.length);
        sendCommand(SetIp,bytes);
    }

    //软复位指令
    public void sendSoftResetCommand(){
        byte[] bytes = {
                (byte) 0x00,
                (byte) 0x00
        };
        sendCommand(SoftReset,bytes);
    }

    //打开采集指令
    public void sendStartCollectionCommand(){
        byte[] bytes = {
                (byte) 0x00,
                (byte) 0x00
        };
        sendCommand(StartCollection,bytes);
    }

    //停止采集指令
    public void sendStopCollectionCommand(){
        byte[] bytes = {
                (byte) 0x00,
                (byte) 0x00
        };
        sendCommand(StopCollection,bytes);
    }

    //固件升级指令
    public void sendUpgrade(byte[] len,byte[] crc){
        try {
            // Built directly rather than through sendCommand because the frame is 12 bytes: head,
            // command 0xBF, length 8, then len from index 4 and crc from index 8.
            byte[] bytes = {
                    (byte) 0x5A,
                    (byte) 0xBF,
                    (byte) 0x00,
                    (byte) 0x08,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00
            };
            // len and crc each fill a 4-byte slot, and a null one leaves its slot zero. An array
            // too long for the 12-byte frame throws and is only printed, so nothing is sent.
            if(null != len)
                System.arraycopy(len, 0, bytes, 4, len.length);
            if(null != crc)
                System.arraycopy(crc, 0, bytes, 8, crc.length);

            ByteBuf byteBuf = Unpooled.buffer();
            byteBuf.writeBytes(bytes);
            soundTcpClient.sendMessage(byteBuf);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
