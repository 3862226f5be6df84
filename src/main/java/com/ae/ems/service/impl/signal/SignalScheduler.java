package com.ae.ems.service.impl.signal;

import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SignalScheduler {

    @Autowired
    MqttClientMsgBack mqttClientMsgBack;
    @Autowired
    SignalSendService signalSendService;
    @Autowired
    IotDBSessionConfig iotDBSessionConfig;

    /**
     * Replaced on each start; stop shuts it down but keeps the reference, so a later stop
     * publishes the end log again.
     */
    private ScheduledExecutorService scheduler;

    // 启动定时任务的方法
    public void start(int INITIAL_DELAY,int PERIODICITY,String filePath) {
        if (scheduler != null) {
            scheduler.shutdownNow(); // a new periodic transmission replaces the running one
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Counts attempts from 1 for this schedule only; with INITIAL_DELAY 0 and PERIODICITY 5000
        // the send at 0 ms is logged as attempt 1 and the one at 5000 ms as attempt 2.
        AtomicInteger i = new AtomicInteger(1);
        Runnable task = () -> {
            Map<String, String> logMap = new HashMap<String, String>();
            logMap.put("logType", "1");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", new Date().toString());
            logMap.put("logSource", "用户操作");
            if(signalSendService.sendCommand("wave -s "+filePath)){
                logMap.put("logDetail", "文件"+filePath+" 周期发射第" + i + "次发射成功");
                mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(logMap),"Ocean/signal/logWeb");
            }else{
                logMap.put("logDetail", "文件"+filePath+" 周期发射第" + i + "次发射失败");
                mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(logMap),"Ocean/signal/logWeb");
            }
            i.getAndIncrement();
        };
        // 启动定时任务
        scheduler.scheduleAtFixedRate(task, INITIAL_DELAY, PERIODICITY, TimeUnit.MILLISECONDS);
        System.out.println("周期发射开始");
    }

    // 停止定时任务的方法
    public void stop() {
        if (scheduler != null) {
            scheduler.shutdownNow(); // 立即停止所有任务
            Map<String, String> logMap = new HashMap<String, String>();
            logMap.put("logType", "1");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", new Date().toString());
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "周期发射结束");
            mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(logMap),"Ocean/signal/logWeb");
            System.out.println("周期发射结束");
        }
    }
}
