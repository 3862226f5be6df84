/*
 * Every request under /engine/ goes through the synchronized handle. It splits the path,
 * URL-decodes the query, parses the JSON body, lets route choose an action by method and first
 * segment, and wraps the result or an EngineError code in the reply. State lives in four
 * insertion-ordered maps keyed by generated ids. The latest method picks the last deployed
 * definition for a key, and page slices a collection by 1-based pageIndex and pageSize, with a
 * default size of 20. Callbacks collect in pending while an action runs and are dropped if it
 * fails. They are posted on one background thread only after the response body is written. An
 * object whose businessKey is not a JSON object with at least one entry sends no callbacks.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvono.common.tools.EvString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the process engine (BPM server) that the JRSF framework reaches at solvono.engine.url:
 * answers every /engine/... path that ProcessEngineController, ProcessResourceController and
 * JrsfProcessEngineService call with {code,msg,data}, keeping models, deployed definitions,
 * instances and tasks in memory. A definition has one step, the user task "审批" (approve): starting
 * it gives the next user (nextUserId) a task; executing a task with a nextUserId gives that user the
 * next one, without one it ends the instance. Like an engine it calls the application back at
 * {appUrl}/api/{res}/process/... (res and business id from the business key {"res":"id"}) with the
 * framework's process token (-Dsolvono.process.token=..., as the application's setting), after it has answered.
 * Run alone: {@code mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.ProcessEngineStub [-Dexec.args="8091 http://127.0.0.1:8090"]}
 */
public class ProcessEngineStub implements AutoCloseable {

    static final String TASK_ID = "approve";
    static final String TASK_NAME = "审批";

    private final int port;
    /** Where the application's callbacks go; null: none are sent. */
    public volatile String appUrl;
    private HttpServer server;
    private final ExecutorService callbacks = Executors.newSingleThreadExecutor();
    private final HttpClient http = HttpClient.newHttpClient();
    /** Callbacks of the request being answered, sent once it is answered. */
    private final List<HttpRequest> pending = new ArrayList<>();

    private final Map<String, JSONObject> models = new LinkedHashMap<>();
    private final Map<String, JSONObject> definitions = new LinkedHashMap<>();
    private final Map<String, JSONObject> instances = new LinkedHashMap<>();
    private final Map<String, JSONObject> tasks = new LinkedHashMap<>();

    public ProcessEngineStub(int port, String appUrl) {
        this.port = port;
        this.appUrl = appUrl;
    }

    public static void main(String[] args) throws Exception {
        ProcessEngineStub stub = new ProcessEngineStub(args.length > 0 ? Integer.parseInt(args[0]) : 8091,
                args.length > 1 ? args[1] : "http://127.0.0.1:8090").start();
        System.out.println("process engine stand-in listening on " + stub.getPort() + ", application at " + stub.appUrl);
        Thread.currentThread().join();
    }

    public ProcessEngineStub start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/engine/", this::handle);
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
        callbacks.shutdownNow();
    }

    /** An answer with a code other than 200. */
    static class EngineError extends RuntimeException {
        final int code;

        EngineError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        JSONObject ret = new JSONObject(true);
        try {
            String[] p = ex.getRequestURI().getPath().substring("/engine/".length()).split("/");
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String kv : query == null ? new String[0] : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject body = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
            Object data = route(ex.getRequestMethod(), p, q, body);
            ret.put("code", 200);
            ret.put("msg", "");
            ret.put("data", data);
        } catch (EngineError e) {
            ret.put("code", e.code);
            ret.put("msg", e.getMessage());
            pending.clear();
        } catch (RuntimeException e) {
            ret.put("code", 500);
            ret.put("msg", String.valueOf(e));
            pending.clear();
        }
        byte[] bytes = ret.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        for (HttpRequest request : pending) {
            callbacks.execute(() -> {
                try {
                    http.send(request, HttpResponse.BodyHandlers.discarding());
                } catch (Exception e) {
                    System.err.println("process engine stand-in: callback " + request.uri() + " failed: " + e);
                }
            });
        }
        pending.clear();
    }

    private Object route(String method, String[] p, Map<String, String> q, JSONObject body) {
        String id = p.length > 1 ? p[1] : "";
        String sub = p.length > 2 ? p[2] : "";
        switch (method + " " + p[0]) {
            case "POST model":
                if (p.length > 2 && "deploy".equals(sub)) {
                    return deploy(find(models, id, "模型"));
                }
                return addModel(body);
            case "GET model":
                if (p.length == 1) {
                    return page(models.values(), q);
                }
                if ("key".equals(id)) {
                    return models.values().stream().filter(m -> sub.equals(m.getString("key"))).reduce((a, b) -> b)
                            .orElseThrow(() -> new EngineError(404, "模型不存在: " + sub));
                }
                if ("editor".equals(id)) {
                    return stencilSet();
                }
                return find(models, id, "模型");
            case "DELETE model":
                int deleted = 0;
                for (String modelId : id.split(",")) {
                    deleted += models.remove(modelId) == null ? 0 : 1;
                }
                return deleted;
            case "GET definition":
                if (p.length == 1) {
                    return page(definitions.values(), q);
                }
                if ("key".equals(id)) {
                    return image(latest(sub));
                }
                JSONObject def = find(definitions, id, "流程定义");
                if ("first".equals(sub)) {
                    JSONObject first = new JSONObject(true);
                    first.put("id", TASK_ID);
                    first.put("name", TASK_NAME);
                    return first;
                }
                return "image".equals(sub) ? image(def) : "xml".equals(sub) ? xml(def) : def;
            case "POST definition":
                return startInstance(body);
            case "GET task":
                if (p.length == 1) {
                    return page(filter(tasks.values(), t -> q.getOrDefault("userId", "").equals(t.getString("assignee")) && t.get("endTime") == null
                            && "running".equals(instances.get(t.getString("instanceId")).getString("state")) && matches(t, q)), q);
                }
                if ("history".equals(id)) {
                    return page(filter(tasks.values(), t -> q.getOrDefault("userId", "").equals(t.getString("executor")) && matches(t, q)), q);
                }
                JSONObject task = find(tasks, id, "任务");
                return "trace".equals(sub) ? instances.get(task.getString("instanceId")).get("trace") : task;
            case "POST task":
                return execute(body);
            case "GET instance":
                if ("initiated".equals(id)) {
                    return page(filter(instances.values(), i -> q.getOrDefault("userId", "").equals(i.getString("initiator")) && matches(i, q)), q);
                }
                if ("query".equals(id)) {
                    return page(filter(instances.values(), i -> (q.get("processKey") == null || q.get("processKey").equals(i.getString("processKey")))
                            && matches(i, q)), q);
                }
                if (id.isEmpty()) {
                    return filter(instances.values(), i -> i.getString("businessKey").equals(q.get("businessKey")));
                }
                JSONObject instance = find(instances, id, "流程实例");
                switch (sub) {
                    case "records":
                        return filter(tasks.values(), t -> id.equals(t.getString("instanceId")));
                    case "trace":
                        return instance.get("trace");
                    case "suspend":
                        return setState(instance, "running", "suspended");
                    case "activate":
                        return setState(instance, "suspended", "running");
                    default:
                        return instance;
                }
            case "DELETE instance":
                return deleteInstance(find(instances, id, "流程实例"), q.getOrDefault("reason", ""));
            default:
                throw new EngineError(404, "未知的请求: " + method + " " + String.join("/", p));
        }
    }

    private JSONObject find(Map<String, JSONObject> map, String id, String what) {
        JSONObject o = map.get(id);
        if (o == null) {
            throw new EngineError(404, what + "不存在: " + id);
        }
        return o;
    }

    private String nextId(String prefix) {
        return prefix + "-" + EvString.getUUID().substring(0, 10);
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    private static List<JSONObject> filter(Collection<JSONObject> all, Predicate<JSONObject> p) {
        return all.stream().filter(p).collect(Collectors.toList());
    }

    /** queryText is looked for in the name, process key and business key; variables are all equal. */
    private static boolean matches(JSONObject o, Map<String, String> q) {
        String text = q.get("queryText");
        if (text != null && !(o.getString("name") + o.getString("processKey") + o.getString("businessKey")).contains(text)) {
            return false;
        }
        JSONObject vars = q.get("variables") == null ? new JSONObject() : JSON.parseObject(q.get("variables"));
        return vars.entrySet().stream().allMatch(e -> String.valueOf(e.getValue()).equals(o.getJSONObject("variables").getString(e.getKey())));
    }

    private static JSONObject page(Collection<JSONObject> all, Map<String, String> q) {
        int size = Integer.parseInt(q.getOrDefault("pageSize", "20"));
        int index = Integer.parseInt(q.getOrDefault("pageIndex", "1"));
        JSONObject page = new JSONObject(true);
        page.put("total", all.size());
        page.put("rows", all.stream().skip((long) size * (index - 1)).limit(size).collect(Collectors.toList()));
        return page;
    }

    private JSONObject addModel(JSONObject body) {
        String key = body.getString("processKey");
        if (EvString.isEmpty(key)) {
            throw new EngineError(400, "缺少processKey");
        }
        JSONObject model = new JSONObject(true);
        model.put("id", nextId("model"));
        model.put("key", key);
        model.put("processKey", key);
        model.put("name", body.getString("name") == null ? key : body.getString("name"));
        model.put("version", 0);
        model.put("createTime", now());
        models.put(model.getString("id"), model);
        return model;
    }

    /** A deployed model becomes the next version of its definition. */
    private JSONObject deploy(JSONObject model) {
        model.put("version", model.getIntValue("version") + 1);
        JSONObject def = new JSONObject(true);
        def.put("id", model.getString("key") + ":" + model.getIntValue("version") + ":" + nextId("def"));
        def.put("key", model.getString("key"));
        def.put("processKey", model.getString("key"));
        def.put("name", model.getString("name"));
        def.put("version", model.getIntValue("version"));
        def.put("deploymentTime", now());
        definitions.put(def.getString("id"), def);
        return def;
    }

    private JSONObject latest(String key) {
        JSONObject last = null;
        for (JSONObject def : definitions.values()) {
            if (key.equals(def.getString("key"))) {
                last = def;
            }
        }
        if (last == null) {
            throw new EngineError(404, "流程未部署: " + key);
        }
        return last;
    }

    private static JSONObject stencilSet() {
        JSONObject set = new JSONObject(true);
        set.put("title", "BPMN 2.0");
        set.put("namespace", "http://b3mn.org/stencilset/bpmn2.0#");
        JSONArray stencils = new JSONArray();
        String[][] types = {{"StartNoneEvent", "开始"}, {"UserTask", "用户任务"}, {"SequenceFlow", "连线"}, {"EndNoneEvent", "结束"}};
        for (String[] type : types) {
            JSONObject stencil = new JSONObject(true);
            stencil.put("id", type[0]);
            stencil.put("title", type[1]);
            stencils.add(stencil);
        }
        set.put("stencils", stencils);
        return set;
    }

    private static String xml(JSONObject def) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\" targetNamespace=\"jrsf\">\n"
                + "  <process id=\"" + def.getString("key") + "\" name=\"" + def.getString("name") + "\">\n"
                + "    <startEvent id=\"start\"/>\n    <sequenceFlow id=\"toApprove\" sourceRef=\"start\" targetRef=\"" + TASK_ID + "\"/>\n"
                + "    <userTask id=\"" + TASK_ID + "\" name=\"" + TASK_NAME + "\"/>\n"
                + "    <sequenceFlow id=\"toEnd\" sourceRef=\"" + TASK_ID + "\" targetRef=\"end\"/>\n    <endEvent id=\"end\"/>\n"
                + "  </process>\n</definitions>\n";
    }

    /** The diagram as SVG: start, the approve task, end. */
    private static String image(JSONObject def) {
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"360\" height=\"90\"><title>" + def.getString("id") + "</title>"
                + "<circle cx=\"30\" cy=\"45\" r=\"15\" fill=\"none\" stroke=\"black\"/><line x1=\"45\" y1=\"45\" x2=\"130\" y2=\"45\" stroke=\"black\"/>"
                + "<rect x=\"130\" y=\"20\" width=\"100\" height=\"50\" rx=\"8\" fill=\"none\" stroke=\"black\"/><text x=\"160\" y=\"50\">" + TASK_NAME + "</text>"
                + "<line x1=\"230\" y1=\"45\" x2=\"315\" y2=\"45\" stroke=\"black\"/><circle cx=\"330\" cy=\"45\" r=\"15\" fill=\"none\" stroke=\"black\" stroke-width=\"3\"/></svg>";
    }

    private JSONObject startInstance(JSONObject body) {
        JSONObject def = latest(String.valueOf(body.getString("processKey")));
        if (EvString.isEmpty(body.getString("nextUserId"))) {
            throw new EngineError(400, "缺少下一步办理人");
        }
        JSONObject vars = body.getJSONObject("variables") == null ? new JSONObject() : body.getJSONObject("variables");
        JSONObject instance = new JSONObject(true);
        instance.put("id", nextId("instance"));
        instance.put("definitionId", def.getString("id"));
        instance.put("processKey", def.getString("key"));
        instance.put("name", def.getString("name"));
        instance.put("businessKey", body.getString("businessKey"));
        instance.put("initiator", vars.getString("initiator"));
        instance.put("startTime", now());
        instance.put("state", "running");
        instance.put("variables", vars);
        instance.put("trace", new JSONArray(new ArrayList<>(List.of("start"))));
        instances.put(instance.getString("id"), instance);
        JSONObject task = newTask(instance, body.getString("nextUserId"));

        JSONObject started = new JSONObject(true);
        String[] biz = business(instance);
        started.put("resName", biz == null ? null : biz[0]);
        started.put("businessId", biz == null ? null : biz[1]);
        started.put("businessKey", instance.getString("businessKey"));
        JSONObject startedTask = new JSONObject(true);
        startedTask.put("id", task.getString("id"));
        startedTask.put("processKey", instance.getString("processKey"));
        startedTask.put("businessKey", instance.getString("businessKey"));
        startedTask.put("variables", vars);
        started.put("task", startedTask);
        callback(instance, "started", started.toJSONString());
        taskCallbacks(task);
        return instance;
    }

    private JSONObject newTask(JSONObject instance, String assignee) {
        JSONObject task = new JSONObject(true);
        task.put("id", nextId("task"));
        task.put("name", TASK_NAME);
        task.put("taskDefinitionKey", TASK_ID);
        task.put("instanceId", instance.getString("id"));
        task.put("processKey", instance.getString("processKey"));
        task.put("businessKey", instance.getString("businessKey"));
        task.put("assignee", assignee);
        task.put("createTime", now());
        task.put("variables", instance.getJSONObject("variables"));
        tasks.put(task.getString("id"), task);
        instance.getJSONArray("trace").add(TASK_ID);
        return task;
    }

    private void taskCallbacks(JSONObject task) {
        callback(task, "task/create/" + enc(task.getString("name")), task.getString("id"));
        callback(task, "task/assignment/" + enc(task.getString("id")) + "/" + enc(task.getString("assignee")), task.getString("instanceId"));
    }

    private JSONObject execute(JSONObject body) {
        JSONObject task = find(tasks, String.valueOf(body.getString("id")), "任务");
        JSONObject instance = instances.get(task.getString("instanceId"));
        JSONObject vars = body.getJSONObject("variables") == null ? new JSONObject() : body.getJSONObject("variables");
        if (task.get("endTime") != null) {
            throw new EngineError(409, "任务已办理: " + task.getString("id"));
        }
        if (!"running".equals(instance.getString("state"))) {
            throw new EngineError(409, "流程实例已挂起: " + instance.getString("id"));
        }
        if (!instance.getString("businessKey").equals(body.getString("businessKey"))) {
            throw new EngineError(400, "业务键与任务不符");
        }
        if (!task.getString("assignee").equals(vars.getString("userId"))) {
            throw new EngineError(403, "不是任务的办理人");
        }
        task.put("endTime", now());
        task.put("executor", vars.getString("userId"));
        task.put("fullMessage", body.getString("fullMessage"));
        instance.getJSONObject("variables").putAll(vars);
        callback(task, "task/complete/" + enc(task.getString("id")) + "/" + enc(task.getString("executor")), instance.getString("id"));
        if (!EvString.isEmpty(body.getString("nextUserId"))) {
            taskCallbacks(newTask(instance, body.getString("nextUserId")));
        } else {
            instance.put("state", "completed");
            instance.put("endTime", now());
            instance.getJSONArray("trace").add("end");
            String[] biz = business(instance);
            callback(instance, "complete", biz == null ? "" : biz[1]);
        }
        return task;
    }

    private JSONObject setState(JSONObject instance, String from, String to) {
        if (!from.equals(instance.getString("state"))) {
            throw new EngineError(409, "流程实例状态为" + instance.getString("state"));
        }
        instance.put("state", to);
        return instance;
    }

    private JSONObject deleteInstance(JSONObject instance, String reason) {
        for (JSONObject task : filter(tasks.values(), t -> instance.getString("id").equals(t.getString("instanceId")) && t.get("endTime") == null)) {
            tasks.remove(task.getString("id"));
            callback(task, "task/delete/" + enc(task.getString("id")), instance.getString("id"));
        }
        instance.put("state", "deleted");
        instance.put("deleteReason", reason);
        instance.put("endTime", now());
        String[] biz = business(instance);
        callback(instance, "cancel", biz == null ? "" : biz[1]);
        return instance;
    }

    /** {resName, businessId} of the business key {"resName":"businessId"}, or null. */
    private static String[] business(JSONObject o) {
        try {
            Map.Entry<String, Object> e = JSON.parseObject(o.getString("businessKey")).entrySet().iterator().next();
            return new String[]{e.getKey(), String.valueOf(e.getValue())};
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** POST {appUrl}/api/{res}/process/{path}, in order, once the current request is answered. */
    private void callback(JSONObject o, String path, String body) {
        String[] biz = business(o);
        String app = appUrl;
        if (biz == null || app == null) {
            return;
        }
        pending.add(HttpRequest.newBuilder(URI.create(app + "/api/" + enc(biz[0]) + "/process/" + path))
                .header("Authorization", System.getProperty("solvono.process.token", EvString.ProcessToken))
                .header("Content-Type", body.startsWith("{") ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build());
    }
}
