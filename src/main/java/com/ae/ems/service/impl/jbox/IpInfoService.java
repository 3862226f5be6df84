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
        // Each address is the four parts joined with dots, with no range check; a null part
        // appears as "null".
        String ip1 = model.getPa() + "." + model.getPb() + "." + model.getPc() + "." + model.getPd();
        values.add(ip1);
        String ip2 = model.getSa() + "." + model.getSb() + "." + model.getSc() + "." + model.getSd();
        values.add(ip2);
        String ip3 = model.getNa() + "." + model.getNb() + "." + model.getNc() + "." + model.getNd();
        values.add(ip3);
        Map<String, String> back_data = new HashMap<>();
        back_data.put("grounding", model.getGfdTime() + "");
        back_data.put("controlUnit", ip1);
        back_data.put("communicationUnit", ip2);
        back_data.put("ntpUnit", ip3);
        // Published before the config update, so the web message goes out even when updateIpConfig
        // fails.
        mqttClientMsgBack.sendAlarmNumber(JSON.toJSONString(back_data), "PNODE/Info/IP/webSingle");
        Map<String, String> map = new HashMap<>();
        // Only the control unit key for this topic's side is put in the map; the other side's key
        // is absent.
        if ("PNODE/0/Info/IP".equals(model.getTopic())) {
            map.put("controlUnitA", ip1);
        } else {
            map.put("controlUnitB", ip1);
        }
        map.put("communicationUnitA", ip2);
        map.put("communicationUnitB", ip3);
        updateIpConfig(map);
        return model;
    }

    /**
     * 更新IP 功能
     *
     * @param map
     */
    public void updateIpConfig(Map<String, String> map) {
        // Any failure is only logged, without the exception, and save still returns the model.
        try {
            basicService.ipConfiguration(map);
        } catch (Exception e) {
            EvLog.error("更新配置文件IP错误");
        }
    }

}
