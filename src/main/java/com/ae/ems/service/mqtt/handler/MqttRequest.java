package com.ae.ems.service.mqtt.handler;

import lombok.Getter;

/**
 * Payload and flags of a PUBLISH that MqttClientMsgBack sends; dup and retained stay false.
 */
@Getter
public class MqttRequest {
    private boolean dup;
    private boolean retained;
    private final byte[] payload;

    public MqttRequest(byte[] payload) {
        this.payload = payload;
    }
}
