/*
 * Drives the UPS integration against an UpsStub that listens on ports 4101 and 4102, one for each
 * link. Effects are checked in four places: on the stub (mode, soc, asleep, bmsBreaks and the
 * commands list), on MQTT topics captured in received, in database rows, and in dated files under
 * user.dir/ups. Before each test, connect() resets the stub to idle, 50 % charge and awake, then
 * asks the program to open both links through /api/ups/tcpConnect with state 0. It waits for both
 * connection flags and a reported upsConnected of 0, then clears the command log and the message
 * lists. The stub, the MQTT client and the received map are static and shared by all tests.
 */
package com.ae.ems.service.impl.ups;

import com.ae.ems.EmsTestBase;
import com.ae.ems.service.tcp.ups.UpsTcpClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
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
import stubs.UpsStub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * UPS over its two links against stubs.UpsStub on netty.tcp.server.upsPort / upsPort2; the web topics are read
 * with an MQTT client subscribed to the program's broker.
 */
class UpsTest extends EmsTestBase {

    /**
     * TOPICS[0] carries upsConnected; the last topic carries an Alarm field compared with the
     * alarm_info row count.
     */
    static final String[] TOPICS = {"PNODE/ups/connect", "PNODE/ups/conditionWeb", "PNODE/ups/stateWeb",
            "PNODE/ups/onOffWeb", "PNODE/ups/alarmWeb", "PNODE/ups/attitudeWeb", "PNODE/Info/Alarm/ups"};
    static UpsStub stub;
    static MqttClient web;
    static final Map<String, List<String>> received = new ConcurrentHashMap<>();

    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    UpsTcpClient upsTcpClient;

    @BeforeAll
    static void startStub() throws Exception {
        // The restart in linksOpenCloseAndReconnectAfterTheUpsRestarts reuses both ports.
        stub = new UpsStub(4101, 4102).start();
    }

    @AfterAll
    static void stop() throws Exception {
        UpsSendService.upsTcpSign = 1;
        stub.close();
        if (web != null) {
            web.disconnect();
            web.close();
        }
    }

    @BeforeEach
    void connect() throws Exception {
        if (web == null) {
            web = new MqttClient("tcp://127.0.0.1:1883", "ups-test", new MemoryPersistence());
            web.connect();
            for (String topic : TOPICS) {
                received.put(topic, new CopyOnWriteArrayList<>());
                web.subscribe(topic, 0, (t, m) -> received.get(t).add(new String(m.getPayload(), "UTF-8")));
            }
        }
        // Resets what earlier tests change. 50 % lies between the 30 and 90 thresholds tested
        // below, so no automatic charge or discharge is expected right after setup.
        stub.mode = UpsStub.IDLE;
        stub.soc = 50;
        stub.asleep = false;
        // State 0 asks for the links to be open; state 1, used in later tests, closes them.
        post("/api/ups/tcpConnect", Collections.singletonMap("state", 0));
        await(() -> UpsTcpClient.tcpUpsConnected && UpsTcpClient.tcpUpsConnected2, 10);
        // upsConnected is 0 with the links up. These tests also see 1 after closing or losing the
        // links, and 2 after the UPS goes silent.
        await(() -> connected() == 0, 10);
        // Commands sent while connecting are dropped, so each test sees only its own in
        // stub.commands.
        stub.commands.clear();
        received.values().forEach(List::clear);
    }

    @Test
    void linksOpenCloseAndReconnectAfterTheUpsRestarts() throws Exception {
        awaitMessage(TOPICS[0], "upsConnected", 0);

        post("/api/ups/tcpConnect", Collections.singletonMap("state", 1));
        assertEquals(1, connected());
        Thread.sleep(2500); // a check runs but must not reconnect
        assertFalse(UpsTcpClient.tcpUpsConnected || UpsTcpClient.tcpUpsConnected2);
        awaitMessage(TOPICS[0], "upsConnected", 1);

        post("/api/ups/tcpConnect", Collections.singletonMap("state", 0));
        await(() -> connected() == 0, 5);
        stub.close();
        // The stub closing while the links are wanted makes the reported state 1 and clears the
        // second link's flag. After the restart, the program reconnects without another tcpConnect
        // request.
        await(() -> connected() == 1 && !UpsTcpClient.tcpUpsConnected2, 5);
        stub = new UpsStub(4101, 4102).start();
        await(() -> UpsTcpClient.tcpUpsConnected && UpsTcpClient.tcpUpsConnected2 && connected() == 0, 8);
    }

    @Test
    void chargeCommandsSetTheUpsModeAndAreLogged() throws Exception {
        // Baseline of the two log details counted below.
        int logs = logRows("下发ups充电指令") + logRows("下发断开充放电指令");
        post("/api/ups/recharge", Collections.singletonMap("state", 1));
        await(() -> stub.mode == UpsStub.CHARGING, 5);
        post("/api/ups/discharging", Collections.singletonMap("state", 2));
        await(() -> stub.mode == UpsStub.DISCHARGING, 5);
        post("/api/ups/disconnect", null);
        await(() -> stub.mode == UpsStub.IDLE, 5);
        // A disconnect goes out before each mode change, so the three requests produce five
        // commands.
        assertEquals(Arrays.asList("disconnect", "charge", "disconnect", "discharge", "disconnect"), stub.commands);
        // Across the three requests, these two details gain two rows in total.
        assertEquals(logs + 2, logRows("下发ups充电指令") + logRows("下发断开充放电指令"));

        // A body without state is refused with the message checked below. The sleep then gives any
        // command time to arrive, and the stub's list must stay at five.
        String refused = rest.postForObject("/api/ups/recharge", Collections.emptyMap(), String.class);
        assertTrue(refused.contains("参数缺失"), refused);
        Thread.sleep(300);
        assertEquals(5, stub.commands.size());
    }

    @Test
    void sleepOnlyWhenIdleWakeAndBreakBmsOnLinkTwo() throws Exception {
        // The program learns the charging state from the stub's reports; the await makes sure
        // upsStateSign holds it before the sleep request.
        stub.mode = UpsStub.CHARGING;
        await(() -> UpsParseService.upsStateSign == UpsStub.CHARGING, 5);
        // Type 1 requests sleep and type 0 wake, as the stub's asleep flag shows; here sleep must
        // be ignored because the UPS is charging.
        post("/api/ups/rouseOrDormancy", Collections.singletonMap("type", 1));
        Thread.sleep(300);
        assertFalse(stub.asleep);

        stub.mode = UpsStub.IDLE;
        await(() -> UpsParseService.upsStateSign == 0, 5);
        post("/api/ups/rouseOrDormancy", Collections.singletonMap("type", 1));
        await(() -> stub.asleep, 5);
        await(() -> connected() == 2, 10); // silent for over 5 s
        awaitMessage(TOPICS[0], "upsConnected", 2);

        post("/api/ups/rouseOrDormancy", Collections.singletonMap("type", 0));
        await(() -> !stub.asleep, 5);
        await(() -> connected() == 0, 5);

        int breaks = stub.bmsBreaks;
        post("/api/ups/disconnectBms", null);
        await(() -> stub.bmsBreaks == breaks + 1, 5);
        // The refused sleep while charging sent nothing, so only these three commands are logged
        // by the stub.
        assertEquals(Arrays.asList("sleep", "wake", "breakBms"), stub.commands);
        assertTrue(logRows("下发ups休眠指令") > 0 && logRows("下发ups唤醒指令") > 0 && logRows("下发断开BMS指令") > 0);
    }

    @Test
    void reportsAreStoredWrittenAndPublished() throws Exception {
        // One second before the reports; each ups folder must hold a file modified at or after it.
        long since = System.currentTimeMillis() - 1000;
        int rows = count("ups_state_info") + count("ups_on_off_state_info") + count("ups_alarm_state_info");
        // 25 % is expected to set socLow on alarmWeb below.
        stub.soc = 25;

        // two reports at 25 %, so the newest stored row is one of them
        await(() -> received.get(TOPICS[2]).stream()
                .filter(m -> JSON.parseObject(m).getDoubleValue("electricQuantity") == 25.0).count() >= 2, 5);
        // last() skips other publishers on stateWeb by requiring the voltage key; the expected
        // values below are the ones UpsStub reports.
        JSONObject state = last(TOPICS[2], "voltage");
        assertEquals(0, state.getIntValue("upsState"));
        assertEquals(46.5, state.getDoubleValue("voltage"), 0.01);
        assertEquals(0.0, state.getDoubleValue("current"), 0.01);
        assertEquals(1, last(TOPICS[1], "lockState").getIntValue("lockState"));
        assertEquals(0, last(TOPICS[3], "k4State").getIntValue("k4State"));
        awaitMessage(TOPICS[4], "socLow", 1);
        JSONObject attitude = last(TOPICS[5], "xAxis");
        assertEquals(1.5, attitude.getDoubleValue("xAxis"), 0.001);
        assertEquals(-2.25, attitude.getDoubleValue("yAxis"), 0.001);
        // count("alarm_info") is evaluated once, when the call is made, and the Alarm field must
        // equal it.
        awaitMessage(TOPICS[6], "Alarm", count("alarm_info"));

        await(() -> count("ups_state_info") + count("ups_on_off_state_info") + count("ups_alarm_state_info")
                >= rows + 3, 5);
        assertEquals(25.0, jdbc.queryForObject(
                "select electric_quantity from ups_state_info order by createdtime desc limit 1", Double.class));
        String day = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        for (String folder : new String[]{"upsState", "upsOnOffState", "upsAlarmState", "upsAttitudeState"}) {
            // Checked once, without waiting, after the stored rows were awaited. A missing day
            // folder gives null and fails with the folder name as the message.
            File[] files = new File(System.getProperty("user.dir") + "/ups/" + folder + "/" + day).listFiles();
            assertTrue(files != null && Arrays.stream(files).anyMatch(f -> f.lastModified() >= since), folder);
        }
    }

    @Test
    void chargeIsSentBelowThirtyWhileDischargingAndDischargeAboveNinetyWhileCharging() throws Exception {
        // 20 % while discharging should bring a disconnect followed by a charge; the joined list
        // is searched because other commands may come before them.
        stub.soc = 20;
        stub.mode = UpsStub.DISCHARGING;
        await(() -> String.join(",", stub.commands).contains("disconnect,charge"), 5);
        stub.soc = 95;
        stub.mode = UpsStub.CHARGING;
        await(() -> String.join(",", stub.commands).contains("disconnect,discharge"), 5);
        stub.soc = 50;
        // The first pause lets commands caused by the earlier states arrive before the count is
        // taken.
        Thread.sleep(1500);
        int sent = stub.commands.size();
        Thread.sleep(2000);
        assertEquals(sent, stub.commands.size()); // inside the band nothing is sent
    }

    @Test
    void closedLinksReleaseTheirThreads() throws Exception {
        // Both groups are captured while the links are open; closing with state 1 must shut both
        // down.
        EventLoopGroup link1 = group("channelFuture");
        EventLoopGroup link2 = group("channelFuture2");
        post("/api/ups/tcpConnect", Collections.singletonMap("state", 1));
        await(() -> link1.isShuttingDown() && link2.isShuttingDown(), 5);
    }

    EventLoopGroup group(String future) {
        return linkGroup(upsTcpClient, future);
    }

    int connected() {
        // Reads data.upsConnected from the reply: 0, 1 or 2 in these tests.
        String body = rest.postForObject("/api/ups/getTcpConnected", null, String.class);
        return JSON.parseObject(body).getJSONObject("data").getIntValue("upsConnected");
    }

    void post(String path, Object body) {
        // Fails with the full reply when code is not 200, so a failed request shows at the call
        // that made it.
        JSONObject reply = JSON.parseObject(rest.postForObject(path, body, String.class));
        assertEquals(200, reply.getIntValue("code"), reply.toJSONString());
    }

    int count(String table) {
        return jdbc.queryForObject("select count(*) from " + table, Integer.class);
    }

    int logRows(String detail) {
        return jdbc.queryForObject("select count(*) from log_info where log_detail = ?", Integer.class, detail);
    }

    /** The newest message on the topic that carries the key (the amplifier code also publishes on stateWeb). */
    static JSONObject last(String topic, String key) throws InterruptedException {
        // The await guarantees a match exists; reduce((a, b) -> b) then keeps the last match in
        // arrival order, so get() does not throw.
        await(() -> received.get(topic).stream().anyMatch(m -> JSON.parseObject(m).containsKey(key)), 5);
        return received.get(topic).stream().map(JSON::parseObject).filter(m -> m.containsKey(key))
                .reduce((a, b) -> b).get();
    }

    static void awaitMessage(String topic, String key, int value) throws InterruptedException {
        // fastjson's getIntValue gives 0 for an absent key, so awaiting 0 also matches any message
        // on the topic that lacks the key.
        await(() -> received.get(topic).stream().anyMatch(m -> JSON.parseObject(m).getIntValue(key) == value), 5);
    }
}
