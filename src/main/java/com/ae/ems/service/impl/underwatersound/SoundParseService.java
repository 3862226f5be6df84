/*
 * Decodes binary frames from an underwater sound device and sends the results to MQTT, a sound
 * service, a web service and an hourly raw-data file. save is the entry point: it turns the buffer
 * into space-separated hex tokens and dispatches on the second byte, either to one of four short
 * reply parsers or to dataParse for measurement frames. dataParse reads three 16-byte blocks of
 * header, attitude and environment readings, then 3000 three-byte pressure samples, and timestamps
 * each sample from the server clock. queryTimeParse stores the timing mode in the static
 * parameterData map; dataParse reads it later and falls back to 1.
 */
package com.ae.ems.service.impl.underwatersound;

import com.ae.ems.entity.underwatersound.SoundInfo;
import com.ae.ems.service.impl.WebAllService;
import com.ae.ems.service.impl.jbox.LogInfoService;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.ae.ems.service.tcp.underwatersound.SoundTcpClient;
import com.ae.ems.service.util.ByteUtil;
import com.ae.ems.service.util.IntegerUtil;
import com.alibaba.fastjson.JSON;

import io.netty.buffer.ByteBuf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class SoundParseService {
    private static final Logger log = LoggerFactory.getLogger(LogInfoService.class);

    @Autowired
    MqttClientMsgBack mqttClientMsgBack;

    @Autowired
    SoundService soundService;

    @Autowired
    WebAllService webAllService;

    /**
     * Chooses the path separator in writeFile.
     */
    @Value("${system.version}")
    private static int version;

    /**
     * Divisors and offsets used by dataParse; dividing by these powers of ten is always exact, so
     * BigDecimal.divide needs no rounding mode.
     */
    private static BigDecimal hundred = new BigDecimal(100);
    private static BigDecimal tenThousand = new BigDecimal(10000);
    /**
     * Subtracted after the 10000 division for water temperature; depthOffset is subtracted after
     * the 100 division for depth.
     */
    private static BigDecimal waterTemperatureOffset = new BigDecimal(50);
    private static BigDecimal depthOffset = new BigDecimal(5000);

    /**
     * Millisecond pattern that turns the device time into gatherTime.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Pattern with a nine-digit fraction for sample timestamps, so nanosecond offsets between
     * samples survive formatting.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSSSSS");

    /**
     * Shared across calls and instances: queryTimeParse writes timeType and dataParse reads it.
     */
    public static final Map<String, Integer> parameterData = new HashMap<>();

    public void save(Object msg) {
        // msg must be a ByteBuf; any other type throws ClassCastException here.
        ByteBuf buf = (ByteBuf) msg;
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);

        // Frames shorter than two bytes have no command byte and are dropped.
        if (bytes.length < 2) {
            return;
        }
        String str = ByteUtil.bytesToHexStringWithSpace(bytes);
        String[] datas = str.split(" ");
        if (datas.length < 2) {
            return;
        }
        // Byte 1 is the command. The comparisons below expect two-character lowercase hex, e.g.
        // 0xAE as "ae".
        String cmd = datas[1];//指令
        if ("ae".equals(cmd)) {
            // Each branch checks that the highest token index its parser reads exists;
            // rtctimeParse reads up to index 9, hence 10 tokens.
            if (datas.length >= 10) {
                rtctimeParse(datas, str);
            }
        } else if ("bb".equals(cmd)) {
            if (datas.length >= 6) {
                adcDispositionParse(datas, str);
            }
        } else if ("bc".equals(cmd)) {
            if (datas.length >= 10) {
                queryIpParse(datas, str);
            }
        } else if ("ad".equals(cmd)) {
            if (datas.length >= 5) {
                queryTimeParse(datas, str);
            }
        } else if ("0a".equals(cmd)) {
            // Measurement frames are checked by byte count: dataParse needs the three 16-byte
            // blocks, and it zero-fills a short sample area.
            if (bytes.length >= 48) {
                dataParse(str);
            }
        }
    }

    /**
     * 返回时钟信息解析
     */
    public void rtctimeParse(String[] datas, String str) {
        // Bytes 4 to 9 hold seconds, minutes, hours, day, month and year minus 2000. The year byte
        // is added to 2000 as an int before any text is appended. Time bytes 1e 0f 0a give
        // 10:15:30 after two-digit padding.
        String date = IntegerUtil.parseHex(datas[9]) + 2000 + "年" +
                IntegerUtil.parseHex(datas[8]) + "月" +
                IntegerUtil.parseHex(datas[7]) + "日 " +
                String.format("%02d", IntegerUtil.parseHex(datas[6])) + ":" +
                String.format("%02d", IntegerUtil.parseHex(datas[5])) + ":" +
                String.format("%02d", IntegerUtil.parseHex(datas[4]));
        Map<String, Object> map = new HashMap<>();
        // The current connection flag from SoundTcpClient is sent along with the time.
        map.put("tcpConnected", SoundTcpClient.tcpSoundConnected);
        map.put("date", date);
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/sound/rtcTimeWeb");
    }

    /**
     * ADC配置信息
     */
    public void adcDispositionParse(String[] datas, String str) {
        // Byte 4 is the sampling-rate code and byte 5 the gain code, published as raw codes;
        // dataParse maps the same codes to a rate and a gain factor.
        int samplingRate = IntegerUtil.parseHex(datas[4]);
        int gain = IntegerUtil.parseHex(datas[5]);
        Map<String, Object> map = new HashMap<>();
        map.put("samplingRate", samplingRate);
        map.put("gain", gain);
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/sound/adcDispositionWeb");
    }

    /**
     * 查询ip
     */
    public void queryIpParse(String[] datas, String str) {
        // Bytes 4 to 7 are the IPv4 octets in display order.
        int add1 = IntegerUtil.parseHex(datas[4]);
        int add2 = IntegerUtil.parseHex(datas[5]);
        int add3 = IntegerUtil.parseHex(datas[6]);
        int add4 = IntegerUtil.parseHex(datas[7]);
        // Port is big-endian: tokens 8 and 9 are joined high byte first, so 1f 90 gives 0x1f90 =
        // 8080.
        int port = IntegerUtil.parseHex(datas[8] + datas[9]);
        Map<String, Object> map = new HashMap<>();
        map.put("ip", add1 + "." + add2 + "." + add3 + "." + add4);
        map.put("port", port);
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/sound/queryIpWeb");
    }

    /**
     * 查询计时模式
     */
    public void queryTimeParse(String[] datas, String str) {
        int timeType = IntegerUtil.parseHex(datas[4]);
        // Only modes 1 and 2 are stored and published. Any other value is ignored.
        if (timeType == 1 || timeType == 2) {//计数模式
            // Kept in the shared static map so later dataParse calls report the last mode seen.
            parameterData.put("timeType", timeType);
            Map<String, Object> map = new HashMap<>();
            map.put("timeType", timeType);
            mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/sound/queryTimeWeb");
        }
    }

    /**
     * 数据解析
     */
    public void dataParse(String dataWord) {
        // The hex text from save is turned back into bytes so the frame can be sliced in fixed
        // 16-byte blocks.
        byte[] frameData = ByteUtil.hexStringToBytes(dataWord);
        if (frameData == null || frameData.length < 48) {
            return;
        }
        // row is reused as a window over bytes 0-15, 16-31 and 32-47 in turn; each copy overwrites
        // all 16 bytes.
        byte[] row = new byte[16];
        System.arraycopy(frameData, 0, row, 0, 16);
        String rows = ByteUtil.bytesToHexStringWithSpace(row);
        String[] datas = rows.split(" ");

        // Bytes 2 and 3, joined high byte first.
        int length = IntegerUtil.parseHex(datas[2] + datas[3]);

        // Device time from header bytes 4 to 9, laid out as in rtctimeParse, with nine zero
        // fraction digits; this string is the time published to subscribers.
        String date = IntegerUtil.parseHex(datas[9]) + 2000 + "-" +
                String.format("%02d", IntegerUtil.parseHex(datas[8])) + "-" +
                String.format("%02d", IntegerUtil.parseHex(datas[7])) + " " +
                String.format("%02d", IntegerUtil.parseHex(datas[6])) + ":" +
                String.format("%02d", IntegerUtil.parseHex(datas[5])) + ":" +
                String.format("%02d", IntegerUtil.parseHex(datas[4])) + ".000000000";
        // The same device time with a millisecond fraction so sdf can parse it into the stored
        // gatherTime.
        String dateMs = IntegerUtil.parseHex(datas[9]) + 2000 + "-" +
                String.format("%02d", IntegerUtil.parseHex(datas[8])) + "-" +
                String.format("%02d", IntegerUtil.parseHex(datas[7])) + " " +
                String.format("%02d", IntegerUtil.parseHex(datas[6])) + ":" +
                String.format("%02d", IntegerUtil.parseHex(datas[5])) + ":" +
                String.format("%02d", IntegerUtil.parseHex(datas[4])) + ".000";
        // If parsing fails, gatherTime keeps the current server time instead of the device time.
        Date gatherTime = new Date();
        try {
            gatherTime = sdf.parse(dateMs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String day = IntegerUtil.parseHex(datas[9]) + 2000 + "-" +
                String.format("%02d", IntegerUtil.parseHex(datas[8])) + "-" +
                String.format("%02d", IntegerUtil.parseHex(datas[7]));

        // Sample timestamps start from the server clock at parse time, not from the device time
        // above.
        LocalDateTime localDateTime = LocalDateTime.now();
        // Built with a nine-digit nano field so it parses with DATE_TIME_FORMATTER below.
        String nowDate = localDateTime.getYear() + "-" +
                String.format("%02d", localDateTime.getMonthValue()) + "-" +
                String.format("%02d", localDateTime.getDayOfMonth()) + " " +
                String.format("%02d", localDateTime.getHour()) + ":" +
                String.format("%02d", localDateTime.getMinute()) + ":" +
                String.format("%02d", localDateTime.getSecond()) + "." +
                String.format("%09d", localDateTime.getNano());

        // Tokens 10 to 13 are joined in reverse, reading a little-endian 32-bit number.
        Integer dataSn = IntegerUtil.parseHex(datas[13] + datas[12] + datas[11] + datas[10]);

        // Second block: attitude and cabin readings, each a 16-bit little-endian value with an
        // offset and a scale.
        System.arraycopy(frameData, 16, row, 0, 16);
        rows = ByteUtil.bytesToHexStringWithSpace(row);
        datas = rows.split(" ");
        // Raw value minus 18000, divided by 100: bytes 50 46 read as 0x4650 = 18000 and give 0.00;
        // bytes 44 48 read as 0x4844 = 18500 and give 5.00.
        BigDecimal rollAngle = new BigDecimal(IntegerUtil.parseHex(datas[1] + datas[0]) - 18000).divide(hundred).setScale(2, BigDecimal.ROUND_HALF_UP);//横滚角
        BigDecimal pitchAngle = new BigDecimal(IntegerUtil.parseHex(datas[3] + datas[2]) - 18000).divide(hundred).setScale(2, BigDecimal.ROUND_HALF_UP);//俯仰角
        // Cabin temperature and humidity use offset 2500; hold pressure below uses no offset.
        BigDecimal cabinTemperature = new BigDecimal(IntegerUtil.parseHex(datas[5] + datas[4]) - 2500).divide(hundred).setScale(2, BigDecimal.ROUND_HALF_UP);//舱内温度
        BigDecimal cabinHumidity = new BigDecimal(IntegerUtil.parseHex(datas[7] + datas[6]) - 2500).divide(hundred).setScale(2, BigDecimal.ROUND_HALF_UP);//舱内湿度
        BigDecimal holdPressure = new BigDecimal(IntegerUtil.parseHex(datas[9] + datas[8])).divide(hundred).setScale(2, BigDecimal.ROUND_HALF_UP);//保持压力

        // Single-byte codes, mapped further down to a gain factor and a samples-per-second value.
        int samplingRate = IntegerUtil.parseHex(datas[10]);//采样率
        int gain = IntegerUtil.parseHex(datas[11]);//增益Gain
        // Every factor in this table must give a terminating decimal when divided into below.
        // Otherwise divide throws ArithmeticException, the loop stops early, and times and list
        // hold fewer than 3000 entries. Codes outside 1..7 fall back to 1.0.
        double gainValue = 1.0;
        // Codes 1 to 7 double the factor at each step, from 0.25 to 16.
        if (gain == 1) {
            gainValue = 0.25;
        } else if (gain == 2) {
            gainValue = 0.5;
        } else if (gain == 3) {
            gainValue = 1.0;
        } else if (gain == 4) {
            gainValue = 2.0;
        } else if (gain == 5) {
            gainValue = 4.0;
        } else if (gain == 6) {
            gainValue = 8.0;
        } else if (gain == 7) {
            gainValue = 16.0;
        }
        // Third block: two 8-byte readings, each read little-endian by reversing the tokens.
        int state = IntegerUtil.parseHex(datas[12]);//状态
        System.arraycopy(frameData, 32, row, 0, 16);
        rows = ByteUtil.bytesToHexStringWithSpace(row);
        datas = rows.split(" ");
        // Bytes 0-7 reversed, divided by 10000, minus 50: a raw 600000 gives 60 - 50 = 10.0000.
        BigDecimal waterTemperature = new BigDecimal(
                IntegerUtil.parseHex(datas[7] + datas[6] + datas[5] + datas[4] +
                        datas[3] + datas[2] + datas[1] + datas[0])).divide(tenThousand).subtract(waterTemperatureOffset).setScale(4, BigDecimal.ROUND_HALF_UP);//水温
        // Bytes 8-15 reversed, divided by 100, minus 5000: a raw 512000 gives 5120 - 5000 =
        // 120.0000.
        BigDecimal depthOfWater = new BigDecimal(
                IntegerUtil.parseHex(datas[15] + datas[14] + datas[13] + datas[12] +
                        datas[11] + datas[10] + datas[9] + datas[8])).divide(hundred).subtract(depthOffset).setScale(4, BigDecimal.ROUND_HALF_UP);//水深值

        /*采样率*/
        double size = 64;
        // size is samples per second and sets the spacing of the generated timestamps.
        if (samplingRate == 2) {//2:128Hz
            size = 128;
        } else if (samplingRate == 3) {//3:256Hz
            size = 256;
        } else if (samplingRate == 4) {//4:12.8Hz
            // Any other code keeps 64.
            size = 12.8;
        }
        // 3000 samples of 3 bytes each. If the frame holds fewer than 9048 bytes, Math.min
        // shortens the copy and the rest of row2 stays zero, so the trailing samples decode as 0.
        byte[] row2 = new byte[9000];//9000,十进制的聲譜打包 3000
        System.arraycopy(frameData, 48, row2, 0, Math.min(frameData.length - 48, row2.length));
        rows = ByteUtil.bytesToHexStringWithSpace(row2);
        datas = rows.split(" ");
        List<Object> waterTemperaturelist = new ArrayList<>();
        List<Object> depthOfWaterlist = new ArrayList<>();
        List<Object> list = new ArrayList<>();
        List<Object> times = new ArrayList<>();
        try {
            // nowDate was built in this formatter's own nine-digit pattern, so the parse returns
            // the current time.
            LocalDateTime date1 = LocalDateTime.parse(nowDate, DATE_TIME_FORMATTER);
            // Sample spacing in nanoseconds: one sampling period, e.g. 15625000 at 64 Hz.
            long sampleIntervalNanos = (long) (1000000000L / size);
            // Sample i uses tokens 3i to 3i+2; with 9000 tokens the last sample reads 8997 to
            // 8999.
            for (int i = 0; i < 3000; i++) {
                int d0 = IntegerUtil.parseHex(datas[i * 3]);
                int d1 = IntegerUtil.parseHex(datas[i * 3 + 1]);
                int d2 = IntegerUtil.parseHex(datas[i * 3 + 2]);
                // d0 is the most significant byte, so the three bytes are read in the order they
                // arrive. Unlike dataSn and the readings above, whose tokens are reversed.
                int newInt = (d0 << 16 | d1 << 8 | d2);
                // Signed 24-bit count scaled to a 4.096 full-scale range: count × 4.096 / gain
                // factor / 2^23. Raw 80 00 00 is -8388608 and gives -4.0960 with gain code 3; raw
                // 40 00 00 is 4194304 and gives 2.0480.
                BigDecimal value = new BigDecimal(complementToOriginal(newInt)).multiply(BigDecimal.valueOf(4.096)).divide(BigDecimal.valueOf(gainValue)).divide(BigDecimal.valueOf(Math.pow(2, 23))).setScale(4, BigDecimal.ROUND_HALF_UP);//声压
                // Each timestamp is the start plus i intervals, e.g. i = 2 at 64 Hz is 31250000 ns
                // after the start.
                LocalDateTime date2 = date1.plusNanos(sampleIntervalNanos * i);
                times.add(date2.format(DATE_TIME_FORMATTER));
                list.add(value);

                // Temperature and depth are set only at the first and last index and are null
                // elsewhere, so these lists stay index-aligned with times and list.
                if (i == 0 || i == 3000 - 1) {
                    depthOfWaterlist.add(depthOfWater);
                    waterTemperaturelist.add(waterTemperature);
                } else {
                    depthOfWaterlist.add(null);
                    waterTemperaturelist.add(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //原始数据文件写入
        writeFile(frameData);

        String tableName = "root.soundInfo";
        Long time = System.currentTimeMillis();
        // Names and values are added in the same order, so entry k of iotMeasurements matches
        // entry k of iotValues; there are twelve of each.
        List<String> iotMeasurements = new ArrayList<>();
        iotMeasurements.add("gatherTime");
        iotMeasurements.add("rollAngle");
        iotMeasurements.add("pitchAngle");
        iotMeasurements.add("cabinTemperature");
        iotMeasurements.add("cabinHumidity");
        iotMeasurements.add("holdPressure");
        iotMeasurements.add("samplingRate");
        iotMeasurements.add("gain");
        iotMeasurements.add("state");
        iotMeasurements.add("waterTemperature");
        iotMeasurements.add("depthOfWater");
        iotMeasurements.add("soundList");

        List<String> iotValues = new ArrayList<>();
        // gatherTime + "" uses Date.toString, not the sdf pattern.
        iotValues.add(gatherTime + "");
        iotValues.add(rollAngle + "");
        iotValues.add(pitchAngle + "");
        iotValues.add(cabinTemperature + "");
        iotValues.add(cabinHumidity + "");
        iotValues.add(holdPressure + "");
        iotValues.add(samplingRate + "");
        iotValues.add(gain + "");
        iotValues.add(state + "");
        iotValues.add(waterTemperature + "");
        iotValues.add(depthOfWater + "");
        iotValues.add(list.toString());

        // The sample list is stored in List.toString form, as bracketed, comma-separated text.
        SoundInfo soundInfo = new SoundInfo();
        soundInfo.setGatherTime(gatherTime);
        soundInfo.setRollAngle(rollAngle);
        soundInfo.setPitchAngle(pitchAngle);
        soundInfo.setCabinTemperature(cabinTemperature);
        soundInfo.setCabinHumidity(cabinHumidity);
        soundInfo.setHoldPressure(holdPressure);
        soundInfo.setSamplingRate(samplingRate);
        soundInfo.setGain(gain);
        soundInfo.setState(state);
        soundInfo.setWaterTemperature(waterTemperature);
        soundInfo.setDepthOfWater(depthOfWater);
        soundInfo.setSoundList(list.toString());
        soundService.add(soundInfo);

        // The published map carries the device time string, separate value and time lists, and the
        // sparse temperature and depth lists.
        Map<String, Object> map = new HashMap<>();
        map.put("time", date);
        map.put("rollAngle", rollAngle);
        map.put("pitchAngle", pitchAngle);
        map.put("cabinTemperature", cabinTemperature);
        map.put("cabinHumidity", cabinHumidity);
        map.put("holdPressure", holdPressure);
        map.put("state", state);
        map.put("waterTemperature", waterTemperature);
        map.put("depthOfWater", depthOfWater);
        map.put("waterTemperaturelist", waterTemperaturelist);
        map.put("depthOfWaterlist", depthOfWaterlist);
        map.put("list", list);
        map.put("times", times);
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/sound/dataWeb");

        // 创建一个二维数组，用于存放合并后的数据
        Object[][] mergedArray = new Object[3000][2];
        // 迭代合并数据
        for (int i = 0; i < 3000; i++) {
            // Assumes times and list both hold exactly 3000 entries, which is only true if the
            // sample loop above ran to the end. A shorter list makes get(i) throw here.
            mergedArray[i][0] = times.get(i);
            mergedArray[i][1] = list.get(i);
        }

        // The web payload pairs each timestamp with its value in mergedArray and adds the
        // connection flag and startingTime from SoundTcpClient's static state.
        Map<String, Object> mapAll = new HashMap<>();
        mapAll.put("tcpConnected", SoundTcpClient.tcpSoundConnected);
        mapAll.put("cabinTemperature", cabinTemperature);
        mapAll.put("startingTime", SoundTcpClient.equSoundDate.get("startingTime"));
        mapAll.put("currentTime", new Date());
        mapAll.put("rollAngle", rollAngle);
        mapAll.put("pitchAngle", pitchAngle);
        mapAll.put("cabinHumidity", cabinHumidity);
        mapAll.put("holdPressure", holdPressure);
        mapAll.put("waterTemperature", waterTemperature);
        mapAll.put("depthOfWater", depthOfWater);
        mapAll.put("samplingRate", samplingRate);
        mapAll.put("gain", gain);
        mapAll.put("state", state);
        mapAll.put("time", date);
        mapAll.put("list", mergedArray);
        // Falls back to mode 1 until a queryTimeParse reply with mode 1 or 2 has been seen.
        if (parameterData.containsKey("timeType")) {
            mapAll.put("timeType", parameterData.get("timeType"));
        } else {
            mapAll.put("timeType", 1);
        }
        webAllService.sendSoundBase(mapAll);
    }

    /**
     * 解析24bit有符号整型为32bit有符号整型
     *
     * @param newInt 按24bit补码存放的数值
     */
    public static int int24bitAsInt32(int newInt) {
        // Bit 23 is the 24-bit sign. If it is set, the top byte is filled with ones, so 0xFFFFFF
        // becomes -1; otherwise the top byte is cleared, dropping any stray high bits.
        if ((newInt & (1 << 23)) > 0) {//表示负数
            newInt |= 0xff000000;//高位置1
        } else {
            newInt &= 0x00ffffff;//高位置0
        }
        return newInt;
    }

    /**
     * 将补码转换为原码
     * 参数n为原数字的补码
     */
    int complementToOriginal(int n) {
        // For inputs below 2^24 this matches int24bitAsInt32: for 0xFFFFFF, inverting the low 24
        // bits gives 0, adding 1 gives 1, and the result is -1. Positive inputs are returned
        // unchanged.
        int original = 0;
        // 检查符号位
        if ((n & (1 << 23)) == 0) {
            // 正数，直接返回
            original = n;
        } else {
            // 负数，转换为负数的原码
            n = n ^ 0xFFFFFF; // 取反
            n = n + 1;        // 加1得到原码
            original = -n;
        }

        return original;
    }

    public static String createDateDir() {
        // Builds year, month and day folders under RhtdData in the working directory from the
        // server's current date, creating each level only if it is missing, and returns the day
        // folder path.
        String basePath = System.getProperty("user.dir") + "/RhtdData";

        String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String[] dayArr = dayStr.split("-");
        String year = dayArr[0];
        String month = dayArr[1];
        String day = dayArr[2];

        String yearDir = basePath + File.separator + year;
        File yearFile = new File(yearDir);
        if (!yearFile.exists()) {
            yearFile.mkdirs();
        }

        String monthDir = yearDir + File.separator + month;
        File monthFile = new File(monthDir);
        if (!monthFile.exists()) {
            monthFile.mkdirs();
        }

        String dayDir = monthDir + File.separator + day;
        File dayFile = new File(dayDir);
        if (!dayFile.exists()) {
            dayFile.mkdirs();
        }
        return dayDir;
    }

    public static void writeFile(byte[] bfile) {
        BufferedOutputStream bos = null;
        // The name is data_ followed by year, month, day and hour, so all frames from the same
        // hour go into one file.
        String dayStr = new SimpleDateFormat("yyyyMMddHH").format(new Date());
        String fileName = "data_" + dayStr + ".hex";
        String filePath = createDateDir();
        try {
            File file = null;
            // version 0 joins with a forward slash and any other value with a backslash, unlike
            // createDateDir, which uses File.separator.
            if (version == 0) {
                file = new File(filePath + "/" + fileName);
            } else {
                file = new File(filePath + "\\" + fileName);
            }
            // true opens the file in append mode, so frames already written this hour are kept;
            // each frame is followed by CRLF.
            bos = new BufferedOutputStream(new FileOutputStream(file, true));
            bos.write(bfile);
            bos.write("\r\n".getBytes());
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the file handle is released even when a write fails; errors are
            // only printed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
