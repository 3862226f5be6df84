/*
 * Checks the program's MQTT broker with Paho clients and a raw socket. One test covers delivery to
 * TCP and WebSocket subscribers on exact topics at the granted QoS, and the removal of a session
 * on disconnect. The other covers keep-alive: a pinging client stays connected while a silent one
 * is dropped. Each test creates and closes its own clients, and a one-argument await fixes the
 * wait limit at 10.
 */
package com.ae.ems.service.mqtt;

import com.ae.ems.EmsTestBase;
import com.ae.ems.service.mqtt.msg.MqttMsgBack;

import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The program's MQTT broker on spring.mqtt.port (TCP) and spring.web.port (MQTT over WebSocket).
 */
class MqttBrokerTest extends EmsTestBase {

    @Test
    void tcpAndWebSocketSubscribersGetWhatIsPublishedOnTheirExactTopic() throws Exception {
        List<String> tcpGot = new CopyOnWriteArrayList<>();
        List<String> wsGot = new CopyOnWriteArrayList<>();
        // Port 1883 is the plain TCP listener and 8083/mqtt the WebSocket one.
        MqttClient tcp = client("tcp://127.0.0.1:1883", "broker-tcp", 60);
        MqttClient ws = client("ws://127.0.0.1:8083/mqtt", "broker-ws", 60);
        MqttClient publisher = client("tcp://127.0.0.1:1883", "broker-pub", 60);
        // TCP subscribes at QoS 1 and WebSocket at QoS 0, which is why the same publishes arrive
        // with different QoS below.
        tcp.subscribe("test/broker", 1, (t, m) -> tcpGot.add(m.getQos() + ":" + new String(m.getPayload())));
        ws.subscribe("test/broker", 0, (t, m) -> wsGot.add(m.getQos() + ":" + new String(m.getPayload())));

        // A deeper topic that must not reach subscribers of test/broker; if it did, a list would
        // reach three entries.
        publisher.publish("test/broker/other", "x".getBytes(), 1, false);
        publisher.publish("test/broker", "zero".getBytes(), 0, false);
        publisher.publish("test/broker", "one".getBytes(), 1, false); // returns once the broker's PUBACK is in
        await(() -> tcpGot.size() == 2 && wsGot.size() == 2);
        assertEquals(Arrays.asList("0:zero", "1:one"), tcpGot);
        // delivered at the lower of the publish's QoS and the QoS granted to the subscriber
        assertEquals(Arrays.asList("0:zero", "0:one"), wsGot);

        // sessionStore holds one entry per connected session, and one disconnect must remove
        // exactly one.
        int sessions = MqttMsgBack.sessionStore.size();
        ws.disconnect();
        await(() -> MqttMsgBack.sessionStore.size() == sessions - 1);
        ws.close();
        tcp.disconnect();
        tcp.close();
        publisher.disconnect();
        publisher.close();
    }

    @Test
    void pingsKeepAClientWhileASilentOneIsDroppedAfterItsKeepAlive() throws Exception {
        // Keep-alive 2 for a Paho client, which pings on its own, against a raw socket that sends
        // nothing after CONNECT.
        MqttClient pinging = client("tcp://127.0.0.1:1883", "broker-ping", 2);
        try (Socket silent = new Socket("127.0.0.1", 1883)) {
            // CONNECT, MQTT 3.1.1, clean session, keep-alive 2 s, client id "silent"
            silent.getOutputStream().write(new byte[]{0x10, 18, 0, 4, 'M', 'Q', 'T', 'T', 4, 2, 0, 2,
                    0, 6, 's', 'i', 'l', 'e', 'n', 't'});
            InputStream in = silent.getInputStream();
            // A CONNACK is four bytes, and its first byte is 0x20.
            byte[] connAck = new byte[4];
            assertEquals(4, in.read(connAck));
            assertEquals(0x20, connAck[0]);
            // If the broker has not closed the socket within 6 s, read throws and the test fails.
            silent.setSoTimeout(6000);
            long start = System.currentTimeMillis();
            try {
                // skip what the program sends to every session (e.g. the amplifier's online state)
                while (in.read() != -1) {
                }
            } catch (SocketTimeoutException e) {
                throw new AssertionError("silent client was not dropped");
            }
            // A drop right after connecting fails here; it must come at least 2500 ms after the
            // CONNACK.
            assertTrue(System.currentTimeMillis() - start >= 2500);
        }
        // The pinging client with the same keep-alive must still be connected after the silent one
        // was dropped.
        assertTrue(pinging.isConnected());
        pinging.disconnect();
        pinging.close();
    }

    static MqttClient client(String uri, String id, int keepAlive) throws Exception {
        MqttClient client = new MqttClient(uri, id, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setKeepAliveInterval(keepAlive);
        client.connect(options);
        return client;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 10);
    }
}
