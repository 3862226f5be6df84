package com.ae.ems.service.mqtt.msg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Resend timers of the program's MQTT client, keyed by packet id until the broker acknowledges.
 */
public class TimerData {
    public static final Map<Integer, ScheduledFuture<?>> scheduledFutureMap = new ConcurrentHashMap<>();

    public static final ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1, r -> {
        Thread thread = new Thread(r, "mqtt-resend");
        thread.setDaemon(true);
        return thread;
    });
}
