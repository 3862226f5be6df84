package examples.jrsf;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvono.common.config.JrsfApplicationConfig;
import com.solvono.common.exception.JrsfException;
import com.solvono.common.service.JrsfCrossService;
import com.solvono.common.tools.DataDictUtils;
import com.solvono.common.tools.DatabaseMysqlUtil;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.JrsfFileUtils;
import com.solvono.common.tools.ResultSet;
import com.solvono.common.viewmodel.DataDictViewModel;
import com.solvono.data.service.JrsfService;
import com.solvono.server.controller.BaseController;
import com.solvono.server.controller.ProcessEngineController;
import com.solvono.server.service.JrsfScheduleService;
import com.solvono.server.service.JrsfSchedulingConfigurer;
import com.solvono.server.service.RemoteService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.FileSystemUtils;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import stubs.ProcessEngineStub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Supplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The framework's process engine, scheduling, cross-service calls, generated controllers, backup and
 * dictionary jobs through the example program, with the process engine stand-in (one test per job).
 */
@SpringBootTest(classes = JrsfExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class JrsfExampleServicesTest {

    static ProcessEngineStub engine;

    @DynamicPropertySource
    static void engineUrl(DynamicPropertyRegistry registry) throws IOException {
        // The port actually in use is read back through getPort rather than taken from the
        // constructor argument.
        engine = new ProcessEngineStub(0, null).start();
        // Spring calls the supplier when it resolves the property, which happens after start has
        // already run.
        registry.add("solvono.engine.url", () -> "http://127.0.0.1:" + engine.getPort());
    }

    @AfterAll
    static void stopEngine() {
        engine.close();
    }

    @LocalServerPort
    int port;

    @Autowired
    TestRestTemplate rest;

    @Autowired
    ApplicationContext context;

    final String reason = "r" + EvString.getUUID().substring(0, 8);

    @BeforeEach
    void engineCallsUs() {
        // The RANDOM_PORT value is known only after the context is up, so it is set per test here
        // rather than in engineUrl. This lets the engine's calls back reach this application.
        engine.appUrl = "http://127.0.0.1:" + port;
    }

    /**
     * The body is sent as its toString, so a String and a JSONObject produce the same JSON text,
     * and a null body sends no content. vars fill URI template placeholders such as {k}, which
     * lets JSON with braces and quotes go into a query string encoded instead of being read as a
     * template.
     */
    JSONObject json(HttpMethod method, String url, Object body, String token, Object... vars) {
        HttpHeaders h = new HttpHeaders();
        if (token != null) {
            h.set("Authorization", token);
        }
        h.setContentType(MediaType.APPLICATION_JSON);
        return JSONObject.parseObject(rest.exchange(url, method, new HttpEntity<>(body == null ? null : body.toString(), h), String.class, vars).getBody());
    }

    /**
     * Fails with the reply's msg unless code is 200, then returns data untyped; callers cast it to
     * JSONObject, JSONArray or String to match the endpoint.
     */
    Object data(HttpMethod method, String url, Object body, String token, Object... vars) {
        JSONObject ret = json(method, url, body, token, vars);
        assertEquals(200, ret.getIntValue("code"), ret.getString("msg"));
        return ret.get("data");
    }

    String login() {
        return ((JSONObject) data(HttpMethod.POST, "/api/Session", "{\"username\":\"admin\",\"password\":\"admin123\"}", null)).getString("token");
    }

    /**
     * Polls up to 100 times, 100 ms apart, so it waits about ten seconds for asynchronous effects
     * such as engine callbacks and log lines. The final assertTrue evaluates the condition once
     * more, so a timeout fails the test instead of passing silently.
     */
    static void await(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.get(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.get());
    }

    /** A model of process "leave", deployed. */
    void deployLeave() {
        // Each call creates and deploys a new model with key leave, so several tests can each
        // deploy without depending on one another.
        JSONObject model = (JSONObject) data(HttpMethod.POST, "/process/engine/model", "{\"processKey\":\"leave\"}", null);
        data(HttpMethod.POST, "/process/engine/model/" + model.getString("id") + "/deploy", null, null);
    }

    /** Starts process "leave" on a new leave request with the given next user; the request's id. */
    String startLeave(String token, int days, String nextUserId) {
        return startLeave(token, "leave", days, nextUserId);
    }

    String startLeave(String token, String processKey, int days, String nextUserId) {
        // The new request's id is found by querying on the test's unique reason plus days, and the
        // first row is taken. For example, reason r1a2b3c4d and 3 days query
        // /api/Leave?reason=r1a2b3c4d&days=3. So within one test, each start uses different days.
        data(HttpMethod.POST, "/process/resource/Leave/start/" + processKey, leaveStart(days, nextUserId), token);
        JSONArray rows = ((JSONObject) data(HttpMethod.GET, "/api/Leave?reason=" + reason + "&days=" + days, null, token)).getJSONArray("rows");
        return rows.getJSONObject(0).getString("id");
    }

    /** A start of a new leave request with the given next user; the process is named only in the URL. */
    JSONObject leaveStart(int days, String nextUserId) {
        JSONObject form = new JSONObject();
        form.put("days", days);
        form.put("reason", reason);
        JSONObject process = new JSONObject();
        // formData is a JSON string embedded in the body, not a nested object. toJSONString writes
        // a null nextUserId as JSON null, which is how leaveStart(7, null) provokes the engine's
        // refusal.
        process.put("formData", form.toJSONString());
        process.put("task", JSONObject.parseObject("{\"nextUserId\":" + JSONObject.toJSONString(nextUserId) + "}"));
        return process;
    }

    JSONObject leave(String id) {
        return (JSONObject) data(HttpMethod.GET, "/api/Leave/" + id, null, null);
    }

    /** The open task of a leave request among the user's todos. */
    JSONObject todo(String token, String leaveId) {
        JSONArray rows = ((JSONObject) data(HttpMethod.GET, "/process/engine/task/todos", null, token)).getJSONArray("rows");
        return rows.stream().map(r -> (JSONObject) r).filter(t -> t.getString("businessKey").contains(leaveId)).findFirst().orElse(null);
    }

    JSONObject execute(String token, String taskId, String leaveId, JSONObject form, String nextUserId) {
        JSONObject process = new JSONObject();
        process.put("businessId", leaveId);
        // A null form sends formData null, so the task is executed without changing the leave row.
        process.put("formData", form == null ? null : form.toJSONString());
        // fullMessage is the approval comment that processResources later finds in the task
        // history.
        process.put("task", JSONObject.parseObject("{\"fullMessage\":\"同意\",\"nextUserId\":" + JSONObject.toJSONString(nextUserId) + "}"));
        return json(HttpMethod.POST, "/process/resource/Leave/execution/" + taskId, process, token);
    }

    /** The data of what the engine itself answers at /engine{path}. */
    Object engineData(String path) {
        // Goes straight to the engine's port, bypassing the application, to get the reference
        // answer that the proxy's reply must equal.
        return JSONObject.parseObject(rest.getForObject("http://127.0.0.1:" + engine.getPort() + "/engine" + path, String.class)).get("data");
    }

    String infoLog() {
        // The relative URL resolves against the application's random port and returns the whole
        // info log text, which the callback checks search.
        return rest.getForObject("/file/log/info", String.class);
    }

    @Test
    void processEngineProxy() throws Exception {
        String token = login();
        // A key unique to this run lets the definition list and instance query be searched for
        // this test's entries only.
        String key = "leave" + reason;
        JSONObject model = (JSONObject) data(HttpMethod.POST, "/process/engine/model", "{\"processKey\":\"" + key + "\"}", null);
        String modelId = model.getString("id");
        // Only a lower bound, since other tests also create models in the shared engine.
        assertTrue(((JSONObject) data(HttpMethod.GET, "/process/engine/model?pageSize=100", null, null)).getIntValue("total") >= 1);
        assertTrue(rest.getForObject("/process/engine/editor/stencilset", String.class).contains("UserTask"));
        // deploying runs the example's ProcessAdapter
        JSONObject def = (JSONObject) data(HttpMethod.POST, "/process/engine/model/" + modelId + "/deploy", null, null);
        // The deployment log line is written asynchronously, so it is polled instead of read once.
        await(() -> infoLog().contains("流程已部署: " + key));
        String defId = def.getString("id");
        assertTrue(((JSONObject) data(HttpMethod.GET, "/process/engine/definition?pageSize=100", null, null)).getJSONArray("rows").toString().contains(defId));

        String leaveId = startLeave(token, key, 2, "A001");
        JSONObject task = todo(token, leaveId);
        String insId = task.getString("instanceId");
        // the engine's answers come through unchanged
        for (String path : new String[]{"/model/" + modelId, "/model/key/" + key, "/definition/" + defId + "/first", "/definition/" + defId + "/image",
                "/definition/key/" + key + "/image", "/definition/" + defId + "/xml", "/task/" + task.getString("id"), "/task/" + task.getString("id") + "/trace",
                "/instance/" + insId + "/trace", "/instance/" + insId + "/records"}) {
            // For every path, the proxied data must equal the engine's own data; the path is the
            // failure message so a mismatch names it.
            assertEquals(engineData(path), data(HttpMethod.GET, "/process/engine" + path, null, null), path);
        }
        // The businessKey is JSON, so it goes through the {k} template variable and gets encoded.
        assertEquals(insId, ((JSONArray) data(HttpMethod.GET, "/process/engine/instance?businessKey={k}", null, null, task.getString("businessKey")))
                .getJSONObject(0).getString("id"));
        assertTrue(data(HttpMethod.GET, "/process/engine/instance/initiated?pageSize=100", null, token).toString().contains(insId));
        assertTrue(data(HttpMethod.GET, "/process/engine/instance/query?processKey=" + key + "&queryText=" + leaveId, null, token).toString().contains(insId));
        for (String step : new String[]{"suspend", "activate"}) {
            // After each of suspend and activate, the proxy's reply must match the instance as the
            // engine now reports it.
            assertEquals(data(HttpMethod.GET, "/process/engine/instance/" + insId + "/" + step, null, null), engineData("/instance/" + insId), step);
        }
        data(HttpMethod.DELETE, "/process/engine/instance/" + insId + "?reason=撤回", null, null);
        assertEquals("撤回", ((JSONObject) engineData("/instance/" + insId)).getString("deleteReason"));
        data(HttpMethod.DELETE, "/process/engine/model?ids=" + modelId, null, null);
        // Once the model is deleted, the engine's 404 passes through the proxy as the reply code.
        assertEquals(404, json(HttpMethod.GET, "/process/engine/model/" + modelId, null, null).getIntValue("code"));
        // under @EnableAuthority guests may read models, but saving, deleting and deploying them needs a login
        assertTrue(JrsfExampleTest.openToGuests(context, "getModels"));
        for (String change : new String[]{"saveModel", "delModel", "deployModel"}) {
            assertFalse(JrsfExampleTest.openToGuests(context, change), change);
        }
        // the user's own lists need a logged-in user
        assertEquals(401, json(HttpMethod.GET, "/process/engine/task/todos", null, null).getIntValue("code"));
        // no engine URL set: an error reply
        ProcessEngineController controller = AopTestUtils.getUltimateTargetObject(context.getBean(ProcessEngineController.class));
        // getUltimateTargetObject unwraps any Spring proxy so the field is changed on the instance
        // that serves requests. The finally block puts the engine address back so later tests
        // still reach it.
        ReflectionTestUtils.setField(controller, "engineServer", "");
        try {
            assertTrue(json(HttpMethod.GET, "/process/engine/model", null, null).getIntValue("code") != 200);
        } finally {
            ReflectionTestUtils.setField(controller, "engineServer", "http://127.0.0.1:" + engine.getPort());
        }
    }

    @Test
    void processResources() throws Exception {
        deployLeave();
        String token = login();
        String leaveId = startLeave(token, 3, "A001");
        JSONObject task = todo(token, leaveId);
        String businessKey = "{\"Leave\":\"" + leaveId + "\"}";
        // A supplier so that every get re-queries the engine and sees the instance's current
        // state.
        Supplier<JSONObject> instance = () -> ((JSONArray) data(HttpMethod.GET, "/process/engine/instance?businessKey={k}", null, null, businessKey)).getJSONObject(0);
        assertEquals("A001", instance.get().getString("initiator"));
        assertEquals("管理员", instance.get().getJSONObject("variables").getString("fullName"));

        JSONObject form = new JSONObject();
        form.put("id", leaveId);
        form.put("days", 4);
        // Executing the only task with a form saves the form first (days 3 becomes 4) and
        // completes the instance.
        assertEquals(200, execute(token, task.getString("id"), leaveId, form, null).getIntValue("code"));
        assertEquals(4, leave(leaveId).getIntValue("days"));
        JSONArray history = ((JSONObject) data(HttpMethod.GET, "/process/engine/task/history?pageSize=1000", null, token)).getJSONArray("rows");
        assertTrue(history.stream().anyMatch(t -> ((JSONObject) t).getString("id").equals(task.getString("id"))
                && "同意".equals(((JSONObject) t).getString("fullMessage"))));
        assertEquals("completed", instance.get().getString("state"));

        // the engine refuses the task: the form is not saved
        String second = startLeave(token, 1, "A001");
        form.put("id", second);
        form.put("days", 9);
        // The engine knows no task-0 and answers 404; days stays at 1, so the form is saved only
        // when the engine accepts the task.
        assertEquals(404, execute(token, "task-0", second, form, null).getIntValue("code"));
        assertEquals(1, leave(second).getIntValue("days"));
        // the engine refuses the start: the request is not saved
        assertEquals(400, json(HttpMethod.POST, "/process/resource/Leave/start/leave", leaveStart(7, null), token).getIntValue("code"));
        // Days 7 is used by no other start in this test, so a total of 0 shows the refused start
        // left no row.
        assertEquals(0, ((JSONObject) data(HttpMethod.GET, "/api/Leave?reason=" + reason + "&days=7", null, token)).getIntValue("total"));
        // not logged in: no process is started
        JSONObject process = JSONObject.parseObject("{\"formData\":\"{\\\"days\\\":5}\",\"task\":{\"processKey\":\"leave\",\"nextUserId\":\"A001\"}}");
        assertEquals(401, json(HttpMethod.POST, "/process/resource/Leave/start/leave", process, null).getIntValue("code"));
    }

    @Test
    void engineCallbacks() throws Exception {
        deployLeave();
        String token = login();
        String leaveId = startLeave(token, 5, "A001");
        // The engine's callback sets the state and the modifier asynchronously, so the state is
        // polled first.
        await(() -> "审批中".equals(leave(leaveId).getString("state")));
        assertEquals("ProcessEngine", leave(leaveId).getString("modifier"));
        JSONObject task = todo(token, leaveId);
        String taskId = task.getString("id");
        String insId = task.getString("instanceId");
        // Assignment and creation callbacks are logged with task id, assignee and instance id, and
        // the test waits for that exact text.
        await(() -> infoLog().contains("请假审批任务指派: " + taskId + " -> A001 (" + insId + ")"));
        assertTrue(infoLog().contains("请假审批任务创建: 审批 " + taskId));

        // executed with a next user: the task is completed and the next one given to B002
        assertEquals(200, execute(token, taskId, leaveId, null, "B002").getIntValue("code"));
        await(() -> infoLog().contains("请假审批任务完成: " + taskId + " by A001 (" + insId + ")"));
        // The instance's second record is taken to be the task created for B002 after the first
        // was completed.
        JSONObject next = ((JSONArray) data(HttpMethod.GET, "/process/engine/instance/" + insId + "/records", null, null)).getJSONObject(1);
        await(() -> infoLog().contains("请假审批任务指派: " + next.getString("id") + " -> B002"));
        // Deleting the instance triggers the delete callback, which logs the open task and moves
        // the leave to its revoked state.
        data(HttpMethod.DELETE, "/process/engine/instance/" + insId, null, null);
        await(() -> "已撤销".equals(leave(leaveId).getString("state")));
        assertTrue(infoLog().contains("请假审批任务删除: " + next.getString("id") + " (" + insId + ")"));

        // completed: processComplete; a callback for a resource that is not here fails
        String approved = startLeave(token, 6, "A001");
        execute(token, todo(token, approved).getString("id"), approved, null, null);
        await(() -> "已批准".equals(leave(approved).getString("state")));
        // EvString.ProcessToken is used as the Authorization value; the path names a resource this
        // program has no service for.
        assertEquals(404, json(HttpMethod.POST, "/api/NoSuchThing/process/complete", "x", EvString.ProcessToken).getIntValue("code"));
        // the engine's token is the setting shared with the engine: once set, the built-in one is not the engine's
        String plain = ((JSONObject) data(HttpMethod.POST, "/api/Leave", "{\"days\":8,\"reason\":\"" + reason + "\"}", null)).getString("id");
        JrsfApplicationConfig config = new JrsfApplicationConfig();
        config.setProcessToken("t" + reason);
        try {
            // With a custom token set, the built-in token is still accepted (data requires code
            // 200), but the leave's modifier stays null. Only the configured token sets modifier
            // to ProcessEngine.
            data(HttpMethod.POST, "/api/Leave/process/complete", plain, EvString.ProcessToken);
            assertNull(leave(plain).getString("modifier"));
            data(HttpMethod.POST, "/api/Leave/process/complete", plain, "t" + reason);
            assertEquals("ProcessEngine", leave(plain).getString("modifier"));
        } finally {
            // Runs whatever the asserts do, so later tests see the token as before this test
            // changed it.
            config.setProcessToken("");
        }
    }

    @Test
    void assignmentLookups() {
        // The expected ids come from the example program's assignment data. B002's leader is A001,
        // A001 has no leader (null), and D01's members are listed comma-joined.
        assertEquals("A001", data(HttpMethod.GET, "/process/assignment/leader?userId=B002", null, null));
        assertEquals("A001", data(HttpMethod.GET, "/process/assignment/department/leader?deptId=D01", null, null));
        assertEquals("A001,B002,C003", data(HttpMethod.GET, "/process/assignment/department/members?deptId=D01", null, null));
        assertEquals("A001,B002", data(HttpMethod.GET, "/process/assignment/role/members?roleId=approver", null, null));
        assertEquals(0, ((JSONArray) data(HttpMethod.GET, "/process/assignment/roles", null, null)).size());
        assertNull(data(HttpMethod.GET, "/process/assignment/leader?userId=A001", null, null));
    }

    @Test
    void scheduling() throws Exception {
        JrsfSchedulingConfigurer configurer = context.getBean(JrsfSchedulingConfigurer.class);
        JrsfScheduleService schedule = context.getBean(JrsfScheduleService.class);
        ExampleJobs jobs = context.getBean(ExampleJobs.class);
        // Scheduled tasks are keyed as ClassName.methodName.
        assertTrue(configurer.getMapScheduledTasks().containsKey("ExampleJobs.backupDatabase"));
        File dir = new File(JrsfFileUtils.getFullPath("backup/"));
        // dir.list() is null while the backup folder does not exist yet, and that counts as 0.
        Supplier<Integer> backups = () -> dir.list() == null ? 0 : dir.list().length;
        int before = backups.get();
        try {
            // the cron is read from getBackupCron again when the task is reset
            jobs.setBackupCron("* * * * * *");
            schedule.resetScheduleTask(ExampleJobs.class, "backupDatabase");
            await(() -> backups.get() > before);
            schedule.cancelSchedule(ExampleJobs.class, "backupDatabase");
            // The 1.5 s pause lets a run already under way finish before counting. Two more
            // seconds with no new file then show the cancellation held.
            Thread.sleep(1500);
            int cancelled = backups.get();
            Thread.sleep(2000);
            assertEquals(cancelled, backups.get());
            schedule.addScheduleTask(ExampleJobs.class, "backupDatabase");
            await(() -> backups.get() > cancelled);
            // Adding a method that is not a scheduled job is refused with a JrsfException carrying
            // this message.
            assertEquals("无效的刷新函数", assertThrows(JrsfException.class, () -> schedule.addScheduleTask(ExampleJobs.class, "getBackupCron")).getMessage());
        } finally {
            // Puts back the daily 02:00 cron and deletes every backup this test wrote, even after
            // a failure.
            jobs.setBackupCron("0 0 2 * * *");
            schedule.resetScheduleTask(ExampleJobs.class, "backupDatabase");
            FileSystemUtils.deleteRecursively(dir);
        }
    }

    /** What a client has of a service that another JRSF server hosts. */
    static class BookService extends JrsfService<BookViewModel, Book> {
    }

    /**
     * Binds RemoteService to BookViewModel and only passes the server address through.
     */
    static class RemoteBookService extends RemoteService<BookViewModel> {
        RemoteBookService(String serviceURL) {
            super(serviceURL);
        }
    }

    @Test
    void crossServiceCalls() throws Throwable {
        JrsfCrossService cross = context.getBean(JrsfCrossService.class);
        JrsfApplicationConfig config = new JrsfApplicationConfig();
        BookViewModel book = new BookViewModel();
        book.setName("Cross");
        book.setAuthor(reason);
        try {
            // here: called without the gateway
            config.setGatewayUrl("");
            // The first cross-service call runs in this process, and its id is used for the remote
            // calls below.
            String id = cross.add(BookViewModel.class, book).getId();
            assertEquals("Cross", cross.getObjectByKey(BookViewModel.class, id).getName());
            // not here: over HTTP to the gateway (this server)
            config.setGatewayUrl("127.0.0.1:" + port);
            // countByAuthor is reached through the gateway (this same server) and finds the one
            // book added above under this test's author.
            assertEquals(1, cross.custom(BookService.class, "countByAuthor", reason));
            // An unknown custom method comes back as a JrsfException with code 400.
            assertEquals(400, assertThrows(JrsfException.class, () -> cross.custom(BookService.class, "noSuchMethod", "x")).getCode());
            // by name, with no service here (the login session): the JSON is posted as it is
            Object session = cross.add("Session", "{\"username\":\"admin\",\"password\":\"admin123\"}");
            assertFalse(EvString.isEmpty(((JSONObject) JSONObject.toJSON(session)).getString("token")));

            RemoteBookService remote = new RemoteBookService("127.0.0.1:" + port);
            // Built with new and not a bean, so its injected fields are filled here before it
            // makes requests.
            context.getAutowireCapableBeanFactory().autowireBean(remote);
            BookViewModel remoteBook = remote.getObjectByKey(id);
            remoteBook.setPages(12);
            remote.update(remoteBook);
            // Both the author and pages 12 must match, so a total of 1 proves the remote update
            // was stored.
            ResultSet<BookViewModel> rows = remote.getObjects("{\"author\":\"" + reason + "\",\"pages\":12}", 10, 1, null);
            assertEquals(1, rows.getTotal());
            assertEquals(12, rows.getRows().get(0).getPages());
            // the view model filters the rows as the view model of GET /api/Book does
            BookViewModel filter = new BookViewModel();
            filter.setAuthor(reason);
            rows = remote.getObjects(filter, null, 10, 1, null);
            assertEquals(1, rows.getTotal());
            assertEquals("Cross", rows.getRows().get(0).getName());
            // After the remote delete, fetching by key returns null instead of throwing.
            remote.delete(id);
            assertNull(remote.getObjectByKey(id));
        } finally {
            // Clears the gateway so later calls in the shared context run locally again.
            config.setGatewayUrl("");
        }
    }

    @Test
    void generatedControllers() throws IOException {
        // the packages are the example's own settings, not the program's
        assertFalse(PropertiesLoaderUtils.loadAllProperties("application.properties").containsKey("solvono.service.package"));
        // The controller was generated from the example's service package, looked up here by bean
        // name.
        Object generated = context.getBean("DictController");
        assertEquals("examples.jrsf.controller.DictController", AopUtils.getTargetClass(generated).getName());
        assertTrue(generated instanceof BaseController);
        // the hand-written LeaveController is not generated again
        assertFalse(context.containsBean("LeaveController"));
        // The /api/Dict route must be served by that generated bean, not by some other handler.
        assertTrue(context.getBean(RequestMappingHandlerMapping.class).getHandlerMethods().entrySet().stream()
                .anyMatch(e -> e.getKey().getPatternValues().contains("/api/Dict") && "DictController".equals(e.getValue().getBean())));

        // A typeId of -2 plus the unique dname keep the filtered count at exactly 1 whatever other
        // dictionary rows exist.
        JSONObject dict = JSONObject.parseObject("{\"typeId\":-2,\"dvalue\":7,\"dname\":\"" + reason + "\"}");
        String id = ((JSONObject) data(HttpMethod.POST, "/api/Dict", dict, null)).getString("id");
        assertEquals(reason, ((JSONObject) data(HttpMethod.GET, "/api/Dict/" + id, null, null)).getString("dname"));
        assertEquals(1, ((JSONObject) data(HttpMethod.GET, "/api/Dict?dname=" + reason + "&typeId=-2", null, null)).getIntValue("total"));
        data(HttpMethod.DELETE, "/api/Dict/" + id, null, null);
        // Once the row is deleted, a GET by id answers with null data rather than an error code.
        assertNull(data(HttpMethod.GET, "/api/Dict/" + id, null, null));
    }

    @Test
    void databaseBackup() throws IOException {
        // The path lies under the program's file root; the test deletes the file at the end but
        // leaves its folder.
        File file = new File(JrsfFileUtils.getFullPath("tmp/backup-test/ems.sql"));
        assertTrue(new DatabaseMysqlUtil().backup(file.getPath(), "ems"));
        assertTrue(Files.readString(file.toPath()).contains("CREATE TABLE `example_leave`"));
        // An unknown database gives false rather than an exception.
        assertFalse(new DatabaseMysqlUtil().backup(file.getPath(), "no_such_database"));
        // restore: a script the database runs, and one it rejects
        Files.writeString(file.toPath(), "SELECT 1;");
        // recover reports success for a script the database runs and false for one that fails on a
        // missing table.
        assertTrue(new DatabaseMysqlUtil().recover(file.getPath(), "ems"));
        Files.writeString(file.toPath(), "SELECT * FROM no_such_table;");
        assertFalse(new DatabaseMysqlUtil().recover(file.getPath(), "ems"));
        file.delete();
    }

    @Test
    void dataDictionary() {
        // A random type value from 1000 to 100999 keeps runs from clashing. For example,
        // Math.random() at 0.5 gives 1000 + 50000 = 51000.
        int typeId = 1000 + (int) (Math.random() * 100000);
        // The first row registers the new type (typeId -1, with dvalue set to the new type value).
        // The next two are its entries, with values 1 and 2.
        String[] ids = {
                ((JSONObject) data(HttpMethod.POST, "/api/Dict", "{\"typeId\":-1,\"dvalue\":" + typeId + ",\"dname\":\"请假类型\"}", null)).getString("id"),
                ((JSONObject) data(HttpMethod.POST, "/api/Dict", "{\"typeId\":" + typeId + ",\"dvalue\":1,\"dname\":\"年假\"}", null)).getString("id"),
                ((JSONObject) data(HttpMethod.POST, "/api/Dict", "{\"typeId\":" + typeId + ",\"dvalue\":2,\"dname\":\"病假\"}", null)).getString("id")};
        try {
            // Reloads the dictionary so the new entries take effect; the finally block reloads
            // again after deleting them.
            DataDictUtils.refreshEnum();
            // name to value when saved, value to name when read
            String id = ((JSONObject) data(HttpMethod.POST, "/api/Leave", "{\"days\":2,\"reason\":\"" + reason + "\",\"type\":{\"dname\":\"病假\"}}", null)).getString("id");
            // Saving by name stored dvalue 2, and reading back fills in both dvalue and dname.
            JSONObject type = leave(id).getJSONObject("type");
            assertEquals(2, type.getIntValue("dvalue"));
            assertEquals("病假", type.getString("dname"));
            // List rows carry the same type object as a single read.
            assertEquals(type, ((JSONObject) data(HttpMethod.GET, "/api/Leave?reason=" + reason, null, null)).getJSONArray("rows").getJSONObject(0).getJSONObject("type"));
            LeaveViewModel viewModel = new LeaveViewModel();
            viewModel.setType(new DataDictViewModel());
            viewModel.getType().setDvalue(1);
            // valueToName fills dname from dvalue 1 on a view model that never touched the
            // database.
            assertEquals("年假", ((LeaveViewModel) DataDictUtils.valueToName(viewModel)).getType().getDname());
            // a name that is not in the dictionary gives no value
            String unknown = ((JSONObject) data(HttpMethod.POST, "/api/Leave", "{\"days\":1,\"type\":{\"dname\":\"事假\"}}", null)).getString("id");
            assertNull(leave(unknown).getJSONObject("type"));
        } finally {
            for (String id : ids) {
                data(HttpMethod.DELETE, "/api/Dict/" + id, null, null);
            }
            // Deletes all three rows, then reloads so the removed type stops being used.
            DataDictUtils.refreshEnum();
        }
    }
}
