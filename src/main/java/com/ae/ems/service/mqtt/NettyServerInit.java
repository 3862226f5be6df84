/*
 * Starts the MQTT server, then the MQTT client, then the WebSocket server, once Spring has
 * injected this bean's dependencies. mqttServer.start() blocks until its port is bound, so the
 * client runs only after that bind has finished or failed.
 */
package com.ae.ems.service.mqtt;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 项目启动时开启MQTT服务端、MQTT客户端和Websocket服务端
 */
@Component
public class NettyServerInit {
    private static final Logger log = LoggerFactory.getLogger(NettyServerInit.class);

    @Autowired
    IotDBSessionConfig iotDBSessionConfig;

    @Autowired
    WebsocketServer websocketServer;

    @Autowired
    MqttServer mqttServer;
    @Autowired
    MqttClient mqttClient;

    @PostConstruct
    public void init() {
        mqttServer.start();
        mqttClient.run();
        websocketServer.startup();
    }


}
