/*
 * Serves the log records kept by LogInfoService over HTTP under /api/log. Each endpoint builds a
 * ReturnData around one service call, except the export: it asks queryLog for a single page big
 * enough to hold every row and streams those rows to the client as a UTF-8 text attachment.
 */
package com.ae.ems.signal;

import com.ae.ems.ReturnData;
import com.ae.ems.entity.jbox.model.LogModel;
import com.ae.ems.service.impl.jbox.LogInfoService;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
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

    @Autowired
    LogInfoService logInfoService;

    @ApiOperation("日志详情")
    @RequestMapping(path = "/logDetail", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData logDetail(@RequestBody Map<String, String> map) {
        ReturnData returnData = new ReturnData();
        // The posted map goes to queryLog as-is, so paging and filtering keys come from the client
        // and the service's result becomes the response data.
        returnData.setData(logInfoService.queryLog(map));
        return returnData;
    }

    @ApiOperation("删除日志")
    @RequestMapping(path = "/deleteLog", method = RequestMethod.POST)
    public ReturnData deleteLog() {
        ReturnData returnData = new ReturnData();
        // No filter is taken, and the service's return value is passed back to the caller
        // unchanged.
        returnData.setData(logInfoService.deleteLog());
        return returnData;
    }

    @ApiOperation("导出日志txt")
    @RequestMapping(path = "/exportLog", method = RequestMethod.GET)
    public void exportLog(HttpServletResponse response) throws IOException {
        // every log row, newest first, one tab-separated line each
        Map<String, String> param = new HashMap<>();
        // Setting the page size to Integer.MAX_VALUE lets one queryLog call return all rows, so no
        // paging loop is needed.
        param.put("size", String.valueOf(Integer.MAX_VALUE));
        // A new SimpleDateFormat per request, because that class is not thread-safe and this
        // controller is shared across requests.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder text = new StringBuilder();
        // queryLog's result is a map whose "data" entry holds the row list, so it is cast to
        // List<LogModel> here.
        for (LogModel log : (List<LogModel>) logInfoService.queryLog(param).get("data")) {
            text.append(format.format(log.getLogTime())).append('\t').append(log.getLogGrade()).append('\t')
                    .append(log.getLogSource()).append('\t').append(log.getLogDetail()).append("\r\n");
        }
        response.setContentType("text/plain;charset=UTF-8");
        // The Chinese file name is URL-encoded so that the non-ASCII name can travel in the
        // header.
        response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode("日志.txt", "UTF-8"));
        // The bytes are encoded as UTF-8 to match the charset declared in the content type.
        response.getOutputStream().write(text.toString().getBytes(StandardCharsets.UTF_8));

    }


}
