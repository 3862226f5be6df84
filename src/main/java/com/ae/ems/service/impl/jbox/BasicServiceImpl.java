/*
 * Keeps device settings in JSON files under the working directory's jsonFile folder, and sends
 * commands to devices over MQTT, recording each user action through the log service. Reads go
 * through jsonData and getJsonStr and are parsed with fastjson. Each update rereads its file,
 * changes the parsed object in memory, serializes it, indents it with format and overwrites the
 * whole file, so changes saved by earlier calls are kept. A failure while parsing or changing the
 * data is printed and leaves the file unwritten. Command methods build a payload, log the action,
 * then call publishToSubscribers.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.service.BasicService;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.tools.EvLog;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BasicServiceImpl implements BasicService {
    /**
     * Publishes the IP update, the overcurrent configuration and the forwarded web commands to
     * MQTT topics.
     */
    @Autowired
    MqttClientMsgBack mqttClientMsgBack;
    /**
     * Receives one operation-log record for each user action; every log map here uses type 1,
     * equipment type 2 and grade Info.
     */
    @Autowired
    LogInfoService logInfoService;

    /**
     * 获取基础数据
     *
     * @return Map<String, String>
     */
    @Override
    public Map<String, String> getBasicData() {
        // The whole of sysConfig.json is returned as one map, with no filtering of keys.
        String jsonData = jsonData("sysConfig.json");
        return (Map) JSON.parse(jsonData);
    }

    /**
     * 设置基础数据
     *
     * @param map
     * @return map
     */
    @Override
    public Map<String, String> updateBasic(Map<String, String> map) {
        // The outer catch handles only the file write; the inner catch covers parsing and key
        // handling, so a bad entry skips the write without failing the call.
        try {
            String ws = null;
            try {
                String jsonData = jsonData("sysConfig.json");
                JSONObject dataJson = (JSONObject) JSON.parse(jsonData);
                // Each request entry is copied into the config and logged separately, so two
                // entries produce two log records.
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    dataJson.put(key, value);
                    Map<String, String> logMap = new HashMap<>();
                    logMap.put("logType", "1");
                    logMap.put("equipmentType", "2");
                    logMap.put("logGrade", "Info");
                    logMap.put("logSource", "用户操作");
                    // The port number in the log is only the key's final character: for example,
                    // key "port3" gives "3". An empty key makes substring throw, which the inner
                    // catch absorbs, so nothing is written.
                    logMap.put("logDetail", "修改端口" + key.substring(key.length() - 1) + "的连接设备为" + value);
                    logInfoService.add(logInfoService.switchModel(logMap));
                }
                ws = dataJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // ws stays null when anything above threw, and the file is left as it was.
            if (ws == null) {
                return map;
            }
            // FileWriter truncates sysConfig.json and replaces it with the full indented document.
            BufferedWriter bw = new BufferedWriter(new FileWriter(System.getProperty("user.dir") + "/jsonFile/sysConfig.json"));
            String data = format(ws);
            bw.write(data);
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public Map<String, String> updatePortDisable(Map<String, String> map) {
        try {
            String ws = null;
            Integer port = 0;
            Boolean disable = false;
            try {
                String jsonData = jsonData("sysConfig.json");
                JSONObject dataJson = (JSONObject) JSON.parse(jsonData);
                JSONArray portDisable = dataJson.getJSONArray("portDisable");
                // The request uses 1-based port numbers and the portDisable array is 0-based: port
                // "2" updates index 1. A missing or non-numeric port throws here and skips the
                // write and the log.
                port = Integer.valueOf(map.get("port")) - 1;
                // Boolean.valueOf gives true only for "true", ignoring case; any other text, or
                // null, disables nothing.
                disable = Boolean.valueOf(map.get("disable"));
                portDisable.set(port, disable);
                dataJson.put("portDisable", portDisable);
                ws = dataJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ws == null) {
                return map;
            }
            BufferedWriter bw = new BufferedWriter(new FileWriter(System.getProperty("user.dir") + "/jsonFile/sysConfig.json"));
            String data = format(ws);
            bw.write(data);
            bw.flush();
            bw.close();

            // The log is written only after the file was saved, and it adds 1 back so it shows the
            // port number the user chose.
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("equipmentType", "2");
            logMap.put("logGrade", "Info");
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "修改端口" + (port + 1) + "状态为" + (disable ? "禁用" : "未禁用"));
            logInfoService.add(logInfoService.switchModel(logMap));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 报警数据
     *
     * @return List<Map<String, String>>
     */
    @Override
    public List<Map<String, String>> alarmData() {
        String jsonData = jsonData("jboxAlarmConfig.json");
        JSONObject json = (JSONObject) JSON.parse(jsonData);
        JSONArray array = json.getJSONArray("list");
        // translate turns the fastjson objects into a plain list of HashMaps, one per alarm entry.
        return (List<Map<String, String>>) translate(array);
    }

    @Override
    public Map<String, String> updateAlarm(Map<String, String> map) {
        Map<String, String> result = null;
        try {
            String ws = null;
            try {
                String jsonData = jsonData("jboxAlarmConfig.json");
                JSONObject dataJson = (JSONObject) JSON.parse(jsonData);
                JSONArray list = dataJson.getJSONArray("list");
                for (int i = 0; i < list.size(); i++) {
                    JSONObject info = list.getJSONObject(i);
                    String serialNumber = info.getString("serialNumber");
                    // These values are computed for every entry, but they are only stored on the
                    // entry whose serialNumber matches. A key that is absent keeps the stored
                    // value, while a key present with a null value stores null.
                    String minValue = map.containsKey("minValue") ? map.get("minValue") : info.getString("minValue");
                    String maxValue = map.containsKey("maxValue") ? map.get("maxValue") : info.getString("maxValue");
                    String time = map.containsKey("time") ? map.get("time") : info.getString("time");
                    // Only an exact string match on serialNumber updates an entry. result points
                    // at the updated JSONObject itself, and if several entries match it is the
                    // last one. It stays null when nothing matches.
                    if (map.containsKey("serialNumber") && map.get("serialNumber") != null && map.get("serialNumber").equals(serialNumber)) {
                        info.put("minValue", minValue);
                        info.put("maxValue", maxValue);
                        info.put("time", time);
                        result = (Map) info;
                    }
                }
                // The file is rewritten and the change is logged even when no entry matched, and
                // the caller then receives null.
                ws = dataJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ws == null) {
                return result;
            }
            BufferedWriter bw = new BufferedWriter(new FileWriter(System.getProperty("user.dir") + "/jsonFile/jboxAlarmConfig.json"));
            String data = format(ws);
            bw.write(data);
            bw.flush();
            bw.close();

            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("equipmentType", "2");
            logMap.put("logGrade", "Info");
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "修改报警配置信息");
            logInfoService.add(logInfoService.switchModel(logMap));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取端口配置基础数据
     *
     * @param number 端口序号
     * @return Map<String, String>
     */
    @Override
    public Map<String, String> portData(String number) {
        String jsonData = jsonData("portConfig.json");
        JSONObject json = (JSONObject) JSON.parse(jsonData);
        JSONArray array = json.getJSONArray("list");
        for (Object o : array) {
            Map map = (Map) o;
            // Concatenating with "" turns a numeric serialNumber such as 3 into "3", and a missing
            // one into "null", so number is compared as text. The first match is returned, and
            // null if none matches.
            String serialNumber = map.get("serialNumber") + "";
            if (serialNumber.equals(number)) {
                return map;
            }
        }
        return null;
    }

    @Override
    public Map<String, String> updatePort(Map<String, String> map) {
        Map<String, String> result = null;
        try {
            String ws = null;
            try {
                String jsonData = jsonData("portConfig.json");
                JSONObject dataJson = (JSONObject) JSON.parse(jsonData);
                JSONArray list = dataJson.getJSONArray("list");
                for (int i = 0; i < list.size(); i++) {
                    JSONObject info = list.getJSONObject(i);
                    String serialNumber = info.getString("serialNumber");
                    // Works like updateAlarm, but for the value, time and samplingFrequency
                    // fields: fields missing from the request keep their stored values, and only
                    // the entry with a matching serialNumber changes.
                    String value = map.containsKey("value") ? map.get("value") : info.getString("value");
                    String time = map.containsKey("time") ? map.get("time") : info.getString("time");
                    String samplingFrequency = map.containsKey("samplingFrequency") ? map.get("samplingFrequency") : info.getString("samplingFrequency");
                    if (map.containsKey("serialNumber") && map.get("serialNumber") != null && map.get("serialNumber").equals(serialNumber)) {
                        info.put("value", value);
                        info.put("time", time);
                        info.put("samplingFrequency", samplingFrequency);
                        result = (Map) info;
                    }
                }
                ws = dataJson.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ws == null) {
                return result;
            }
            BufferedWriter bw = new BufferedWriter(new FileWriter(System.getProperty("user.dir") + "/jsonFile/portConfig.json"));
            String data = format(ws);
            bw.write(data);
            bw.flush();
            bw.close();

            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("equipmentType", "2");
            logMap.put("logGrade", "Info");
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "修改端口配置信息");
            logInfoService.add(logInfoService.switchModel(logMap));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Map<String, Boolean> pingAddress(List<String> ips) {
        Map<String, Boolean> map = new HashMap<>();
        // Each address is tried in turn with a 3000 ms timeout, so n unreachable hosts take about
        // 3n seconds.
        int timeOut = 3000;
        boolean status = false;
        for (String ipAddress : ips) {
            try {
                status = InetAddress.getByName(ipAddress).isReachable(timeOut);
                map.put(ipAddress, status);
            } catch (Exception e) {
                EvLog.info("ip出错");
            }
        }
        // Only a single-address request is written to the operation log. status then belongs to
        // that address, and stays false if its lookup threw.
        if (ips.size() == 1) {
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("equipmentType", "2");
            logMap.put("logGrade", "Info");
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "ping" + ips.get(0) + (status ? "成功" : "失败"));
            logInfoService.add(logInfoService.switchModel(logMap));
        }
        return map;
    }

    /**
     * 内部IP配置
     *
     * @param map
     * @return Map<String, String>
     */
    @Override
    public Map<String, String> ipConfiguration(Map<String, String> map) throws Exception {
        Map<String, String> result = new HashMap<>();
        String jsonData = jsonData("sysConfig.json");
        JSONObject info = (JSONObject) JSON.parse(jsonData);
        // A field is applied only when present and non-empty. result collects just those changed
        // fields, and they are both what is sent to the devices and what is returned.
        if (map.containsKey("controlUnitA") && StringUtils.isNotEmpty(map.get("controlUnitA"))) {
            info.put("controlUnitA", map.get("controlUnitA"));
            result.put("controlUnitA", map.get("controlUnitA"));
        }
        if (map.containsKey("controlUnitB") && StringUtils.isNotEmpty(map.get("controlUnitB"))) {
            info.put("controlUnitB", map.get("controlUnitB"));
            result.put("controlUnitB", map.get("controlUnitB"));
        }
        if (map.containsKey("communicationUnitA")&&StringUtils.isNotEmpty(map.get("communicationUnitA"))) {
            info.put("communicationUnitA", map.get("communicationUnitA"));
            result.put("communicationUnitA", map.get("communicationUnitA"));
        }
        if (map.containsKey("communicationUnitB")&&StringUtils.isNotEmpty(map.get("communicationUnitB"))) {
            info.put("communicationUnitB", map.get("communicationUnitB"));
            result.put("communicationUnitB", map.get("communicationUnitB"));
        }
        // updateIp runs before the file is written. If it throws because of a duplicate or
        // malformed address, sysConfig.json is left unchanged and nothing is logged.
        if (null != result && result.size() > 0) {
            updateIp(result);
        }


        // The file is rewritten even when no field changed, which only reindents it.
        String ws = info.toString();
        BufferedWriter bw = new BufferedWriter(new FileWriter(System.getProperty("user.dir") + "/jsonFile/sysConfig.json"));
        String data = format(ws);
        bw.write(data);
        bw.flush();
        bw.close();

        Map<String, String> logMap = new HashMap<>();
        logMap.put("logType", "1");
        logMap.put("equipmentType", "2");
        logMap.put("logGrade", "Info");
        logMap.put("logSource", "用户操作");
        logMap.put("logDetail", "内部IP配置并更新下位机IP");
        logInfoService.add(logInfoService.switchModel(logMap));
        return result;
    }

    /**
     * Checks the new addresses, splits each into four octets and publishes them as one JSON
     * message on the IP update topic; each unit has its own key prefix. The caller must pass only
     * non-empty values, since isCorrectIp cannot take null.
     */
    public void updateIp(Map<String, String> map) throws Exception {
        Collection<String> valuesList = map.values();
        Set<String> valuesSet = new HashSet<String>(map.values());
        if (valuesList.size() != valuesSet.size()) {
            throw new JrsfServiceException("ip配置重复!");
        }
        Map<String, Integer> result = new HashMap<>();
        String[] s = null;
        if (map.containsKey("controlUnitA") && StringUtils.isNotEmpty(map.get("controlUnitA"))) {
            if (!isCorrectIp(map.get("controlUnitA"))) {
                throw new JrsfServiceException(map.get("controlUnitA") + "格式错误!");
            }
            s = map.get("controlUnitA").split("\\.");
            result.put("pa1", Integer.valueOf(s[0]));
            result.put("pb1", Integer.valueOf(s[1]));
            result.put("pc1", Integer.valueOf(s[2]));
            result.put("pd1", Integer.valueOf(s[3]));
        }
        if (map.containsKey("controlUnitB") && StringUtils.isNotEmpty(map.get("controlUnitB"))) {
            if (!isCorrectIp(map.get("controlUnitB"))) {
                throw new JrsfServiceException(map.get("controlUnitB") + "格式错误!");
            }
            s = map.get("controlUnitB").split("\\.");
            result.put("pa2", Integer.valueOf(s[0]));
            result.put("pb2", Integer.valueOf(s[1]));
            result.put("pc2", Integer.valueOf(s[2]));
            result.put("pd2", Integer.valueOf(s[3]));
        }
        if (map.containsKey("communicationUnitA") && StringUtils.isNotEmpty(map.get("communicationUnitA"))) {
            if (!isCorrectIp(map.get("communicationUnitA"))) {
                throw new JrsfServiceException(map.get("communicationUnitA") + "格式错误!");
            }
            s = map.get("communicationUnitA").split("\\.");
            result.put("sa", Integer.valueOf(s[0]));
            result.put("sb", Integer.valueOf(s[1]));
            result.put("sc", Integer.valueOf(s[2]));
            result.put("sd", Integer.valueOf(s[3]));
        }
        if (map.containsKey("communicationUnitB") && StringUtils.isNotEmpty(map.get("communicationUnitB"))) {
            if (!isCorrectIp(map.get("communicationUnitB"))) {
                throw new JrsfServiceException(map.get("communicationUnitB") + "格式错误!");
            }
            s = map.get("communicationUnitB").split("\\.");
            result.put("na", Integer.valueOf(s[0]));
            result.put("nb", Integer.valueOf(s[1]));
            result.put("nc", Integer.valueOf(s[2]));
            result.put("nd", Integer.valueOf(s[3]));
        }
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(result), "PNODE/Command/IP/Update");
    }

    @Override
    public Map<String, String> sendContent(Map<String, String> map) {
        String topic = map.get("topic");
        // Every "/web" in the topic is removed, so the web-facing topic maps to the device topic.
        // A missing topic throws here before anything is logged or sent.
        topic = topic.replace("/web", "");
        String content = map.get("content");
        // Only four kinds of topic produce a specific log entry. Any topic is still published
        // below with its content unchanged.
        if ("PNODE/Command/MCU/SetGfdConfig".equals(topic)) {
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("equipmentType", "2");
            logMap.put("logGrade", "Info");
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "保存接地间隔检测为" + JSON.parseObject(content).getString("GfdTime"));
            logInfoService.add(logInfoService.switchModel(logMap));
        } else if ("PNODE/Command/MCU/Switch".equals(topic)) {
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("equipmentType", "2");
            logMap.put("logGrade", "Info");
            logMap.put("logSource", "用户操作");
            // The mode is read from the character just before the last one. For content
            // {"master":0} that is "0", which logs a switch to unit A as master; any other
            // character logs unit B.
            String s = content.substring(content.length() - 2, content.length() - 1);
            String c = "0".equals(s) ? "PNCA-主" : "PNCB-主";
            logMap.put("logDetail", "主备切换到" + c);
            logInfoService.add(logInfoService.switchModel(logMap));
        } else if ("PNODE/0/Command/PLMC/Switch".equals(topic) || "PNODE/1/Command/PLMC/Switch".equals(topic)) {
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("equipmentType", "2");
            logMap.put("logGrade", "Info");
            logMap.put("logSource", "用户操作");
            JSONObject object = JSONObject.parseObject(content);
            // index and switchStatus are concatenated as text, so a missing field appears as
            // "null". Only the exact text "false" is logged as closing the switch.
            String index = object.get("index") + "";
            String switchStatus = object.get("switchStatus") + "";
            logMap.put("logDetail", ("false".equals(switchStatus) ? "关闭" : "打开") + "端口" + index + "开关");
            logInfoService.add(logInfoService.switchModel(logMap));
        } else if ("PNODE/0/Command/PLMC/SetConfig".equals(topic) || "PNODE/1/Command/PLMC/SetConfig".equals(topic)) {
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("equipmentType", "2");
            logMap.put("logGrade", "Info");
            logMap.put("logSource", "用户操作");
            JSONObject object = JSONObject.parseObject(content);
            String index = object.get("index") + "";
            String dacValue = object.get("dacValue") + "";
            String dacTime = object.get("dacTime") + "";
            String adSample = object.get("adSample") + "";
            logMap.put("logDetail", "保存端口" + index + "工作参数配置(过流门限值:" + dacValue + ",过流门限时间:" + dacTime + ",AD采样率:" + adSample + ")");
            logInfoService.add(logInfoService.switchModel(logMap));
        }
        // Publishing happens after the logging, so a topic whose content fails to parse above
        // throws before anything is sent.
        mqttClientMsgBack.publishToSubscribers(content, topic);
        return map;
    }

    @Override
    public Map<String, String> portGfdRefresh(Map<String, String> map) {
        Map<String, String> logMap = new HashMap<>();
        logMap.put("logType", "1");
        logMap.put("equipmentType", "2");
        logMap.put("logGrade", "Info");
        logMap.put("logSource", "用户操作");
        logMap.put("logDetail", "操作接地检测");
        logInfoService.add(logInfoService.switchModel(logMap));
        // This logs the grounding-check action and then hands over to sendContent, which can add a
        // second log entry if the topic matches one of its cases.
        return sendContent(map);
    }

    /**
     * 过流一键配置
     *
     * @return Map<String, String>
     */
    @Override
    public Map<String, String> portCurrentOver(Map<String, String> map) {
        String mcu = map.get("mcu");
        String topic;
        // Only "A" selects unit 0; any other value, including null, sends to unit 1.
        if ("A".equals(mcu)) {
            topic = "PNODE/0/Command/PLMC/SetConfig";
        } else {
            topic = "PNODE/1/Command/PLMC/SetConfig";
        }
        Map<String, String> portMap = getPortcurrentover();
        // Sends one MQTT message for each entry in portcurrentover.json, all on the same topic.
        for (Map.Entry<String, String> entry : portMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Each value has the form "threshold-time": for example, "1.5-200" gives dacValue 1.5
            // and dacTime 200.0.
            String[] values=value.split("-");
            Map<String, Object> result = new HashMap<>();
            // The port index is the key's final character, so keys must end in a single digit:
            // "port4" gives index 4.
            result.put("index", Integer.valueOf(key.substring(key.length() - 1)));
            result.put("dacValue", Float.valueOf(values[0]));
            result.put("dacTime", Float.valueOf(values[1]));
            mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(result), topic);
        }

        Map<String, String> logMap = new HashMap<>();
        logMap.put("logType", "1");
        logMap.put("equipmentType", "2");
        logMap.put("logGrade", "Info");
        logMap.put("logSource", "用户操作");
        logMap.put("logDetail", "一键端口配置功能");
        logInfoService.add(logInfoService.switchModel(logMap));
        return map;
    }

    /**
     * 获取过流一键配置基础数据
     *
     * @return Map<String, String>
     */
    public Map<String, String> getPortcurrentover() {
        String jsonData = jsonData("portcurrentover.json");
        // The top level of portcurrentover.json must be an object; each key names a port, and each
        // value holds the threshold and time joined by "-".
        return (Map) JSON.parse(jsonData);
    }

    /**
     * 获取json数据
     *
     * @param name 文件名
     * @return String
     */
    public String jsonData(String name) {
        // The path depends on the process working directory, so every JSON file is looked for in
        // the jsonFile folder under the directory the service was started from.
        String json = System.getProperty("user.dir") + "/jsonFile/" + name;
        File jsonFile = new File(json);
        return getJsonStr(jsonFile);
    }

    /**
     * 判断是否为Ip
     *
     * @param ipString
     * @return boolean
     */
    public boolean isCorrectIp(String ipString) {
        String ipRegex = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
        if (ipString.matches(ipRegex)) {
            String[] ipArray = ipString.split("\\.");
            int number = 0;
            for (int i = 0; i < ipArray.length; i++) {
                number = Integer.parseInt(ipArray[i]);
                if (number < 0 || number > 255) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 读取json文件内容
     *
     * @param jsonFile
     * @return String
     */
    public String getJsonStr(File jsonFile) {
        try {
            FileReader fileReader = new FileReader(jsonFile);
            // The text is decoded as UTF-8 and read one character at a time into the buffer. An
            // IOException is printed and null is returned.
            Reader reader = new InputStreamReader(new FileInputStream(jsonFile), "utf-8");
            int ch;
            StringBuffer sb = new StringBuffer();
            while ((ch = reader.read()) != -1) {
                sb.append((char) ch);
            }
            fileReader.close();
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 将JSONArray装换成List<Map>格式
     *
     * @param json JSONArray
     * @return Object
     */
    public Object translate(JSONArray json) {
        // Walks the array recursively: nested arrays become lists, nested objects become HashMaps,
        // and scalars are kept as they are.
        List<Object> list = new ArrayList<>();
        for (Object o : json) {
            if (o instanceof JSONArray) {
                list.add(translate((JSONArray) o));
            } else if (o instanceof JSONObject) {
                list.add(translate((JSONObject) o));
            } else {
                list.add(o);
            }
        }
        return list;
    }

    /**
     * 将JSONObject装换成Map格式
     *
     * @param json JSONObject
     * @return HashMap<String, Object>
     */
    public HashMap<String, Object> translate(JSONObject json) {
        // This is the object counterpart of the array overload. Both overloads call each other, so
        // any depth of nesting comes out as plain Java collections.
        HashMap<String, Object> map = new HashMap<>();
        Set keys = json.keySet();
        for (Object key : keys) {
            Object o = json.get(key);
            if (o instanceof JSONArray) {
                map.put((String) key, translate((JSONArray) o));
            } else if (o instanceof JSONObject) {
                map.put((String) key, translate((JSONObject) o));
            } else {
                map.put((String) key, o);
            }
        }
        return map;
    }

    /**
     * 格式化json字符串
     *
     * @param jsonStr
     * @return String
     */
    public static String format(String jsonStr) {

        try {
            // The string is turned into bytes and back with the platform default charset, so
            // multi-byte characters come through whole. Reading stops at the end of input or at a
            // zero byte.
            ByteArrayInputStream in = new ByteArrayInputStream(jsonStr.getBytes());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // space is the current indent. Objects and arrays each add 2, and every closing
            // bracket takes 2 away.
            int space = 0;
            int read;
            while ((read = in.read()) > 0) {
                char ch = (char) read;
                switch (ch) {
                    // An opening square bracket stays on the same line but indents the following
                    // elements. For example, {"a":[1,2]} becomes a newline, "{", newline, two
                    // spaces, "a":[1, then a newline and four spaces, 2, a newline and two spaces,
                    // "]", a newline and "}".
                    case '[':
                        out.write(ch);
                        space += 2;
                        break;
                    case ']':
                        space = outputAndLeftMove(space, ch, out);
                        break;
                    case '{':
                        space = outputAndRightMove(space, ch, out);
                        break;
                    case '}':
                        space = outputAndLeftMove(space, ch, out);
                        break;
                    // After a comma each item starts on its own line at the current indent. This
                    // applies to any comma in the text.
                    case ',':
                        out.write(ch);
                        outputNewline(out);
                        out.write(getBlankingStringBytes(space));
                        break;
                    default:
                        out.write(ch);
                        break;
                }
            }

            return out.toString();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 输出换行,空格,并右移
     *
     * @param space
     * @param ch
     * @param out
     * @return space
     * @throws IOException
     */
    public static int outputAndRightMove(int space, char ch, ByteArrayOutputStream out) throws IOException {
        // A newline is written before the brace as well as after it, so formatted output that
        // starts with an object begins with a blank line.
        outputNewline(out);
        out.write(getBlankingStringBytes(space));
        out.write(ch);
        outputNewline(out);
        space += 2;
        out.write(getBlankingStringBytes(space));
        return space;
    }

    /**
     * 换行,左移,并输出
     *
     * @param space
     * @param ch
     * @param out
     * @return space
     * @throws IOException
     */
    public static int outputAndLeftMove(int space, char ch, ByteArrayOutputStream out) throws IOException {
        outputNewline(out);
        // The indent is reduced before it is written, so the closing bracket lines up with the
        // parent level.
        out.write(getBlankingStringBytes(space -= 2));
        out.write(ch);
        return space;
    }

    /**
     * 获得指定空格数量的byte数组
     *
     * @param space
     * @return bs
     */
    public static byte[] getBlankingStringBytes(int space) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < space; i++) {
            sb.append(" ");
        }
        // A zero or negative count gives an empty array.
        return sb.toString().getBytes();
    }

    /**
     * 输出换行
     *
     * @param out
     */
    public static void outputNewline(ByteArrayOutputStream out) {
        // Only a line feed is written, whatever the platform.
        out.write('\n');
    }
}
