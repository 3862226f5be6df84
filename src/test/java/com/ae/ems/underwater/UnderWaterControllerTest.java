/*
 * Drives the amplifier endpoints under /api/ua and checks three kinds of effect: the binary frames
 * the AmplifierStub receives on port 8000, the JSON messages seen on the local MQTT broker, and
 * rows in log_info. The stub and the MQTT client are created by the first test and then shared
 * through static fields. Before each test, marks are taken: the message count, the frame count and
 * a timestamp one second back. The waits, frame lookups and log counts then see only what that
 * test caused. Frames are read little-endian, with the command code as an unsigned short at offset
 * 4.
 */
package com.ae.ems.underwater;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ae.ems.EmsTestBase;
import com.ae.ems.service.impl.underwater.UnderWaterSendService;
import com.ae.ems.service.tcp.underwater.UnderWaterTcpServer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.AmplifierStub;

/**
 * The amplifier jobs (/api/ua) end to end: the program's TCP server with the amplifier stand-in connected, results read
 * back from the frames the stand-in received, the MQTT messages of the program's broker and the log rows.
 */
class UnderWaterControllerTest extends EmsTestBase {
    /**
     * Decoded replies from the program arrive on this topic, and most tests match them on
     * commonPacket.commandType.
     */
    private static final String PARSED = "UnderWater/parsed/response";
    /**
     * Static so that one stub connection and one broker session survive across the per-test
     * instances JUnit creates.
     */
    private static AmplifierStub stub;
    private static MqttClient mqtt;
    /**
     * Each entry is {topic, payload}. The list is copy-on-write because the Paho callback thread
     * appends while the test thread copies it in recent.
     */
    private static final List<String[]> messages = new CopyOnWriteArrayList<>();

    @Autowired
    JdbcTemplate jdbc;
    /**
     * Index into messages at test start; the topic waits search only from here, so a matching
     * message left by an earlier test cannot satisfy a later wait.
     */
    private int mark;
    /**
     * Index into stub.received at test start, applied the same way by frames and awaitFrame.
     */
    private int frameMark;
    /**
     * Lower bound for logRows: one second before the test starts, so log rows written in that
     * second are counted too.
     */
    private Timestamp since;

    @BeforeEach
    void connect() throws Exception {
        // Runs once. The subscriptions are made before the stub starts so messages caused by the
        // stub's connection are not lost.
        if (stub == null) {
            mqtt = new MqttClient("tcp://127.0.0.1:1883", "amplifier-test", new MemoryPersistence());
            mqtt.setCallback(new MqttCallback() {
                public void connectionLost(Throwable cause) {
                }

                public void messageArrived(String topic, MqttMessage message) {
                    // The payload is decoded with the platform default charset.
                    messages.add(new String[]{topic, new String(message.getPayload())});
                }

                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            mqtt.connect();
            mqtt.subscribe(new String[]{PARSED, "PNODE/UA/conditionWeb", "PNODE/ups/stateWeb", "Ocean/signal/logWeb"});
            stub = new AmplifierStub("127.0.0.1", 8000).start();
            // frameMark is still 0 here, so any 0xA004 frame received since the stub started
            // satisfies this first wait.
            awaitFrame(0xA004); // the calibration the program sends once the amplifier is registered
        }
        // Marks are set after the one-time setup, so setup traffic is invisible to every test,
        // including the first.
        mark = messages.size();
        frameMark = stub.received.size();
        since = new Timestamp(System.currentTimeMillis() - 1000);
    }

    @AfterAll
    static void stop() throws Exception {
        // Nulling stub lets a later setup in the same JVM build everything again.
        if (stub != null) {
            stub.close();
            mqtt.disconnect();
            mqtt.close();
            stub = null;
        }
    }

    @Test
    void getParameterReadsUwJson() {
        assertEquals(8000, get("getParameter").getJSONObject("data").getIntValue("Port"));
    }

    @Test
    void serverTakesOneAmplifierPublishesItsStateAndReopens() throws Exception {
        // underWaterConnected is 0 while the stub is connected and 1 once the server has been
        // closed further down.
        await("PNODE/ups/stateWeb", m -> m.getIntValue("underWaterConnected") == 0);
        await("UnderWater/State/online", m -> m.getIntValue("State") == 1);
        try (Socket second = new Socket("127.0.0.1", 8000)) {
            second.setSoTimeout(3000);
            assertEquals(-1, second.getInputStream().read());
        }
        Thread.sleep(2500);
        assertTrue(recent(mark).stream().noneMatch(m -> m[1].contains("\"State\":0")
                || m[0].endsWith("/DisConnect")), "the refused amplifier leaves the connected one online");

        // Each reply's msg is a fixed text from the controller; the close and open texts are later
        // counted as log_detail values.
        assertEquals("已开启服务端,不需要重复开启", get("OpenUWServer?connect=1").getString("msg"));
        assertEquals("关闭服务端", get("OpenUWServer?connect=0").getString("msg"));
        awaitTopic("UnderWater/.+/DisConnect");
        await("PNODE/ups/stateWeb", m -> m.getIntValue("underWaterConnected") == 1);
        assertEquals("开启服务端", get("OpenUWServer?connect=1").getString("msg"));
        awaitTopic("UnderWater/.+/Connect");
        // Requires an 0xA004 frame after this test's frameMark, so the earlier setup frame does
        // not count.
        awaitFrame(0xA004);
        assertTrue(logRows("关闭服务端") > 0 && logRows("开启服务端") > 0);
    }

    @Test
    void basebandUploadIsCutIntoA01PacketsAndWaitsForA011() throws Exception {
        Map<String, Object> noChannel = Map.of("transmitMode", 0xDD, "channelSelection1", 0, "channelSelection2", 1);
        assertEquals("参数缺少或参数不符合规定!", post("AudioBasedBandData", noChannel).getString("msg"));
        byte[] pcm = writeWav(2500, 16000);
        Map<String, Object> upload = Map.of("transmitMode", 0xDD, "channelSelection1", 1, "channelSelection2", 3,
                "triggerTime", 1797600000789L);
        assertEquals(200, post("AudioBasedBandData", upload).getIntValue("code"));
        assertEquals(500, post("AudioBasedBandData", upload).getIntValue("code"), "refused until A011");
        await(PARSED, m -> command(m, "WRITE_BASEBAND_DATA_SUCCEED") && "接收成功".equals(m.getString("dateRecState")));

        // 2500 PCM bytes arrive as 3 0xA001 packets, each with a 30-byte header.
        List<byte[]> packets = frames(0xA001);
        assertEquals(3, packets.size());
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            ByteBuffer p = le(packets.get(i));
            // Offset 22 holds the total PCM length (2500) in every packet, and offset 28 holds the
            // 1-based packet number.
            assertEquals(2500, p.getInt(22));
            assertEquals(i + 1, p.getShort(28));
            // 0x0301 read little-endian is byte 20 = 0x01 and byte 21 = 0x03, matching the posted
            // channel selections 1 and 3.
            assertEquals(0x0301, p.getShort(20));
            assertEquals(0x55, p.getShort(16));
            // Concatenating the bytes after offset 30 of every packet must give back exactly the
            // PCM that writeWav produced.
            audio.write(packets.get(i), 30, packets.get(i).length - 30);
        }
        assertArrayEquals(pcm, audio.toByteArray());
        // After the upload, an 0xA006 frame carries 1 at offset 16 and the posted triggerTime as a
        // 64-bit value at offset 30.
        ByteBuffer a06 = le(awaitFrame(0xA006));
        assertEquals(1, a06.getShort(16));
        assertEquals(1797600000789L, a06.getLong(30));

        // Rewrites temp.wav at 24000 Hz; the returned PCM is not needed here.
        writeWav(2500, 24000);
        // Moving mark forward makes the next wait need a fresh success message rather than the one
        // from the first upload.
        mark = messages.size();
        assertEquals(200, post("AudioBasedBandData", upload).getIntValue("code"), "accepted again after A011");
        await(PARSED, m -> command(m, "WRITE_BASEBAND_DATA_SUCCEED"));
        // Index 3 is the first packet of this second upload, since the first upload used indices 0
        // to 2; offset 16 now reads 0xBB, not the 0x55 seen at 16000 Hz.
        assertEquals(0xBB, le(frames(0xA001).get(3)).getShort(16));
        // Each upload writes both log details, hence at least 2 of each.
        assertTrue(logRows("下发基带数据") >= 2 && logRows("发送定时发射命令") >= 2);
    }

    @Test
    void transmitWaitsFourSecondsAfterHighVoltageThenStartsAndStops() throws Exception {
        post("SetWorkStateCommand", Map.of("param1", 1, "channelSelection", 3));
        await(PARSED, m -> command(m, "CMD_SET_WORKSTATE_FINISH"));
        Map<String, Object> both = Map.of("ampCommand", 1, "channelSelection", 3);
        assertEquals("高压使能命令发送未超过4秒，请稍后再试!", post("AmpStartCommand", both).getString("msg"));
        assertEquals("参数缺少!", post("AmpStopCommand", Map.of("ampCommand", 1, "channelSelection", 0)).getString("msg"));
        Thread.sleep(5200);
        assertEquals(200, post("AmpStartCommand", both).getIntValue("code"));
        ByteBuffer a02 = le(awaitFrame(0xA002));
        assertEquals(0x55, a02.getShort(16));
        // channelSelection 3 goes out unchanged at offset 18, and the end message reports it as
        // both amplifiers.
        assertEquals(3, a02.getShort(18));
        await(PARSED, m -> command(m, "CMD_AMP_START_SUCCEED") && m.getIntValue("success") == 1);
        await(PARSED, m -> command(m, "CMD_AMP_START_END") && "功放 1&2".equals(m.getString("channelSelection")));

        assertEquals(200, post("AmpStopCommand", both).getIntValue("code"));
        assertEquals(3, le(awaitFrame(0xA003)).getShort(18));
        await(PARSED, m -> command(m, "CMD_AMP_STOP_FINISH"));
        assertTrue(logRows("下发功放发射命令") > 0 && logRows("下发功放停止命令") > 0);
    }

    @Test
    void timingCommandsCarryTheirValues() throws Exception {
        assertEquals(200, post("TimeCalibrationCommand", null).getIntValue("code"));
        ByteBuffer a04 = le(awaitFrame(0xA004));
        // The 0xA004 frame is 39 bytes long, and offset 30 holds the current year as a short.
        assertEquals(39, a04.capacity());
        assertEquals(java.time.Year.now().getValue(), a04.getShort(30));
        await(PARSED, m -> command(m, "CMD_TIME_CLB_FINISH"));

        // channel1Time 25001 is refused while 25000 below is accepted, so 25000 is the highest
        // allowed value.
        assertEquals(500, post("AmpTriggerTimeCommand", Map.of("channel1Time", 25001, "channel2Time", 0)).getIntValue("code"));
        post("AmpTriggerTimeCommand", Map.of("channel1Time", 100, "channel2Time", 25000));
        ByteBuffer a05 = le(awaitFrame(0xA005));
        // Offsets 16 and 18 carry channel1Time and channel2Time as given.
        assertEquals(100, a05.getShort(16));
        assertEquals(25000, a05.getShort(18));
        await(PARSED, m -> command(m, "CMD_AMP_TRIGGER_TIME_SUCCEED") && m.getIntValue("channel2") == 1);

        post("AmpStartTimerCommand", Map.of("channelSelection", 2, "triggerTime", 1700000000123L));
        ByteBuffer a06 = le(awaitFrame(0xA006));
        // Offset 16 carries channelSelection 2, and offset 30 carries triggerTime as a long.
        assertEquals(2, a06.getShort(16));
        assertEquals(1700000000123L, a06.getLong(30));
        await(PARSED, m -> command(m, "CMD_AMP_START_TIMER_SUCCEED") && m.getIntValue("channel2") == 1);
        assertTrue(logRows("功放定时触发时间命令") > 0);
    }

    @Test
    void powerModeAndResetCommands() throws Exception {
        // channelSelection 0 is outside the accepted range and gets the range message back.
        assertEquals("请选择正确的通道,[1-7]!",
                post("SetWorkStateCommand", Map.of("param1", 1, "channelSelection", 0)).getString("msg"));
        post("SetWorkStateCommand", Map.of("param1", 0, "channelSelection", 1));
        // Posting param1 0 with channelSelection 1 produces parameters 0x55 and 7, so the outgoing
        // channel is not the posted value.
        assertParams(awaitFrame(0xB003), 0x55, 7);
        await(PARSED, m -> command(m, "CMD_SET_WORKSTATE_FINISH"));

        post("AdSelCommand", Map.of("param1", 1, "channelSelection", 2));
        assertParams(awaitFrame(0xB005), 0x55, 2);
        await(PARSED, m -> command(m, "CMD_AD_SEL_FINISH") && "功放 2".equals(m.getString("channelSelection")));

        post("AmpENCommand", Map.of("param1", 0, "channelSelection", 1));
        // The first parameter 0xAA only passes because assertParams compares it as unsigned.
        assertParams(awaitFrame(0xB006), 0xAA, 7);
        await(PARSED, m -> command(m, "CMD_AMP_EN_FINISH"));

        post("SetResetCommand", Map.of("resetcmd", 0, "channelSelection", 0, "channelcmd", 0));
        assertParams(awaitFrame(0xB004), 0x55, 0);
        await(PARSED, m -> command(m, "CMD_SET_RESET_FINISH") && "复位整机保护".equals(m.getString("resetStatus"))
                && m.getIntValue("success") == 1);
        assertTrue(logRows("关闭高压使能") > 0 && logRows("功放复位") > 0);
    }

    @Test
    void digitalSelectionCoversAllThreeChannels() throws Exception {
        post("AdSelCommand", Map.of("param1", 0, "channelSelection", 1));
        assertParams(awaitFrame(0xB005), 0xAA, 7);
        await(PARSED, m -> command(m, "CMD_AD_SEL_FINISH"));
    }

    @Test
    void delayedBasebandUploadSendsBothChannelTimesAsGiven() throws Exception {
        // With transmitMode 0xCC, the upload is followed by an 0xA005 frame whose offsets 16 and
        // 18 hold channel1Time 100 and channel2Time 200.
        writeWav(100, 16000);
        assertEquals(200, post("AudioBasedBandData", Map.of("transmitMode", 0xCC, "channelSelection1", 1,
                "channelSelection2", 3, "channel1Time", 100, "channel2Time", 200)).getIntValue("code"));
        ByteBuffer a05 = le(awaitFrame(0xA005));
        assertEquals(100, a05.getShort(16));
        assertEquals(200, a05.getShort(18));
        await(PARSED, m -> command(m, "WRITE_BASEBAND_DATA_SUCCEED"));
    }

    @Test
    void reportsTurnOnAndOffAndDecode() throws Exception {
        post("UoIoDataENCommand", Map.of("param1", 1, "channelSelection", 1));
        assertParams(awaitFrame(0xB007), 0x55, 1);
        JSONObject b02 = await(PARSED, m -> command(m, "UO_IO_DATA"));
        assertEquals(250, b02.getJSONArray("voltageDataList").size());

        get("RunDataENCommand?enable=1");
        JSONObject c02 = await(PARSED, m -> command(m, "AMP_RUN_DATACMD_PROTECT_VALUE_EN"));
        double ui = c02.getDoubleValue("amp_Ui");
        // Both values are accepted because the stub's C002 report may carry either input voltage.
        assertTrue(ui == 300.5 || ui == 48.5, "C002 input voltage in 0.1 V: " + ui);
        assertEquals(0.55, c02.getDoubleValue("amp_Ii"));

        get("ProtectValueENCommand?enable=1");
        JSONObject c01 = await(PARSED, m -> command(m, "AMP_PROTECT_VALUE"));
        assertEquals(50, c01.getIntValue("amp2SecondaryOCValue"));
        assertEquals(60, c01.getIntValue("amp2SecondarySCValue"));
        assertEquals("阻抗保护", c01.getString("amp2SecondarySCErrorMethod"));
        assertEquals(412, c01.getIntValue("amp1SecondarySCVoltage"));
        assertEquals(413, c01.getIntValue("amp2SecondarySCVoltage"));

        post("UoIoDataENCommand", Map.of("param1", 0, "channelSelection", 1));
        get("RunDataENCommand?enable=0");
        get("ProtectValueENCommand?enable=0");
        // Once the last disable is acknowledged, 300 ms lets reports already in flight land. Then
        // no report may appear for 2.2 s.
        await(PARSED, m -> command(m, "CMD_PROTECT_VALUE_EN_SUCCEED"));
        Thread.sleep(300);
        int quiet = messages.size();
        Thread.sleep(2200);
        // The trailing quote in two of the patterns matches only the exact command name, so for
        // example AMP_PROTECT_VALUE_EN messages do not count.
        assertTrue(recent(quiet).stream().noneMatch(m -> m[1].contains("UO_IO_DATA\"")
                || m[1].contains("AMP_RUN_DATACMD") || m[1].contains("AMP_PROTECT_VALUE\"")), "reports stopped");
        get("ProtectValueENCommand?enable=1");
    }

    @Test
    void statusReportIsDecodedWithTheAmplifierLinkTimeAndLogged() throws Exception {
        JSONObject b01 = await(PARSED, m -> command(m, "AMP_PARAMETER_V1"));
        assertEquals(1, b01.getIntValue("controlUnitStatus"));
        assertTrue(b01.getDoubleValue("ampVoltage") == 48.5 || b01.getDoubleValue("ampVoltage") == 300.5);
        JSONObject condition = await("PNODE/UA/conditionWeb", m -> true);
        // The condition message's startingTime must equal the server's stored link start time in
        // milliseconds.
        assertEquals(UnderWaterTcpServer.equUADate.get("startingTime").getTime(), condition.getLongValue("startingTime"));
        await("Ocean/signal/logWeb", m -> "接收到响应：功放参数上报".equals(m.getString("logDetail")));
        assertTrue(logRows("接收到响应：功放参数上报") > 0);
    }

    @Autowired
    UnderWaterSendService underWaterSendService;

    /**
     * Calls the send service directly. The 34-byte frame is the 30-byte common header plus the
     * 4-byte value, and the header's length field at offset 22 must also say 34.
     */
    @Test
    void protectValueCommandKeepsTheCommonFrameAndItsDeclaredLength() throws Exception {
        underWaterSendService.sendC01Command(new byte[]{127, 0, 0, 1}, 1700000000L, 0x00050006);
        ByteBuffer c01 = le(awaitFrame(0xC001));
        assertEquals(34, c01.capacity());
        assertEquals(34, c01.getInt(22));
        assertEquals(0x00050006, c01.getInt(30));
    }

    /**
     * Messages without a commonPacket never match, so other messages on the same topic are skipped
     * instead of failing.
     */
    private static boolean command(JSONObject m, String name) {
        JSONObject common = m.getJSONObject("commonPacket");
        return common != null && name.equals(common.getString("commandType"));
    }

    /**
     * p0 is masked to an unsigned 16-bit value, so codes such as 0xAA compare correctly; p1 is
     * compared signed.
     */
    private static void assertParams(byte[] frame, int p0, int p1) {
        assertEquals(p0, le(frame).getShort(16) & 0xFFFF);
        assertEquals(p1, le(frame).getShort(18));
    }

    /**
     * Wraps the array without copying, and the absolute gets used on it do not move the buffer
     * position.
     */
    private static ByteBuffer le(byte[] frame) {
        return ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
    }

    private JSONObject get(String path) {
        return JSON.parseObject(rest.getForObject("/api/ua/" + path, String.class));
    }

    private JSONObject post(String path, Object body) {
        return JSON.parseObject(rest.postForObject("/api/ua/" + path, body, String.class));
    }

    /**
     * Counts exact log_detail matches at or after since, so rows from earlier tests are excluded.
     */
    private int logRows(String detail) {
        return jdbc.queryForObject("select count(*) from log_info where log_detail = ? and log_time >= ?",
                Integer.class, detail, since);
    }

    /** A 16-bit mono WAV at the given rate holding the given number of PCM bytes, as signalFile/temp.wav under user.dir. */
    private static byte[] writeWav(int bytes, int rate) throws Exception {
        // Fills a sine of amplitude 8000 with a period of 16 samples. Each sample is stored low
        // byte first, to match the little-endian AudioFormat below.
        byte[] pcm = new byte[bytes];
        for (int i = 0; i < bytes / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * i / 16));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        File file = new File(System.getProperty("user.dir"), "signalFile/temp.wav");
        file.getParentFile().mkdirs();
        AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
        // The frame count is bytes / 2, so 2500 bytes become 1250 16-bit samples; with an odd
        // count, the last byte would be left out of the file.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, bytes / 2),
                AudioFileFormat.Type.WAVE, file);
        return pcm;
    }

    private List<byte[]> frames(int code) {
        // Copies first because the stub keeps appending. Arrival order is kept, so get(0) is the
        // earliest matching frame since frameMark.
        List<byte[]> all = new ArrayList<>(stub.received);
        return all.subList(frameMark, all.size()).stream()
                .filter(f -> (le(f).getShort(4) & 0xFFFF) == code).collect(Collectors.toList());
    }

    /** The messages from the given index on, copied: the broker adds more while a test reads them. */
    private static List<String[]> recent(int from) {
        List<String[]> all = new ArrayList<>(messages);
        return all.subList(from, all.size());
    }

    private byte[] awaitFrame(int code) throws InterruptedException {
        // Polls with a limit of 15, then queries again and returns the earliest matching frame.
        await(() -> !frames(code).isEmpty(), 15);
        return frames(code).get(0);
    }

    private JSONObject await(String topic, Predicate<JSONObject> match) throws InterruptedException {
        // A one-element array holds the result, because the lambda cannot assign a local variable.
        // Every poll re-parses all messages since mark and keeps the first one on the exact topic
        // that passes match.
        JSONObject[] found = new JSONObject[1];
        await(() -> (found[0] = recent(mark).stream().filter(m -> m[0].equals(topic)).map(m -> JSON.parseObject(m[1]))
                .filter(match).findFirst().orElse(null)) != null, 8);
        return found[0];
    }

    private void awaitTopic(String regex) throws InterruptedException {
        // String.matches must match the whole topic, so "UnderWater/.+/Connect" does not match a
        // topic ending in DisConnect.
        await(() -> recent(mark).stream().anyMatch(m -> m[0].matches(regex)), 8);
    }
}
