/*
 * Decodes 13-byte UPS frames read from a Netty buffer and dispatches on the command byte to one of
 * four parsers: state, power on/off, alarm and tilt. Each parser unpacks bit fields or offset
 * values from the hex text and archives the raw frame to a dated file. The state, on/off and alarm
 * parsers store a record through a service, and every parser publishes JSON to an MQTT topic. save
 * also records acknowledgements in the static sendFlag and lastTime, which UpsSendService's timers
 * read to judge whether the UPS is connected or asleep. stateParse also drives charging and
 * discharging through UpsSendService to keep the charge between 30 and 90.
 */
package com.ae.ems.service.impl.ups;

import com.ae.ems.entity.ups.UpsAlarmStateInfo;
import com.ae.ems.entity.ups.UpsOnOffStateInfo;
import com.ae.ems.entity.ups.UpsStateInfo;
import com.ae.ems.service.impl.WebAllService;
import com.ae.ems.service.impl.jbox.LogInfoService;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.ae.ems.service.tcp.ups.UpsTcpClient;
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
public class UpsParseService {
    private static final Logger log = LoggerFactory.getLogger(IotDBSessionConfig.class);
    private static int sign=0;
    /**
     * Public static copy of the upsState value decoded from the most recent state frame.
     */
    public static int upsStateSign=0;
    /**
     * Acknowledgement flag shared with UpsSendService. save sets it to 0 when an "af" frame
     * arrives, and attitudePolling sets it to 1 once lastTime is more than 5000 ms old.
     * checkConnection then reports 0 as connected and 1 as asleep.
     */
    public static int sendFlag=0;
    /**
     * Epoch milliseconds of the latest acknowledgement frame; it starts at class load, so the
     * 5-second sleep check has a baseline before any reply.
     */
    public static long lastTime = new Date().getTime();
    /**
     * Path separator switch for writeFile: 0 builds file paths with '/', any other value with a
     * backslash. Filled by setVersion from system.version, default 0.
     */
    private static int version;
    @Autowired
    WebAllService webAllService;
    @Autowired
    UpsSendService upsSendService;
    @Autowired
    MqttClientMsgBack mqttClientMsgBack;
    @Autowired
    IotDBSessionConfig iotDBSessionConfig;
    @Autowired
    AlarmStateService alarmStateService;
    @Autowired
    OnOffStateService onOffStateService;
    @Autowired
    UpsStateService upsStateService;
    @Autowired
    LogInfoService logInfoService;

    //静态字段无法直接注入，通过setter赋值
    @Value("${system.version:0}")
    public void setVersion(int systemVersion) {
        UpsParseService.version = systemVersion;
    }
    /**
     * 解析ups上传的数据
     * @param msg
     */
    public void save(Object msg){
        // The cast fails with ClassCastException for anything but a ByteBuf, and all readable
        // bytes are read, so the buffer's reader index ends at its writer index.
        ByteBuf buf = (ByteBuf) msg;
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        String hexStr = ByteUtil.bytesToHexStringWithSpace(bytes);
        //根据返回数据的格式解析
        if(bytes.length!=13){
            // Frames of any other length, including empty ones, are only logged and otherwise
            // dropped.
            log.error("ups接收到的数据格式不正确:"+hexStr);
        }else{
        //数据均从第二个开始解析--第一个是ups无用数据
        String[] datas = hexStr.split(" ");
        // Dropping the first byte shifts every index by one: datasWithoutHead[i] is bytes[i + 1],
        // so the 12 entries run from 0 to 11, and all parsers below index this array.
        String[] datasWithoutHead = new String[datas.length-1];
        System.arraycopy(datas, 1, datasWithoutHead, 0, datasWithoutHead.length);
        //命令类型--00数据，a0ups状态，a3通断电状态，a4报警状态
        String cmd = datasWithoutHead[2];
        String head = datasWithoutHead[0];//18
        String flag = datasWithoutHead[1];//ff
        String last = datasWithoutHead[3];//15
        // The acknowledgement check runs apart from the command dispatch below, so an "af" frame
        // is still parsed if its command byte matches a case.
        if ("af".equals(flag)){//应答
            sendFlag = 0;//此时表示收到应答
            lastTime = new Date().getTime();
        }
        if("a0".equals(cmd)){
            stateParse(datasWithoutHead, bytes);
            // log
            Map<String, String> logMap = new HashMap<>();
            // Only state frames produce this front-end log entry, timestamped to the second.
            String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date());
            logMap.put("logType", "3");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "下位机响应");
            logMap.put("logDetail", "接收到UPS状态上报");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        }else if("a3".equals(cmd)){
            onOffStateParse(datasWithoutHead, bytes);
        }else if("a4".equals(cmd)){
            alarmStateParse(datasWithoutHead, bytes);
        } else if ("18".equals(head) && "ff".equals(flag) && "00".equals(cmd) && "15".equals(last)) {
            // Tilt replies are recognised by all four header fields together, 18 ff 00 15, the
            // same bytes that sendCommand3 in UpsSendService puts after the first byte of its
            // query.
            attitudeParse(datasWithoutHead, bytes);
        }
        }
    }
    /**
     * ups状态
     * @param datas 一帧数据
     */
    public void stateParse(String[] datas, byte[] bytes){
//         电压LL数据
         String voltageBits = IntegerUtil.hexTobinaryString(datas[5])+IntegerUtil.hexTobinaryString(datas[4]);
         // The two bytes are joined high byte first (datas[5], then datas[4]); the top two binary
         // digits are the lock state and the other 14 are voltage in 0.1 units. Taking each byte
         // as eight digits, 0f a0 gives 00001111 10100000: lock 0, raw 4000, voltage 400.0.
         double voltage = IntegerUtil.binToInt(voltageBits.substring(2))*0.1;
//         锁状态（控制吸盘）
         int lockState= IntegerUtil.binToInt(voltageBits.substring(0, 2));
//        电流DD数据
         String currentBits = IntegerUtil.hexTobinaryString(datas[7])+IntegerUtil.hexTobinaryString(datas[6]);
         // Same layout as voltage, with an offset of -800, so raw 8000 reads about 0.0 and raw
         // 9000 about 100.0. The 14-bit raw range maps to roughly -800 up to 16383 * 0.1 - 800 =
         // 838.3.
         double current = IntegerUtil.binToInt(currentBits.substring(2))*0.1-800;
//         绝缘测试
         int insulationTesting = IntegerUtil.binToInt(currentBits.substring(0, 2));
//         上电 1.上电 0.未上电JJ
         String stateBits = IntegerUtil.hexTobinaryString(datas[8]);
         // One byte carries three fields: the last three binary digits are the power-on state, the
         // middle three (substring 2 to 5) the UPS state and the first two the BMS fault level.
         int powerOnState = IntegerUtil.binToInt(stateBits.substring(5));
//         ups状态  1.充电中 2.放电中 3.未连接充电电源 4.保护状态
         int upsState = IntegerUtil.binToInt(stateBits.substring(2,5));
         // Set before storage and publishing, so it holds this frame's state even if a later step
         // throws.
         upsStateSign=upsState;
//         Bms故障等级
         int bmsFaultLevel = IntegerUtil.binToInt(stateBits.substring(0,2));
//         电量KK数据
         double electricQuantity = IntegerUtil.parseHex(datas[9])*0.5;
        //保存原始数据
        writeFile(bytes,"upsState");
        //iotdb表名
        String tableName = "root.upsStateInfo";
        long time = System.currentTimeMillis();
        //传感器
        List<String> iotMeasurements = new ArrayList<>();
        iotMeasurements.add("voltage");
        iotMeasurements.add("lockState");
        iotMeasurements.add("current");
        iotMeasurements.add("insulationTesting");
        iotMeasurements.add("powerOnState");
        iotMeasurements.add("upsState");
        iotMeasurements.add("bmsFaultLevel");
        iotMeasurements.add("electricQuantity");
         //传感器值
        List<String> iotValues = new ArrayList<>();
        iotValues.add(voltage+"");
        iotValues.add(lockState+"");
        iotValues.add(current+"");
        iotValues.add(insulationTesting+"");
        iotValues.add(powerOnState+"");
        iotValues.add(upsState+"");
        iotValues.add(bmsFaultLevel+"");
        iotValues.add(electricQuantity+"");
        //数据保存
        UpsStateInfo upsStateInfo = new UpsStateInfo();
        upsStateInfo.setVoltage(voltage);
        upsStateInfo.setLockState(lockState);
        upsStateInfo.setCurrent(current);
        upsStateInfo.setInsulationTesting(insulationTesting);
        upsStateInfo.setPowerOnState(powerOnState);
        upsStateInfo.setUpsState(upsState);
        upsStateInfo.setBmsFaultLevel(bmsFaultLevel);
        upsStateInfo.setElectricQuantity(electricQuantity);
        // The raw frame was already written to disk above, so the file archive keeps it even if
        // this save fails.
        upsStateService.add(upsStateInfo);
        //监测数据
        Map<String, Object> map = new HashMap<>();
        map.put("lockState",lockState);
        map.put("insulationTesting",insulationTesting);
        map.put("powerOnState",powerOnState);
        // Read from the static equUPSDate map held by UpsTcpClient.
        map.put("startingTime",UpsTcpClient.equUPSDate.get("startingTime"));
        map.put("currentTime",new Date());
        map.put("upsState",upsState);
        map.put("bmsFaultLevel",bmsFaultLevel);
        map.put("electricQuantity",electricQuantity);
        // The map is serialized here before voltage, current and upsConnected are added. So
        // conditionWeb gets eight keys and stateWeb below gets all eleven; moving these puts would
        // change both payloads.
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map),"PNODE/ups/conditionWeb");
        map.put("voltage",voltage);
        map.put("current",current);
        // Uses the same codes as UpsSendService.upsConnected: 0 when the TCP link is up, 1 when it
        // is down.
        map.put("upsConnected",UpsTcpClient.tcpUpsConnected?0:1);
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/ups/stateWeb");
//        保持电池电量
        try {
            // Runs last and inside its own try, so a failed or interrupted command is only logged,
            // after every store and publish has happened. The charge passed in is half the raw
            // byte, e.g. c8 = 200 gives 100.0, so one byte spans 0 to 127.5.
            electricQuantity(electricQuantity,upsState);
        } catch (Exception e) {
            log.error("解析UPS电量:" + e.getMessage());
            e.printStackTrace();
        }
    }
    //保持电池电量
    public void electricQuantity(double ele,int upsState) throws Exception {
        // Band of 30–90. Below 30 with state 2 (discharging), or above 90 with state 1 (charging),
        // a disconnect frame and then a mode frame are sent. Exactly 30 or 90, or any other state,
        // sends nothing. The sleeps block the caller for about 200 ms.
        double xiaxian=30.0;
        double shangxian=90.0;
        if(ele<xiaxian){
            if(upsState==2){
                upsSendService.sendUpsDisconnectCommand();
                Thread.sleep(100);
                upsSendService.sendUpsChargingCommand();
                Thread.sleep(100);
            }
        }else{
            if(upsState==1){
                if(ele>shangxian){
                    upsSendService.sendUpsDisconnectCommand();
                    Thread.sleep(100);
                    upsSendService.sendUpsDischargeCommand();
                    Thread.sleep(100);
                }

            }
        }
    }
    /**
     * 解析通断电状态
     * @param datas 一帧数据
     */
    public void onOffStateParse(String[] datas, byte[] bytes) {
//        just
        String justBits = IntegerUtil.hexTobinaryString(datas[7]);
        // Only the top two binary digits of datas[7] are used; the low six are ignored.
        int justState = IntegerUtil.binToInt(justBits.substring(0, 2));
//        loseVoltage失电
        String relayBits = IntegerUtil.hexTobinaryString(datas[8]);
        // datas[8] packs four two-digit fields; reading from the right they are lose, omen, k4 and
        // k5. Taking eight digits, 1b = 00011011 gives k5 0, k4 1, omen 2, lose 3.
        int loseState = IntegerUtil.binToInt(relayBits.substring(6));
        int omenState = IntegerUtil.binToInt(relayBits.substring(4, 6));
        int k4State=IntegerUtil.binToInt(relayBits.substring(2, 4));
        int k5State=IntegerUtil.binToInt(relayBits.substring(0, 2));
        //保存原始数据
        writeFile(bytes,"upsOnOffState");
        //iotdb表名
        String tableName = "root.upsOnOffStateInfo";
        long time = System.currentTimeMillis();
        //传感器
        List<String> iotMeasurements = new ArrayList<>();
        iotMeasurements.add("justState");
        iotMeasurements.add("loseState");
        iotMeasurements.add("omenState");
        iotMeasurements.add("k4State");
        iotMeasurements.add("k5State");
        //传感器值
        List<String> iotValues = new ArrayList<>();
        iotValues.add(justState+"");
        iotValues.add(loseState+"");
        iotValues.add(omenState+"");
        iotValues.add(k4State+"");
        iotValues.add(k5State+"");

        //数据保存
        UpsOnOffStateInfo upsOnOffStateInfo = new UpsOnOffStateInfo();
        upsOnOffStateInfo.setJustState(justState);
        upsOnOffStateInfo.setLoseState(loseState);
        upsOnOffStateInfo.setOmenState(omenState);
        upsOnOffStateInfo.setK4State(k4State);
        upsOnOffStateInfo.setK5State(k5State);
        // Persisted through OnOffStateService; the same five values then go to onOffWeb.
        onOffStateService.add(upsOnOffStateInfo);
        //监测数据
        Map<String, Object> map = new HashMap<>();
        map.put("justState",justState);
        map.put("loseState",loseState);
        map.put("omenState",omenState);
        map.put("k4State",k4State);
        map.put("k5State",k5State);
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/ups/onOffWeb");
    }
    /**
     * 解析报警状态
     * @param datas 一帧数据
     */
    public void alarmStateParse(String[] datas, byte[] bytes) {
        //        压力高  1.报警 0.正常
        String bits4 = IntegerUtil.hexTobinaryString(datas[4]);
        // Bytes 4, 5 and 7 share one layout. The last three binary digits are the high alarm, the
        // next three (substring 2 to 5) the low alarm, and the first two are not read.
        int pressureHigh = IntegerUtil.binToInt(bits4.substring(5));
//        压力低（起吊保护）
        int pressureLow= IntegerUtil.binToInt(bits4.substring(2, 5));
//        单体压力高（每节）
//        第一节到第四节可能的类型 1.1 1.2 1.3 1.4 用信息区分
        String bits5 = IntegerUtil.hexTobinaryString(datas[5]);
        int onePressureHigh = IntegerUtil.binToInt(bits5.substring(5));
//        单体压力低
        int onePressureLow= IntegerUtil.binToInt(bits5.substring(2, 5));
//        绝缘低
        String bits6 = IntegerUtil.hexTobinaryString(datas[6]);

        int insulativityLow = IntegerUtil.binToInt(bits6.substring(5));
        // In byte 6 the second field is only two digits (substring 3 to 5), and the first three
        // digits are not read.
        int socLow= IntegerUtil.binToInt(bits6.substring(3, 5));
//        温度高  1.报警 0.正常
        String bits7 = IntegerUtil.hexTobinaryString(datas[7]);
        int temperatureHigh = IntegerUtil.binToInt(bits7.substring(5));
//        温度低（起吊保护）
        int temperatureLow= IntegerUtil.binToInt(bits7.substring(2, 5));
//        压差不均衡
        String bits8 = IntegerUtil.hexTobinaryString(datas[8]);
        // Bytes 8 and 9 use only their last three binary digits.
        int pressureImbalance = IntegerUtil.binToInt(bits8.substring(5));

//        温差不均衡
        String bits9 = IntegerUtil.hexTobinaryString(datas[9]);
        int temperatureImbalance = IntegerUtil.binToInt(bits9.substring(5));
        //保存原始数据
        writeFile(bytes,"upsAlarmState");
        //iotdb表名
        String tableName = "root.upsAlarmStateInfo";
        long time = System.currentTimeMillis();
        //传感器
        List<String> iotMeasurements = new ArrayList<>();
        iotMeasurements.add("pressureHigh");
        iotMeasurements.add("pressureLow");
        iotMeasurements.add("onePressureHigh");
        iotMeasurements.add("onePressureLow");
        iotMeasurements.add("insulativityLow");
        iotMeasurements.add("socLow");
        iotMeasurements.add("temperatureHigh");
        iotMeasurements.add("temperatureLow");
        iotMeasurements.add("pressureImbalance");
        iotMeasurements.add("temperatureImbalance");
        //传感器值
        List<String> iotValues = new ArrayList<>();
        iotValues.add(pressureHigh+"");
        iotValues.add(pressureLow+"");
        iotValues.add(onePressureHigh+"");
        iotValues.add(onePressureLow+"");
        iotValues.add(insulativityLow+"");
        iotValues.add(socLow+"");
        iotValues.add(temperatureHigh+"");
        iotValues.add(temperatureLow+"");
        iotValues.add(pressureImbalance+"");
        iotValues.add(temperatureImbalance+"");

        //数据保存
        UpsAlarmStateInfo upsAlarmStateInfo = new UpsAlarmStateInfo();
        upsAlarmStateInfo.setPressureHigh(pressureHigh);
        upsAlarmStateInfo.setPressureLow(pressureLow);
        upsAlarmStateInfo.setOnePressureHigh(onePressureHigh);
        upsAlarmStateInfo.setOnePressureLow(onePressureLow);
        upsAlarmStateInfo.setInsulativityLow(insulativityLow);
        upsAlarmStateInfo.setSocLow(socLow);
        upsAlarmStateInfo.setTemperatureHigh(temperatureHigh);
        upsAlarmStateInfo.setTemperatureLow(temperatureLow);
        upsAlarmStateInfo.setPressureImbalance(pressureImbalance);
        upsAlarmStateInfo.setTemperatureImbalance(temperatureImbalance);
        // Stored through AlarmStateService; all ten flags then go to alarmWeb.
        alarmStateService.add(upsAlarmStateInfo);
        //监测数据
        Map<String, Object> map = new HashMap<>();
        map.put("pressureHigh",pressureHigh);
        map.put("pressureLow",pressureLow);
        map.put("onePressureHigh",onePressureHigh);
        map.put("onePressureLow",onePressureLow);
        map.put("insulativityLow",insulativityLow);
        map.put("socLow",socLow);
        map.put("temperatureHigh",temperatureHigh);
        map.put("temperatureLow",temperatureLow);
        map.put("pressureImbalance",pressureImbalance);
        map.put("temperatureImbalance",temperatureImbalance);
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/ups/alarmWeb");
    }
    /**
     * 解析ups实时姿态上报
     * @param datas 一帧数据
     */
    public void attitudeParse(String[] datas, byte[] bytes) {
        //X轴倾角
        BigDecimal xAxis = (new BigDecimal(IntegerUtil.parseHex((datas[5] + datas[4])) - 20000)).divide(BigDecimal.valueOf(100));
        //Y轴倾角
        BigDecimal yAxis = (new BigDecimal(IntegerUtil.parseHex((datas[8] + datas[7])) - 20000)).divide(BigDecimal.valueOf(100));
        //Z轴倾角
        BigDecimal zAxis = (new BigDecimal(IntegerUtil.parseHex((datas[11] + datas[10])) - 20000)).divide(BigDecimal.valueOf(100));
        //保存原始数据
        writeFile(bytes, "upsAttitudeState");
        //iotdb表名
        String tableName = "root.upsAttitudeStateInfo";
        long time = System.currentTimeMillis();
        //传感器
        List<String> iotMeasurements = new ArrayList<>();
        iotMeasurements.add("xAxis");
        iotMeasurements.add("yAxis");
        iotMeasurements.add("zAxis");
        //传感器值
        List<String> iotValues = new ArrayList<>();
        iotValues.add(xAxis + "");
        iotValues.add(yAxis + "");
        iotValues.add(zAxis + "");
        //监测数据
        Map<String, Object> map = new HashMap<>();
        // Each angle joins a high and a low byte into four hex digits, subtracts 20000 and divides
        // by 100. So 4e20 (20000) is 0, 55f0 (22000) is 20 and 4a38 (19000) is -10. Dividing by
        // 100 always gives a terminating decimal, so BigDecimal.divide without a scale cannot
        // throw. datas[11] is the last byte of the 13-byte frame.
        map.put("xAxis",xAxis);
        map.put("yAxis",yAxis);
        map.put("zAxis",zAxis);
        // Unlike the other frame types, tilt readings are archived and published but not handed to
        // a storing service.
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map),"PNODE/ups/attitudeWeb");
    }
    //创建文件夹 设置日期月份,每一天创建一个文件夹用于保存落盘数据
    public static String createDateDir(String folderName) {
        //设置保存路径
        String basePath = System.getProperty("user.dir") + "/ups/" + folderName;
        //获取当前时间
        String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        //按-切割为数组
        String[] dayArr = dayStr.split("-");
        // One formatted string is split rather than reading the clock three times, so year, month
        // and day come from a single reading and cannot straddle midnight.
        String year = dayArr[0];
        String month = dayArr[1];
        String day = dayArr[2];
        //创建年文件夹
        String yearDir = basePath + File.separator + year;
        File yearFile = new File(yearDir);
        if (!yearFile.exists()) {
            // mkdirs also creates missing parents, and its result is ignored. If creation fails,
            // the returned path names a directory that does not exist, and the write then fails
            // inside writeFile's catch.
            yearFile.mkdirs();
        }
        //创建月文件夹
        String monthDir = yearDir + File.separator + month;
        File monthFile = new File(monthDir);
        if (!monthFile.exists()) {
            monthFile.mkdirs();
        }
        //创建日文件夹
        String dayDir = monthDir + File.separator + day;
        File dayFile = new File(dayDir);
        if (!dayFile.exists()) {
            dayFile.mkdirs();
        }
        // Returns <working dir>/ups/<folderName>/<year>/<month>/<day>; the base part uses '/' and
        // the levels below use File.separator.
        return dayDir;
    }
    // 写入数据
    public static void writeFile(byte[] data,String folderName){
        //获取当前时间戳
        String dayStr = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        //设置文件名 文件夹名_时间戳.hex
        String fileName = folderName+"_"+dayStr+".hex";
        //创建文件夹
        String filePath = createDateDir(folderName);
        // The name carries a millisecond timestamp, so frames of one type within the same
        // millisecond share a file. The stream opens in append mode, so a later frame is added
        // after the earlier one instead of replacing it.
        BufferedOutputStream bos = null;
        try {
            File file;
            // 下面这两行代码注意一下 标记-保存文件的路径
            if(version==0){
                file = new File(filePath + "/" + fileName);//centos下的路径
            } else{
                file = new File(filePath + "\\" + fileName);//window下的路径
            }
            // 如果文件不存在，则新建文件
            bos = new BufferedOutputStream(new FileOutputStream(file, true));
            // The raw bytes are written as they are, not as hex text, each followed by CR LF,
            // which adds two more bytes to the binary file.
            bos.write(data);
            bos.write("\r\n".getBytes());
            bos.flush();
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the calling parser goes on to store and
            // publish the frame.
            e.printStackTrace();
        } finally {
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
