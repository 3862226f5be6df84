/*
 * Exercises the /api/sound endpoints against a SoundStub on port 4500 that reports firmware 4203.
 * Results are checked in the stub's recorded state, in MQTT messages, in jsonFile/sound.json and
 * in database tables. Every MQTT message is parsed and queued by topic, and next takes the
 * following one within 10 seconds. Before each test, the link is rejoined if SoundTcpClient
 * reports it down and all queues are emptied, so each test reads only its own messages. The stub
 * and the MQTT client live in static fields, are created lazily and are shared across tests.
 */
package com.ae.ems.underwaterSound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ae.ems.EmsTestBase;
import com.ae.ems.service.impl.underwatersound.SoundSendService;
import com.ae.ems.service.tcp.underwatersound.SoundTcpClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import io.netty.channel.EventLoopGroup;
import stubs.SoundStub;

/**
 * Jobs of /api/sound against the sound-recorder stand-in (127.0.0.1:4500 from jsonFile/sound.json, firmware 4203).
 */
class SoundControllerTest extends EmsTestBase {
    private static final String[] TOPICS = {"PNODE/sound/rtcTimeWeb", "PNODE/sound/queryTimeWeb",
            "PNODE/sound/adcDispositionWeb", "PNODE/sound/queryIpWeb", "PNODE/Info/Length/soundWeb",
            "PNODE/sound/dataWeb", "PNODE/Command/soundWebAll"};
    /**
     * One queue per topic, created by queue on first use; the Paho thread adds to it and the test
     * thread polls it.
     */
    private static final Map<String, BlockingQueue<JSONObject>> MESSAGES = new ConcurrentHashMap<>();
    private static SoundStub stub;
    private static MqttClient mqtt;

    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    SoundTcpClient soundTcpClient;

    @BeforeEach
    void link() throws Exception {
        if (stub == null) {
            // Recreated here whenever a test or unlink has closed it and set it to null.
            stub = new SoundStub(4500, 4203).start();
        }
        if (mqtt == null) {
            // A random client id keeps a second session of this test from clashing with the
            // broker's previous one.
            mqtt = new MqttClient("tcp://127.0.0.1:1883", "sound-test-" + UUID.randomUUID(), new MemoryPersistence());
            mqtt.connect();
            for (String topic : TOPICS) {
                mqtt.subscribe(topic, 0, (t, m) -> queue(t).add(JSON.parseObject(new String(m.getPayload(), "UTF-8"))));
            }
        }
        // join 0 connects the link, as parametersLinkCheckAndAlarm shows by reading SoundConnected
        // before and after.
        if (!SoundTcpClient.tcpSoundConnected) {
            post("equipmentJoin", Collections.singletonMap("join", 0));
        }
        // Cleared after the rejoin, so messages caused by connecting are never returned by next.
        MESSAGES.values().forEach(BlockingQueue::clear);
    }

    @AfterAll
    static void unlink() throws Exception {
        SoundSendService.soundTcpSign = 1;
        if (stub != null) {
            stub.close();
            stub = null;
        }
        mqtt.disconnect();
        mqtt = null;
    }

    @Test
    void parametersLinkCheckAndAlarm() throws Exception {
        // String.valueOf makes the check pass whether the port comes back as a number or a string.
        assertEquals("4500", String.valueOf(data(post("getParameter", null)).get("port")));
        post("equipmentJoin", Collections.singletonMap("join", 1));
        assertEquals(false, data(post("getTcpConnected", null)).get("SoundConnected"));
        post("equipmentJoin", Collections.singletonMap("join", 0));
        assertEquals(true, data(post("getTcpConnected", null)).get("SoundConnected"));
        // The stub must receive another 0xAE command within the wait without any request, so the
        // program sends it on its own.
        int clockRequests = count(0xAE);
        await(() -> count(0xAE) > clockRequests, 7);

        // With the stub closed, the client must notice the loss. A tcpConnect with state 0 while
        // no device is listening must then add alarm rows.
        stub.close();
        stub = null;
        await(() -> !SoundTcpClient.tcpSoundConnected, 5);
        long alarms = alarms();
        post("tcpConnect", Collections.singletonMap("state", 0));
        assertTrue(alarms() > alarms);
        stub = new SoundStub(4500, 4203).start();
        // Nothing is posted here, so the client must reconnect to the new stub by itself.
        await(() -> SoundTcpClient.tcpSoundConnected, 7);

        post("tcpConnect", Collections.singletonMap("state", 1));
        // The link is left down; the next test's setup rejoins it.
        assertEquals(false, data(post("getTcpConnected", null)).get("SoundConnected"));
    }

    @Test
    void clock() throws Exception {
        // Puts the stub's clock three days off; timeType 1 must bring it back within 2 s.
        stub.clockOffsetMs = TimeUnit.DAYS.toMillis(3);
        post("sendTimeCommand", Collections.singletonMap("timeType", 1));
        await(() -> stub.timeType == 1 && Math.abs(stub.clockOffsetMs) < 2000, 5);
        MESSAGES.values().forEach(BlockingQueue::clear);
        post("refreshRtcTime", null);
        LocalDate today = LocalDate.now();
        // Month and day are not zero-padded, so March 5 is checked as the year followed by 3月5日
        // and a space.
        assertTrue(next("PNODE/sound/rtcTimeWeb").getString("date")
                .startsWith(today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日 "));

        post("sendTimeCommand", Collections.singletonMap("timeType", 2));
        post("sendQueryTime", null);
        assertEquals(2, next("PNODE/sound/queryTimeWeb").getIntValue("timeType"));
        // The chosen timeType is also written back into sound.json.
        assertEquals(2, parameterFile().getIntValue("timeType"));
    }

    @Test
    void acquisitionSettings() throws Exception {
        post("sendSamplingRate", Collections.singletonMap("samplingRate", 2));
        post("sendGain", Collections.singletonMap("gain", 5));
        post("sendAdcDisposition", null);
        JSONObject adc = next("PNODE/sound/adcDispositionWeb");
        assertEquals(2, adc.getIntValue("samplingRate"));
        assertEquals(5, adc.getIntValue("gain"));
        assertEquals(5, parameterFile().getIntValue("gain"));

        post("sendStartOrStop", Collections.singletonMap("type", 0));
        await(() -> stub.streaming, 5);
        post("sendStartOrStop", Collections.singletonMap("type", 1));
        await(() -> !stub.streaming, 5);
    }

    @Test
    void networkAddress() throws Exception {
        assertEquals("参数值不能为空!", post("sendSetIp", Map.of("ip", "", "port", "")).get("msg"));
        try {
            post("sendSetIp", Map.of("ip", "10.0.0.7", "port", "4510"));
            post("sendQueryIp", null);
            JSONObject reply = next("PNODE/sound/queryIpWeb");
            assertEquals("10.0.0.7", reply.getString("ip"));
            assertEquals(4510, reply.getIntValue("port"));
            assertEquals("10.0.0.7", parameterFile().getString("ip"));
        } finally {
            // Restores the address so that sound.json again points at the stub for later tests,
            // even if an assertion above fails.
            post("sendSetIp", Map.of("ip", "127.0.0.1", "port", "4500"));
        }
    }

    @Test
    void softReset() throws Exception {
        int resets = stub.resets;
        post("sendSoftReset", null);
        // Exactly one reset must be recorded, not just some reset.
        await(() -> stub.resets == resets + 1, 5);
    }

    @Test
    void firmware() throws Exception {
        assertEquals(true, post("enterUpgrade", Map.of("binLength", 1500, "binCrc", 0x1234ABCD)).get("data"));
        await(() -> stub.upgradeLength == 1500 && stub.upgradeCrc == 0x1234ABCD, 5);

        long before = stub.firmwareBytes.get();
        StringBuilder array = new StringBuilder("[");
        // 1500 byte values cycling through -128 to 127, posted as a JSON array text.
        for (int i = 0; i < 1500; i++) {
            array.append(i == 0 ? "" : ",").append(i % 256 - 128);
        }
        post("upgrade", Collections.singletonMap("array", array + "]"));
        // Progress is reported after 1024 bytes and then at 1500, so the image goes out as 1024
        // bytes and then the remaining 476.
        assertEquals(1024, next("PNODE/Info/Length/soundWeb").getIntValue("sendLength"));
        assertEquals(1500, next("PNODE/Info/Length/soundWeb").getIntValue("sendLength"));
        await(() -> stub.firmwareBytes.get() == before + 1500, 5);
    }

    @Test
    void dataFrames() throws Exception {
        Integer rows = jdbc.queryForObject("select count(*) from sound_info", Integer.class);
        // Sets timeType 2 and waits for its query reply, so the combined message below reports 2.
        post("sendTimeCommand", Collections.singletonMap("timeType", 2));
        post("sendQueryTime", null);
        next("PNODE/sound/queryTimeWeb");
        post("sendStartOrStop", Collections.singletonMap("type", 0));
        JSONObject data = next("PNODE/sound/dataWeb");
        post("sendStartOrStop", Collections.singletonMap("type", 1));

        // compareTo ignores scale, so 1.5 and 1.50 count as equal.
        assertEquals(0, new BigDecimal("1.50").compareTo(data.getBigDecimal("rollAngle")));
        assertEquals(0, new BigDecimal("12.3456").compareTo(data.getBigDecimal("waterTemperature")));
        assertEquals(0, new BigDecimal("100").compareTo(data.getBigDecimal("depthOfWater")));
        JSONArray samples = data.getJSONArray("list");
        assertEquals(3000, samples.size());
        double peak = samples.stream().mapToDouble(v -> ((Number) v).doubleValue()).max().getAsDouble();
        assertEquals(0.1, peak, 0.0015);
        JSONObject all = next("PNODE/Command/soundWebAll");
        assertEquals(3000, all.getJSONArray("list").size());
        assertEquals(2, all.getIntValue("timeType"));
        assertTrue(jdbc.queryForObject("select count(*) from sound_info", Integer.class) > rows);
        Map<String, Object> row = jdbc.queryForMap(
                "select roll_angle, pitch_angle, hold_pressure, water_temperature from sound_info order by createdtime desc limit 1");
        // Relies on queryForMap keeping the select order of the columns.
        assertEquals(List.of(new BigDecimal("1.50"), new BigDecimal("-0.50"), new BigDecimal("101.30"), new BigDecimal("12.3456")),
                List.copyOf(row.values()));
        Date now = new Date();
        // The raw data file is filed as RhtdData/yyyy/MM/dd/data_yyyyMMddHH.hex under user.dir for
        // the current hour.
        Path file = Paths.get(System.getProperty("user.dir"), "RhtdData", new SimpleDateFormat("yyyy/MM/dd").format(now),
                "data_" + new SimpleDateFormat("yyyyMMddHH").format(now) + ".hex");
        assertTrue(Files.size(file) >= 9050);
    }

    @Test
    void samplesAreSpacedByTheSamplingPeriod() throws Exception {
        // Rate code 1 gives 1/64 s = 15,625,000 ns, and code 4 gives 1/12.8 s = 78,125,000 ns. The
        // rate is then set back to 1.
        assertEquals(15_625_000L, sampleSpacingNanos(1)); // 64 Hz
        assertEquals(78_125_000L, sampleSpacingNanos(4)); // 12.8 Hz
        post("sendSamplingRate", Collections.singletonMap("samplingRate", 1));
    }

    @Test
    void disconnectReleasesTheLinksThreads() throws Exception {
        // Takes the event loop group of the client's current link with the inherited linkGroup.
        // Dropping the link with join 1 must shut that group down.
        EventLoopGroup group = linkGroup(soundTcpClient, "channelFuture");
        post("equipmentJoin", Collections.singletonMap("join", 1));
        await(group::isShuttingDown, 5);
        post("equipmentJoin", Collections.singletonMap("join", 0));
        assertEquals(true, data(post("getTcpConnected", null)).get("SoundConnected"));
    }

    private long sampleSpacingNanos(int samplingRate) throws Exception {
        post("sendSamplingRate", Collections.singletonMap("samplingRate", samplingRate));
        // Waits until the stub has applied the rate, then clears the queues, so the data message
        // read next uses the new spacing.
        await(() -> stub.samplingRate == samplingRate, 5);
        MESSAGES.values().forEach(BlockingQueue::clear);
        post("sendStartOrStop", Collections.singletonMap("type", 0));
        JSONArray times = next("PNODE/sound/dataWeb").getJSONArray("times");
        post("sendStartOrStop", Collections.singletonMap("type", 1));
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSSSSS");
        // Parses the first two sample times with nanosecond precision and returns the gap between
        // them.
        return Duration.between(LocalDateTime.parse(times.getString(0), format), LocalDateTime.parse(times.getString(1), format)).toNanos();
    }

    private Map<?, ?> post(String path, Object body) {
        return rest.postForObject("/api/sound/" + path, body, Map.class);
    }

    private static Map<?, ?> data(Map<?, ?> reply) {
        return (Map<?, ?>) reply.get("data");
    }

    private long alarms() {
        // Counts all alarm rows with alarm_source 8, so callers compare before and after.
        return jdbc.queryForObject("select count(*) from alarm_info where alarm_source = 8", Long.class);
    }

    private static int count(int command) {
        // How many times the stub has received the given command code so far.
        return Collections.frequency(stub.commands, command);
    }

    private static JSONObject parameterFile() throws Exception {
        // Reads the file fresh on every call, so it shows what the program last saved.
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "jsonFile", "sound.json")), "UTF-8"));
    }

    private static BlockingQueue<JSONObject> queue(String topic) {
        return MESSAGES.computeIfAbsent(topic, t -> new LinkedBlockingQueue<>());
    }

    private static JSONObject next(String topic) throws InterruptedException {
        // Fails with the topic name if nothing arrives within 10 seconds.
        JSONObject message = queue(topic).poll(10, TimeUnit.SECONDS);
        assertTrue(message != null, "no message on " + topic);
        return message;
    }
}
