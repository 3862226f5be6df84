/*
 * Takes an IP report and joins each unit's four address parts into dotted strings. It publishes
 * them as JSON for the web view over MQTT, then writes them into the IP configuration through
 * BasicService.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.entity.jbox.IpInfo;
import com.ae.ems.service.BasicService;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.alibaba.fastjson.JSON;
import com.solvono.common.tools.EvLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IpInfoService {




    @Autowired
    BasicService                   basicService;
    @Autowired
    IotDBSessionConfig iotDBSessionConfig;
    @Autowired
    MqttClientMsgBack mqttClientMsgBack;


    public IpInfo save(IpInfo model) {
        String deviceId = "root.ipInfo";
        long timeStamp = System.currentTimeMillis();
        List<String> measurements = new ArrayList<>();
        measurements.add("topic");
        measurements.add("gfdTime");
        measurements.add("controlUnit");
        measurements.add("communicationUnitA");
        measurements.add("communicationUnitB");
        List<String> values = new ArrayList<>();
        values.add(model.getTopic());
        values.add(model.getGfdTime() + "");
        String controlUnitIp = model.getPa() + "." + model.getPb() + "." + model.getPc() + "." + model.getPd();
        values.add(controlUnitIp);
        String communicationUnitAIp = model.getSa() + "." + model.getSb() + "." + model.getSc() + "." + model.getSd();
        values.add(communicationUnitAIp);
        String communicationUnitBIp = model.getNa() + "." + model.getNb() + "." + model.getNc() + "." + model.getNd();
        values.add(communicationUnitBIp);
        Map<String, String> back_data = new HashMap<>();
        // The JSON uses its own key names: grounding carries gfdTime, communicationUnit carries
        // the A address and ntpUnit carries the B address.
        back_data.put("grounding", model.getGfdTime() + "");
        back_data.put("controlUnit", controlUnitIp);
        back_data.put("communicationUnit", communicationUnitAIp);
        back_data.put("ntpUnit", communicationUnitBIp);
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(back_data), "PNODE/Info/IP/webSingle");
        Map<String, String> map = new HashMap<>();
        // Only topic PNODE/0/Info/IP writes controlUnitA and any other topic writes controlUnitB,
        // while both communication unit addresses are written every time.
        if ("PNODE/0/Info/IP".equals(model.getTopic())) {
            map.put("controlUnitA", controlUnitIp);
        } else {
            map.put("controlUnitB", controlUnitIp);
        }
        map.put("communicationUnitA", communicationUnitAIp);
        map.put("communicationUnitB", communicationUnitBIp);
        updateIpConfig(map);
        return model;
    }

    /**
     * 更新IP 功能
     *
     * @param map
     */
    public void updateIpConfig(Map<String, String> map) {
        // Any failure is logged and swallowed, so save still returns the model, after the MQTT
        // message has already gone out.
        try {
            basicService.ipConfiguration(map);
        } catch (Exception e) {
            EvLog.error("更新配置文件IP错误");
        }
    }

}
