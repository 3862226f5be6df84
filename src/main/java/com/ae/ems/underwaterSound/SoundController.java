/*
 * Exposes POST endpoints under /api/sound that drive an underwater sound device. Most handlers
 * check a JSON map, turn its value into a device command through SoundSendService, store the same
 * map through SoundService, and echo the map back in ReturnData. The connection endpoints open or
 * close the SoundTcpClient link and record the requested state in the static
 * SoundSendService.soundTcpSign, and getTcpConnected reads the static
 * SoundTcpClient.tcpSoundConnected flag. enterUpgrade sends a binary's length and CRC as four-byte
 * arrays, while upgrade parses a byte list from the request and sends it through TcpClient1 on a
 * background thread. A missing key or an empty value raises JrsfServiceException.
 */
package com.ae.ems.underwaterSound;

import com.ae.ems.ReturnData;
import com.ae.ems.service.impl.underwatersound.SoundSendService;
import com.ae.ems.service.impl.underwatersound.SoundService;
import com.ae.ems.service.tcp.TcpClient1;
import com.ae.ems.service.tcp.underwatersound.SoundTcpClient;
import com.ae.ems.service.util.ByteUtil;
import com.solvono.common.exception.JrsfServiceException;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/sound")
public class SoundController {

    @Autowired
    SoundService soundService;

    @Autowired
    SoundSendService soundSendService;

    @Autowired
    SoundTcpClient soundTcpClient;

    /**
     * TcpClient1 carries the raw byte stream for upgrade, apart from the SoundTcpClient used for
     * connecting and disconnecting.
     */
    @Autowired
    TcpClient1 tcpClient;

    @RequestMapping(value = "/getParameter", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData getParameter()
    {
        ReturnData returnData = new ReturnData();
        // The data is whatever SoundService.getParameter returns; no request body is read.
        returnData.setData(soundService.getParameter());
        return returnData;
    }

    @RequestMapping(value = "/refreshRtcTime", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData refreshRtcTime()
    {
        ReturnData returnData = new ReturnData();
        // The response is an empty ReturnData, and no device reply is awaited here.
        soundSendService.sendRtcTimeCommand();
        return returnData;
    }

    @RequestMapping(value = "/equipmentJoin", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData equipmentJoin(@RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();
        // A null body, or a body without "join", is rejected before any connection change.
        if (null == map || !map.containsKey("join")) {
            throw new JrsfServiceException("参数缺失!");
        } else {
            // The value is unboxed here, so a "join" key mapped to null throws
            // NullPointerException.
            int join = map.get("join");
            // 0 opens the TCP link and 1 closes it; any other value changes no connection but is
            // still stored below.
            if (0 == join) {
                soundTcpClient.connect();
            } else if (1 == join) {
                soundTcpClient.disConnect();
            }
            // The map is stored after the connection call returns, so an exception from connect or
            // disConnect leaves the stored parameters unchanged.
            soundService.updateParameter2(map);
            // This result is not put in the response, which echoes the request map.
            soundService.getParameter();
            returnData.setData(map);
        }
        return returnData;
    }

    @RequestMapping(value = "/sendSoftReset", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData sendSoftReset()
    {
        ReturnData returnData = new ReturnData();
        soundSendService.sendSoftResetCommand();
        return returnData;
    }

    @RequestMapping(value = "/sendStartOrStop", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData sendStartOrStop(@RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null == map || !map.containsKey("type")) {
            throw new JrsfServiceException("参数缺失!");
        } else {
            int type = map.get("type");
            // type 0 starts collection and 1 stops it; other values send nothing but are still
            // stored and echoed.
            if (0 == type) {
                soundSendService.sendStartCollectionCommand();
            } else if (1 == type) {
                soundSendService.sendStopCollectionCommand();
            }
            soundService.updateParameter2(map);
            returnData.setData(map);
        }
        return returnData;
    }

    @RequestMapping(value = "/sendSetIp", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData sendSetIp(@RequestBody Map<String, String> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null == map || !map.containsKey("ip") || !map.containsKey("port")) {
            throw new JrsfServiceException("参数缺失!");
        } else {
            // Keys that are present but hold empty values are rejected, so no command is sent with
            // a blank address or port.
            if (StringUtils.isEmpty(map.get("ip")) || StringUtils.isEmpty(map.get("port"))) {
                throw new JrsfServiceException("参数值不能为空!");
            }
            // Integer.valueOf throws NumberFormatException for a non-numeric port such as "80a",
            // before the command is sent or stored.
            soundSendService.sendSetIpCommand(map.get("ip"), Integer.valueOf(map.get("port")));
            // The map is stored only after sendSetIpCommand returns, so a send that throws leaves
            // the saved parameters unchanged.
            soundService.updateParameter(map);
            returnData.setData(map);
        }
        return returnData;
    }

    @RequestMapping(value = "/sendQueryIp", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData sendQueryIp()
    {
        ReturnData returnData = new ReturnData();
        soundSendService.sendQueryIpCommand();
        return returnData;
    }

    @RequestMapping(value = "/sendTimeCommand", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData sendTimeCommand(@RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null == map || !map.containsKey("timeType")) {
            throw new JrsfServiceException("参数缺失!");
        } else {
            if (StringUtils.isEmpty(map.get("timeType"))) {
                throw new JrsfServiceException("参数值不能为空!");
            }
            // timeType 1 sends the server's current clock from new Date(), and 2 requests NTP
            // time; other values are only stored.
            if (1 == map.get("timeType")) {
                soundSendService.sendPcTimeCommand(new Date());
            } else if (2 == map.get("timeType")) {
                soundSendService.sendNtpTimeCommand();
            }
            soundService.updateParameter2(map);
            returnData.setData(map);
        }
        return returnData;
    }

    @RequestMapping(value = "/sendQueryTime", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData sendQueryTime()
    {
        ReturnData returnData = new ReturnData();
        soundSendService.sendQueryTimeCommand();
        return returnData;
    }

    @RequestMapping(value = "/sendSamplingRate", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData sendSamplingRate(@RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null == map || !map.containsKey("samplingRate")) {
            throw new JrsfServiceException("参数缺失!");
        } else {
            if (StringUtils.isEmpty(map.get("samplingRate"))) {
                throw new JrsfServiceException("参数值不能为空!");
            }
            int samplingRate = map.get("samplingRate");
            // The cast keeps the low 8 bits, so 300 becomes 44 and 128 becomes -128, while 0 to
            // 127 pass unchanged.
            soundSendService.sendSamplingRateCommand((byte) samplingRate);
            soundService.updateParameter2(map);
            returnData.setData(map);
        }
        return returnData;
    }

    @RequestMapping(value = "/sendGain", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData sendGain(@RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();
        if (null == map || !map.containsKey("gain")) {
            throw new JrsfServiceException("参数缺失!");
        } else {
            if (StringUtils.isEmpty(map.get("gain"))) {
                throw new JrsfServiceException("参数值不能为空!");
            }
            int gain = map.get("gain");
            // The gain gets the same 8-bit truncation as the sampling rate, so 256 becomes 0.
            soundSendService.sendGainCommand((byte) gain);
            soundService.updateParameter2(map);
            returnData.setData(map);
        }
        return returnData;
    }

    @RequestMapping(value = "/sendAdcDisposition", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData sendAdcDisposition()
    {
        ReturnData returnData = new ReturnData();
        soundSendService.sendAdcDispositionCommand();
        return returnData;
    }

    @RequestMapping(value = "/enterUpgrade", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData enterUpgrade(@RequestBody Map<String, Integer> map) throws Exception {
        ReturnData returnData = new ReturnData();
        // binLength and binCrc must both be present; if either is missing, the request is rejected
        // before anything is sent.
        if (null == map || (!map.containsKey("binLength")||!map.containsKey("binCrc"))) {
            throw new JrsfServiceException("参数缺失!");
        } else {
            if (StringUtils.isEmpty(map.get("binLength")) || StringUtils.isEmpty(map.get("binCrc"))) {
                throw new JrsfServiceException("参数值不能为空!");
            }
            // ByteUtil.intToByte4 turns each int into the four-byte array that sendUpgrade takes
            // for the length and the CRC.
            byte[] len = ByteUtil.intToByte4(map.get("binLength"));
            byte[] crc = ByteUtil.intToByte4(map.get("binCrc"));
            soundSendService.sendUpgrade(len, crc);
            // true is reported once sendUpgrade returns; a failure throws instead of answering
            // false.
            returnData.setData(true);
        }
        return returnData;
    }

    @RequestMapping(value = "/upgrade", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData upgrade( @RequestBody Map<String, String> map) {
        ReturnData returnData = new ReturnData();
        // The data starts as false, so a null or empty body answers false without sending
        // anything.
        returnData.setData(false);
        if (map != null && map.size() > 0) {
            // "array" holds a bracketed, comma-separated list of byte values
            String trim = org.apache.commons.lang3.StringUtils.strip(map.get("array"), "[]").replaceAll("\\s*","");
            String[] split = trim.split(",");
            // For "[1, 2, 255]", stripping the brackets and removing whitespace gives "1,2,255",
            // which parses to 1, 2 and 255. A non-number, or "[]" (whose split yields one empty
            // string), throws NumberFormatException before any thread starts.
            int[] values = Arrays.asList(split).stream().mapToInt(Integer::parseInt).toArray();
            byte[] bytes = new byte[values.length];
            for (int i = 0; i < values.length; i++) {
                // The cast wraps values above 127, so 255 is stored as -1 and 256 as 0.
                bytes[i] = (byte) values[i];
            }
            // Sending runs on a new thread so the request returns true at once. Exceptions from
            // sendSoundBytes are only printed and never reach the caller.
            new Thread(() -> {
                try {
                    tcpClient.sendSoundBytes(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            returnData.setData(true);
        }
        return returnData;
    }

    @RequestMapping(value = "/getTcpConnected", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData getTcpConnected()
    {
        ReturnData returnData = new ReturnData();
        Map<String, Object> map = new HashMap<>();
        // This is a static flag, so the same value is seen no matter which SoundTcpClient instance
        // changed it.
        map.put("SoundConnected", SoundTcpClient.tcpSoundConnected);
        returnData.setData(map);
        return returnData;
    }

    // CRC-16/MODBUS (init 0xFFFF, reflected polynomial 0xA001)
    public static int getCRC(byte[] bytes){
        // An empty array skips the loop and returns this start value, 0xFFFF.
        int CRC = 0x0000ffff;
        int POLYNOMIAL = 0x0000a001;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xff turns a negative byte such as -1 into 255 before the XOR, so only
            // the low 8 bits are affected.
            CRC ^= ((int)bytes[i] & 0x000000ff);
            for (int j = 0; j < 8; j++) {
                // Each pass shifts out one bit, and the polynomial is folded in when that bit was
                // 1. Because the value starts within 16 bits and the shift comes first, it never
                // exceeds 0xFFFF.
                if ((CRC & 0x00000001) != 0) {
                    CRC >>= 1;
                    CRC ^= POLYNOMIAL;
                } else {
                    CRC >>= 1;
                }
            }
        }
        return CRC;
    }

    @RequestMapping(value = "/tcpConnect", method = RequestMethod.POST)
    @ResponseBody
    public ReturnData tcpConnect(@RequestBody Map<String, Integer> map) throws Exception{
        ReturnData returnData = new ReturnData();
        if (null == map || !map.containsKey("state")) {
            throw new JrsfServiceException("参数缺失!");
        }else {
            int sign = map.get("state");
            // state 0 connects only when not already connected, so a repeat call leaves both the
            // link and soundTcpSign alone. state 1 disconnects every time, and other values do
            // nothing but are echoed.
            if (0 == sign && !SoundTcpClient.tcpSoundConnected) {
                soundTcpClient.connect();
                // soundTcpSign is static and holds the last requested state: 0 for connect and 1
                // for disconnect.
                SoundSendService.soundTcpSign = 0;
            }else if (1 == sign){
                    soundTcpClient.disConnect();
                    SoundSendService.soundTcpSign = 1;
            }
            returnData.setData(map);
        }
        return returnData;
    }
}
