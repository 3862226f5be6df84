package com.ae.ems.signal;

import com.ae.ems.ReturnData;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 日志 控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/api/log")
@Api(tags = "日志")
public class LogController {

    @Autowired
    IotDBSessionConfig iotDBSessionConfig;

    @Autowired
    MqttClientMsgBack mqttClientMsgBack;


    @ApiOperation("日志详情")
    @RequestMapping(path = "/logDetail", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData logDetail(@RequestBody Map<String, String> map) {
        ReturnData returnData = new ReturnData();
        return returnData;
    }

    @ApiOperation("删除日志")
    @RequestMapping(path = "/deleteLog", method = RequestMethod.POST)
    public ReturnData deleteLog() {
        ReturnData returnData = new ReturnData();
        return returnData;
    }

    @ApiOperation("导出日志txt")
    @RequestMapping(path = "/exportLog", method = RequestMethod.GET)
    public void exportLog(HttpServletResponse response) throws UnsupportedEncodingException {


    }


}
