/*
 * Exposes POST endpoints under /api/basic that either delegate to BasicService, AlarmInfoService
 * or LogInfoService and wrap the result in a ReturnData, or turn a request map into a device
 * command. Device commands go out over MQTT through MqttClientMsgBack to topics of the form
 * PNODE/<node>/Command/<name>, mostly to both node 0 and node 1. Upgrade bytes instead go through
 * TcpClient1 on a background thread. The switch, GFD-time and over-current handlers also write an
 * operator log by building a string map and passing it through logInfoService.switchModel and then
 * add. Most handlers check their input map first, and either return null or throw
 * JrsfServiceException when it is empty or lacks required keys.
 */
package com.ae.ems.jbox;

import com.ae.ems.ReturnData;
import com.ae.ems.service.BasicService;
import com.ae.ems.service.impl.jbox.AlarmInfoService;
import com.ae.ems.service.impl.jbox.LogInfoService;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.ae.ems.service.tcp.TcpClient1;
import com.alibaba.fastjson.JSON;
import com.solvono.common.exception.JrsfServiceException;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description jbox系列
 */

@RestController
@RequestMapping("/api/basic")
public class BasicController {

    /**
     * Handles connection, threshold, port, network, ping, content-sending, over-current and
     * GFD-refresh requests, that is, everything except alarms, logs and the direct MQTT commands.
     */
    @Autowired
    BasicService basicService;

    /**
     * Used only by upgrade, which hands it the decoded byte array and the request's type value.
     */
    @Autowired
    TcpClient1 tcpClient;

    /**
     * Publishes the MQTT device commands, and its static master field decides which node receives
     * port 5 over-current settings.
     */
    @Autowired
    MqttClientMsgBack mqttClientMsgBack;

    /**
     * Supplies alarm history, deletes it, and gives the per-level counts.
     */
    @Autowired
    AlarmInfoService alarmInfoService;
    /**
     * Queries and clears operation logs, and stores the entries built by addLog and by the command
     * handlers.
     */
    @Autowired
    LogInfoService logInfoService;


    //连接信息
    @RequestMapping(value = "/basicData", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData basicData() {
        ReturnData returnData = new ReturnData();
        returnData.setData(basicService.getBasicData());
        return returnData;
    }

    //修改信息
    @RequestMapping(value = "/updateBasic", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData updateBasic(@RequestBody Map<String, String> map) {
        // A null or empty body returns null instead of a ReturnData, so the service is never
        // called with nothing to update.
        if(map != null && map.size() > 0) {
            ReturnData returnData = new ReturnData();
            returnData.setData(basicService.updateBasic(map));
            return returnData;
        }
        return null;
    }

    //修改端口禁用
    @RequestMapping(value = "/updatePortDisable", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData updatePortDisable(@RequestBody Map<String, String> map) {
        // Both port and disable keys must be present, but their values are not checked for
        // emptiness here.
        if(map != null && map.size() > 0 && map.containsKey("port") && map.containsKey("disable")) {
            ReturnData returnData = new ReturnData();
            returnData.setData(basicService.updatePortDisable(map));
            return returnData;
        }
        return null;
    }

    //阈值信息
    @RequestMapping(value = "/alarmData", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData alarmData() {
        ReturnData returnData = new ReturnData();
        returnData.setData(basicService.alarmData());
        return returnData;
    }
    //修改阈值信息
    @RequestMapping(value = "/updateAlarm", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData updateAlarm(@RequestBody Map<String, String> map) {
        if(map != null && map.size() > 0) {
            ReturnData returnData = new ReturnData();
            returnData.setData(basicService.updateAlarm(map));
            return returnData;
        }
        return null;
    }

    //端口模块状态
    @RequestMapping(value = "/portData", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData portData(@RequestBody Map<String, String> map) {
        // StringUtils.isEmpty treats both null and "" as empty, so a missing or blank number
        // yields a null response.
        if(null != map && map.containsKey("number") && !StringUtils.isEmpty(map.get("number")) ) {
            ReturnData returnData = new ReturnData();
            returnData.setData(basicService.portData(map.get("number")));
            return returnData;
        }
        return null;
    }

    //修改端口模块数量
    @RequestMapping(value = "/updatePort", method = RequestMethod.POST)
    public ReturnData updatePort(@RequestBody Map<String, String> map) {
        // Has no @ResponseBody, but @RestController still serializes the returned ReturnData as
        // the body.
        if(map != null && map.size() > 0) {
            ReturnData returnData = new ReturnData();
            returnData.setData(basicService.updatePort(map));
            return returnData;
        }
        return null;
    }

    //检测地址连通性
    @RequestMapping(value = "/pingAddress", method = RequestMethod.POST)
    public ReturnData pingAddress(@RequestBody List<String> ips) {
        ReturnData returnData = new ReturnData();
        // The list goes to the service unchecked, so pingAddress receives a null or empty list as
        // is.
        returnData.setData(basicService.pingAddress(ips));
        return returnData;
    }


    //历史警告
    @RequestMapping(value = "/alarmDetail", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData alarmDetail(@RequestBody Map<String, String> map) {
        ReturnData returnData = new ReturnData();

        // The filter map is passed through unchecked, unlike the update endpoints.
        returnData.setData(alarmInfoService.queryAlarm(map));
        return returnData;
    }

    //删除历史警告
    @RequestMapping(value = "/deleteDetail", method = RequestMethod.POST)
    public ReturnData deleteDetail() {
        ReturnData returnData = new ReturnData();
        returnData.setData(alarmInfoService.deleteDetail());
        return returnData;
    }

    //配置网络
    @RequestMapping(value = "/ipConfiguration", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData ipConfiguration(@RequestBody Map<String, String> map) throws Exception {
        // The handler declares throws Exception, so any exception from ipConfiguration reaches
        // Spring's error handling.
        if(map != null && map.size() > 0 ) {
            ReturnData returnData = new ReturnData();
            returnData.setData(basicService.ipConfiguration(map));
            return returnData;
        }
        return null;
    }



    //升级：将字节数组异步发送给设备
    @RequestMapping(value = "/upgrade", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData upgrade(@RequestBody Map<String, String> map) {

        ReturnData returnData = new ReturnData();
        // Starts as false, so a null or empty body reports failure without touching the device.
        returnData.setData(false);
        if(map != null && map.size() > 0) {
            // Turns the array text into a plain comma list: for example, "[1, 2, 255]" loses its
            // brackets and all whitespace and becomes "1,2,255".
            String str = StringUtils.strip(map.get("array"),"[]").replaceAll("\\s*","");
            String[] strings = str.split(",");
            // A non-numeric element makes parseInt throw here, before any thread is started.
            int[] array = Arrays.asList(strings).stream().mapToInt(Integer::parseInt).toArray();
            byte[] data = new byte[array.length];
            for (int i = 0; i < array.length; i++) {
                // The narrowing cast keeps only the low 8 bits, so 255 becomes -1 and 256 becomes
                // 0.
                data[i]= (byte) array[i];
            }
            // The send runs on a new thread so the request returns at once, and the lambda
            // captures data and map for later use.
            new Thread(() -> {
                try {
                    tcpClient.sendBytes(data, map.get("type"));
                } catch (Exception e) {
                    // A failed send is only printed, because the response has already been set to
                    // true.
                    e.printStackTrace();
                }
            }).start();

            // true means only that the send was started, not that it finished.
            returnData.setData(true);

        }
        return returnData;
    }
    /////////////////////////操作日志/////////////////////////
    //日志列表
    @RequestMapping(value = "/logDetail", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData logDetail(@RequestBody Map<String, String> map) {
        ReturnData returnData = new ReturnData();

        // As in alarmDetail, the filter map goes to the service unchecked.
        returnData.setData(logInfoService.queryLog(map));
        return returnData;
    }

    @RequestMapping(value = "/addLog", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData addLog(@RequestBody Map<String, String> map) {
        ReturnData returnData = new ReturnData();
        if(null != map && map.size() > 0){
            // switchModel converts the string map into the log model that add stores.
            logInfoService.add(logInfoService.switchModel(map));
            // Success is reported as the string "true", not the boolean used by upgrade, and an
            // empty body leaves data unset.
            returnData.setData("true");
        }
        return returnData;
    }
    //日志清除
    @RequestMapping(value = "/deleteLog", method = RequestMethod.POST)
    public ReturnData deleteLog() {
        ReturnData returnData = new ReturnData();
        returnData.setData(logInfoService.deleteLog());
        return returnData;
    }

    //////////////////////告警数量////////////////////////////
    @RequestMapping(value = "/alarmGradeCount", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData alarmGradeCount() {
        // Each level is counted by a separate service call, and the response data maps the keys
        // Fatal, Warn and Error to those counts.
        Map<String, Object> result = new HashMap<>();
        ReturnData returnData = new ReturnData();
        result.put("Fatal", alarmInfoService.getJboxCountByLevel("Fatal"));
        result.put("Warn", alarmInfoService.getJboxCountByLevel("Warn"));
        result.put("Error", alarmInfoService.getJboxCountByLevel("Error"));
        returnData.setData(result);
        return returnData;
    }

    //////////////////////发送命令////////////////////////////
    @RequestMapping(value = "/sendContent", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData sendContent(@RequestBody Map<String, String> map) {
        ReturnData returnData = new ReturnData();
        // If topic or content is missing, the request still returns a ReturnData with no data, and
        // nothing is sent.
        if(map.containsKey("topic") && map.containsKey("content")){
            returnData.setData(basicService.sendContent(map));
        }
        return returnData;
    }
    //端口过流表
    @RequestMapping(value = "/portCurrentOver", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData portCurrentOver(@RequestBody Map<String, String> map) {
        ReturnData returnData = new ReturnData();
        // mcu is the only key required before the call is delegated.
        if(null != map && map.size() > 0 && map.containsKey("mcu")){
            returnData.setData(basicService.portCurrentOver(map));
        }
        return returnData;
    }
    //端口接地绝缘检测结果表
    @RequestMapping(value = "/portGfdRefresh", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData portGfdRefresh(@RequestBody Map<String, String> map) throws Exception {
        ReturnData returnData = new ReturnData();

        // Reads the server's local clock to keep detection requests away from the top of the hour.
        Calendar cal = Calendar.getInstance();
        int mi = cal.get(Calendar.MINUTE);
        int s = cal.get(Calendar.SECOND);

        // Because && binds tighter than ||, this rejects the window from mm:59:40 to mm:00:20
        // inclusive: 10:59:45 and 11:00:20 are refused, while 10:59:39 and 11:00:21 pass.
        if(mi == 59 && s >=40 || mi == 0 && s <=20) {
            throw new JrsfServiceException("当前为整点前后，请稍后再进行检测操作!");
        }
        // The time check runs first, so even a request missing topic or content is refused inside
        // the window.
        if(map.containsKey("topic") && map.containsKey("content")){
            returnData.setData(basicService.portGfdRefresh(map));
        }
        return returnData;
    }
    //设备重启
    @RequestMapping(value = "/softRestart", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData softRestart(@RequestBody Map<String, Integer> map) throws Exception {

        // The number must be present and non-null, otherwise JrsfServiceException is thrown rather
        // than null returned.
        if(null != map && map.containsKey("number") && null != map.get("number")){
            ReturnData returnData = new ReturnData();
            returnData.setData(map);
            // The node number goes into the topic path, so number 1 gives
            // PNODE/1/Command/SoftReboot, and the command carries an empty payload.
            String topic = "PNODE/" + map.get("number") + "/Command/SoftReboot";
            mqttClientMsgBack.publishToSubscribers("",topic);
            return returnData;
        }
        throw new JrsfServiceException("参数不能为空!");
    }
    //切换主备
    @RequestMapping(value = "/switch", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData switchAs(@RequestBody Map<String, Integer> map) throws Exception {

        if(null != map && map.containsKey("index") && null != map.get("index")){
            ReturnData returnData = new ReturnData();
            returnData.setData(map);
            String topic1 = "PNODE/0/Command/Switch";
            String topic2 = "PNODE/1/Command/Switch";
            // Both nodes get the same JSON body, for example {"index":0}.
            mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map),topic1);
            mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map),topic2);
            //日志记录
            Map<String,String> logMap = new HashMap<>();
            // These four fields are the same in every operator log built in this class, and only
            // logDetail differs.
            logMap.put("logType","1");
            logMap.put("equipmentType", "2");
            logMap.put("logGrade", "Info");
            logMap.put("logSource","用户操作");
            // The Integer is unboxed for the comparison: 0 logs a switch to PNCA, and any other
            // value logs a switch to PNCB.
            if(map.get("index") == 0){
                logMap.put("logDetail","主备切换到PNCA-主");
            }else{
                logMap.put("logDetail","主备切换到PNCB-主");
            }
            // Logged only after both publish calls return without throwing.
            logInfoService.add(logInfoService.switchModel(logMap));
            return returnData;
        }
        throw new JrsfServiceException("参数不能为空!");
    }

    //设置GFDTime 以小时为单位
    @RequestMapping(value = "/gfdTime", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData gfdTime(@RequestBody Map<String, Integer> map) throws Exception {

        // The key must be exactly GfdTime, and its value is in hours.
        if(null != map && map.containsKey("GfdTime") && null != map.get("GfdTime")){
            ReturnData returnData = new ReturnData();
            returnData.setData(map);
            String topic1 = "PNODE/0/Command/GfdTime";
            String topic2 = "PNODE/1/Command/GfdTime";
            mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map),topic1);
            mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map),topic2);
            //日志记录
            Map<String,String> logMap = new HashMap<>();
            logMap.put("logType","1");
            logMap.put("equipmentType", "2");
            logMap.put("logGrade", "Info");
            logMap.put("logSource","用户操作");
            // For example, GfdTime 24 yields the detail 保存接地间隔检测为24h.
            logMap.put("logDetail","保存接地间隔检测为" + map.get("GfdTime") + "h");
            logInfoService.add(logInfoService.switchModel(logMap));
            return returnData;
        }
        throw new JrsfServiceException("参数不能为空!");
    }

    //设置过流时间过流门限
    @RequestMapping(value = "/setOverCurrent", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData setOverCurrent(@RequestBody Map<String, Integer> map) throws Exception {

        // index, dacValue and dacTime must all be present and non-null, and any gap throws.
        if(    null != map && map.containsKey("index") && null != map.get("index")
            && map.containsKey("dacValue") && null != map.get("dacValue")
            && map.containsKey("dacTime") && null != map.get("dacTime")
        ){
            ReturnData returnData = new ReturnData();
            returnData.setData(map);
            // Unboxed once for the port-5 check below.
            int indexInt = map.get("index");
            String topic1 = "PNODE/0/Command/SetOverCurrent";
            String topic2 = "PNODE/1/Command/SetOverCurrent";
            if(indexInt == 5){
                //端口5只发给当前为主的节点
                if(MqttClientMsgBack.master == 0){
                    mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map),topic1);
                }else{
                    mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map),topic2);
                }
            }else{
                // Any other port index goes to both nodes with the same body.
                mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map),topic1);
                mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map),topic2);
            }
            //日志记录
            Map<String,String> logMap = new HashMap<>();
            logMap.put("logType","1");
            logMap.put("equipmentType", "2");
            logMap.put("logGrade", "Info");
            logMap.put("logSource","用户操作");
            // Appending "" turns each Integer into text, so index 3, dacValue 100 and dacTime 50
            // give 保存端口3工作参数配置(过流门限值:100,过流门限时间:50).
            String index = map.get("index") + "";
            String dacValue = map.get("dacValue") + "";
            String dacTime = map.get("dacTime") + "";
            logMap.put("logDetail","保存端口" + index + "工作参数配置(过流门限值:"+dacValue+",过流门限时间:"+dacTime+")");
            logInfoService.add(logInfoService.switchModel(logMap));
            return returnData;
        }
        throw new JrsfServiceException("参数不能为空!");
    }

    //发送命令，查询端口类型
    @RequestMapping(value = "/searchPort", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData searchPort() throws Exception {
        ReturnData returnData = new ReturnData();
        String topic1 = "PNODE/0/Command/CheckConfig";
        String topic2 = "PNODE/1/Command/CheckConfig";
        // Empty payloads go to both nodes' CheckConfig topics, and no reply is awaited, so the
        // response carries no data.
        mqttClientMsgBack.publishToSubscribers("",topic1);
        mqttClientMsgBack.publishToSubscribers("",topic2);
        return returnData;
    }



}
