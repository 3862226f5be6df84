/*
 * Decodes binary reply frames from the underwater amplifier device and republishes them as JSON
 * over MQTT. parse copies the bytes out of the Netty buffer, and parseCommonHeader reads the
 * shared 16-byte header. A switch on the command type then hands the same byte array to one
 * parseXxx method, which reads its body from byte 16 or byte 30 in little-endian order. Those
 * methods fill response objects from bit masks and small status-code tables. Some of them also
 * update static timestamps and counters on UnderWaterSendService, and the B02 path keeps
 * per-channel acceptance times in ampTime to thin out frequent sample frames.
 */
package com.ae.ems.service.impl.underwater;

import com.ae.ems.enums.CmdClass;
import com.ae.ems.service.impl.jbox.LogInfoService;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.ae.ems.service.tcp.underwatersound.SoundTcpClient;
import com.ae.ems.service.tcp.underwater.UnderWaterTcpServer;
import com.ae.ems.underwater.response.ParsedA11Packet;
import com.ae.ems.underwater.response.ParsedA15Packet;
import com.ae.ems.underwater.response.ParsedA21Packet;
import com.ae.ems.underwater.response.ParsedB01Packet;
import com.ae.ems.underwater.response.ParsedB02Packet;
import com.ae.ems.underwater.response.ParsedB24Packet;
import com.ae.ems.underwater.response.ParsedC01Packet;
import com.ae.ems.underwater.response.ParsedC02Packet;
import com.ae.ems.underwater.response.ParsedCommonChannelPacket;
import com.ae.ems.underwater.response.ParsedPacket;
import com.alibaba.fastjson.JSON;

import io.netty.buffer.ByteBuf;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Spring singleton bean, so ampTime and the injected clients are shared by every frame that passes
 * through this service instance.
 */
@Service
public class UnderWaterParseService {
    private static final Logger log= LoggerFactory.getLogger(UnderWaterParseService.class);
    /**
     * Publishes the parsed response at the end of parse and, separately, the extra status message
     * sent from inside parseB01.
     */
    @Autowired
    MqttClientMsgBack mqttClientMsgBack;
    @Autowired
    IotDBSessionConfig iotDBSessionConfig;
    /**
     * Receives the operator log map for the command types in parse that notify the front end,
     * always on topic Ocean/signal/logWeb.
     */
    @Autowired
    LogInfoService logInfoService;
    @Autowired
    UnderWaterSendService underWaterSendService;

    /**
     * Minimum gap in milliseconds between two accepted B02 frames on the same channel. It is
     * compared with Duration.toMillis in parseB02, so a value of 0 lets every frame through.
     */
    @Value("${amp.voltageAndCurrent.time}")
    private long ampVCtime;

    // 通用帧头部分解析逻辑
    public ParsedPacket parseCommonHeader(byte[] packet) {
        // The header is 16 bytes: 4 IP bytes, a 2-byte command code, a 2-byte length and an 8-byte
        // timestamp. That total is why every body parser starts at offset 16 or later. A frame
        // shorter than 16 bytes makes one of the gets below throw BufferUnderflowException, which
        // propagates out of parse.
        ByteBuffer buffer = ByteBuffer.wrap(packet);
        buffer.order(ByteOrder.BIG_ENDIAN);

        ParsedPacket parsedPacket = new ParsedPacket();

        // IP地址
        byte[] ipBytes = new byte[4];
        // Byte order has no effect on a bulk byte get, so the four bytes become the dotted address
        // in wire order. For example, C0 A8 01 0A gives 192.168.1.10.
        buffer.get(ipBytes);
        try {
            parsedPacket.setIpAddress(InetAddress.getByAddress(ipBytes).getHostAddress());
        } catch (UnknownHostException e) {
            e.printStackTrace();
            parsedPacket.setIpAddress("Invalid IP");
        }

        // 命令类型
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // From here on, fields are little-endian: bytes 11 00 at offsets 4-5 give code 0x0011,
        // which is 17. getShort sign-extends, so a code with bit 15 set reaches fromValue as a
        // negative int.
        int code = buffer.getShort() ;
        // The resulting enum drives the switch in parse. The 2-byte length that follows is read
        // only to move the position past it.
        parsedPacket.setCommandType(CmdClass.FuncCodeEnum.fromValue(code));

        // 包长度（暂时无用）
        buffer.getShort();

        // 时间戳
        long unixTimestamp = buffer.getLong();
        // The 8-byte field is treated as Unix seconds and scaled to milliseconds for Date, so a
        // raw 60 becomes 60000 ms after the epoch.
        parsedPacket.setTimestamp(new Date(unixTimestamp * 1000L));

        return parsedPacket;
    }

    /**
     * Renders each byte as two uppercase hex digits followed by a space, then trims the trailing
     * space, so {0x0A, (byte) 0xFF} gives "0A FF". Negative bytes print as their unsigned value
     * because Formatter treats Byte hex conversion that way.
     */
    private String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    /**
     * Handles one received frame. msg must be a Netty ByteBuf holding exactly one frame, because
     * all readable bytes are copied as a single packet. Command types the switch does not list
     * raise IllegalArgumentException. A BufferUnderflowException from a short body also escapes,
     * because only the final publish is inside the try.
     */
    public void parse(Object msg) throws IllegalArgumentException {
        ByteBuf buf = (ByteBuf) msg;
        byte[] packet = new byte[buf.readableBytes()];
        // Reading advances the ByteBuf reader index past every byte copied, so afterwards the
        // buffer reports no readable bytes.
        buf.readBytes(packet);
        ParsedPacket parsedPacket = parseCommonHeader(packet);
        // The log line shows the whole frame in hex, header included, before any body is parsed.
        // It is therefore written even when the body parser later throws.
        log.info(String.format(">> 接收到指令为%s，数据为%s",parsedPacket.getCommandStr().toString(),bytesToHexString(packet)));
        Map<String, Object> mapAll = new HashMap<>();
        mapAll.put("startingTime", SoundTcpClient.equSoundDate.get("startingTime"));
        mapAll.put("currentTime", new Date());
        // Fields shared by every case that notifies the front end. logTime is the local receive
        // time formatted to seconds, not the device timestamp decoded from the header.
        Map<String, String> logMap = new HashMap<>();
        String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        logMap.put("logType", "3");
        logMap.put("logGrade", "Info");
        // Every case below overwrites res. It ends up null only when parseB02 drops a frame, and
        // then nothing is published.
        Object res = new Object();
        switch (parsedPacket.getCommandType()) {
            // A11, A21, the amplifier start/stop/work-state/enable group and B01 also push a log
            // entry to Ocean/signal/logWeb naming the command type. The other cases publish only
            // the parsed JSON.
            case WRITE_BASEBAND_DATA_SUCCEED:
                res = parseA11(parsedPacket, packet);
                logMap.put("logTime", logTime);
                logMap.put("logSource", "下位机响应");
                logMap.put("logDetail", "接收到响应：" + parsedPacket.getCommandType().toString());
                logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
                break;
            case WRITE_BASEBAND_DATA_ACK:
                res = parseA21(parsedPacket, packet);
                logMap.put("logTime", logTime);
                logMap.put("logSource", "下位机响应");
                logMap.put("logDetail", "接收到响应：" + parsedPacket.getCommandType().toString());
                logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
                break;
            // These nine command types share one body layout, a success flag followed by a channel
            // code, which parseSuccess decodes.
            case CMD_AMP_START_SUCCEED:
            case CMD_AMP_START_BEGIN:
            case CMD_AMP_START_END:
            case CMD_AMP_STOP_SUCCEED:
            case CMD_AMP_STOP_FINISH:
            case CMD_SET_WORKSTATE_SUCCEED:
            case CMD_SET_WORKSTATE_FINISH:
            case CMD_AMP_EN_SUCCEED:
            case CMD_AMP_EN_FINISH:
                res = parseSuccess(parsedPacket, packet);
                logMap.put("logTime", logTime);
                logMap.put("logSource", "下位机响应");
                logMap.put("logDetail", "接收到响应：" + parsedPacket.getCommandType().toString());
                logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
                break;
            // Same body layout and parser as the group above, but no front-end log entry is sent
            // for these.
            case CMD_TIME_CLB_FINISH:
            case CMD_SET_RESET_SUCCEED:
            case CMD_RUN_DATA_EN_SUCCEED:
            case CMD_PROTECT_VALUE_EN_SUCCEED:
            case CMD_AD_SEL_SUCCEED:
            case CMD_AD_SEL_FINISH:
            case CMD_UO_IO_DATA_EN_SUCCEED:
                res = parseSuccess(parsedPacket, packet);
                break;
            case CMD_AMP_TRIGGER_TIME_SUCCEED:
                res = parseA15(parsedPacket, packet);
                break;
            // A16 replies use the same body layout and result type as A15.
            case CMD_AMP_START_TIMER_SUCCEED:
                res = parseA16(parsedPacket, packet);
                break;
            case AMP_PARAMETER_V1:
                res = parseB01(parsedPacket, packet);
                logMap.put("logTime", logTime);
                logMap.put("logSource", "下位机响应");
                logMap.put("logDetail", "接收到响应：" + parsedPacket.getCommandType().toString());
                logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
                break;
            case UO_IO_DATA:
                res = parseB02(parsedPacket, packet);
                break;
            // The reset-finish reply carries its own reset code and result code, so it goes to
            // parseB24 instead of parseSuccess.
            case CMD_SET_RESET_FINISH:
                res = parseB24(parsedPacket, packet);
                break;
            case AMP_PROTECT_VALUE:
                res = parseC01(parsedPacket, packet);
                break;
            case AMP_RUN_DATACMD_PROTECT_VALUE_EN:
                res = parseC02(parsedPacket, packet);
                break;
            // Reached for any enum constant not listed above. The exception leaves parse before
            // anything is published.
            default:
                throw new IllegalArgumentException("未知命令类型: " + parsedPacket.getCommandType());
        }
        try {
            if (null != res) {
                // The result object is serialised through its getters into compact, non-pretty
                // JSON. A publishing failure is logged and swallowed here, so the caller of parse
                // never sees it.
                mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(res, false)
                        , "UnderWater/parsed/response");
            }
        } catch (Exception e) {
            log.error("解析数据发生错误",e);
        }
    }

    // A11
    public ParsedA11Packet parseA11(ParsedPacket commonPacket, byte[] packet) {
        // The body starts right after the 16-byte header. It holds a 2-byte reception state and
        // then a 2-byte channel code. ByteBuffer.wrap shares the packet array instead of copying
        // it.
        ByteBuffer buffer = ByteBuffer.wrap(packet, 16, packet.length - 16); // 从16字节开始读取剩余数据
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ParsedA11Packet parsedA11Packet = new ParsedA11Packet();
        parsedA11Packet.setCommonPacket(commonPacket);

        // 数据接收状态
        short dataRecState = buffer.getShort();
        // 0x55 is the success code and the other eight listed codes give a reason text. Any
        // unlisted code leaves the string empty rather than failing.
        String stateStr = "";
        switch (dataRecState) {
            case 0x55:
                stateStr = "接收成功";
                break;
            case 0xBB:
                stateStr = "文件长度不正确";
                break;
            case 0x44:
                stateStr = "序号不正确";
                break;
            case 0x66:
                stateStr = "当前正在发波";
                break;
            case 0x77:
                stateStr = "当前处在模拟通道";
                break;
            case 0x99:
                stateStr = "负载开关与当前选择通道不匹配";
                break;
            case 0x88:
                stateStr = "当前至少存在一种故障";
                break;
            case 0x22:
                stateStr = "功放未使能";
                break;
            case 0x33:
                stateStr = "强电未启动";
                break;
            default:
                break;
        }
        parsedA11Packet.setDateRecState(stateStr);

        // 通道选择
        stateStr = channelSelection(buffer.getShort());
        // After the channel is set, the static A01 send counter on UnderWaterSendService is set
        // back to 0. This happens for every A11 reply, including replies that report a rejection
        // such as 0xBB or 0x88.
        parsedA11Packet.setChannelSelection(stateStr);
        // 发送A01命令次数重置
        UnderWaterSendService.sendA01CommandFile = 0;
        return parsedA11Packet;
    }

    // A21
    public ParsedA21Packet parseA21(ParsedPacket commonPacket, byte[] packet) {
        // A21 body layout: 4 reserved bytes at offsets 16-19, the channel at 20-21, an 8-byte file
        // ID at 22-29 and the packet index at 30-31. The reserved and file-ID reads must stay,
        // because each get advances the position the next field depends on.
        ByteBuffer buffer = ByteBuffer.wrap(packet, 16, packet.length - 16);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ParsedA21Packet parsedA21Packet = new ParsedA21Packet();
        parsedA21Packet.setCommonPacket(commonPacket);

        // 接收状态（预留，不处理）
        buffer.getInt();

        // 通道选择
        parsedA21Packet.setChannelSelection(channelSelection(buffer.getShort()));

        // 文件ID号（预留，不处理）
        buffer.getLong();

        // 包序列号
        parsedA21Packet.setPacketIndex(buffer.getShort());

        return parsedA21Packet;
    }

    /**
     * Decodes the shared success reply body for every command in the two start/stop/enable groups
     * of parse. It reads a 2-byte flag, where only 0xAA counts as success (1) and anything else
     * gives 0, followed by a 2-byte channel code.
     */
    public ParsedCommonChannelPacket parseSuccess(ParsedPacket commonPacket, byte[] packet) {
        ByteBuffer buffer = ByteBuffer.wrap(packet, 16, packet.length - 16);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ParsedCommonChannelPacket parsedA12Packet = new ParsedCommonChannelPacket();
        parsedA12Packet.setCommonPacket(commonPacket);
        short success = buffer.getShort();
        // The literal 0xAA is the int 170 and the short is widened before comparing. A raw short
        // 0x00AA therefore matches, while 0xFFAA, which reads as -86, does not.
        parsedA12Packet.setSuccess(success == 0xAA ? 1 : 0);
        // 通道选择
        parsedA12Packet.setChannelSelection(channelSelection(buffer.getShort()));
        // Only the work-state finish reply stamps the static sendB03CommandTime on
        // UnderWaterSendService with the current local time. The other commands that share this
        // parser leave it untouched.
        if (parsedA12Packet.getCommonPacket().getCommandType() == CmdClass.FuncCodeEnum.CMD_SET_WORKSTATE_FINISH) {
            UnderWaterSendService.sendB03CommandTime = LocalDateTime.now();
        }
        return parsedA12Packet;
    }

    // A15
    public ParsedA15Packet parseA15(ParsedPacket commonPacket, byte[] packet) {
        // The body holds two 2-byte flags, one per channel, and each becomes 1 only when it equals
        // 0xAA. For example, body bytes AA 00 00 00 give channel1 1 and channel2 0.
        ByteBuffer buffer = ByteBuffer.wrap(packet, 16, packet.length - 16); // 从16字节开始读取剩余数据
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ParsedA15Packet parsedA15Packet = new ParsedA15Packet();
        parsedA15Packet.setCommonPacket(commonPacket);

        // 通道1触发设置状态
        parsedA15Packet.setChannel1(buffer.getShort() == 0xAA ? 1 : 0);

        // 通道2触发设置状态
        parsedA15Packet.setChannel2(buffer.getShort() == 0xAA ? 1 : 0);

        return parsedA15Packet;
    }

    // A16
    public ParsedA15Packet parseA16(ParsedPacket commonPacket, byte[] packet) {
        // Decodes exactly as parseA15 does, for the timed-transmit reply, and returns the flags in
        // a ParsedA15Packet.
        ByteBuffer buffer = ByteBuffer.wrap(packet, 16, packet.length - 16); // 从16字节开始读取剩余数据
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ParsedA15Packet parsedA16Packet = new ParsedA15Packet();
        parsedA16Packet.setCommonPacket(commonPacket);

        // 通道1定时发射设置状态
        parsedA16Packet.setChannel1(buffer.getShort() == 0xAA ? 1 : 0);

        // 通道2定时发射设置状态
        parsedA16Packet.setChannel2(buffer.getShort() == 0xAA ? 1 : 0);

        return parsedA16Packet;
    }

    // B01
    public ParsedB01Packet parseB01(ParsedPacket commonPacket, byte[] packet) {
        // B01 data starts at offset 30, so the 14 bytes between the end of the header and that
        // point are never read.
        ByteBuffer buffer = ByteBuffer.wrap(packet, 30, packet.length - 30); // 从30字节开始读取
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ParsedB01Packet parsedB01Packet = new ParsedB01Packet();
        parsedB01Packet.setCommonPacket(commonPacket);

        // PS_Ui：功放电压
        parsedB01Packet.setAmpVoltage((buffer.getShort() &0xFFFF) / 10.0); // 转换为实际电压

        // PS_Ii：功放电流
        parsedB01Packet.setAmpCurrent((buffer.getShort() &0xFFFF) / 100.0); // 转换为实际电流

        // PS_Pi：跳过，功率由电压和电流计算
        buffer.getShort();
        // Power is recomputed from the decoded voltage and current instead of the skipped PS_Pi
        // field. Raw 2205 and 1234 give 220.5 V and 12.34 A, whose product 2720.97 is rounded
        // half-up to two decimals. The & 0xFFFF masks read both raw values as unsigned, so 0xFFFF
        // gives 6553.5 V rather than a negative number.
        parsedB01Packet.setAmpPower(new BigDecimal(parsedB01Packet.getAmpVoltage()*parsedB01Packet.getAmpCurrent())
                .setScale(2, RoundingMode.HALF_UP).doubleValue());

        // PS_Temp：控制单元温度
        parsedB01Packet.setControlUnitTemp(buffer.getShort() &0xFFFF);

        // AMP1_Temp：功放模块1散热器温度
        parsedB01Packet.setAmp1Temp(buffer.getShort() &0xFFFF);

        // AMP2_Temp：功放模块2散热器温度
        parsedB01Packet.setAmp2Temp(buffer.getShort() &0xFFFF);

        // 发波脉宽设置值（不处理）
        buffer.getShort();

        // PCB_Status：控制单元板状态
        parsedB01Packet.setControlUnitStatus(buffer.getShort() == 0x77 ? 1 : 0);

        // AMPLifierTransducer1Status：通道1功放工作状态
        short amp1status = buffer.getShort();
        // ampStatus and ampStatusStr receive the same raw code, so the number and the text stay in
        // step. For example, 0x66 gives 2 with its text, while an unlisted code gives -1 and an
        // empty string.
        parsedB01Packet.setAmp1Status(ampStatus(amp1status));
        parsedB01Packet.setAmp1StatusStr(ampStatusStr(amp1status));

        // AMPLifierTransducer2Status：通道2功放工作状态
        short amp2status = buffer.getShort();
        // Channel 2 uses the same status codes as channel 1. The control unit status set above is
        // 1 only for 0x77, the same code that ampStatus maps to 0.
        parsedB01Packet.setAmp2Status(ampStatus(amp2status));
        parsedB01Packet.setAmp2StatusStr(ampStatusStr(amp2status));

        // 发波脉宽设置值（不处理）
        buffer.getShort();

        // 负载开关状态及模块级联状态
        short data = buffer.getShort();
        // 低四位为负载开关状态
            short payloadSwitch =(short) (data & 0x0F);
            // Example: data 0x0305 gives load switch state 5 from the low four bits and cascade
            // state 3 from bits 8-11. Bits 4-7 and 12-15 are ignored.
            parsedB01Packet.setPayloadSwitchState(payloadSwitch);
            // 第8~11位为模块级联状态
            short parState = (short) ((data >> 8) & 0x0F);
            parsedB01Packet.setParallelState(parState);
        // Every B01 also publishes the amplifier link's startingTime and the current time to
        // PNODE/UA/conditionWeb. This is a second message, separate from the response that parse
        // publishes.
        Map<String, Object> map = new HashMap<>();
        // This publish runs inside the switch in parse, outside its try. If it throws, the
        // exception propagates out of parse and the B01 response itself is not published.
        map.put("startingTime", UnderWaterTcpServer.equUADate.get("startingTime"));
        map.put("currentTime", new Date());
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map),"PNODE/UA/conditionWeb");
        return parsedB01Packet;
    }
    /**
     * Holds the last accepted B02 time per channel. Only keys 1 and 2 exist, and both start at the
     * bean's construction time, so B02 frames that arrive within ampVCtime ms of startup are
     * dropped too. parseB02 replaces entries in place and never removes them.
     */
    Map<Integer, LocalDateTime> ampTime = new HashMap<Integer, LocalDateTime>() {{
        put(1, LocalDateTime.now());
        put(2, LocalDateTime.now());
    }};

    // B02
    public ParsedB02Packet parseB02(ParsedPacket commonPacket, byte[] packet) {
        // B02 layout: 2 reserved bytes, a 2-byte channel, a 2-byte count, 4 bytes of nanoseconds,
        // a 2-byte length and a 2-byte packet count, which together reach offset 30. Then come 500
        // two-byte samples, so a full frame is 1030 bytes.
        ByteBuffer buffer = ByteBuffer.wrap(packet, 16, packet.length - 16); // 从16字节开始读取剩余数据
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ParsedB02Packet parsedB02Packet = new ParsedB02Packet();
        parsedB02Packet.setCommonPacket(commonPacket);

        // 预留（不处理）
        buffer.getShort();

        // 通道选择
        parsedB02Packet.setChannelSelection(buffer.getShort());
        // 同一通道在 ampVCtime 毫秒内只解析一次
        long elapsedMillis = Duration.between(ampTime.get(parsedB02Packet.getChannelSelection()), LocalDateTime.now()).toMillis();
        // elapsedMillis is the time in milliseconds since this channel's last accepted frame. With ampVCtime
        // 1000, frames at 0, 400 and 1100 ms are handled as accept, drop, accept. A dropped frame
        // returns null, and parse then publishes nothing for it.
        if (elapsedMillis < ampVCtime) {
            // The return happens before any sample is read, so a dropped frame costs only the few
            // header reads above.
            return null;
        } else {
            // The acceptance time is stored before the samples are decoded. If decoding then
            // throws on a short frame, the channel still counts as just accepted, and the next
            // frame within ampVCtime is dropped.
            ampTime.put(parsedB02Packet.getChannelSelection(), LocalDateTime.now());
        }
        // 发射计数（暂时不处理）
        buffer.getShort();


        // 系统纳秒（暂时不处理）
        buffer.getInt();


        // 数据长度（暂时不处理）
        buffer.getShort();


        // 当前包计数（暂时不处理）
        buffer.getShort();


        // Uo 和 Io 数据
        ArrayList<Integer> voltageList = new ArrayList<>();
        ArrayList<Integer> currentList = new ArrayList<>();

        // Samples alternate between current and voltage: index 0 goes to currentList, index 1 to
        // voltageList, and so on. Each list gets 250 values, read as unsigned 0 to 65535 with no
        // scaling.
        for (int i = 0; i < 500; i++) {
            if (i % 2 == 0) {
                // 偶次包存储 Io
                currentList.add(buffer.getShort() &0xFFFF);
            } else {
                // 奇次包存储 Uo
                voltageList.add(buffer.getShort() &0xFFFF);
            }
        }
        // Both lists always end up holding 250 values. If the buffer runs out first,
        // BufferUnderflowException is thrown and no packet is returned.
        parsedB02Packet.setVoltageDataList(voltageList);
        parsedB02Packet.setCurrentDataList(currentList);

        return parsedB02Packet;
    }

    // B24
    public ParsedB24Packet parseB24(ParsedPacket commonPacket, byte[] packet) {
        // B24 body: a reset code, a channel code and a result code, 2 bytes each, starting at
        // offset 16.
        ByteBuffer buffer = ByteBuffer.wrap(packet, 16, packet.length - 16); // 从16字节开始读取剩余数据
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ParsedB24Packet parsedB24Packet = new ParsedB24Packet();
        parsedB24Packet.setCommonPacket(commonPacket);

        // 复位状态
        short resetStatusCode = buffer.getShort();
        String resetStatusStr = "";
        // Only 0x55 and 0x66 have their own names, and every other code maps to the catch-all
        // text. The raw code is also kept in resetStatusCode, so readers can still tell unlisted
        // codes apart.
        switch (resetStatusCode) {
            case 0x55:
                resetStatusStr = "复位整机保护";
                break;
            case 0x66:
                resetStatusStr = "系统软件重启";
                break;
            default:
                resetStatusStr = "其他";
        }
        parsedB24Packet.setResetStatus(resetStatusStr);
        // Here the result field counts as success at 0x66, unlike the 0xAA flag used by
        // parseSuccess and parseA15.
        parsedB24Packet.setResetStatusCode(resetStatusCode);

        // 通道选择
        parsedB24Packet.setChannelSelection(channelSelection(buffer.getShort()));

        // 执行结果
        parsedB24Packet.setSuccess(buffer.getShort() == 0x66 ? 1 : 0);

        return parsedB24Packet;
    }

    // C01
    public ParsedC01Packet parseC01(ParsedPacket commonPacket, byte[] packet) {
        // The C01 body from offset 30 is 60 consecutive 4-byte little-endian words, 240 bytes in
        // all, so the frame must be at least 270 bytes long. The B labels skip some numbers, but
        // no bytes are skipped between reads, so the order of the reads below defines the layout.
        ByteBuffer buffer = ByteBuffer.wrap(packet, 30, packet.length - 30); // 从30字节开始读取
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ParsedC01Packet parsedC01Packet = new ParsedC01Packet();
        parsedC01Packet.setCommonPacket(commonPacket);

        // B11/B12：网口1和网口2的状态和故障
        int b11 = buffer.getInt();
        // Shared bit layout of each word: bit 31 is status, bit 30 is error, bit 29 (where read)
        // picks the measurement-method text, bit 28 (where read) picks software or hardware
        // protection, and the low 16 bits hold a value. Each flag becomes 1 or 0.
        parsedC01Packet.setNetwork1Status((b11 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setNetwork1Error((b11 & 0x40000000) != 0 ? 1 : 0);

        int b12 = buffer.getInt();
        parsedC01Packet.setNetwork2Status((b12 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setNetwork2Error((b12 & 0x40000000) != 0 ? 1 : 0);

        // B13：eMMC的状态和故障
        int b13 = buffer.getInt();
        parsedC01Packet.setEmmcStatus((b13 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setEmmcError((b13 & 0x40000000) != 0 ? 1 : 0);

        // B14：Qflash的状态和故障
        int b14 = buffer.getInt();
        parsedC01Packet.setQflashStatus((b14 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setQflashError((b14 & 0x40000000) != 0 ? 1 : 0);

        // B15：RTC的状态和故障
        int b15 = buffer.getInt();
        parsedC01Packet.setRtcStatus((b15 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setRtcError((b15 & 0x40000000) != 0 ? 1 : 0);

        // B17/B18：主控和控制板过温保护和警告
        int b17 = buffer.getInt();
        // Masking with 0x0000FFFF keeps the low half as an unsigned number from 0 to 65535,
        // whatever the flag bits above it contain.
        parsedC01Packet.setMainControlOverHeatStatus((b17 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setMainControlOverHeatError((b17 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setMainControlOverHeatValue(b17 & 0x0000FFFF);

        int b18 = buffer.getInt();
        parsedC01Packet.setControlBoardOverHeatStatus((b18 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setControlBoardOverHeatError((b18 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setControlBoardOverHeatValue(b18 & 0x0000FFFF);

        // B19：DC母线过压保护和警告
        int b19 = buffer.getInt();
        // Example: b19 = 0xA00001F4 has bits 31 and 29 set. That gives status 1, error 0, the 有效值
        // method text, the 软件 type text because bit 28 is clear, and value 500.
        parsedC01Packet.setDcBusOVStatus((b19 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setDcBusOVError((b19 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setDcBusOVErrorMethod((b19 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        parsedC01Packet.setDcBusOVErrorType((b19 & 0x10000000) != 0 ? "硬件保护(无数值)" : "软件");
        parsedC01Packet.setDcBusOVValue(b19 & 0xFFFF);

        // B20：DC母线欠压保护和警告
        int b20 = buffer.getInt();
        parsedC01Packet.setDcBusUVStatus((b20 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setDcBusUVError((b20 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setDcBusUVErrorMethod((b20 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        parsedC01Packet.setDcBusUVValue(b20 & 0x0000FFFF);

        // B21：AmpLRF状态和故障
        int b21 = buffer.getInt();
        // Bit 29 is not read for this word. Bit 28 chooses between the command-mode and
        // trigger-mode text.
        parsedC01Packet.setAmpLRFStatus((b21 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmpLRFError((b21 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmpLRFErrorType((b21 & 0x10000000) != 0 ? "指令模式" : "触发模式");

        // B22：输出过载
        int b22 = buffer.getInt();
        // The overload value keeps the low 24 bits, so 0x80012345 gives status 1 and value
        // 0x012345, which is 74565.
        parsedC01Packet.setOutputOverloadStatus((b22 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setOutputOverloadError((b22 & 0x40000000) != 0 ? 1 : 0);
        // 报警阈值
        parsedC01Packet.setOutputOverloadValue(b22 & 0x00FFFFFF);

        // B23：外部时钟1、2的状态
        int b23 = buffer.getInt();
        // In B23, bits 31 and 30 are the two external clock states rather than status and error,
        // and the remaining bits are not read.
        parsedC01Packet.setExternalClock1Status((b23 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setExternalClock2Status((b23 & 0x40000000) != 0 ? 1 : 0);
        // 预留30位

        // B27：模块1总线过压保护和警告
        int b27 = buffer.getInt();
        // The module 1 block B27-B50 starts here, at body offset 78, after 12 system words. Its
        // bus and primary-side words, B27 to B32, read bit 29 but not bit 28.
        parsedC01Packet.setAmp1dcBusOVStatus((b27 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1dcBusOVError((b27 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1dcBusOVErrorMethod((b27 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        // 预留一位
        parsedC01Packet.setAmp1dcBusOVValue(b27 & 0x0000FFFF);

        // B28：模块1总线欠压保护和警告
        int b28 = buffer.getInt();
        parsedC01Packet.setAmp1dcBusUVStatus((b28 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1dcBusUVError((b28 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1dcBusUVErrorMethod((b28 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        // 预留一位
        parsedC01Packet.setAmp1dcBusUVValue(b28 & 0x0000FFFF);

        // B29：模块1总线过流保护和警告
        int b29 = buffer.getInt();
        parsedC01Packet.setAmp1dcBusOCStatus((b29 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1dcBusOCError((b29 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1dcBusOCErrorMethod((b29 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        // 预留一位
        parsedC01Packet.setAmp1dcBusOCValue(b29 & 0x0000FFFF);

        // B30：模块1初级过压保护和警告
        int b30 = buffer.getInt();
        parsedC01Packet.setAmp1OriginalOVStatus((b30 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1OriginalOVError((b30 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1OriginalOVErrorMethod((b30 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        // 预留一位
        parsedC01Packet.setAmp1OriginalOVValue(b30 & 0x0000FFFF);

// B31：模块1初级过流保护和警告
        int b31 = buffer.getInt();
        parsedC01Packet.setAmp1OriginalOCStatus((b31 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1OriginalOCError((b31 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1OriginalOCErrorMethod((b31 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        // 预留一位
        parsedC01Packet.setAmp1OriginalOCValue(b31 & 0x0000FFFF);

// B32：模块1初级短路和阻抗保护
        int b32 = buffer.getInt();
        parsedC01Packet.setAmp1OriginalSCStatus((b32 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1OriginalSCError((b32 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1OriginalSCErrorMethod((b32 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        // 预留一位
        parsedC01Packet.setAmp1OriginalSCValue(b32 & 0x0000FFFF);

// B33：模块1次级过压保护和警告
        int b33 = buffer.getInt();
        // The secondary over-voltage and over-current words also read bit 28 for the protection
        // type text.
        parsedC01Packet.setAmp1SecondaryOVStatus((b33 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1SecondaryOVError((b33 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1SecondaryOVErrorMethod((b33 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        parsedC01Packet.setAmp1SecondaryOVErrorType((b33 & 0x10000000) != 0 ? "硬件保护(无数值)" : "软件");
        parsedC01Packet.setAmp1SecondaryOVValue(b33 & 0x0000FFFF);

// B34：模块1次级过流保护和警告
        int b34 = buffer.getInt();
        parsedC01Packet.setAmp1SecondaryOCStatus((b34 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1SecondaryOCError((b34 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1SecondaryOCErrorMethod((b34 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        parsedC01Packet.setAmp1SecondaryOCErrorType((b34 & 0x10000000) != 0 ? "硬件保护(无数值)" : "软件");
        parsedC01Packet.setAmp1SecondaryOCValue(b34 & 0x0000FFFF);

// B35：模块1次级短路保护
        int b35 = buffer.getInt();
        parsedC01Packet.setAmp1SecondarySCStatus((b35 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1SecondarySCError((b35 & 0x40000000) != 0 ? 1 : 0);
        // For the short-circuit words, bit 29 chooses between the impedance-protection and
        // current-protection texts instead of the method pair.
        parsedC01Packet.setAmp1SecondarySCErrorMethod((b35 & 0x20000000) != 0 ? "阻抗保护" : "电流保护");
        parsedC01Packet.setAmp1SecondarySCValue(b35 & 0x0000FFFF);

// B36：模块1最近发生次级短路时的电压电流值
        int b36 = buffer.getInt();
        // The unsigned shift moves the high 16 bits into the voltage without sign extension. For
        // example, 0x012C0064 gives voltage 300 and current 100.
        parsedC01Packet.setAmp1SecondarySCVoltage(b36 >>> 16);
        parsedC01Packet.setAmp1SecondarySCCurrent(b36 & 0x0000FFFF);

// B37：模块1次级开路保护和警告
        int b37 = buffer.getInt();
        parsedC01Packet.setAmp1SecondaryOWStatus((b37 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1SecondaryOWError((b37 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1SecondaryOWErrorMethod((b37 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        parsedC01Packet.setAmp1SecondaryOWValue(b37 & 0x0000FFFF);
// B38：模块1过载保护和警告
        int b38 = buffer.getInt();
        parsedC01Packet.setAmp1OverloadStatus((b38 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1OverloadError((b38 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1OverloadValue(b38 & 0x00FFFFFF);

// B39：模块1半桥过流保护和警告
        int b39 = buffer.getInt();
        parsedC01Packet.setAmp1HOverCurrentStatus((b39 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1HOverCurrentError((b39 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1HOverCurrentErrorMethod((b39 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        parsedC01Packet.setAmp1HOverCurrentErrorType((b39 & 0x10000000) != 0 ? "硬件保护(无数值)" : "软件");
        parsedC01Packet.setAmp1HOverCurrentValue(b39 & 0x0000FFFF);

// B40：模块1半桥欠压保护和警告
        int b40 = buffer.getInt();
        parsedC01Packet.setAmp1HUnderVoltageStatus((b40 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1HUnderVoltageError((b40 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1HUnderVoltageErrorMethod((b40 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        parsedC01Packet.setAmp1HUnderVoltageErrorType((b40 & 0x10000000) != 0 ? "硬件保护(无数值)" : "软件");
        parsedC01Packet.setAmp1HUnderVoltageValue(b40 & 0x0000FFFF);

// B41：模块1半桥过热保护和警告
        int b41 = buffer.getInt();
        parsedC01Packet.setAmp1HOverHeatStatus((b41 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1HOverHeatError((b41 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1HOverHeatErrorMethod((b41 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        parsedC01Packet.setAmp1HOverHeatErrorType((b41 & 0x10000000) != 0 ? "硬件保护(无数值)" : "软件");
        parsedC01Packet.setAmp1HOverHeatValue(b41 & 0x0000FFFF);

// B42：模块1基板数据奇偶保护和警告
        int b42 = buffer.getInt();
        // The parity word keeps only the status and error bits and the 16-bit value. The same
        // holds for the bus-press word B50.
        parsedC01Packet.setAmp1BaseDataOddStatus((b42 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1BaseDataOddError((b42 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1BaseDataOddValue(b42 & 0x0000FFFF);

// B43：模块1软启动过热保护
        int b43 = buffer.getInt();
        parsedC01Packet.setAmp1SoftStartOverHeatStatus((b43 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1SoftStartOverHeatError((b43 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp1SoftStartOverHeatValue(b43 & 0x0000FFFF);

// B44：模块1滤波过热保护
        int b44 = buffer.getInt();
        parsedC01Packet.setAmp1FilterOverHeatStatus((b44 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1FilterOverHeatError((b44 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp1FilterOverHeatValue(b44 & 0x0000FFFF);

// B45：模块1变压器保护
        int b45 = buffer.getInt();
        parsedC01Packet.setAmp1VoltageTransformerStatus((b45 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1VoltageTransformerError((b45 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp1VoltageTransformerValue(b45 & 0x0000FFFF);

// B46：模块1输出电流过热保护
        int b46 = buffer.getInt();
        parsedC01Packet.setAmp1OutputCurrentOverHeatStatus((b46 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1OutputCurrentOverHeatError((b46 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp1OutputCurrentOverHeatValue(b46 & 0x0000FFFF);

// B47：模块1匹配过热保护
        int b47 = buffer.getInt();
        parsedC01Packet.setAmp1MatchOverHeatStatus((b47 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1MatchOverHeatError((b47 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp1MatchOverHeatValue(b47 & 0x0000FFFF);

// B48：模块1MosA故障
        int b48 = buffer.getInt();
        parsedC01Packet.setAmp1MosAOverHeatStatus((b48 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1MosAOverHeatError((b48 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp1MosAOverHeatValue(b48 & 0x0000FFFF);

// B49：模块1MosB故障
        int b49 = buffer.getInt();
        parsedC01Packet.setAmp1MosBOverHeatStatus((b49 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1MosBOverHeatError((b49 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp1MosBOverHeatValue(b49 & 0x0000FFFF);

// B50：模块1母线压板
        int b50 = buffer.getInt();
        parsedC01Packet.setAmp1BusPressStatus((b50 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1BusPressError((b50 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp1BusPressValue(b50 & 0x0000FFFF);

        // B55：模块2总线过压保护和警告
        int b55 = buffer.getInt();
        // The module 2 words B55-B78 follow the module 1 words B27-B50 one for one, in the same
        // order and with the same bit layout.
        parsedC01Packet.setAmp2dcBusOVStatus((b55 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2dcBusOVError((b55 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2dcBusOVErrorMethod((b55 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        // 预留一位
        parsedC01Packet.setAmp2dcBusOVValue(b55 & 0x0000FFFF);

        // B56：模块2总线欠压保护和警告
        int b56 = buffer.getInt();
        parsedC01Packet.setAmp2dcBusUVStatus((b56 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2dcBusUVError((b56 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2dcBusUVErrorMethod((b56 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        // 预留一位
        parsedC01Packet.setAmp2dcBusUVValue(b56 & 0x0000FFFF);

        // B57：模块2总线过流保护和警告
        int b57 = buffer.getInt();
        parsedC01Packet.setAmp2dcBusOCStatus((b57 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2dcBusOCError((b57 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2dcBusOCErrorMethod((b57 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        // 预留一位
        parsedC01Packet.setAmp2dcBusOCValue(b57 & 0x0000FFFF);

        // B58：模块2初级过压保护和警告
        int b58 = buffer.getInt();
        parsedC01Packet.setAmp2OriginalOVStatus((b58 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2OriginalOVError((b58 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2OriginalOVErrorMethod((b58 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        // 预留一位
        parsedC01Packet.setAmp2OriginalOVValue(b58 & 0x0000FFFF);

        // B59：模块2初级过流保护和警告
        int b59 = buffer.getInt();
        parsedC01Packet.setAmp2OriginalOCStatus((b59 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2OriginalOCError((b59 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2OriginalOCErrorMethod((b59 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        // 预留一位
        parsedC01Packet.setAmp2OriginalOCValue(b59 & 0x0000FFFF);

        // B60：模块2初级短路和阻抗保护
        int b60 = buffer.getInt();
        parsedC01Packet.setAmp2OriginalSCStatus((b60 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2OriginalSCError((b60 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2OriginalSCErrorMethod((b60 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        // 预留一位
        parsedC01Packet.setAmp2OriginalSCValue(b60 & 0x0000FFFF);

        // B61：模块2次级过压保护和警告
        int b61 = buffer.getInt();
        parsedC01Packet.setAmp2SecondaryOVStatus((b61 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2SecondaryOVError((b61 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2SecondaryOVErrorMethod((b61 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        parsedC01Packet.setAmp2SecondaryOVErrorType((b61 & 0x10000000) != 0 ? "硬件故障（无数值）" : "软件");
        parsedC01Packet.setAmp2SecondaryOVValue(b61 & 0x0000FFFF);

        // B62：模块2次级过流保护和警告
        int b62 = buffer.getInt();
        parsedC01Packet.setAmp2SecondaryOCStatus((b62 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2SecondaryOCError((b62 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2SecondaryOCErrorMethod((b62 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        parsedC01Packet.setAmp2SecondaryOCErrorType((b62 & 0x10000000) != 0 ? "硬件故障（无数值）" : "软件");
        parsedC01Packet.setAmp2SecondaryOCValue(b62 & 0x0000FFFF);

        // B63：模块2次级短路保护
        int b63 = buffer.getInt();
        parsedC01Packet.setAmp2SecondarySCStatus((b63 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2SecondarySCError((b63 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2SecondarySCErrorMethod((b63 & 0x20000000) != 0 ? "阻抗保护" : "电流保护");
        parsedC01Packet.setAmp2SecondarySCValue(b63 & 0x0000FFFF);

        // B64：模块2最近发生次级短路时的电压电流值
        int b64 = buffer.getInt();
        parsedC01Packet.setAmp2SecondarySCVoltage(b64 >>> 16);
        parsedC01Packet.setAmp2SecondarySCCurrent(b64 & 0x0000FFFF);

        // B65：模块2次级开路保护和警告
        int b65 = buffer.getInt();
        parsedC01Packet.setAmp2SecondaryOWStatus((b65 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2SecondaryOWError((b65 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2SecondaryOWErrorMethod((b65 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        // 预留一位
        parsedC01Packet.setAmp2SecondaryOWValue(b65 & 0x0000FFFF);

        // B66：模块2过载保护和警告
        int b66 = buffer.getInt();
        parsedC01Packet.setAmp2OverloadStatus((b66 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2OverloadError((b66 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2OverloadValue(b66 & 0x00FFFFFF);

        // B67：模块2半桥过流保护和警告
        int b67 = buffer.getInt();
        parsedC01Packet.setAmp2HOverCurrentStatus((b67 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2HOverCurrentError((b67 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2HOverCurrentErrorMethod((b67 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        parsedC01Packet.setAmp2HOverCurrentErrorType((b67 & 0x10000000) != 0 ? "硬件保护(无数值)" : "软件");
        parsedC01Packet.setAmp2HOverCurrentValue(b67 & 0x0000FFFF);

        // B68：模块2半桥欠压保护和警告
        int b68 = buffer.getInt();
        parsedC01Packet.setAmp2HUnderVoltageStatus((b68 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2HUnderVoltageError((b68 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2HUnderVoltageErrorMethod((b68 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        parsedC01Packet.setAmp2HUnderVoltageErrorType((b68 & 0x10000000) != 0 ? "硬件保护(无数值)" : "软件");
        parsedC01Packet.setAmp2HUnderVoltageValue(b68 & 0x0000FFFF);

        // B69：模块2半桥过热保护和警告
        int b69 = buffer.getInt();
        parsedC01Packet.setAmp2HOverHeatStatus((b69 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2HOverHeatError((b69 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2HOverHeatErrorMethod((b69 & 0x20000000) != 0 ? "有效值" : "瞬时值");
        parsedC01Packet.setAmp2HOverHeatErrorType((b69 & 0x10000000) != 0 ? "硬件保护(无数值)" : "软件");
        parsedC01Packet.setAmp2HOverHeatValue(b69 & 0x0000FFFF);

        // B70：模块2基板数据奇偶保护和警告
        int b70 = buffer.getInt();
        parsedC01Packet.setAmp2BaseDataOddStatus((b70 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2BaseDataOddError((b70 & 0x40000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2BaseDataOddValue(b70 & 0x0000FFFF);

        // B71：模块2软启动过热保护
        int b71 = buffer.getInt();
        parsedC01Packet.setAmp2SoftStartOverHeatStatus((b71 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2SoftStartOverHeatError((b71 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp2SoftStartOverHeatValue(b71 & 0x0000FFFF);

        // B72：模块2滤波过热保护
        int b72 = buffer.getInt();
        parsedC01Packet.setAmp2FilterOverHeatStatus((b72 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2FilterOverHeatError((b72 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp2FilterOverHeatValue(b72 & 0x0000FFFF);

        // B73：模块2变压器保护
        int b73 = buffer.getInt();
        parsedC01Packet.setAmp2VoltageTransformerStatus((b73 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2VoltageTransformerError((b73 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp2VoltageTransformerValue(b73 & 0x0000FFFF);

        // B74：模块2输出电流过热保护
        int b74 = buffer.getInt();
        parsedC01Packet.setAmp2OutputCurrentOverHeatStatus((b74 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2OutputCurrentOverHeatError((b74 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp2OutputCurrentOverHeatValue(b74 & 0x0000FFFF);

        // B75：模块2匹配过热保护
        int b75 = buffer.getInt();
        parsedC01Packet.setAmp2MatchOverHeatStatus((b75 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2MatchOverHeatError((b75 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp2MatchOverHeatValue(b75 & 0x0000FFFF);

        // B76：模块2MosA故障
        int b76 = buffer.getInt();
        parsedC01Packet.setAmp2MosAOverHeatStatus((b76 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2MosAOverHeatError((b76 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp2MosAOverHeatValue(b76 & 0x0000FFFF);

        // B77：模块2MosB故障
        int b77 = buffer.getInt();
        parsedC01Packet.setAmp2MosBOverHeatStatus((b77 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2MosBOverHeatError((b77 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp2MosBOverHeatValue(b77 & 0x0000FFFF);

        // B78：模块2母线压板
        int b78 = buffer.getInt();
        parsedC01Packet.setAmp2BusPressStatus((b78 & 0x80000000) != 0 ? 1 : 0);
        parsedC01Packet.setAmp2BusPressError((b78 & 0x40000000) != 0 ? 1 : 0);
        // 预留一位
        parsedC01Packet.setAmp2BusPressValue(b78 & 0x0000FFFF);

        return parsedC01Packet;
    }

    // C02
    public ParsedC02Packet parseC02(ParsedPacket commonPacket, byte[] packet) {
        // The C02 body from offset 30 is 48 two-byte little-endian fields, 96 bytes in all: 8
        // system fields, then 20 per module. Each module block has 17 measurements, an IO bit word
        // and 2 reserved fields. The reserved reads at the end of each block keep the module 2
        // fields aligned.
        ByteBuffer buffer = ByteBuffer.wrap(packet, 30, packet.length - 30); // 从30字节开始读取
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        ParsedC02Packet parsedC02Packet = new ParsedC02Packet();
        // System voltage, current and power are masked to unsigned before scaling, so raw 2205
        // gives 220.5 and raw 1234 gives 12.34. Later fields without & 0xFFFF keep the sign of the
        // 16-bit value, so raw 0xFFF6 divided by 10.0 gives -1.0.
        parsedC02Packet.setCommonPacket(commonPacket);
        // 功放输入电压
        parsedC02Packet.setAmp_Ui((buffer.getShort() &0xFFFF) /10.0);

        // 功放输入电流
        parsedC02Packet.setAmp_Ii((buffer.getShort() &0xFFFF) /100.0);

        // 总输入功率
        parsedC02Packet.setAmp_Pi(buffer.getShort() &0xFFFF);

        // 跳过
        buffer.getShort();

        // 控制单元温度
        parsedC02Packet.setPS_Temp(buffer.getShort() / 10.0);

        // 控制板温度
        parsedC02Packet.setCtrlPcb_Temp(buffer.getShort());
        // 功放状态（不处理）
        buffer.getShort();

        // 外部时钟状态
        short s18 = buffer.getShort();
        // 使用位与运算获取第15位和第14位的值
        parsedC02Packet.setExternalClock1Status((s18 & 0x8000) != 0 ? 1 : 0);
        // Bit 15 of s18 is external clock 1 and bit 14 is clock 2. For example, 0xC000 sets both
        // flags and 0x4000 sets only clock 2.
        parsedC02Packet.setExternalClock2Status((s18 & 0x4000) != 0 ? 1 : 0);
        // 模块1输入电压
        parsedC02Packet.setAmp1_Ui(buffer.getShort() /10.0);

        // 模块1输入电流
        parsedC02Packet.setAmp1_Ii(buffer.getShort() /100.0);

        // 模块1有功功率
        parsedC02Packet.setAmp1_Pi(buffer.getShort() &0xFFFF);

        // 模块1滤波后输入电压
        parsedC02Packet.setAmp1_AC_Ui(buffer.getShort() /10.0);

        // 模块1滤波后输入电流
        parsedC02Packet.setAmp1_AC_Ii(buffer.getShort() /100.0);

        // 模块1滤波后有功功率
        parsedC02Packet.setAmp1_AC_Pi(buffer.getShort() &0xFFFF);

        // 模块1输出电压
        parsedC02Packet.setAmp1_DC_Uo(buffer.getShort() /10.0);

        // 模块1输出电流
        parsedC02Packet.setAmp1_DC_Io(buffer.getShort() /100.0);

        // 模块1输出功率
        parsedC02Packet.setAmp1_DC_Po(buffer.getShort() &0xFFFF);

        // 模块1阻抗
        parsedC02Packet.setAmp1_Impedance(buffer.getShort() &0xFFFF);

        // 模块1软启动温度
        parsedC02Packet.setAmp1_SS_Temp(buffer.getShort());

        // 模块1滤波电路温度
        parsedC02Packet.setAmp1_FI_Temp(buffer.getShort());

        // 模块1隔离变压器温度
        parsedC02Packet.setAmp1_Transformer_Temp(buffer.getShort());

        // 模块1谐振电容温度
        parsedC02Packet.setAmp1_ES_Temp(buffer.getShort());

        // 模块1谐振电感温度
        parsedC02Packet.setAmp1_MI_Temp(buffer.getShort());

        // 模块1-MOSA温度
        parsedC02Packet.setAmp1_MOS_A_Temp(buffer.getShort());

        // 模块1-MOSB温度
        parsedC02Packet.setAmp1_MOS_B_Temp(buffer.getShort());
        // 模块1 IO状态位
        short s36 = buffer.getShort();
        // In the module IO word, bits 0-5 map to six flags in order and bits 6-15 are ignored. For
        // example, 0x0021 sets only the bit 0 and bit 5 flags.
        parsedC02Packet.setAmp1BusOverVoltageIO((s36 & (1 << 0)) != 0 ? 1 : 0);
        parsedC02Packet.setAmp1BusOutOverVoltageIO((s36 & (1 << 1)) != 0 ? 1 : 0);
        parsedC02Packet.setAmp1BusOutOverCurrentIO((s36 & (1 << 2)) != 0 ? 1 : 0);
        parsedC02Packet.setAmp1BusHOverCurrentIO((s36 & (1 << 3)) != 0 ? 1 : 0);
        parsedC02Packet.setAmp1BusHUnderVoltageIO((s36 & (1 << 4)) != 0 ? 1 : 0);
        parsedC02Packet.setAmp1BusHOverHeatIO((s36 & (1 << 5)) != 0 ? 1 : 0);
        // 预留
        buffer.getShort();
        // 预留
        buffer.getShort();

        // 模块2输入电压
        parsedC02Packet.setAmp2_Ui(buffer.getShort() /10.0);

        // 模块2输入电流
        parsedC02Packet.setAmp2_Ii(buffer.getShort() /100.0);

        // 模块2有功功率
        parsedC02Packet.setAmp2_Pi(buffer.getShort() &0xFFFF);

        // 模块2滤波后输入电压
        parsedC02Packet.setAmp2_AC_Ui(buffer.getShort() /10.0);

        // 模块2滤波后输入电流
        parsedC02Packet.setAmp2_AC_Ii(buffer.getShort() /100.0);

        // 模块2滤波后有功功率
        parsedC02Packet.setAmp2_AC_Pi(buffer.getShort() &0xFFFF);

        // 模块2输出电压
        parsedC02Packet.setAmp2_DC_Uo(buffer.getShort() /10.0);

        // 模块2输出电流
        parsedC02Packet.setAmp2_DC_Io(buffer.getShort() /100.0);

        // 模块2输出功率
        parsedC02Packet.setAmp2_DC_Po(buffer.getShort() &0xFFFF);

        // 模块2阻抗
        parsedC02Packet.setAmp2_Impedance(buffer.getShort() &0xFFFF);

        // 模块2软启动温度
        parsedC02Packet.setAmp2_SS_Temp(buffer.getShort());

        // 模块2滤波电路温度
        parsedC02Packet.setAmp2_FI_Temp(buffer.getShort());

        // 模块2隔离变压器温度
        parsedC02Packet.setAmp2_Transformer_Temp(buffer.getShort());

        // 模块2谐振电容温度
        parsedC02Packet.setAmp2_ES_Temp(buffer.getShort());

        // 模块2谐振电感温度
        parsedC02Packet.setAmp2_MI_Temp(buffer.getShort());

        // 模块2-MOSA温度
        parsedC02Packet.setAmp2_MOS_A_Temp(buffer.getShort());

        // 模块2-MOSB温度
        parsedC02Packet.setAmp2_MOS_B_Temp(buffer.getShort());
        // 模块2 IO状态位
        short s56 = buffer.getShort();
        // Uses the same bit-to-flag mapping as the module 1 IO word s36.
        parsedC02Packet.setAmp2BusOverVoltageIO((s56 & (1 << 0)) != 0 ? 1 : 0);
        parsedC02Packet.setAmp2BusOutOverVoltageIO((s56 & (1 << 1)) != 0 ? 1 : 0);
        parsedC02Packet.setAmp2BusOutOverCurrentIO((s56 & (1 << 2)) != 0 ? 1 : 0);
        parsedC02Packet.setAmp2BusHOverCurrentIO((s56 & (1 << 3)) != 0 ? 1 : 0);
        parsedC02Packet.setAmp2BusHUnderVoltageIO((s56 & (1 << 4)) != 0 ? 1 : 0);
        parsedC02Packet.setAmp2BusHOverHeatIO((s56 & (1 << 5)) != 0 ? 1 : 0);
        // 预留
        buffer.getShort();
        // 预留
        buffer.getShort();
        return parsedC02Packet;
    }

    /**
     * Maps a device amplifier status code to a small integer: 0x77 to 0, 0x88 to 1, 0x66 to 2,
     * 0x55 to 3 and 0x99 to 4, with -1 for any other code. ampStatusStr covers the same five
     * codes, so the number and the text agree.
     */
    private int ampStatus(short state) {
        int status = -1;
        switch (state) {
            case 0x77:
                status = 0;
                break;
            case 0x88:
                status = 1;
                break;
            case 0x66:
                status = 2;
                break;
            case 0x55:
                status = 3;
                break;
            case 0x99:
                status = 4;
                break;
        }
        return status;
    }

    /**
     * Text counterpart of ampStatus for the same five codes. Unknown codes give an empty string
     * rather than null.
     */
    private String ampStatusStr(short state) {
        String statusStr = "";
        switch (state) {
            case 0x77:
                statusStr = "待机";
                break;
            case 0x88:
                statusStr = "发射完成";
                break;
            case 0x66:
                statusStr = "发射中";
                break;
            case 0x55:
                statusStr = "故障保护";
                break;
            case 0x99:
                statusStr = "等待定时发射";
                break;
        }
        return statusStr;
    }

    /**
     * Turns a channel code into its label, where 1 and 2 are the single amplifiers and 3 is both.
     * Any other value, including 0, gives an empty string.
     */
    private String channelSelection(short channel) {
        String stateStr = "";
        switch (channel) {
            case 0x0001:
                stateStr = "功放 1";
                break;
            case 0x0002:
                stateStr = "功放 2";
                break;
            case 0x0003:
                stateStr = "功放 1&2";
                break;
        }
        return stateStr;
    }

}
