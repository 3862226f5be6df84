/*
 * Gathers alarm counts and shore or sound status and publishes them as JSON over MQTT for the web
 * view.
 */
package com.ae.ems.service.impl;

import com.ae.ems.service.impl.jbox.AlarmInfoService;
import com.ae.ems.service.impl.shorebase.DataParseService;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WebAllService {
	@Autowired
	MqttClientMsgBack mqttClientMsgBack;
	@Autowired
	AlarmInfoService alarmInfoService;
	/**报警信息：Fatal、Warn、Error各等级数量及总数
	 */
	public Map<String,Long> alarmGradeCount() {
		// The total under alarm1 is the sum of the Fatal, Warn and Error counts, each counted
		// across every alarm source.
		Map<String,Long> map = new HashMap<String,Long>();
		Long fatal = alarmInfoService.getCountByLevel("Fatal");
		Long warn = alarmInfoService.getCountByLevel("Warn");
		Long error = alarmInfoService.getCountByLevel("Error");
		map.put("alarm1", fatal + warn + error);
		map.put("Fatal", fatal);
		map.put("Warn", warn);
		map.put("Error", error);
		return map;
	}

	public void sendShoreBase(Map<String,Integer> map) {
		Map<String,Object> result = new HashMap<String, Object>();
		// Reads flags from the static resultMap in DataParseService. A flag counts as set only
		// when it equals 1, and the alarm is raised if any of the three cv faults is 1.
		result.put("equipment1",DataParseService.resultMap.get("remoteSwitch") == 1);//风机状态（泵类）
		result.put("equipment1Alarm",(DataParseService.resultMap.get("cv1Fault")==1||DataParseService.resultMap.get("cv2Fault")==1||DataParseService.resultMap.get("cv3Fault")==1));//流量异常（泵类）???
		result.put("equipment2",false);//风机状态（控制柜柜门）???
		result.put("equipment3",false);//风机状态（控制柜）???
		result.put("voltage", map.get("voltage"));
		result.put("current", map.get("current"));
		// Power is voltage times current, e.g. 220 and 5 give 1100; a missing voltage or current
		// key throws on unboxing.
		result.put("power",map.get("voltage")*map.get("current"));
		result.put("currentTime",new Date());
		mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(result), "PNODE/Command/shoreWebAll");
	}

	public void sendSoundBase(Map<String,Object> map) {
		// Forwards the given map unchanged as JSON.
		mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), "PNODE/Command/soundWebAll");
	}
}
