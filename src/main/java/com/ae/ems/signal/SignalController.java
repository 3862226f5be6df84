/*
 * Drives a signal device from HTTP endpoints under /api/sine. Connection settings are read from
 * and written back to signal.json through JsonUtil, and the static parameterSignalMap keeps the
 * last read. The tcpJoin endpoint opens or closes the TCP data and command links. The ftpJoin
 * endpoint opens or closes the shared FtpClient.ftp session, which the FTP endpoints check before
 * they act. Sine waves are generated by SignalService, sent as text commands through
 * SignalSendService, or resent on a timer by SignalScheduler. Most user actions send a log entry
 * to the "Ocean/signal/logWeb" topic through LogInfoService.sendToFront.
 */
package com.ae.ems.signal;

import com.ae.ems.ReturnData;
import com.ae.ems.Sine;
import com.ae.ems.ftp.FtpClient;
import com.ae.ems.service.impl.jbox.LogInfoService;
import com.ae.ems.service.impl.signal.SignalScheduler;
import com.ae.ems.service.impl.signal.SignalSendService;
import com.ae.ems.service.impl.signal.SignalService;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.ae.ems.service.tcp.signal.SignalTcpClient;
import com.ae.ems.service.util.JsonUtil;
import com.alibaba.fastjson.JSON;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 正弦波信号 控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/api/sine")
@Api(tags = "正弦波信号")
public class SignalController {

    @Autowired
    SignalService signalService;
    @Autowired
    SignalTcpClient signalTcpClient;
    @Autowired
    SignalSendService signalSendService;
    @Autowired
    SignalScheduler signalScheduler;

    @Autowired
    IotDBSessionConfig iotDBSessionConfig;

    @Autowired
    LogInfoService logInfoService;

    @Autowired
    MqttClientMsgBack mqttClientMsgBack;

    @Autowired
    FtpClient ftpClient;

    /**
     * A static cache of the parsed signal.json, shared by every request and instance. It stays
     * null until an endpoint first reads the file, and it is re-read after each write so it
     * matches the file.
     */
    public static Map<String, Object> parameterSignalMap = null;


    @RequestMapping(path = "/getParameter", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation("获取配置文件参数")
    public ReturnData getParameter() {
        ReturnData returnData = new ReturnData();
        // The file is re-read on every call, so edits made to signal.json outside this class show
        // up here.
        parameterSignalMap = JsonUtil.getParameter("signal.json");
        returnData.setData(parameterSignalMap);
        return returnData;
    }

    @RequestMapping(path = "/tcpJoin", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation("设备tcp连接")
    public ReturnData equipmentJoin(@RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();

        // A null body or a missing "tcpJoin" key falls through to the "参数缺失!" exception.
        if (null != map && map.containsKey("tcpJoin")) {
            int join = map.get("tcpJoin");
            // A value of 0 opens both links, 1 closes both, and any other value leaves the links
            // alone but is still written to signal.json.
            if (0 == join) {
                parameterSignalMap = JsonUtil.getParameter("signal.json");
                String ip = parameterSignalMap.get("ip") + "";
                // The value is string-concatenated before parsing, so a missing key becomes the
                // text "null" and Integer.parseInt throws NumberFormatException.
                int dataPort = Integer.parseInt(parameterSignalMap.get("dataPort") + "");
                int commandPort = Integer.parseInt(parameterSignalMap.get("commandPort") + "");
                // Two links are opened to the same host: connect for the data port and connect2
                // for the command port. On disconnect they are closed by the indexes 1 and 2.
                signalTcpClient.connect(ip, dataPort);
                signalTcpClient.connect2(ip, commandPort);
            } else if (1 == join) {
                signalTcpClient.disConnect(1);
                signalTcpClient.disConnect(2);
            }
            // The state the client asked for is saved to signal.json after the connect or
            // disconnect runs, and the cache is then refreshed from the file.
            JsonUtil.updateParameter2(map, "signal.json");
            parameterSignalMap = JsonUtil.getParameter("signal.json");
            returnData.setData(map);
        } else {
            throw new Exception("参数缺失!");
        }
        return returnData;
    }

    @RequestMapping(path = "/ftpJoin", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation("设备ftp连接")
    public ReturnData ftpJoin(@RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();

        if (null != map && map.containsKey("ftpJoin")) {
            int join = map.get("ftpJoin");
            if (0 == join) {
                parameterSignalMap = JsonUtil.getParameter("signal.json");
                String ip = parameterSignalMap.get("ip") + "";
                int ftpPort = Integer.parseInt(parameterSignalMap.get("ftpPort") + "");
                String username = parameterSignalMap.get("username") + "";
                String password = parameterSignalMap.get("password") + "";
                String directory = parameterSignalMap.get("directory") + "";
                // The session goes into the static FtpClient.ftp, so every later FTP endpoint, in
                // any request, uses this one connection until ftpJoin is called with 1.
                FtpClient.ftp = ftpClient.connect(ip, ftpPort, username, password, directory);
            } else if (1 == join) {
                // The null check lets a disconnect request run safely when no session is open.
                // Clearing the field afterwards makes the FTP endpoints report "ftp未连接!".
                if (null != FtpClient.ftp) {
                    FtpClient.ftp.disconnect();
                    FtpClient.ftp = null;
                }
            }
            JsonUtil.updateParameter2(map, "signal.json");
            parameterSignalMap = JsonUtil.getParameter("signal.json");
            returnData.setData(map);
        } else {
            throw new Exception("参数缺失!");
        }
        return returnData;
    }

    @ApiOperation("配置")
    @RequestMapping(path = "/config", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData config(@RequestBody Map<String, String> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null != map) {
            // Unlike the join endpoints, this one writes a String map through updateParameter
            // rather than updateParameter2.
            JsonUtil.updateParameter(map, "signal.json");
            parameterSignalMap = JsonUtil.getParameter("signal.json");
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("logGrade", "Info");
            // The log time is Date.toString text, not the yyyy-MM-dd HH:mm:ss form used for the
            // sent-command message.
            logMap.put("logTime", new Date().toString());
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "参数配置成功");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
            returnData.setData(map);
        } else {
            throw new Exception("参数缺失!");
        }
        return returnData;
    }

    /**
     * Maps the client's sample-rate index to Hz. 2 gives 16000 and 3 gives 24000. Because default
     * shares the case 1 branch, any other index, such as 0 or 7, gives 8000.
     */
    private int GetSampleRate(int index) {
        switch (index) {
            default:
            case 1:
                return 8000;
            case 2:
                return 16000;
            case 3:
                return 24000;
        }
    }

    @ApiOperation("单频信号生成")
    @RequestMapping(path = "/single", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData single(@RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();
        // All four keys must be present, otherwise "参数缺失!" is thrown. The values arrive as Integer
        // and are widened to double where the service expects it, so for example frequency 440
        // becomes 440.0.
        if (null != map && map.containsKey("frequency") && map.containsKey("duration") && map.containsKey("sampleRate") && map.containsKey("peak")) {
            double frequency = map.get("frequency");
            double duration = map.get("duration");
            int sampleRate = this.GetSampleRate(map.get("sampleRate"));
            int peak = map.get("peak");
            Sine sine = signalService.sineSingle(frequency, duration, sampleRate, peak);
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", new Date().toString());
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "单频信号生成成功");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
            returnData.setData(sine);
        } else {
            throw new Exception("参数缺失!");
        }
        return returnData;
    }

    @ApiOperation("扫频信号生成")
    @RequestMapping(path = "/sweep", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData sweep(@RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null != map && map.containsKey("f0") && map.containsKey("f1") && map.containsKey("duration")
                && map.containsKey("sampleRate") && map.containsKey("peak")) {
            double f0 = map.get("f0");
            double f1 = map.get("f1");
            // Equal start and end frequencies are rejected with code 500 and a message instead of
            // an exception, so no sweep is generated and nothing is logged.
            if (f0 == f1) {
                returnData.setMsg("f0与f1的值不能相等");
                returnData.setCode(500);
                return returnData;
            }
            double duration = map.get("duration");
            int sampleRate = this.GetSampleRate(map.get("sampleRate"));
            int peak = map.get("peak");
            Sine sine = signalService.sineSweep(f0, f1, duration, sampleRate, peak);
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", new Date().toString());
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "扫频信号生成成功");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
            returnData.setData(sine);
        } else {
            throw new Exception("参数缺失!");
        }
        return returnData;
    }

    @ApiOperation("本地保存音频文件")
    @RequestMapping(path = "/localSave", method = RequestMethod.GET)
    @ResponseBody
    public void localSave(HttpServletResponse response) throws UnsupportedEncodingException {
        String filename = URLEncoder.encode("文件名.wav", "UTF-8");
        response.setContentType("application/x-download");
        response.setHeader("Content-Disposition", "attachment;filename=" + filename);
        Map<String, String> logMap = new HashMap<>();
        logMap.put("logType", "1");
        logMap.put("logGrade", "Info");
        logMap.put("logTime", new Date().toString());
        logMap.put("logSource", "用户操作");
        // Both streams are try-with-resources, so they are closed even if copying fails. The
        // source file is whatever signalService.localSave() returns.
        try (ServletOutputStream out = response.getOutputStream();
             InputStream stream = Files.newInputStream(signalService.localSave().toPath());) {
            byte[] buff = new byte[1024];
            int length = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((length = stream.read(buff)) > 0) {
                out.write(buff, 0, length);
            }
            stream.close();
            out.close();
            out.flush();
            logMap.put("logDetail", "本地保存音频文件成功");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } catch (IOException e) {
            logMap.put("logDetail", "本地保存音频文件失败");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
            e.printStackTrace();
        }
    }

    @ApiOperation("保存音频文件并加载到ftp")
    @RequestMapping(path = "/sineLoading", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData sineLoading(@RequestBody Map<String, String> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null != map && map.containsKey("fileName")) {
            if (null != FtpClient.ftp) {
                String fileName = map.get("fileName");
                // The file produced by signalService.localSave() is uploaded to the FTP server
                // under the client's fileName, through the shared session.
                ftpClient.upload(FtpClient.ftp, fileName, signalService.localSave());
            } else {
                throw new Exception("ftp未连接!");
            }
        } else {
            throw new Exception("参数缺失!");
        }
        return returnData;
    }


    @ApiOperation("文件上传")
    @RequestMapping(path = "/upload", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData upload(@RequestParam MultipartFile file, //文件
                             HttpServletRequest request,
                             HttpServletResponse response) throws Exception {
        ReturnData returnData = new ReturnData();
        // The file is stored first. The log entry is sent only if upload returns without throwing.
        signalService.upload(file);
        Map<String, String> logMap = new HashMap<>();
        logMap.put("logType", "1");
        logMap.put("logGrade", "Info");
        logMap.put("logTime", new Date().toString());
        logMap.put("logSource", "用户操作");
        logMap.put("logDetail", "文件上传");
        logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        return returnData;
    }

    @ApiOperation("预览波形")
    @RequestMapping(path = "/preview", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData preview() throws Exception {
        ReturnData returnData = new ReturnData();
        returnData.setData(signalService.preview());
        return returnData;
    }


    @ApiOperation("ftp文件加载")
    @RequestMapping(path = "/loading", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData loading(@RequestBody Map<String, String> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null != map && map.containsKey("fileName")) {
            if (null != FtpClient.ftp) {
                String fileName = map.get("fileName");
                // This has the same checks as sineLoading, but it passes null where sineLoading
                // passes the locally saved file.
                ftpClient.upload(FtpClient.ftp, fileName, null);
            } else {
                throw new Exception("ftp未连接!");
            }
        } else {
            throw new Exception("参数缺失!");
        }
        return returnData;
    }

    @ApiOperation("tcp自定义指令")
    @RequestMapping(path = "/custom", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData custom(@RequestBody Map<String, String> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null != map && map.containsKey("custom")) {
            String custom = map.get("custom");
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", new Date().toString());
            logMap.put("logSource", "用户操作");
            // sendCommand reports success as a boolean. On false, the failure is logged before the
            // exception is thrown, so the front end sees the log entry even though the request
            // fails.
            if (signalSendService.sendCommand(custom)) {
                logMap.put("logDetail", "发送指令" + custom + "成功");
                logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");

                //把已发送的指令推送给前端
                Map<String, Object> sentCommand = new HashMap<>();
                // Publishes {time, custom} as JSON to "Ocean/signal/customWeb" so that the front
                // end can show a history of sent commands.
                sentCommand.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                sentCommand.put("custom", custom);
                mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(sentCommand), "Ocean/signal/customWeb");
            } else {
                logMap.put("logDetail", "发送指令" + custom + "失败");
                logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
                throw new Exception("信号发射失败!");
            }
        } else {
            throw new Exception("参数缺失!");
        }
        return returnData;
    }

    @ApiOperation("ftp文件列表")
    @RequestMapping(path = "/listFile", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData listFile(@RequestBody Map map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null != map && map.containsKey("searchData")) {
            // The sort flag starts at 1. A true timeOrderFlag makes it 2. Any nameOrderFlag then
            // overrides that with 4 for true or 3 for false, so timeOrderFlag true with
            // nameOrderFlag false gives 3. The casts expect JSON booleans.
            int flag = 1;  //默认 排序 1
            if (map.containsKey("timeOrderFlag") && (boolean) map.get("timeOrderFlag")) {
                flag = 2; //时间排序 2
            }
            if (map.containsKey("nameOrderFlag")) {
                if ((boolean) map.get("nameOrderFlag")) {
                    flag = 4; //名称排序 4
                } else {
                    flag = 3; //名称排序 3
                }
            }
            // Unlike delete and loading, a missing FTP session here does not throw. The response
            // just comes back with no data.
            if (null != FtpClient.ftp) {
                String searchData = (String) map.get("searchData");
                // A "searchData" key with a null value is turned into an empty string before it is
                // passed to listFile.
                if (searchData == null) {
                    searchData = "";
                }
                returnData.setData(ftpClient.listFile(FtpClient.ftp, flag, searchData));
            }
        } else {
            throw new Exception("参数缺失!");
        }
        return returnData;
    }

    @ApiOperation("ftp文件批量删除")
    @RequestMapping(path = "/delete", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData delete(@RequestBody Map<String, String[]> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null != map && map.containsKey("filePaths")) {
            if (null != FtpClient.ftp) {
                String[] filePaths = map.get("filePaths");
                ftpClient.delete(FtpClient.ftp, filePaths);
            } else {
                throw new Exception("ftp未连接!");
            }
        } else {
            throw new Exception("参数缺失!");
        }
        return returnData;
    }

    @ApiOperation("文件发射")
    @RequestMapping(path = "/transmit", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData transmit(@RequestBody Map<String, String> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null != map && map.containsKey("filePath")) {
            String filePath = map.get("filePath");
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", new Date().toString());
            logMap.put("logSource", "用户操作");
            // The file is sent as the text command "wave -s " plus the path, so a filePath of
            // "/a.wav" sends "wave -s /a.wav".
            if (signalSendService.sendCommand("wave -s " + filePath)) {
                logMap.put("logDetail", "文件" + filePath + " 信号发射成功");
                logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
            } else {
                logMap.put("logDetail", "文件" + filePath + " 信号发射失败");
                logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
                throw new Exception("信号发射失败!");
            }
        } else {
            throw new Exception("参数缺失!");
        }
        return returnData;
    }


    @ApiOperation("文件周期发射开始")
    @RequestMapping(path = "/cycleStart", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData cycleStart(@RequestBody Map<String, String> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null != map && map.containsKey("filePath") && map.containsKey("interval")) {
            String filePath = map.get("filePath");
            // Converts the interval from minutes to milliseconds, so "5" gives 5 × 1000 × 60 =
            // 300000. Text that is not a number makes parseInt throw.
            int interval = Integer.parseInt(map.get("interval")) * 1000 * 60;
            signalScheduler.start(0, interval, filePath);
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", new Date().toString());
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "文件周期发射开始");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } else {
            throw new Exception("参数缺失!");
        }
        return returnData;
    }


    @ApiOperation("文件周期发射结束")
    @RequestMapping(path = "/cycleStop", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData cycleStop() {
        ReturnData returnData = new ReturnData();
        // Stops the periodic sending started by cycleStart. Unlike cycleStart, it sends no log
        // entry.
        signalScheduler.stop();
        return returnData;
    }

}
