package com.ae.ems;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AeEmsServerApplicationTest extends EmsTestBase {

    @Autowired
    Environment environment;

    @Test
    void brokerAcceptsClientAndDatabaseSettingsAreLoaded() throws Exception {
        MqttClient client = new MqttClient("tcp://127.0.0.1:" + environment.getProperty("spring.mqtt.port"),
                "start-test", new MemoryPersistence());
        client.connect(); // returns once the CONNACK has accepted the session
        assertTrue(client.isConnected());
        client.disconnect();
        client.close();
        // the row db/setup.sh inserts into properties_config, loaded by DatabaseInitializer
        assertEquals("properties_config", environment.getProperty("ems.database.config"));
    }
}
