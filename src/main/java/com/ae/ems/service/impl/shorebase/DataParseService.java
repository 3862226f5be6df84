/*
 * Decodes 13-byte shore-power frames that arrive as Netty ByteBufs and routes each one by its
 * command byte at index 2 to a parser for that frame type. Each parser first writes the raw frame
 * to a dated .hex file, then reads payload bytes from index 5 onward into a model and copies
 * chosen values into the static resultMap. Status, voltage and current frames are also published
 * over MQTT and persisted, and threshold and limit frames only update the map. A control frame
 * publishes its own values and then sends the whole map through WebAllService, so what it sends
 * depends on which frames came before it.
 */
package com.ae.ems.service.impl.shorebase;

import com.ae.ems.entity.shorebase.ControlModel;
import com.ae.ems.entity.shorebase.CurrentModel;
import com.ae.ems.entity.shorebase.OverOweVoltageModel;
import com.ae.ems.entity.shorebase.StatusModel;
import com.ae.ems.entity.shorebase.VoltageCurrentUpdownModel;
import com.ae.ems.entity.shorebase.VoltageModel;
import com.ae.ems.service.impl.WebAllService;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.ae.ems.service.util.ByteUtil;
import com.ae.ems.service.util.IntegerUtil;
import com.alibaba.fastjson.JSON;

import io.netty.buffer.ByteBuf;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
public class DataParseService {

    private static final Logger log = LoggerFactory.getLogger(IotDBSessionConfig.class);

    /**
     * Chooses the path joiner in writeFile: 0, the default when system.version is absent, joins
     * with a forward slash, and any other value joins with a backslash.
     */
    private static int version;

    //静态字段无法直接注入，通过setter赋值
    @Value("${system.version:0}")
    public void setVersion(int systemVersion) {
        // Set once Spring configures this bean; until then the static writeFile sees 0.
        DataParseService.version = systemVersion;
    }

    @Autowired
    WebAllService webAllService;

    @Autowired
    MqttClientMsgBack mqttClientMsgBack;

    @Autowired
    StatusModelService statusModelService;

    @Autowired
    CurrentModelService currentModelService;

    @Autowired
    VoltageModelService voltageModelService;

    /**
     * Holds the latest value per key from every parser, shared by all frames and instances because
     * it is static; a key is absent until its frame type has arrived, and each new frame
     * overwrites the earlier value.
     */
    public static Map<String, Integer> resultMap = new HashMap<>();

    /**
     * All readable bytes are drained into an array and rendered as space-separated hex pairs, and
     * the parsers rely on position i of datas being byte i. A frame of any other length is logged
     * and dropped, which keeps indexes up to 12 valid; a 13-byte frame with an unlisted command is
     * ignored without a log.
     */
    public void save(Object msg){
        ByteBuf buf = (ByteBuf) msg;
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        String str = ByteUtil.bytesToHexStringWithSpace(bytes);
        if(bytes.length != 13){
            log.error("接收到的数据格式不正确:" + str);
        }else{
            String[] datas = str.split(" ");
            String cmd = datas[2];
            if("10".equals(cmd)){
                statusParse(datas,bytes);
            }else if("20".equals(cmd)){
                voltageParse(datas,bytes);
            }else if("30".equals(cmd)){
                currentParse(datas,bytes);
            }else if("41".equals(cmd)){
                controlParse(datas,bytes);
            }else if("51".equals(cmd) || "61".equals(cmd)){
                overOweVoltageParse(datas,bytes);
            }else if("71".equals(cmd)){
                voltageCurrentUpDownParse(datas,bytes);
            }
        }
    }


    /**
     * Bytes 5 to 12 carry flag bits: each is turned into a binary string and single characters are
     * taken by position, so that string must have at least 8 characters or substring throws
     * StringIndexOutOfBoundsException. For example 10000001 for byte 5 gives overVoltage 1,
     * backDoorStop 1 and 0 for the other six flags of that byte. Characters 4 and 5 of each CV
     * running-state byte, and characters 4 to 7 of byte 6, are not read.
     */
    public void statusParse(String[] datas,byte[] bytes){
        writeFile(bytes,"status");
        StatusModel model = new StatusModel();
        //1 byte
        String byteValue = IntegerUtil.hexTobinaryString(datas[5]);
        //电压过高
        model.setOverVoltage(Integer.valueOf(byteValue.substring(0,1)));
        //电压过低
        model.setOweVoltage(Integer.valueOf(byteValue.substring(1,2)));
        //电压过高停止
        model.setOverVoltageOff(Integer.valueOf(byteValue.substring(2,3)));
        //电流过高
        model.setOverCurrent(Integer.valueOf(byteValue.substring(3,4)));
        //电流过低
        model.setOweCurrent(Integer.valueOf(byteValue.substring(4,5)));
        //电流过高停止
        model.setOverCurrentOff(Integer.valueOf(byteValue.substring(5,6)));
        //急停
        model.setEmergencyStop(Integer.valueOf(byteValue.substring(6,7)));
        //后门开门停止
        model.setBackDoorStop(Integer.valueOf(byteValue.substring(7,8)));
        //2 byte
        byteValue = IntegerUtil.hexTobinaryString(datas[6]);
        //CV1故障
        model.setCv1Fault(Integer.valueOf(byteValue.substring(0,1)));
        //CV2故障
        model.setCv2Fault(Integer.valueOf(byteValue.substring(1,2)));
        //CV3故障
        model.setCv3Fault(Integer.valueOf(byteValue.substring(2,3)));
        //本地远程
        model.setLocalRemote(Integer.valueOf(byteValue.substring(3,4)));
        //3 byte  CV1运行状态
        byteValue = IntegerUtil.hexTobinaryString(datas[7]);
        //切换状态
        String bit3 = byteValue.substring(0,1);
        String bit2 = byteValue.substring(1,2);
        // The two leading characters make one state: 00 gives 0 and 01, 10 or 11 all give 1, so
        // those three cannot be told apart afterwards; CV2 and CV3 below use the same rule.
        String bit = bit3 + bit2;
        model.setCv1SwitchState("00".equals(bit) ? 0 : 1);
        //面板开关机
        model.setCv1FontSwitch(Integer.valueOf(byteValue.substring(2,3)));
        //综合故障
        model.setCv1OverallFault(Integer.valueOf(byteValue.substring(3,4)));
        //输入过压
        model.setCv1InputOverVoltage(Integer.valueOf(byteValue.substring(6,7)));
        //输入欠压
        model.setCv1InputOweVoltage(Integer.valueOf(byteValue.substring(7,8)));
        //4 byte
        byteValue = IntegerUtil.hexTobinaryString(datas[8]);
        //输出过压
        model.setCv1OutputOverVoltage(Integer.valueOf(byteValue.substring(1,2)));
        //输出过流
        model.setCv1OutputOverCurrent(Integer.valueOf(byteValue.substring(2,3)));
        //过温
        model.setCv1OverTemperature(Integer.valueOf(byteValue.substring(3,4)));
        //5 CV2运行状态
        byteValue = IntegerUtil.hexTobinaryString(datas[9]);
        //切换状态
        bit3 = byteValue.substring(0,1);
        bit2 = byteValue.substring(1,2);
        bit = bit3 + bit2;
        model.setCv2SwitchState("00".equals(bit) ? 0 : 1);
        //面板开关机
        model.setCv2FontSwitch(Integer.valueOf(byteValue.substring(2,3)));
        //综合故障
        model.setCv2OverallFault(Integer.valueOf(byteValue.substring(3,4)));
        //输入过压
        model.setCv2InputOverVoltage(Integer.valueOf(byteValue.substring(6,7)));
        //输入欠压
        model.setCv2InputOweVoltage(Integer.valueOf(byteValue.substring(7,8)));
        //6 byte
        byteValue = IntegerUtil.hexTobinaryString(datas[10]);
        //输出过压
        model.setCv2OutputOverVoltage(Integer.valueOf(byteValue.substring(1,2)));
        //输出过流
        model.setCv2OutputOverCurrent(Integer.valueOf(byteValue.substring(2,3)));
        //过温
        model.setCv2OverTemperature(Integer.valueOf(byteValue.substring(3,4)));
        //7 CV3运行状态
        byteValue = IntegerUtil.hexTobinaryString(datas[11]);
        //切换状态
        bit3 = byteValue.substring(0,1);
        bit2 = byteValue.substring(1,2);
        bit = bit3 + bit2;
        model.setCv3SwitchState("00".equals(bit) ? 0 : 1);
        //面板开关机
        model.setCv3FontSwitch(Integer.valueOf(byteValue.substring(2,3)));
        //综合故障
        model.setCv3OverallFault(Integer.valueOf(byteValue.substring(3,4)));
        //输入过压
        model.setCv3InputOverVoltage(Integer.valueOf(byteValue.substring(6,7)));
        //输入欠压
        model.setCv3InputOweVoltage(Integer.valueOf(byteValue.substring(7,8)));
        //8 byte
        byteValue = IntegerUtil.hexTobinaryString(datas[12]);
        //输出过压
        model.setCv3OutputOverVoltage(Integer.valueOf(byteValue.substring(1,2)));
        //输出过流
        model.setCv3OutputOverCurrent(Integer.valueOf(byteValue.substring(2,3)));
        //过温
        model.setCv3OverTemperature(Integer.valueOf(byteValue.substring(3,4)));

        //写入内存数据
        resultMap.put("cv1Fault",model.getCv1Fault());
        resultMap.put("cv2Fault",model.getCv2Fault());
        resultMap.put("cv3Fault",model.getCv3Fault());
        // The JSON is built before statusModelService.add assigns the id and creation time, so the
        // published message is produced before either is set.
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(model), "PNODE/Command/statusWeb");
        statusModelService.add(model);
    }

    /**
     * Each reading joins two bytes' hex text with the first byte in front, from pairs 5-6, 7-8,
     * 9-10 and 11-12; bytes 01 and F4 give 01F4, which is 500 when read as base 16.
     */
    public void voltageParse(String[] datas,byte[] bytes){
        writeFile(bytes,"voltage");
        VoltageModel model = new VoltageModel();
        //总电压
        Integer overAll = IntegerUtil.parseHex(datas[5] + datas[6]);
        model.setOverall(overAll);
        //CV1电压
        Integer cv1 = IntegerUtil.parseHex(datas[7] + datas[8]);
        model.setCv1(cv1);
        //CV2电压
        Integer cv2 = IntegerUtil.parseHex(datas[9] + datas[10]);
        model.setCv2(cv2);
        //CV3电压
        Integer cv3 = IntegerUtil.parseHex(datas[11] + datas[12]);
        model.setCv3(cv3);
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(model), "PNODE/Command/voltageWeb");
        //写入内存数据
        resultMap.put("voltage",overAll);
        voltageModelService.add(model);
    }

    /**
     * Uses the same four byte pairs and the same joining order as voltageParse.
     */
    public void currentParse(String[] datas,byte[] bytes){
        writeFile(bytes,"current");
        CurrentModel model = new CurrentModel();
        //总电流
        Integer overAll = IntegerUtil.parseHex(datas[5] + datas[6]);
        model.setOverall(overAll);
        //CV1电流
        Integer cv1 = IntegerUtil.parseHex(datas[7] + datas[8]);
        model.setCv1(cv1);
        //CV2电流
        Integer cv2 = IntegerUtil.parseHex(datas[9] + datas[10]);
        model.setCv2(cv2);
        //CV3电流
        Integer cv3 = IntegerUtil.parseHex(datas[11] + datas[12]);
        model.setCv3(cv3);
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(model), "PNODE/Command/currentWeb");
        //写入内存数据
        resultMap.put("current",overAll);
        currentModelService.add(model);
    }

    /**
     * Reads only bytes 5 to 9 and persists nothing; unlike the other parsers it ends by forwarding
     * the shared map.
     */
    public void controlParse(String[] datas,byte[] bytes){
        writeFile(bytes,"control");
        ControlModel model = new ControlModel();
        //设置开关机
        model.setRemoteSwitch("01".equals(datas[5]));
        //总输出电压
        Integer overallVoltage = IntegerUtil.parseHex(datas[6] + datas[7]);
        model.setOverallVoltage(overallVoltage);
        //总输出电流
        Integer current = IntegerUtil.parseHex(datas[8] + datas[9]);
        model.setOverallCurrent(current);
        //写入内存数据
        resultMap.put("remoteSwitch",model.getRemoteSwitch() ? 1 : 0);
        resultMap.put("overallVoltage",overallVoltage);
        resultMap.put("overallCurrent",current);
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(model), "PNODE/Command/controlWeb");
        //向拟真系统发送岸电消息
        webAllService.sendShoreBase(resultMap);
    }

    /**
     * Codes 51 and 61 share one layout: three two-byte values from pairs 5-6, 7-8 and 9-10, while
     * bytes 11 and 12 are not read. Code 51 is labelled voltage and any other code current, which
     * here can only be 61 because save routes no other code to this method.
     */
    public void overOweVoltageParse(String[] datas,byte[] bytes){
        OverOweVoltageModel model = new OverOweVoltageModel();
        //电压 电流
        model.setType("51".equals(datas[2]) ? "voltage" : "current");
        //过压预警值
        Integer overWarning = IntegerUtil.parseHex(datas[5] + datas[6]);
        model.setOverWarning(overWarning);
        //欠压预警值
        Integer oweWarning = IntegerUtil.parseHex(datas[7] + datas[8]);
        model.setOweWarning(oweWarning);
        //过压停机值
        Integer overOff = IntegerUtil.parseHex(datas[9] + datas[10]);
        model.setOverOff(overOff);
        if(model.getType().equals("voltage")){
            writeFile(bytes,"overOweVoltage");
        }else if(model.getType().equals("current")){
            writeFile(bytes,"overOweCurrent");
        }
        //写入内存数据
        if("voltage".equals(model.getType())){
            resultMap.put("overWarning",overWarning);
            resultMap.put("oweWarning",oweWarning);
            resultMap.put("overOff",overOff);
        }else{
            resultMap.put("overWarning2",overWarning);
            resultMap.put("oweWarning2",oweWarning);
            resultMap.put("overOff2",overOff);
        }
    }

    /**
     * Each limit is parsed from one byte alone, bytes 5 to 8, so its hex text is two digits
     * instead of the four used by the two-byte readings; the results only update the shared map.
     */
    public void voltageCurrentUpDownParse(String[] datas,byte[] bytes){
        writeFile(bytes,"voltageCurrentUpDown");
        VoltageCurrentUpdownModel model = new VoltageCurrentUpdownModel();
        //电压 上限
        Integer voltageUp = IntegerUtil.parseHex(datas[5]);
        model.setVoltageUp(voltageUp);
        //电压 下限
        Integer voltageDown = IntegerUtil.parseHex(datas[6]);
        model.setVoltageDown(voltageDown);
        //电流 上限
        Integer currentUp = IntegerUtil.parseHex(datas[7]);
        model.setCurrentUp(currentUp);
        //电流 下限
        Integer currentDown = IntegerUtil.parseHex(datas[8]);
        model.setCurrentDown(currentDown);
        //写入内存数据
        resultMap.put("voltageUp",voltageUp);
        resultMap.put("voltageDown",voltageDown);
        resultMap.put("currentUp",currentUp);
        resultMap.put("currentDown",currentDown);
    }




    /**
     * Builds two parallel string lists in which the name at each index belongs to the value at the
     * same index, covering every StatusModel flag that statusParse sets.
     */
    public void saveStatusModel(StatusModel statusModel){
        String deviceId = "root.statusModel";
        long time = System.currentTimeMillis();
        List<String> measurements = new ArrayList<>();
        List<String> values = new ArrayList<>();
        measurements.add("overVoltage");
        values.add(statusModel.getOverVoltage() + "");
        measurements.add("oweVoltage");
        values.add(statusModel.getOweVoltage() + "");
        measurements.add("overVoltageOff");
        values.add(statusModel.getOverVoltageOff() + "");
        measurements.add("overCurrent");
        values.add(statusModel.getOverCurrent() + "");
        measurements.add("oweCurrent");
        values.add(statusModel.getOweCurrent() + "");
        measurements.add("overCurrentOff");
        values.add(statusModel.getOverCurrentOff() + "");
        measurements.add("emergencyStop");
        values.add(statusModel.getEmergencyStop() + "");
        measurements.add("backDoorStop");
        values.add(statusModel.getBackDoorStop() + "");
        measurements.add("cv1Fault");
        values.add(statusModel.getCv1Fault() + "");
        measurements.add("cv2Fault");
        values.add(statusModel.getCv2Fault() + "");
        measurements.add("cv3Fault");
        values.add(statusModel.getCv3Fault() + "");
        measurements.add("localRemote");
        values.add(statusModel.getLocalRemote() + "");
        measurements.add("cv1SwitchState");
        values.add(statusModel.getCv1SwitchState() + "");
        measurements.add("cv2SwitchState");
        values.add(statusModel.getCv2SwitchState() + "");
        measurements.add("cv3SwitchState");
        values.add(statusModel.getCv3SwitchState() + "");
        measurements.add("cv1FontSwitch");
        values.add(statusModel.getCv1FontSwitch() + "");
        measurements.add("cv2FontSwitch");
        values.add(statusModel.getCv2FontSwitch() + "");
        measurements.add("cv3FontSwitch");
        values.add(statusModel.getCv3FontSwitch() + "");
        measurements.add("cv1OverallFault");
        values.add(statusModel.getCv1OverallFault() + "");
        measurements.add("cv2OverallFault");
        values.add(statusModel.getCv2OverallFault() + "");
        measurements.add("cv3OverallFault");
        values.add(statusModel.getCv3OverallFault() + "");
        measurements.add("cv1InputOverVoltage");
        values.add(statusModel.getCv1InputOverVoltage() + "");
        measurements.add("cv2InputOverVoltage");
        values.add(statusModel.getCv2InputOverVoltage() + "");
        measurements.add("cv3InputOverVoltage");
        values.add(statusModel.getCv3InputOverVoltage() + "");
        measurements.add("cv1InputOweVoltage");
        values.add(statusModel.getCv1InputOweVoltage() + "");
        measurements.add("cv2InputOweVoltage");
        values.add(statusModel.getCv2InputOweVoltage() + "");
        measurements.add("cv3InputOweVoltage");
        values.add(statusModel.getCv3InputOweVoltage() + "");
        measurements.add("cv1OutputOverVoltage");
        values.add(statusModel.getCv1OutputOverVoltage() + "");
        measurements.add("cv2OutputOverVoltage");
        values.add(statusModel.getCv2OutputOverVoltage() + "");
        measurements.add("cv3OutputOverVoltage");
        values.add(statusModel.getCv3OutputOverVoltage() + "");
        measurements.add("cv1OutputOverCurrent");
        values.add(statusModel.getCv1OutputOverCurrent() + "");
        measurements.add("cv2OutputOverCurrent");
        values.add(statusModel.getCv2OutputOverCurrent() + "");
        measurements.add("cv3OutputOverCurrent");
        values.add(statusModel.getCv3OutputOverCurrent() + "");
        measurements.add("cv1OverTemperature");
        values.add(statusModel.getCv1OverTemperature() + "");
        measurements.add("cv2OverTemperature");
        values.add(statusModel.getCv2OverTemperature() + "");
        measurements.add("cv3OverTemperature");
        values.add(statusModel.getCv3OverTemperature() + "");
    }

    /**
     * All names are added before all values, so both blocks must keep the same order, overall then
     * cv1, cv2 and cv3, for the pairs to line up.
     */
    public void saveVoltageModel(VoltageModel voltageModel){
        String deviceId = "root.voltageModel";
        long time = System.currentTimeMillis();
        List<String> measurements = new ArrayList<>();
        List<String> values = new ArrayList<>();
        measurements.add("overall");
        measurements.add("cv1");
        measurements.add("cv2");
        measurements.add("cv3");
        values.add(voltageModel.getOverall() + "");
        values.add(voltageModel.getCv1() + "");
        values.add(voltageModel.getCv2() + "");
        values.add(voltageModel.getCv3() + "");
    }

    /**
     * Same name-then-value layout and order as saveVoltageModel.
     */
    public void saveCurrentModel(CurrentModel currentModel){
        String deviceId = "root.currentModel";
        long time = System.currentTimeMillis();
        List<String> measurements = new ArrayList<>();
        List<String> values = new ArrayList<>();
        measurements.add("overall");
        measurements.add("cv1");
        measurements.add("cv2");
        measurements.add("cv3");
        values.add(currentModel.getOverall() + "");
        values.add(currentModel.getCv1() + "");
        values.add(currentModel.getCv2() + "");
        values.add(currentModel.getCv3() + "");
    }



    /**
     * Returns working directory/shoreBase/fileName/year/month/day for today, creating missing
     * levels; month and day keep the two-digit form of the yyyy-MM-dd pattern, so March is 03. The
     * path has no trailing separator, so callers add one before a file name.
     */
    public static String createDateDir(String fileName) {
        String filePath = System.getProperty("user.dir") + "/shoreBase/" + fileName;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDateFormat.format(new Date());
        String[] str = date.split("-");
        String year = str[0];
        String month = str[1];
        String day = str[2];
        // mkdirs also creates missing parents, and its result is not checked, so a directory that
        // cannot be created only shows up when writeFile opens the file.
        filePath += File.separator + year;
        File f = new File(filePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        filePath += File.separator + month;
        f = new File(filePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        filePath += File.separator + day;
        f = new File(filePath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return filePath;
    }

    /**
     * Appends the raw frame bytes and then CR LF to folderName_timestamp.hex in today's directory,
     * the timestamp running to the millisecond. Frames written in the same millisecond share a
     * file because it is opened in append mode, and otherwise each call makes a new one. Any
     * failure is printed and swallowed, so the calling parser still publishes and saves.
     */
    public static void writeFile(byte[] bfile,String folderName) {
        BufferedOutputStream bos = null;

        String formatFileName = "yyyyMMddHHmmssSSS";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatFileName);
        String date = simpleDateFormat.format(new Date());
        String fileName = folderName + "_" + date + ".hex";
        String filePath = createDateDir(folderName);
        try {
            File file = null;
            // The directory part from createDateDir already uses File.separator; only this last
            // join depends on version.
            if(version == 0){
                file = new File(filePath + "/" + fileName);
            }else{
                file = new File(filePath + "\\" + fileName);
            }
            bos = new BufferedOutputStream(new FileOutputStream(file,true));
            bos.write(bfile);
            bos.write("\r\n".getBytes());
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // bos stays null when opening the file failed, so close runs only on a stream that was
            // opened.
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
