/*
 * Serves POST endpoints under /api/webAll for the web pages. One returns shore-base alarm level
 * counts from WebAllService wrapped in a ReturnData. The other builds a fixed ControlModel and
 * sends it through TcpSendService.
 */
package com.ae.ems.jbox;

import com.ae.ems.ReturnData;
import com.ae.ems.entity.shorebase.ControlModel;
import com.ae.ems.service.impl.WebAllService;
import com.ae.ems.service.impl.shorebase.TcpSendService;
import com.ae.ems.service.tcp.shorebase.ShorebaseNettyTcpClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Web页面接口
 */
@RestController
@RequestMapping("/api/webAll")
public class WebAllController {

    @Autowired
    WebAllService webAllService;
    @Autowired
    ShorebaseNettyTcpClient nettyTcpClient;

    /**
     * Sends the control command built by test.
     */
    @Autowired
    TcpSendService tcpSendService;

    //获取岸基告警等级数
    @RequestMapping(value = "/alarmGradeCount", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData alarmGradeCount() {
        ReturnData returnData = new ReturnData();
        returnData.setData(webAllService.alarmGradeCount());
        return returnData;
    }


    @RequestMapping(value = "/test", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData test() {
        ReturnData returnData = new ReturnData();
        // The loop runs exactly once, so each request sends one command.
        for (int i = 0; i < 1; i++) {
            try {
                ControlModel controlModel = new ControlModel();
                controlModel.setRemoteSwitch(true);
                // Every call sends the same fixed command, with remote switch on and overall
                // voltage 200.
                controlModel.setOverallVoltage(200);
                tcpSendService.sendControlCommandConfig(controlModel);
            } catch (Exception e) {
                // A send failure is only printed, and the empty ReturnData is returned either way.
                e.printStackTrace();
            }

        }

        return returnData;
    }
}
