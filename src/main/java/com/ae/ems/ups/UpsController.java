/*
 * Exposes POST endpoints under /api/ups that send UPS control commands through UpsSendService. For
 * the command actions, it also pushes a log entry describing the user operation to the front end
 * through LogInfoService on topic "Ocean/signal/logWeb". The charge and discharge handlers choose
 * a command sequence from the "state" value and pause 100 ms after commands. Link status combines
 * the static UpsTcpClient.tcpUpsConnected flag with UpsParseService.sendFlag, and tcpConnect opens
 * or closes two UPS TCP links together while recording the request in the static
 * UpsSendService.upsTcpSign.
 */
package com.ae.ems.ups;

import com.ae.ems.ReturnData;
import com.ae.ems.service.impl.jbox.LogInfoService;
import com.ae.ems.service.impl.ups.UpsParseService;
import com.ae.ems.service.impl.ups.UpsSendService;
import com.ae.ems.service.tcp.ups.UpsTcpClient;
import com.solvono.common.exception.JrsfServiceException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/ups")
public class UpsController {

    @Autowired
    UpsSendService upsSendService;

    @Autowired
    LogInfoService logInfoService;

    @Lazy
    @Autowired
    UpsTcpClient upsTcpClient;

    @RequestMapping(value = "/recharge", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData recharge( @RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null == map || !map.containsKey("state")) {
            throw new JrsfServiceException("参数缺失!");
        } else {
            int sign = map.get("state");
            // state 2 sends no command and only waits 200 ms, yet the charging log below is still
            // pushed.
            if (2 == sign) {
                Thread.sleep(100);
                Thread.sleep(100);
            }else if (1 == sign) {
                upsSendService.sendUpsDisconnectCommand();
                Thread.sleep(100);
                upsSendService.sendUpsChargingCommand();
                Thread.sleep(100);
            }else{
                upsSendService.sendUpsChargingCommand();
                Thread.sleep(100);
            }
            // The log is built for every state that reaches here, so each call pushes the charging
            // entry after its commands return.
            Map<String, String> logMap = new HashMap<>();
            // The pattern yyyy-MM-dd HH:mm:ss gives the server's local time to the second, and a
            // new formatter is made on each call.
            String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // logType "3" and logGrade "Info" are the same for every log entry this class pushes.
            logMap.put("logType", "3");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "下发ups充电指令");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        }
        return returnData;
    }

    @RequestMapping(value = "/discharging", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData discharging( @RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null == map || !map.containsKey("state")) {
            throw new JrsfServiceException("参数缺失!");
        } else {
            int sign = map.get("state");
            // Unlike recharge, state 1 here returns early after 100 ms, with no command and no
            // log.
            if (1 == sign) {
                Thread.sleep(100);
                return returnData;
            }else if(2 == sign){
                // state 2 disconnects before discharging, and each command is followed by a 100 ms
                // pause.
                upsSendService.sendUpsDisconnectCommand();
                Thread.sleep(100);
                upsSendService.sendUpsDischargeCommand();
                Thread.sleep(100);
            } else {
                upsSendService.sendUpsDischargeCommand();
                Thread.sleep(100);
            }
            Map<String, String> logMap = new HashMap<>();
            String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            logMap.put("logType", "3");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "下发ups放电指令");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        }
        return returnData;
    }

    @RequestMapping(value = "/rouseOrDormancy",method = RequestMethod.POST)
    @ResponseBody
    public ReturnData rouseOrDormancy( @RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null == map || !map.containsKey("type")) {
            throw new JrsfServiceException("参数缺失!");
        } else {
            int sign = map.get("type");
            Map<String, String> logMap = new HashMap<>();
            String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            // Waking always sends its command and pushes a log; the 100 ms pause comes after the
            // log.
            if (0 == sign) {
                upsSendService.sendUpsActivationCommand2();
                logMap.put("logType", "3");
                logMap.put("logGrade", "Info");
                logMap.put("logTime", logTime);
                logMap.put("logSource", "用户操作");
                logMap.put("logDetail", "下发ups唤醒指令");
                logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
                Thread.sleep(100);
            } else if(1 == sign){
                // Dormancy is sent only while UpsParseService.upsStateSign is 0. Otherwise type 1
                // sends nothing and pushes no log.
                if(0 == UpsParseService.upsStateSign) {
                    upsSendService.sendUpsDormancyCommand2();
                    logMap.put("logType", "3");
                    logMap.put("logGrade", "Info");
                    logMap.put("logTime", logTime);
                    logMap.put("logSource", "用户操作");
                    logMap.put("logDetail", "下发ups休眠指令");
                    logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
                    Thread.sleep(100);
                }
            }
            // The request map is echoed for every type, including values other than 0 and 1, which
            // send nothing.
            returnData.setData(map);
        }
        return returnData;
    }


    @RequestMapping(value = "/getTcpConnected",method = RequestMethod.POST)
    @ResponseBody
    public ReturnData getTcpConnected(){
        ReturnData returnData = new ReturnData();
        Map<String, Object> map = new HashMap<>();
        // The result is 2 when sendFlag is 1 and the link is up; otherwise it is 0 when connected
        // and 1 when not. For example, connected with sendFlag 0 gives 0, and disconnected gives 1
        // whatever sendFlag is.
        if (1 == UpsParseService.sendFlag && UpsTcpClient.tcpUpsConnected) {
            map.put("upsConnected",2);
        }else{
            map.put("upsConnected",UpsTcpClient.tcpUpsConnected ? 0 :1 );
        }
        returnData.setData(map);
        return returnData;
    }

    @RequestMapping(value = "/tcpConnect", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData tcpConnect(@RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null == map || !map.containsKey("state")) {
            throw new JrsfServiceException("参数缺失!");
        }else {
            int sign = map.get("state");
            // Connects only when both link flags are false. If either link is already up, state 0
            // opens neither and leaves upsTcpSign unchanged.
            if (0 == sign && !UpsTcpClient.tcpUpsConnected && !UpsTcpClient.tcpUpsConnected2) {
                upsTcpClient.connect();
                upsTcpClient.connect2();
                UpsSendService.upsTcpSign = 0;
            }else if (1 == sign){
                    // state 1 closes link 1 and then link 2 whatever the flags say; other state
                    // values only echo the map.
                    upsTcpClient.disConnect(1);
                    upsTcpClient.disConnect(2);
                    UpsSendService.upsTcpSign = 1;
            }
            returnData.setData(map);
        }
        return returnData;
    }

    @RequestMapping(value = "/disconnect",method = RequestMethod.POST)
    @ResponseBody
    public ReturnData disconnect() throws Exception {
        ReturnData returnData = new ReturnData();
        // The log is pushed after the command returns, so a send that throws produces no log
        // entry.
        upsSendService.sendUpsDisconnectCommand();
        Map<String, String> logMap = new HashMap<>();
        String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        logMap.put("logType", "3");
        logMap.put("logGrade", "Info");
        logMap.put("logTime", logTime);
        logMap.put("logSource", "用户操作");
        logMap.put("logDetail", "下发断开充放电指令");
        logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        return returnData;
    }

    @RequestMapping(value = "/disconnectBms",method = RequestMethod.POST)
    @ResponseBody
    public ReturnData disconnectBms() throws Exception {
        ReturnData returnData = new ReturnData();
        // As with disconnect, the log is pushed only after this command returns without throwing.
        upsSendService.sendUpsBreakBmsCommand2();
        Map<String, String> logMap = new HashMap<>();
        String logTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        logMap.put("logType", "3");
        logMap.put("logGrade", "Info");
        logMap.put("logTime", logTime);
        logMap.put("logSource", "用户操作");
        logMap.put("logDetail", "下发断开BMS指令");
        logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        return returnData;
    }

    /**
     * This method has no request mapping, so it cannot be reached over HTTP, and it returns an
     * empty ReturnData.
     */
    public ReturnData GetAlarmCount()
    {
        ReturnData returnData = new ReturnData();
        return returnData;
    }

}
