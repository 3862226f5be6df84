/*
 * Drives the jbox part of the running program end to end. JboxStub plays two control units on the
 * broker, and an MQTT-over-WebSocket client records what the program publishes to the web topics.
 * The tests call the HTTP API through TestRestTemplate, then check the database, the JSON settings
 * files under jsonFile and the stub nodes' fields. The stub, the web client and the received lists
 * are static and shared by every test. The lists are emptied before each test, and tests that
 * change node fields or rules put them back afterwards. Most checks poll with await because
 * reports and commands travel asynchronously through the broker.
 */
package com.ae.ems.jbox;

import com.ae.ems.EmsTestBase;
import com.ae.ems.entity.jbox.AlarmInfo;
import com.ae.ems.entity.jbox.QConfigInfo;
import com.ae.ems.entity.jbox.QCtrlInfo;
import com.ae.ems.entity.jbox.QGfdInfo;
import com.ae.ems.entity.jbox.QPowerInfo;
import com.ae.ems.entity.jbox.QSfpInfo;
import com.ae.ems.service.impl.jbox.AlarmInfoService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.EntityPathBase;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.persistence.EntityManager;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

import stubs.JboxStub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * jbox control units against stubs.JboxStub (PNCA and PNCB on the program's broker); the web topics
 * are read with an MQTT-over-WebSocket client, as the web front end does.
 */
class JboxTest extends EmsTestBase {

    /**
     * received gets one list per entry here; message and last look topics up in it, so a topic
     * missing from this array gives a null list and a NullPointerException.
     */
    static final String[] WEB = {"PNODE/0/Info/Config/web", "PNODE/0/Info/Ctrl/web", "PNODE/Info/POWER/web",
            "PNODE/Info/GFD/web", "PNODE/Info/SFP/web", "PNODE/Info/Alarm/web", "PNODE/Info/Alarm/webAll",
            "PNODE/Info/Length/web"};
    /**
     * Resolved from the JVM working directory, the same place the tests expect the program to read
     * and write its settings files.
     */
    static final String CONFIG = System.getProperty("user.dir") + "/jsonFile/";
    static JboxStub stub;
    static MqttClient web;
    /**
     * Lists are CopyOnWriteArrayList because the MQTT callback thread appends while the test
     * thread reads and clears.
     */
    static final Map<String, List<JSONObject>> received = new ConcurrentHashMap<>();

    @Autowired
    JdbcTemplate jdbc;

    @BeforeAll
    static void startStub() throws Exception {
        // Started once per class; connect waits for its connection before each test rather than
        // here.
        stub = new JboxStub("tcp://127.0.0.1:1883", 4201, 4202, 0).start();
    }

    @AfterAll
    static void stop() throws Exception {
        stub.close();
        web.disconnect();
        web.close();
    }

    @BeforeEach
    void connect() throws Exception {
        // The WebSocket client is created on the first test and kept for all later ones; stop
        // disconnects it once at the end.
        if (web == null) {
            web = new MqttClient("ws://127.0.0.1:8083/mqtt", "jbox-web", new MemoryPersistence());
            web.connect();
            for (String topic : WEB) {
                received.put(topic, new CopyOnWriteArrayList<>());
                // Subscriptions use exact topic names without wildcards, so t is always one of the
                // keys put just above; each payload must parse as a JSON object.
                web.subscribe(topic, 0, (t, m) -> received.get(t).add(JSON.parseObject(new String(m.getPayload(), StandardCharsets.UTF_8))));
            }
        }
        // Waits up to 15 seconds for the stub's broker connection.
        await(stub::connected);
        // Emptied after connecting so each test sees only messages published during that test.
        received.values().forEach(List::clear);
    }

    @Test
    void reportsAreStoredRaiseAlarmsAndReachTheWeb() throws Exception {
        JboxStub.Node a = stub.nodes[0];
        // Baseline over the five report tables; each report kind adds one row to one of them, so
        // five reports must give rows + 5.
        int rows = count("config_info") + count("ctrl_info") + count("power_info") + count("gfd_info") + count("sfp_info");
        for (String kind : new String[]{"Config", "Ctrl", "POWER", "GFD", "SFP"}) {
            a.report(kind);
        }
        await(() -> count("config_info") + count("ctrl_info") + count("power_info") + count("gfd_info") + count("sfp_info") == rows + 5);
        // message returns the first payload since the lists were cleared, waiting for one if
        // needed.
        assertEquals("127.0.0.2", message("PNODE/0/Info/Config/web").getString("NIP"));
        assertNotNull(message("PNODE/0/Info/Ctrl/web").getString("startingTime"));
        // Allowed to differ by up to 1, since the value reaches the web as a double derived from
        // the node's reading.
        assertEquals(a.insulation, message("PNODE/Info/GFD/web").getDoubleValue("R_H_375V"), 1);
        assertEquals("10", message("PNODE/Info/POWER/web").getString("minValue5"));
        assertEquals(a.pinVal, message("PNODE/Info/SFP/web").getFloatValue("PIN_VAL"));
        assertTrue(web.isConnected());

        // an overloaded port trips: Fatal at once
        int fatal = alarms("Port_1-过流告警");
        // A load one above port 1's over-current threshold makes the program raise the
        // over-current alarm on the next Ctrl report.
        a.load[0] = a.dacValue[0] + 1;
        a.report("Ctrl");
        await(() -> alarms("Port_1-过流告警") == fatal + 1);
        // Both topics must have been published, and the latest Fatal count on the web topic must
        // match grade 1 rows for sources 1 to 6.
        await(() -> !received.get("PNODE/Info/Alarm/webAll").isEmpty()
                && last("PNODE/Info/Alarm/web").getIntValue("Fatal") == jboxAlarms(1));
        // The webAll count also includes other grades, so it is only bounded below by the Fatal
        // count.
        assertTrue(last("PNODE/Info/Alarm/webAll").getIntValue("count") >= jboxAlarms(1));
        // Restores port 1 so later tests start with it loaded normally, switched on and not
        // tripped.
        a.load[0] = 2;
        a.portOn[0] = true;
        a.tripped[0] = false;

        // a reading out of its rule's range: Error on the third one (rule time 3)
        int hot = alarms("控制板温度SH:90.0");
        // Waiting for two new ctrl_info rows ensures both out-of-range readings were processed
        // before checking that no alarm was raised yet.
        int ctrl = count("ctrl_info");
        a.temperature = 90;
        a.report("Ctrl");
        a.report("Ctrl");
        await(() -> count("ctrl_info") >= ctrl + 2);
        assertEquals(hot, alarms("控制板温度SH:90.0"));
        a.report("Ctrl");
        // The third consecutive reading of 90 reaches the rule's time of 3 and raises one alarm.
        await(() -> alarms("控制板温度SH:90.0") == hot + 1);
        // Back in range so later Ctrl reports do not keep counting toward this rule.
        a.temperature = 25;
    }

    @Test
    void commandsReachTheControlUnitsAndAreLogged() throws Exception {
        JboxStub.Node a = stub.nodes[0];
        JboxStub.Node b = stub.nodes[1];
        // A body without number is rejected with a message and no reboot.
        assertEquals("参数不能为空!", post("/api/basic/softRestart", "{}").getString("msg"));
        int reboots = b.reboots.get();
        // number 1 addresses nodes[1], PNCB; node A's reboot count must stay at 0.
        post("/api/basic/softRestart", "{\"number\":1}");
        await(() -> b.reboots.get() == reboots + 1);
        assertEquals(0, a.reboots.get());

        post("/api/basic/switch", "{\"index\":1}");
        // index 1 makes PNCB master; index 0 switches back so later tests find PNCA master again.
        await(() -> b.master && !a.master);
        assertTrue(logged("主备切换到PNCB-主"));
        post("/api/basic/switch", "{\"index\":0}");
        await(() -> a.master && !b.master);

        post("/api/basic/gfdTime", "{\"GfdTime\":6}");
        // The GFD interval goes to both units.
        await(() -> a.gfdTime == 6 && b.gfdTime == 6);
        // Port indexes are 1-based: index 2 lands in array slot 1; checking A's threshold and B's
        // time shows both units received it.
        post("/api/basic/setOverCurrent", "{\"index\":2,\"dacValue\":7,\"dacTime\":50}");
        await(() -> a.dacValue[1] == 7 && b.dacTime[1] == 50);
        assertTrue(logged("保存端口2工作参数配置(过流门限值:7,过流门限时间:50)"));

        // Cleared so message returns the Config payload caused by searchPort, not an earlier
        // report.
        received.get("PNODE/0/Info/Config/web").clear();
        post("/api/basic/searchPort", "{}");
        // Equals 6 set above, unless a gfdTime change has since reached node A.
        assertEquals(a.gfdTime, message("PNODE/0/Info/Config/web").getIntValue("GFDTime"));
        assertTrue(b.commands.contains("PNODE/1/Command/CheckConfig "));

        // sendContent forwards the content string unchanged to the given topic; index 3 means slot
        // 2 of portOn.
        post("/api/basic/sendContent", "{\"topic\":\"PNODE/0/Command/PLMC/Switch/web\",\"content\":\"{\\\"index\\\":3,\\\"switchStatus\\\":false}\"}");
        await(() -> !a.portOn[2]);
        assertTrue(logged("关闭端口3开关"));
        // Switched back on so port 3 is on for later tests.
        a.portOn[2] = true;

        // The clock is read before the request; from :59:40 through :00:20 of any hour the program
        // refuses the refresh, e.g. at 10:59:45 only the message is expected.
        LocalTime now = LocalTime.now();
        JSONObject refresh = post("/api/basic/portGfdRefresh", "{\"topic\":\"PNODE/Command/MCU/SetGfdConfig\",\"content\":\"{\\\"GfdTime\\\":12}\"}");
        if (now.getMinute() == 59 && now.getSecond() >= 40 || now.getMinute() == 0 && now.getSecond() <= 20) {
            assertEquals("当前为整点前后，请稍后再进行检测操作!", refresh.getString("msg"));
        } else {
            await(() -> a.gfdTime == 12 && b.gfdTime == 12);
            assertTrue(logged("保存接地间隔检测为12"));
        }

        // Zeroing port 5's threshold first makes the wait prove that the one-click config wrote 10
        // and 100 to unit A.
        a.dacValue[4] = 0;
        post("/api/basic/portCurrentOver", "{\"mcu\":\"A\"}");
        await(() -> a.dacValue[4] == 10 && a.dacTime[4] == 100);
        // B's port 2 threshold still 7 shows the request for mcu A did not touch unit B.
        assertEquals(7, b.dacValue[1]);
        assertTrue(logged("一键端口配置功能"));
    }

    @Test
    void ipConfigurationUpdatesTheFileAndTheUnits() throws Exception {
        // The reply carries the saved addresses in data.
        assertEquals("127.0.0.5", post("/api/basic/ipConfiguration",
                "{\"communicationUnitA\":\"127.0.0.5\",\"communicationUnitB\":\"127.0.0.6\"}").getJSONObject("data").getString("communicationUnitA"));
        // The new addresses reach the units: A as rip and B as udpIp.
        await(() -> "127.0.0.5".equals(stub.nodes[0].rip) && "127.0.0.6".equals(stub.nodes[1].udpIp));
        assertEquals("127.0.0.6", file("sysConfig.json").getString("communicationUnitB"));

        // Duplicate and malformed addresses are rejected with a message, and the file still holds
        // the last valid value.
        assertEquals("ip配置重复!", post("/api/basic/ipConfiguration",
                "{\"communicationUnitA\":\"127.0.0.7\",\"communicationUnitB\":\"127.0.0.7\"}").getString("msg"));
        assertEquals("127.0.0.8.1格式错误!", post("/api/basic/ipConfiguration", "{\"communicationUnitA\":\"127.0.0.8.1\"}").getString("msg"));
        assertEquals("127.0.0.5", file("sysConfig.json").getString("communicationUnitA"));
    }

    @Test
    void settingsFilesAreReadAndWritten() throws Exception {
        assertEquals("127.0.0.2", post("/api/basic/basicData", "{}").getJSONObject("data").getString("controlUnitA"));
        post("/api/basic/updateBasic", "{\"connectEquipment5\":\"hydrophone\"}");
        assertEquals("hydrophone", file("sysConfig.json").getString("connectEquipment5"));
        assertTrue(logged("修改端口5的连接设备为hydrophone"));
        post("/api/basic/updatePortDisable", "{\"port\":\"4\",\"disable\":\"true\"}");
        // port is 1-based: port 4 sets the fourth of the five flags.
        assertEquals(Arrays.asList(false, false, false, true, false), file("sysConfig.json").getJSONArray("portDisable"));
        // an invalid port or key is skipped and the file kept
        post("/api/basic/updatePortDisable", "{\"port\":\"abc\",\"disable\":\"true\"}");
        // An empty key is skipped in the same way.
        post("/api/basic/updateBasic", "{\"\":\"hydrophone\"}");
        assertEquals(Arrays.asList(false, false, false, true, false), file("sysConfig.json").getJSONArray("portDisable"));

        JSONArray rules = post("/api/basic/alarmData", "{}").getJSONArray("data");
        // alarmData returns one entry per rule in the file's list.
        assertEquals(file("jboxAlarmConfig.json").getJSONArray("list").size(), rules.size());
        // serialNumber is 1-based: rule 2 is list entry 1 in the file.
        JSONObject rule = post("/api/basic/updateAlarm", "{\"serialNumber\":\"2\",\"maxValue\":\"75\"}").getJSONObject("data");
        assertEquals("Ctrl_T2", rule.getString("type"));
        assertEquals("75", file("jboxAlarmConfig.json").getJSONArray("list").getJSONObject(1).getString("maxValue"));

        assertEquals("1000", post("/api/basic/portData", "{\"number\":\"3\"}").getJSONObject("data").getString("samplingFrequency"));
        post("/api/basic/updatePort", "{\"serialNumber\":\"3\",\"samplingFrequency\":\"2000\"}");
        assertEquals("2000", post("/api/basic/portData", "{\"number\":\"3\"}").getJSONObject("data").getString("samplingFrequency"));
        // Without number, portData answers with an empty body, so the string is null.
        assertEquals(null, rest.postForObject("/api/basic/portData", JSON.parseObject("{}"), String.class));
    }

    @Test
    void pingAnswersPerAddress() throws Exception {
        JSONObject data = post("/api/basic/pingAddress", "[\"127.0.0.1\"]").getJSONObject("data");
        // The map goes from address to reachability.
        assertEquals(Collections.singletonMap("127.0.0.1", true), data);
        assertTrue(logged("ping127.0.0.1成功"));
        // An address that cannot be parsed is left out of the result rather than mapped to false.
        assertEquals(Collections.singleton("127.0.0.1"), post("/api/basic/pingAddress", "[\"127.0.0.1\",\"::g\"]").getJSONObject("data").keySet());
    }

    @Test
    void alarmsAreListedCountedAndCleared() throws Exception {
        JboxStub.Node b = stub.nodes[1];
        int alarms = count("alarm_info where alarm_detail = ? and alarm_source = ?", "输入光功率告警", 2);
        // An input power of -30 on PNCB raises the input optical power alarm; pinVal is reset once
        // the report has gone, so later reports stay in range.
        b.pinVal = -30;
        b.report("SFP");
        b.pinVal = -10;
        await(() -> count("alarm_info where alarm_detail = ? and alarm_source = ?", "输入光功率告警", 2) == alarms + 1);

        String today = LocalDate.now().toString();
        // Filters by grade, source and type 2 and today's date, with page size 1, so exactly one
        // row comes back.
        JSONObject page = post("/api/basic/alarmDetail", "{\"page\":\"1\",\"size\":\"1\",\"alarmGrade\":\"2\",\"alarmSource\":\"2\",\"alarmType\":\"2\",\"startTime\":\""
                + today + "\",\"endTime\":\"" + today + "\"}").getJSONObject("data");
        assertEquals(1, page.getJSONArray("data").size());
        assertEquals("PNCB", page.getJSONArray("data").getJSONObject(0).getString("alarmSource"));
        assertTrue(page.getIntValue("total") >= 1);
        // A start date of tomorrow matches no alarm.
        assertEquals(0, post("/api/basic/alarmDetail", "{\"startTime\":\"" + LocalDate.now().plusDays(1) + "\"}")
                .getJSONObject("data").getIntValue("total"));

        // Error is the count of grade 2 jbox alarms.
        assertEquals(jboxAlarms(2), post("/api/basic/alarmGradeCount", "{}").getJSONObject("data").getIntValue("Error"));
        JSONObject all = post("/api/webAll/alarmGradeCount", "{}").getJSONObject("data");
        // alarm1 is the sum of the three grade counts.
        assertEquals(all.getIntValue("Fatal") + all.getIntValue("Error") + all.getIntValue("Warn"), all.getIntValue("alarm1"));

        // deleteDetail clears jbox alarms of every grade and writes a log entry; the web topic
        // then reports Error 0.
        assertEquals(true, post("/api/basic/deleteDetail", "{}").getBoolean("data"));
        assertEquals(0, jboxAlarms(1) + jboxAlarms(2) + jboxAlarms(3));
        assertTrue(logged("清除报警详情"));
        await(() -> received.get("PNODE/Info/Alarm/web").size() > 0 && last("PNODE/Info/Alarm/web").getIntValue("Error") == 0);
    }

    @Test
    void operationLogIsListedExportedAndCleared() throws Exception {
        // System.nanoTime makes the detail unique, so matches find only this test's row.
        String detail = "jbox-test " + System.nanoTime();
        assertEquals("true", post("/api/basic/addLog", "{\"logType\":\"2\",\"logGrade\":\"Warn\",\"logSource\":\"test\",\"logDetail\":\"" + detail + "\"}").getString("data"));
        // Without logType the call fails with an error code in the body.
        assertNotEquals(200, post("/api/basic/addLog", "{\"logDetail\":\"no type\"}").getIntValue("code"));

        // the row has no equipment type, as the rows the signal, UPS and amplifier code write
        JSONObject page = post("/api/basic/logDetail", "{\"logType\":\"2\",\"logSource\":\"test\",\"size\":\"100\"}").getJSONObject("data");
        assertTrue(page.getJSONArray("data").stream().anyMatch(r -> detail.equals(((JSONObject) r).getString("logDetail"))));
        // Both log endpoints must return the same page for the same filter.
        assertEquals(page, post("/api/log/logDetail", "{\"logType\":\"2\",\"logSource\":\"test\",\"size\":\"100\"}").getJSONObject("data"));

        ResponseEntity<String> export = rest.getForEntity("/api/log/exportLog", String.class);
        assertTrue(export.getHeaders().getFirst("Content-Disposition").startsWith("attachment"));
        // The export writes grade, source and detail separated by tabs.
        assertTrue(export.getBody().contains("Warn\ttest\t" + detail));

        assertEquals(true, post("/api/log/deleteLog", "{}").getBoolean("data"));
        // deleteLog removes every log row, this test's included, then logs the clearing itself.
        assertFalse(logged(detail));
        assertTrue(logged("清除日志详情"));
    }

    @Test
    void firmwareReachesTheControlUnit() throws Exception {
        JboxStub.Node a = stub.nodes[0];
        long before = a.firmwareBytes.get();
        // An upgrade without array data is refused with false.
        assertEquals(false, post("/api/basic/upgrade", "{}").getBoolean("data"));
        StringBuilder array = new StringBuilder("[");
        for (int i = 0; i < 2500; i++) {
            // i % 256 - 128 cycles through -128..127 (i=0 gives -128, i=255 gives 127), so every
            // value fits a signed byte.
            array.append(i == 0 ? "" : ",").append(i % 256 - 128);
        }
        JSONObject body = new JSONObject();
        body.put("array", array + "]");
        body.put("type", "A");
        assertEquals(true, post("/api/basic/upgrade", body.toJSONString()).getBoolean("data"));
        // The upgrade publishes three length messages; the last must report all 2500 bytes sent.
        await(() -> received.get("PNODE/Info/Length/web").size() == 3);
        assertEquals(2500, last("PNODE/Info/Length/web").getIntValue("sendLength"));
        // The node must receive exactly the 2500 bytes before success is logged.
        await(() -> a.firmwareBytes.get() == before + 2500 && logged("固件升级成功"));
    }

    @Test
    void queryTypesNameTheEntitiesProperties(@Autowired EntityManager entityManager) throws Exception {
        // every path of the hand-written query types (packageId among them) resolves in a query
        JPAQueryFactory factory = new JPAQueryFactory(entityManager);
        // Each public field holding a non-entity Path is a property path; a path naming a property
        // the entity lacks makes its query fail.
        for (EntityPathBase<?> type : new EntityPathBase<?>[]{QConfigInfo.configInfo, QCtrlInfo.ctrlInfo,
                QPowerInfo.powerInfo, QGfdInfo.gfdInfo, QSfpInfo.sfpInfo}) {
            for (Field field : type.getClass().getFields()) {
                Object path = field.get(type);
                if (path instanceof Path && !(path instanceof EntityPath)) {
                    factory.select((Path<?>) path).from(type).limit(1).fetch();
                }
            }
        }
    }

    @Test
    void malformedAlarmAndPortFilesAreNotEmptiedByAnUpdate() throws Exception {
        // Truncated JSON that cannot be parsed; the original bytes are kept for restoring.
        String malformed = "{\"list\":[";
        byte[] alarm = Files.readAllBytes(Paths.get(CONFIG + "jboxAlarmConfig.json"));
        byte[] port = Files.readAllBytes(Paths.get(CONFIG + "portConfig.json"));
        try {
            Files.write(Paths.get(CONFIG + "jboxAlarmConfig.json"), malformed.getBytes(StandardCharsets.UTF_8));
            Files.write(Paths.get(CONFIG + "portConfig.json"), malformed.getBytes(StandardCharsets.UTF_8));
            rest.postForObject("/api/basic/updateAlarm", JSON.parse("{\"serialNumber\":\"2\",\"maxValue\":\"75\"}"), String.class);
            rest.postForObject("/api/basic/updatePort", JSON.parse("{\"serialNumber\":\"3\",\"samplingFrequency\":\"2000\"}"), String.class);
            // Both files must still hold the malformed text byte for byte: a failed parse must not
            // lead to a rewrite.
            assertEquals(malformed, new String(Files.readAllBytes(Paths.get(CONFIG + "jboxAlarmConfig.json")), StandardCharsets.UTF_8));
            assertEquals(malformed, new String(Files.readAllBytes(Paths.get(CONFIG + "portConfig.json")), StandardCharsets.UTF_8));
        } finally {
            // Restored even when an assertion fails, since later tests read these files.
            Files.write(Paths.get(CONFIG + "jboxAlarmConfig.json"), alarm);
            Files.write(Paths.get(CONFIG + "portConfig.json"), port);
        }
    }

    @Test
    void portCurrentAlarmFollowsALoweredRuleTime() throws Exception {
        JboxStub.Node a = stub.nodes[0];
        JboxStub.Node b = stub.nodes[1];
        // A threshold of 20 keeps port 5 from tripping on over-current, so only the range rule
        // reacts to the load of 11.
        a.dacValue[4] = b.dacValue[4] = 20;
        a.load[4] = b.load[4] = 11; // above the Port_5 current rule (serial 35: 0-10, time 3)
        try {
            // Source 1 is PNCA.
            int pnca = portCurrentAlarms(1);
            // The counts: B's report resets A's count, A's two reports bring it to 2, below the
            // rule time of 3, so no alarm yet.
            reportPower(b); // a PNCB report starts PNCA's count afresh
            reportPower(a);
            reportPower(a);
            // the rule's time lowered below the count already reached: the next reading raises the alarm
            post("/api/basic/updateAlarm", "{\"serialNumber\":\"35\",\"time\":\"1\"}");
            // With time now 1, the count already reached suffices and this reading raises one
            // alarm.
            reportPower(a);
            // No await here: reportPower has already waited for the power row, and the alarm is
            // checked right after it.
            assertEquals(pnca + 1, portCurrentAlarms(1));
        } finally {
            // Puts the rule time, loads and thresholds back for later tests.
            post("/api/basic/updateAlarm", "{\"serialNumber\":\"35\",\"time\":\"3\"}");
            a.load[4] = b.load[4] = 1;
            a.dacValue[4] = b.dacValue[4] = 5;
        }
    }

    void reportPower(JboxStub.Node node) throws InterruptedException {
        int rows = count("power_info");
        node.report("POWER");
        // Waits for exactly one new row; a concurrent extra power row would make it time out.
        await(() -> count("power_info") == rows + 1);
    }

    int portCurrentAlarms(int source) {
        // The like pattern matches any Port_5 current alarm whatever value follows the colon.
        return count("alarm_info where alarm_detail like ? and alarm_source = ?", "Port_5-端口电流:%", source);
    }

    @Test
    void alarmGradesAreListed(@Autowired AlarmInfoService alarmInfoService) {
        AlarmInfo alarm = new AlarmInfo();
        alarm.setAlarmTime(new Date());
        alarm.setAlarmType(2f);
        alarm.setAlarmGrade(2f);
        alarm.setAlarmSource(2f);
        alarm.setAlarmDetail("jbox-test grade " + System.nanoTime());
        // A grade 2 row guarantees the list is non-empty and contains that grade.
        alarmInfoService.add(alarm);
        try {
            List<String> grades = alarmInfoService.queryAlarmCount(new HashMap<>());
            // queryAlarmCount returns one string per row with a grade, not distinct grades.
            assertEquals(count("alarm_info where alarm_grade is not null"), grades.size());
            // The float grade comes back formatted as 2.0.
            assertTrue(grades.contains("2.0"), grades.toString());
        } finally {
            // Removed even on failure, by its unique detail.
            jdbc.update("delete from alarm_info where alarm_detail = ?", alarm.getAlarmDetail());
        }
    }

    @Test
    void ctrlReportReachesEveryWebClientWithItsTimesOnce() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        MqttClient[] clients = new MqttClient[2];
        try {
            for (int i = 0; i < clients.length; i++) {
                // Separate client ids so both stay connected at once next to the shared client.
                clients[i] = new MqttClient("ws://127.0.0.1:8083/mqtt", "jbox-web-raw" + i, new MemoryPersistence());
                clients[i].connect();
                clients[i].subscribe("PNODE/0/Info/Ctrl/web", 0, (t, m) -> got.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
            }
            stub.nodes[0].report("Ctrl");
            // Waits for exactly one payload per client.
            await(() -> got.size() == clients.length);
            for (String payload : got) {
                // Splitting on a key that appears once gives 2 parts: {"startingTime":1} yields
                // "{" and ":1}", while a repeated key would give 3.
                assertEquals(2, payload.split("\"startingTime\"").length, payload);
                assertEquals(2, payload.split("\"currentTime\"").length, payload);
            }
        } finally {
            for (MqttClient client : clients) {
                // A client can be null if an earlier constructor or connect call threw.
                if (client != null) {
                    client.disconnect();
                    client.close();
                }
            }
        }
    }

    JSONObject post(String path, String body) {
        // JSON.parse turns the body into an object or array, which RestTemplate sends as JSON; the
        // reply string is parsed back as an object.
        return JSON.parseObject(rest.postForObject(path, JSON.parse(body), String.class));
    }

    int count(String table, Object... args) {
        // table is pasted into the SQL, so callers may append a where clause whose ? marks bind to
        // args.
        return jdbc.queryForObject("select count(*) from " + table, Integer.class, args);
    }

    int alarms(String detail) {
        return jdbc.queryForObject("select count(*) from alarm_info where alarm_detail = ?", Integer.class, detail);
    }

    int jboxAlarms(int grade) {
        // Grade counts over alarm sources 1 to 6, the range the tests treat as jbox alarms.
        return jdbc.queryForObject("select count(*) from alarm_info where alarm_grade = ? and alarm_source between 1 and 6", Integer.class, grade);
    }

    boolean logged(String detail) {
        return jdbc.queryForObject("select count(*) from log_info where log_detail = ?", Integer.class, detail) > 0;
    }

    static JSONObject file(String name) throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get(CONFIG + name)), StandardCharsets.UTF_8));
    }

    static JSONObject message(String topic) throws InterruptedException {
        await(() -> !received.get(topic).isEmpty());
        // Returns the first payload since the last clear; last takes the newest without waiting,
        // and on an empty list get(-1) throws.
        return received.get(topic).get(0);
    }

    static JSONObject last(String topic) {
        List<JSONObject> list = received.get(topic);
        return list.get(list.size() - 1);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // A 15 second limit for every wait in this class.
        await(condition, 15);
    }
}
