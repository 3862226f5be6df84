/*
 * Tests the shore-base power supply end to end against a ShoreBaseStub on port 4001, which the
 * program's client connects to. Results are observed three ways: MQTT messages captured per topic
 * in received, row counts read through JdbcTemplate, and dated files under user.dir/shoreBase. The
 * stub, the MQTT client and the received map are static and shared by every test. Each test
 * therefore starts from the cleared message lists and the connected link that subscribe sets up.
 * Tests that restart the stub store the new instance back in the static field, so later tests and
 * stop() work on the live one.
 */
package com.ae.ems.service.impl.shorebase;

import com.ae.ems.EmsTestBase;
import com.ae.ems.service.tcp.shorebase.ShorebaseNettyTcpClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import io.netty.channel.EventLoopGroup;
import stubs.ShoreBaseStub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Shore-base power supply against stubs.ShoreBaseStub on netty.tcp.server.shorebase.port; the web
 * topics are read with an MQTT client subscribed to the program's broker.
 */
class ShoreBaseTest extends EmsTestBase {

    /**
     * TOPICS[0] carries the link state as a tcpConnected flag. The others carry the supply's data
     * and are read in the poll and control tests.
     */
    static final String[] TOPICS = {"PNODE/Command/Shore/Connected", "PNODE/Command/statusWeb",
            "PNODE/Command/voltageWeb", "PNODE/Command/currentWeb", "PNODE/Command/controlWeb",
            "PNODE/Command/shoreWebAll"};
    static ShoreBaseStub stub;
    static MqttClient web;
    /**
     * Messages per topic in arrival order, as UTF-8 strings. The lists are CopyOnWriteArrayList
     * because the Paho callback thread appends to them while the test thread reads and clears
     * them.
     */
    static final Map<String, List<String>> received = new ConcurrentHashMap<>();

    @Autowired
    TcpSendService tcpSendService;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    ShorebaseNettyTcpClient shorebaseNettyTcpClient;

    @BeforeAll
    static void startStub() throws Exception {
        // Every restart in the tests reuses port 4001, so the client reconnects to the same
        // address.
        stub = new ShoreBaseStub(4001).start();
    }

    @AfterAll
    static void stop() throws Exception {
        // This closes whichever stub instance the last test left in the static field.
        stub.close();
        if (web != null) {
            web.disconnect();
            web.close();
        }
    }

    @BeforeEach
    void subscribe() throws Exception {
        // The MQTT client is created once and kept across tests. Each topic's list is put in the
        // map before subscribing, so received.get(t) in the callback finds a list for every
        // subscribed topic.
        if (web == null) {
            web = new MqttClient("tcp://127.0.0.1:1883", "shorebase-test", new MemoryPersistence());
            web.connect();
            for (String topic : TOPICS) {
                received.put(topic, new CopyOnWriteArrayList<>());
                web.subscribe(topic, 0, (t, m) -> received.get(t).add(new String(m.getPayload(), "UTF-8")));
            }
        }
        // Drops messages from earlier tests, so message() only returns ones published during this
        // test.
        received.values().forEach(List::clear);
        // the link opens by itself: the 15 s check connects without any request
        await(() -> ShorebaseNettyTcpClient.tcpConnected, 20);
    }

    @Test
    void linkReportsItsStateAndReconnectsAfterTheSupplyRestarts() throws Exception {
        // The first TOPICS[0] message after the clear in subscribe must report true.
        tcpSendService.checkConnection();
        assertEquals(true, message(TOPICS[0]).getBoolean("tcpConnected"));

        // Baseline of alarm_info rows with alarm_source 7; the await at the end of this block
        // expects at least one more once the link is down.
        int alarms = shoreAlarms();
        stub.close();
        await(() -> !ShorebaseNettyTcpClient.tcpConnected, 5);
        // message() returns the first entry of the list, so the earlier true message must be
        // discarded before the false one is read.
        received.get(TOPICS[0]).clear();
        tcpSendService.checkConnection();
        assertEquals(false, message(TOPICS[0]).getBoolean("tcpConnected"));
        await(() -> shoreAlarms() > alarms, 10);

        // The new stub goes back into the static field, and the test ends only after the link is
        // up again, leaving the next test a connected supply.
        stub = new ShoreBaseStub(4001).start();
        tcpSendService.checkConnection();
        await(() -> ShorebaseNettyTcpClient.tcpConnected, 10);
    }

    @Test
    void pollRepliesAreStoredWrittenAndPublished() throws Exception {
        // Expected values come from the stub's voltage setpoint: current is a tenth of it with
        // integer division, and power is their product. For example, a setpoint of 220 gives
        // current 22 and power 4840.
        int voltage = stub.voltageSet;
        int current = voltage / 10;
        int rows = count("status_model") + count("voltage_model") + count("current_model");
        // Start time minus one second; each shoreBase folder below must hold a file modified at or
        // after it.
        long since = System.currentTimeMillis() - 1000;
        tcpSendService.checkConnection();

        assertEquals(current, message("PNODE/Command/currentWeb").getIntValue("overall"));
        assertEquals(1, message("PNODE/Command/statusWeb").getIntValue("cv1SwitchState"));
        JSONObject all = message("PNODE/Command/shoreWebAll");
        assertEquals(voltage, all.getIntValue("voltage"));
        assertEquals(voltage * current, all.getIntValue("power"));
        assertEquals(voltage, message("PNODE/Command/voltageWeb").getIntValue("overall"));
        // Only the sum is checked: the three tables together must gain at least three rows.
        await(() -> count("status_model") + count("voltage_model") + count("current_model") >= rows + 3, 5);
        assertEquals(voltage, jdbc.queryForObject(
                "select overall from voltage_model order by createdtime desc limit 1", Integer.class));

        // The yyyy/MM/dd pattern makes the day part three nested folders.
        String day = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        for (String folder : new String[]{"status", "voltage", "current", "control", "overOweVoltage",
                "overOweCurrent", "voltageCurrentUpDown"}) {
            File dir = new File(System.getProperty("user.dir") + "/shoreBase/" + folder + "/" + day);
            // listFiles returns null while the folder does not exist yet, so null is checked
            // before streaming.
            await(() -> dir.listFiles() != null && Arrays.stream(dir.listFiles()).anyMatch(f -> f.lastModified() >= since), 5);
        }
    }

    @Test
    void controlCommandChangesTheSuppliesState() throws Exception {
        // The switch is set off first, so the await below can only pass once the control command
        // turns it back on.
        stub.remoteSwitch = false;
        rest.postForObject("/api/webAll/test", null, String.class);
        await(() -> stub.remoteSwitch && stub.voltageSet == 200, 5);
        // Messages from before the command are dropped, so controlWeb is read from the poll after
        // it.
        received.values().forEach(List::clear);

        tcpSendService.checkConnection();
        JSONObject control = message("PNODE/Command/controlWeb");
        assertEquals(true, control.getBoolean("remoteSwitch"));
        assertEquals(200, control.getIntValue("overallVoltage"));
    }

    @Test
    void aDroppedLinkReleasesItsThreadsAndTheNextConnectOpensANewOne() throws Exception {
        // The event loop group serving the current link, looked up through the field named
        // channelFuture; after the reconnect it must be shutting down, not reused.
        EventLoopGroup group = linkGroup(shorebaseNettyTcpClient, "channelFuture");
        stub.close();
        await(() -> !ShorebaseNettyTcpClient.tcpConnected, 5);
        stub = new ShoreBaseStub(4001).start();
        tcpSendService.checkConnection();
        await(() -> ShorebaseNettyTcpClient.tcpConnected, 10);
        assertTrue(group.isShuttingDown());
    }

    /**
     * The table name is concatenated into the SQL, so only fixed names from this class are passed.
     */
    int count(String table) {
        return jdbc.queryForObject("select count(*) from " + table, Integer.class);
    }

    int shoreAlarms() {
        return jdbc.queryForObject("select count(*) from alarm_info where alarm_source = ?", Integer.class, 7);
    }

    /**
     * Waits for the first message on the topic and parses it. Later messages are ignored, so
     * callers clear the list when they need a newer one.
     */
    static JSONObject message(String topic) throws InterruptedException {
        await(() -> !received.get(topic).isEmpty(), 10);
        return JSON.parseObject(received.get(topic).get(0));
    }
}
