/*
 * Exposes a REST API under /api/ua that turns front-end requests into underwater amplifier
 * commands (A01 to A06 and B03 to B09), plus one endpoint that starts or stops the amplifier TCP
 * server. Most handlers check their input and map request fields to the short codes the device
 * expects. They then call the matching UnderWaterSendService method with the local address and a
 * timestamp, and publish an Info log entry through LogInfoService to the Ocean/signal/logWeb
 * topic. Shared state sits in static fields: this class holds the loaded UW.json map, and
 * UnderWaterSendService holds the pending A01 upload mark and the time of the last B03 command,
 * which gate A01 and A02. GetChannel normalises channel numbers for the B03 to B07 handlers.
 */
package com.ae.ems.underwater;

import com.ae.ems.ReturnData;
import cn.hutool.core.date.DateTime;

import com.ae.ems.AudioByte;
import com.ae.ems.service.impl.jbox.LogInfoService;
import com.ae.ems.service.impl.signal.SignalService;
import com.ae.ems.service.impl.underwater.UnderWaterSendService;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.tcp.underwater.UnderWaterTcpServer;
import com.ae.ems.service.util.JsonUtil;
import com.ae.ems.service.util.StringUtil;
import com.ae.ems.underwater.request.UWA006RequestParam;
import com.ae.ems.underwater.request.UWA02RequestParam;
import com.ae.ems.underwater.request.UWA05RequestParam;
import com.ae.ems.underwater.request.UWCommonRequest;
import com.ae.ems.underwater.request.UWRequestParam;
import com.ae.ems.underwater.request.UWResetRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 水下功放控制器
 *
 */
@RestController
@RequestMapping("/api/ua")
@Api(tags = "水下功放")
public class UnderWaterController {

    /**
     * Used only by openUWServer, which asks whether the server is running and then starts or stops
     * it.
     */
    @Autowired
    UnderWaterTcpServer underwaterServer;
    /**
     * Supplies the previewed audio (sample rate and sample bytes) that A01 uploads to the
     * amplifier.
     */
    @Autowired
    SignalService signalService;
    /**
     * Publishes each operation log map to the front end on the topic passed with it.
     */
    @Autowired
    LogInfoService logInfoService;
    /**
     * Builds and sends every device command. Its static fields sendA01CommandFile and
     * sendB03CommandTime are also read here to gate A01 and A02.
     */
    @Autowired
    UnderWaterSendService underwaterSendService;
    @Autowired
    IotDBSessionConfig iotDBSessionConfig;

    /**
     * The local address is resolved once, when the controller is created, and is passed as the
     * source address on every command.
     */
    final byte[] IpAddress = StringUtil.GetOwnIpAddress();
    /**
     * This is replaced with a fresh read of UW.json on each getParameter call, so other readers
     * see the latest loaded map.
     */
    public static Map<String, Object> parameterMap;
    public static Boolean canSendData = true;

    /**
     * 获取配置文件参数
     */
    @RequestMapping(value = "/getParameter", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "获取配置文件参数")
    public ReturnData GetParameter() {
        // Nothing in this method catches exceptions, so a failure while reading the file passes
        // straight up to Spring.
        ReturnData returnData = new ReturnData();
        // The file is reread on every call, so edits to UW.json show up without a restart.
        parameterMap = JsonUtil.getParameter("UW.json");
        returnData.setData(parameterMap);
        return returnData;
    }

    /**
     * 开启tcpserver
     */
    @RequestMapping(value = "/OpenUWServer", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "开启水下功放TcpServer",
            notes = "connect,端口固定8000")
    public ReturnData openUWServer(@RequestParam int connect) {
        // The only exception caught here is InterruptedException from the server or log calls. Any
        // other exception leaves the method uncaught.
        ReturnData res = new ReturnData();
        try {
            Map<String, String> logMap = new HashMap<>();
            // A new SimpleDateFormat is built for each request because that class is not
            // thread-safe and controller methods run concurrently.
            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // The log time is taken before the server call, so it records when the request
            // arrived, not when the server finished starting or stopping.
            String logTime = sDateFormat.format(new java.util.Date());
            logMap.put("logType", "4");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            // Only connect == 1 opens the server; any other value closes it.
            if (connect == 1) {// 开启
                // If the server is already running, the request returns early, and nothing is
                // logged.
                if (underwaterServer.getConnected()) {
                    res.setMsg("已开启服务端,不需要重复开启");
                    return res;
                }
                // The message and log detail are set only after connect() returns, so an
                // interrupted start is reported through the catch below instead.
                underwaterServer.connect();
                res.setMsg("开启服务端");
                logMap.put("logDetail", "开启服务端");
            } else {// 关闭
                // Closing does not check the current state, so it is attempted even when the
                // server is not running.
                underwaterServer.disConnect();
                res.setMsg("关闭服务端");
                logMap.put("logDetail", "关闭服务端");
            }
            // Reached for both open and close. It is skipped only by the early return for an
            // already running server and by an interruption.
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } catch (InterruptedException ie) {
            return res.ReturnError("连接发生错误:" + ie.getMessage());
        }
        return res;
    }

    /**
     * A01
     */
    @RequestMapping(value = "/AudioBasedBandData", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "A01类 - 音频基带数据下发",
            notes = "需要sampleRate、transmitMode、channelSelection1、channelSelection2、audioData")
    public ReturnData SendAudioBaseBandData(@RequestBody UWRequestParam param) {
        // The checks run in a fixed order: the pending-upload mark is checked before the channels,
        // so a busy device is reported even when the parameters are also invalid.
        ReturnData res = new ReturnData();
        // 对上一个文件未响应的处理
        if (UnderWaterSendService.sendA01CommandFile != 0) {
            return res.ReturnError("未接收到上一个文件的A11响应，请等待下发完成响应后，再下发此文件");
        }
        // 用户输入合法性检测
        if (param.getChannelSelection1() == 0 || param.getChannelSelection2() == 0) {
            // Zero in either channel field counts as missing. Nonzero values are not range-checked
            // here.
            return res.ReturnError("参数缺少或参数不符合规定!");
        }
        // The mode codes used below (0x55, 0xAA, 0xBB, 0xCC, 0xDD) are all below 32767, so the
        // short cast leaves them unchanged for the switch.
        short transmitMode = (short) param.getTransmitMode();
        try {
            // 读取音频采样率、音频采样数据
            AudioByte audioData = signalService.previewByte();
            // Worked example: 24000 Hz gives 24000 % 8000 == 0 and code 3, so 0xBB is sent. 12000
            // Hz is not a multiple of 8000, so the code is 0 and 0xAA is sent.
            short sampleRate;
            // The previewed audio's rate in Hz is turned into the signal generator's rate code
            // (SignalController.GetSampleRate, 8000 Hz a step), then into the device byte: 2 gives
            // 0x55, 3 gives 0xBB, 4 gives 0x44, and any other code gives 0xAA.
            switch (audioData.getSampleRate() % 8000 == 0 ? audioData.getSampleRate() / 8000 : 0){
                case 2:
                    sampleRate = 0x55;
                    break;
                case 3:
                    sampleRate = 0xBB;
                    break;
                case 4:
                    sampleRate = 0x44;
                    break;
                default:
                    sampleRate = 0xAA;
                    break;
            }
            // The pending mark is set once the channels and the file have passed, before the send.
            UnderWaterSendService.sendA01CommandFile = 1;
            // 下发命令
            try {
                // The two channel fields are packed into one short, with channel 1 in the low byte
                // and channel 2 in the high byte. For example, 1 and 2 give 0x0201 (513). The
                // timestamp is the current time in epoch milliseconds.
                underwaterSendService.sendA01Command(IpAddress, DateTime.now().getTime(), sampleRate, transmitMode, (short) ((param.getChannelSelection2() << 8) | param.getChannelSelection1()), audioData.getAudioData());
            } catch (Exception e) {
                // A failed upload gets no A11, so the pending mark is cleared again.
                UnderWaterSendService.sendA01CommandFile = 0;
                throw e;
            }
            // 记录日志
            Map<String, String> logMap = new HashMap<>();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String logTime = sDateFormat.format(new java.util.Date());
            logMap.put("logType", "4");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "下发基带数据");
            // This first log is published right after the upload and before the follow-up command,
            // so a later failure still leaves the upload logged.
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
            // 延迟下发其他命令
            Thread.sleep(500);
            // A fresh map is used so the second log entry does not reuse the upload's detail text.
            logMap = new HashMap<>();
            // Only 0xCC and 0xDD send a second command. The other modes only pick a log text, and
            // any unmatched mode logs with no detail text.
            switch (transmitMode) {
                // The mode is the same value sent inside A01. Here it only decides whether an A05
                // or A06 command follows after the 500 ms pause.
                case 0xBB:
                    logMap.put("logDetail", "外部硬件触发发射");
                    break;
                case 0xAA:
                    logMap.put("logDetail", "立即发射");
                    break;
                case 0x55:
                    logMap.put("logDetail", "等待发射指令发射");
                    break;
                // In this path A05 uses the request's channel1Time and channel2Time without the
                // 25000 upper-bound check that SendAmpTriggerTimeCommand applies.
                case 0xCC:
                    // 下发指令 A05
                    underwaterSendService.sendA05Command(IpAddress, DateTime.now().getTime(), (short) param.getChannel1Time(), (short) param.getChannel2Time());
                    // 记录日志
                    sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    logTime = sDateFormat.format(new java.util.Date());
                    logMap.put("logDetail", "发送延时发射指令");
                    break;
                // In this path A06 is sent with only channelSelection1 as its channel.
                // channelSelection2 is not used for the timed trigger.
                case 0xDD:
                    // 下发指令 A06
                    underwaterSendService.sendA06Command(IpAddress, DateTime.now().getTime(), (short) param.getChannelSelection1(), param.getTriggerTime());
                    // 记录日志
                    sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    logTime = sDateFormat.format(new java.util.Date());
                    logMap.put("logDetail", "发送定时发射命令");
                    break;
            }
            // For modes other than 0xCC and 0xDD, logTime is still the value taken before the
            // upload.
            logMap.put("logType", "4");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            // Any exception after the upload, including an interrupted sleep or a failed A05 or
            // A06, skips this log and leaves the pending mark at 1.
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } catch (Exception e) {
            // Only the top stack frame is returned to the caller, not the exception message.
            return res.ReturnError(e.getStackTrace()[0].toString());
        }
        // A successful response means the upload and any follow-up command were handed to the send
        // service. It does not mean the A11 acknowledgement has arrived.
        return res;
    }

    /**
     * A02
     */
    @RequestMapping(value = "/AmpStartCommand", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "A02类 - 功放发射命令")
    public ReturnData SendAmpStartCommand(@RequestBody UWA02RequestParam param) {
        // The B03 interval check comes before the channel check. If no B03 has been sent yet (null
        // timestamp), A02 is not time-limited.
        ReturnData res = new ReturnData();
        // 检查高压使能命令4秒限制
        if (UnderWaterSendService.sendB03CommandTime != null) {
            // getSeconds() truncates, so 4.9 s counts as 4. A02 is therefore refused until at
            // least 5 whole seconds have passed since the last B03.
            long intervalTime = Duration.between(UnderWaterSendService.sendB03CommandTime, LocalDateTime.now()).getSeconds();
            if (intervalTime <= 4)
                return res.ReturnError("高压使能命令发送未超过4秒，请稍后再试!");
        }
        // 用户输入合法性检测
        if (param.getChannelSelection() == 0) {
            // A channel selection of 0 is refused before anything is sent.
            return res.ReturnError("参数缺少!");
        }
        // The amp command value is passed through unchanged. The channel selection is only cast to
        // short, with no 1..7 check.
        try {
            // 下发命令
            underwaterSendService.sendA02Command(IpAddress, DateTime.now().getTime(), param.getAmpCommand(), (short) param.getChannelSelection());
            // 记录日志
            Map<String, String> logMap = new HashMap<>();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String logTime = sDateFormat.format(new java.util.Date());
            logMap.put("logType", "4");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "下发功放发射命令");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } catch (Exception e) {
            // The reply carries a fixed message here, unlike the other handlers, which return the
            // exception message.
            return res.ReturnError("命令执行发生错误");
        }
        return res;
    }

    /**
     * A03
     */
    @RequestMapping(value = "/AmpStopCommand", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "A03类 - 功放停止命令")
    public ReturnData SendAmpStopCommand(@RequestBody UWA02RequestParam param) {
        // A03 shares the A02 request type but has no B03 timing check. Only a zero channel is
        // refused.
        ReturnData res = new ReturnData();
        // 用户输入合法性检测
        if (param.getChannelSelection() == 0) {
            // A channel selection of 0 is refused before anything is sent.
            return res.ReturnError("参数缺少!");
        }
        try {
            if (param != null) {
                // 下发命令
                underwaterSendService.sendA03Command(IpAddress, DateTime.now().getTime(), param.getAmpCommand(), (short) param.getChannelSelection());
                // 记录日志
                Map<String, String> logMap = new HashMap<>();
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String logTime = sDateFormat.format(new java.util.Date());
                logMap.put("logType", "4");
                logMap.put("logGrade", "Info");
                logMap.put("logTime", logTime);
                logMap.put("logSource", "用户操作");
                logMap.put("logDetail", "下发功放停止命令");
                logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
            }
        } catch (Exception e) {
            // The exception message goes back to the caller as the error text.
            return res.ReturnError(e.getMessage());
        }
        return res;
    }

    /**
     * A04
     */
    @RequestMapping(value = "/TimeCalibrationCommand", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "A04类 - 时间校准命令")
    public ReturnData SendTimeCalibrationCommand() {
        // A04 passes the DateTime object itself, not epoch milliseconds, so the send service
        // receives the full current time to calibrate against. No log entry is published for this
        // command.
        ReturnData res = new ReturnData();
        try {
            // 下发命令
            underwaterSendService.sendA04Command(IpAddress, DateTime.now());
        } catch (Exception e) {
            return res.ReturnError(e.getMessage());
        }
        return res;
    }

    /**
     * A05
     */
    @RequestMapping(value = "/AmpTriggerTimeCommand", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "A05类 - 发送功放触发时间命令",
            notes = "需要channel1Time,channel2Time,channel3Time参数，都为Integer类型")
    public ReturnData SendAmpTriggerTimeCommand(@RequestBody UWA05RequestParam param) {
        // Only an upper bound of 25000 is checked for each channel time. 25000 is below the short
        // maximum 32767, so the cast at the send keeps every accepted positive value, and negative
        // values are not rejected by these checks.
        ReturnData res = new ReturnData();
        // 用户输入合法性检测
        if (param.getChannel1Time() > 25000)
            return res.ReturnError("功放1channel1Time参数值超过25000!");
        if (param.getChannel2Time() > 25000)
            return res.ReturnError("功放2channel1Time参数值超过25000!");
        // The log is published only after sendA05Command returns, so a failed send produces an
        // error reply and no log.
        try {
            // 下发命令
            underwaterSendService.sendA05Command(IpAddress, DateTime.now().getTime(), (short) param.getChannel1Time(), (short) param.getChannel2Time());
            // 记录日志
            Map<String, String> logMap = new HashMap<>();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String logTime = sDateFormat.format(new java.util.Date());
            logMap.put("logType", "4");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "发送功放触发时间命令");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } catch (Exception e) {
            return res.ReturnError(e.getMessage());
        }
        return res;
    }

    /**
     * A06
     */
    @RequestMapping(value = "/AmpStartTimerCommand", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "A06类 - 功放定时触发时间命令")
    public ReturnData SendAmpStartTimerCommand(@RequestBody UWA006RequestParam request) {
        // A06 applies no checks to the channel or trigger time before sending. The channel is only
        // cast to short.
        ReturnData res = new ReturnData();
        try {
            // 下发命令
            underwaterSendService.sendA06Command(IpAddress, DateTime.now().getTime(), (short) request.getChannelSelection(), request.getTriggerTime());
            // 记录日志
            Map<String, String> logMap = new HashMap<>();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String logTime = sDateFormat.format(new java.util.Date());
            logMap.put("logType", "4");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "功放定时触发时间命令");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } catch (Exception e) {
            return res.ReturnError(e.getMessage());
        }
        return res;
    }

    /**
     * B03
     */
    @RequestMapping(value = "/SetWorkStateCommand", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "B03类 - 高压使能/禁能命令",
            notes = "高压使能可以单独控制使能，但是关闭高压使能时，三个通道需要一起关闭，不能单独控制。")
    public ReturnData SendSetWorkStateCommand(@RequestBody UWCommonRequest param) {
        ReturnData res = new ReturnData();
        // 用户输入合法性检测
        boolean enableBool = param.getParam1() == 1;
        // Any param1 other than 1 is treated as disable. For example, param1 2 with channel 9
        // becomes a disable of all channels, not an error.
        short channelSelection = GetChannel(param.getChannelSelection());
        if (!enableBool) {// 禁能，包含三个通道
            // Disabling always covers all three channels, so any channel input is overridden with
            // 7. Only enabling needs a valid 1..7 selection.
            channelSelection = 7;
        } else if (channelSelection == 0) {
            return res.ReturnError("请选择正确的通道,[1-7]!");
        }
        // The service is called with the final channel value, which is 7 for a disable. This is
        // the command whose send time gates A02.
        try {
            // 下发命令
            underwaterSendService.sendB03Command(IpAddress, DateTime.now().getTime(), channelSelection, enableBool);
            // 记录日志
            Map<String, String> logMap = new HashMap<>();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String logTime = sDateFormat.format(new java.util.Date());
            logMap.put("logType", "4");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            // The log text follows the enable flag, so a disable request is logged as closing high
            // voltage whatever channel was asked for.
            logMap.put("logDetail", enableBool ? "高压使能" : "关闭高压使能");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } catch (Exception e) {
            return res.ReturnError(e.getMessage());
        }
        return res;
    }

    /**
     * B04
     */
    @RequestMapping(value = "/SetResetCommand", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "B04类 - 功放复位命令", notes = "")
    public ReturnData SendSetResetCommand(@RequestBody UWResetRequest UWReset) {
        ReturnData res = new ReturnData();
        try {
            // Any non-negative resetcmd means a whole-unit reset: 0 sends 0x55, and any other
            // value sends 0x66. The channel and per-channel fields are then sent as 0.
            if (UWReset.getResetcmd() >= 0) {
                // Worked example: resetcmd 0 gives 0x55, and resetcmd 1 or 5 gives 0x66. Either
                // way the channel and per-channel arguments are 0.
                short resetAll = UWReset.getResetcmd() == 0 ? (short) 0x55 : (short) 0x66;
                // 下发命令
                underwaterSendService.sendB04Command(IpAddress, DateTime.now().getTime(), (short) 0, resetAll, (short) 0);
            } else {
                // A negative resetcmd selects a per-channel reset. This needs a channel in 1..7,
                // and channelcmd 1 sends 0x55 while any other value sends 0xaa.
                short channelSelection = GetChannel(UWReset.getChannelSelection());
                if (channelSelection == 0) return res.ReturnError("请选择正确的通道,[1-7]!");
                // Worked example: channelcmd 1 gives 0x55, and channelcmd 0 or 2 gives 0xaa, sent
                // with the validated channel and a whole-unit value of 0.
                short channelcmd = UWReset.getChannelcmd() == 1 ? (short) 0x55 : (short) 0xaa;
                // 下发命令
                underwaterSendService.sendB04Command(IpAddress, DateTime.now().getTime(), channelSelection, (short) 0, channelcmd);
            }
            // 记录日志
            Map<String, String> logMap = new HashMap<>();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String logTime = sDateFormat.format(new java.util.Date());
            logMap.put("logType", "4");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "功放复位");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } catch (Exception e) {
            return res.ReturnError(e.getMessage());
        }
        return res;
    }

    /**
     * B05
     */
    @RequestMapping(value = "/AdSelCommand", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "B05类 - 模数选择命令",
            notes = "parma1的值：0表示[选择数字数据]，1表示[选择模拟数据],若值为0，则忽略channelSelection的值\n" +
                    "注意：切换成模拟时可以单独控制，但是切换到数字通道时，三个通道需要一起切换到数字通道，不能单独控制")
    public ReturnData SendAdSelCommand(@RequestBody UWCommonRequest UWcmd) {
        ReturnData res = new ReturnData();
        // The digital selection is always sent for channel value 7 (all three channels), whatever the
        // request holds. Only a switch to analog (param1 == 1) uses the requested channel.
        short channel = 0x7;// 默认同时选择数字通道
        // Any param1 other than 1 selects digital, which keeps the default channel 7.
        boolean adSel = UWcmd.getParam1() == 1;
        if (adSel) {
            // Unlike B03, no error is returned here for an invalid channel. An out-of-range value
            // reaches the device as 0.
            channel = GetChannel(UWcmd.getChannelSelection());
        }
        try {
            // 下发命令
            underwaterSendService.sendB05Command(IpAddress, DateTime.now().getTime(), channel, adSel);
            // 记录日志
            Map<String, String> logMap = new HashMap<>();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String logTime = sDateFormat.format(new java.util.Date());
            logMap.put("logType", "4");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "模数选择");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } catch (Exception e) {
            return res.ReturnError(e.getMessage());
        }
        return res;
    }

    /**
     * B06
     */
    @RequestMapping(value = "/AmpENCommand", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "B06类 - 功放输出使能/禁能命令",
            notes = "parma1的值：1表示[使能输出]，0表示[禁止输出],若值为0，则忽略channelSelection的值\n" +
                    "注意：功放使能可以单独控制使能，但是关闭功放使能时，三个通道需要一起关闭，不能单独控制")
    public ReturnData SendAmpENCommand(@RequestBody UWCommonRequest UWcmd) {
        ReturnData res = new ReturnData();
        // 默认同时选择三个通道
        short channel = 7;
        // 得到用户输入的使能状态
        boolean ampEN = UWcmd.getParam1() == 1;
        // 使能，则取用户输入的通道号
        if (ampEN) {
            // As with B05, an out-of-range channel is not refused and is sent as 0.
            channel = GetChannel(UWcmd.getChannelSelection());
        }

        try {
            // 下发命令
            underwaterSendService.sendB06Command(IpAddress, DateTime.now().getTime(), channel, ampEN);
            // 记录日志
            Map<String, String> logMap = new HashMap<>();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String logTime = sDateFormat.format(new java.util.Date());
            logMap.put("logType", "4");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", ampEN ? "功放使能" : "功放禁能");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } catch (Exception e) {
            return res.ReturnError(e.getMessage());
        }
        return res;
    }

    /**
     * B07
     */
    @RequestMapping(value = "/UoIoDataENCommand", method = RequestMethod.POST)
    @ResponseBody
    @ApiOperation(value = "B07类 - 功放输出电压/电流数据上报控制指令",
            notes = "默认关闭，parma1的值：1表示[使能上报]，0表示[禁止上报]")
    public ReturnData SendUoIoDataENCommand(@RequestBody UWCommonRequest UWcmd) {
        ReturnData res = new ReturnData();
        // The channel is passed as GetChannel returns it; input outside 1..7 is sent as 0.
        short channel = GetChannel(UWcmd.getChannelSelection());
        // Only param1 == 1 turns reporting on. The same channel value is sent whether reporting is
        // turned on or off.
        boolean UoIo = UWcmd.getParam1() == 1;

        try {
            // 下发命令
            underwaterSendService.sendB07Command(IpAddress, DateTime.now().getTime(), channel, UoIo);
            // 记录日志
            Map<String, String> logMap = new HashMap<>();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String logTime = sDateFormat.format(new java.util.Date());
            logMap.put("logType", "4");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", UoIo ? "下发上报输出电压/电流指令" : "停止下发上报输出电压/电流指令");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } catch (Exception e) {
            return res.ReturnError(e.getMessage());
        }
        return res;
    }

    /**
     * B08
     */
    @RequestMapping(value = "/RunDataENCommand", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "B08类 - 功放运行数据与参数上报控制指令", notes = "enable：1表示[使能上报]，0表示[禁止上报]")
    public ReturnData SendRunDataENCommand(@RequestParam Integer enable) {
        // Spring treats this @RequestParam as required by default, so a request without enable is
        // rejected before the method runs.
        ReturnData res = new ReturnData();
        // Only enable == 1 turns reporting on; every other number turns it off.
        boolean runData = enable == 1;
        try {
            // 下发命令
            underwaterSendService.sendB08Command(IpAddress, DateTime.now().getTime(), runData);
            // 记录日志
            Map<String, String> logMap = new HashMap<>();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String logTime = sDateFormat.format(new java.util.Date());
            logMap.put("logType", "4");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "下发功放运行数据与参数上报控制指令");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } catch (Exception e) {
            return res.ReturnError(e.getMessage());
        }
        return res;
    }

    /**
     * B09
     */
    @RequestMapping(value = "/ProtectValueENCommand", method = RequestMethod.GET)
    @ResponseBody
    @ApiOperation(value = "B09类 - 保护状态上报控制指令", notes = "功放默认打开，enable：1表示[使能上报]，0表示[禁止上报]")
    public ReturnData SendProtectValueENCommand(@RequestParam Integer enable) {
        // As with B08, this command has no channel argument, only the flag derived from enable.
        ReturnData res = new ReturnData();
        // Only enable == 1 turns reporting on; every other number turns it off.
        boolean protectValue = enable == 1;
        try {
            // 下发命令
            underwaterSendService.sendB09Command(IpAddress, DateTime.now().getTime(), protectValue);
            // 记录日志
            Map<String, String> logMap = new HashMap<>();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String logTime = sDateFormat.format(new java.util.Date());
            logMap.put("logType", "4");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", logTime);
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "下发保护状态上报控制指令");
            logInfoService.sendToFront(logMap, "Ocean/signal/logWeb");
        } catch (Exception e) {
            return res.ReturnError(e.getMessage());
        }
        return res;
    }

    /**
     * Maps 1..7 to the same value and anything else to 0. Callers that validate treat 0 as "no
     * valid channel".
     */
    private short GetChannel(int channel) {
        short channelSelection = 0;
        // Each case returns its own number, so the switch works as a range check. For example, 3
        // gives 3, and 0, 8 or -1 give 0.
        switch (channel) {
            case 1:
                channelSelection = 0x1;
                break;
            case 2:
                channelSelection = 0x2;
                break;
            case 3:
                channelSelection = 0x3;
                break;
            case 4:
                channelSelection = 0x4;
                break;
            case 5:
                channelSelection = 0x5;
                break;
            case 6:
                channelSelection = 0x6;
                break;
            case 7:
                channelSelection = 0x7;
                break;
            default:
                channelSelection = 0;
                break;
        }
        // The result is always in 0..7, so callers can cast or send it as a short without further
        // checks.
        return channelSelection;
    }

}
