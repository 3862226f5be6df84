/*
 * Relays process-engine operations from the web API to a remote engine service over HTTP. Each
 * handler builds a URL from the configured engine base address, the fixed "/engine" prefix and an
 * engine-side route, calls it through the shared RestTemplate, and re-wraps the engine's
 * JrsfReturn. Task lists and initiated-instance lists are scoped to the caller by sending the
 * current user's job number, obtained from JrsfProcessEngineService, as userId. Most read handlers
 * pass a non-OK engine code and message through unchanged and otherwise return only the engine's
 * data. The delete handlers ignore the engine's reply, and deployment also notifies a
 * ProcessAdapter bean when one is found.
 */
package com.solvono.server.controller;

import com.alibaba.fastjson.JSONObject;
import com.solvono.common.authority.AuthIgnore;
import com.solvono.common.authority.UserBase;
import com.solvono.common.process.viewmodel.ModelViewModel;
import com.solvono.common.service.ProcessAdapter;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.SpringContextUtils;
import com.solvono.server.service.JrsfProcessEngineService;
import com.solvono.server.utils.JrsfReturn;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
@RequestMapping("/process/engine")
public class ProcessEngineController {

    /**
     * Supplies the logged-in user; its job number becomes the userId that the per-user task and
     * initiated-instance queries send to the engine.
     */
    @Autowired
    JrsfProcessEngineService processService;
    /**
     * The bean qualified as "restTemplate" performs every outbound engine call made by this
     * controller.
     */
    @Autowired
    @Qualifier("restTemplate")
    private RestTemplate restTemplate;

    /**
     * Engine base address read from solvono.engine.url; the trailing colon in the placeholder
     * makes the property optional, leaving an empty string when it is not set.
     */
    @Value("${solvono.engine.url:}")
    String engineServer;
    /**
     * Inserted between the base address and each engine route, so a base of B and the route
     * "/task" yield B + "/engine/task".
     */
    String enginePrefix = "/engine";

    /**
     * Lists the current user's pending tasks. The paging values and userId are always sent, while
     * queryText and variables are appended only when non-empty. For queryText "abc" with no
     * variables, the URL ends
     * "?userId={userId}&pageSize={pageSize}&pageIndex={pageIndex}&queryText={queryText}", and
     * RestTemplate fills each placeholder from param.
     */
    @GetMapping("/task/todos")
    public JrsfReturn getTodos(@RequestParam(name = "queryText", required = false) String queryText,
                               @RequestParam(value = "variables", required = false) String variables,
                               @RequestParam(name = "pageIndex", required = false, defaultValue = "1") int pageIndex,
                               @RequestParam(name = "pageSize", required = false, defaultValue = "20") int pageSize) {
        String uri = "/task";
        String url = engineServer + enginePrefix + uri;
        UserBase userBase = processService.getCurrentUser();
        String jobNumber = userBase.getJobNumber();
        Map<String, Object> param = new HashMap<>();
        param.put("userId", jobNumber);
        param.put("pageSize", pageSize);
        param.put("pageIndex", pageIndex);
        // Placeholders, rather than concatenated values, let RestTemplate expand and encode each
        // value from the param map. Every placeholder added to the URL needs a matching map key,
        // or expansion fails.
        url = url + "?userId={userId}&pageSize={pageSize}&pageIndex={pageIndex}";

        if (!EvString.isEmpty(queryText)) {
            param.put("queryText", queryText);
            url = url + "&queryText={queryText}";
        }
        if (!EvString.isEmpty(variables)) {
            param.put("variables", variables);
            url = url + "&variables={variables}";
        }

        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class, param);
        // A non-OK engine code is returned with the engine's own code and message, so callers see
        // engine errors as they are; on success only the data payload is re-wrapped with okData.
        if (ret.getCode() != EvString.ReturnOK) {
            return JrsfReturn.error(ret.getCode(), ret.getMsg());
        }

        return JrsfReturn.okData(ret.getData());
    }

    /**
     * Builds the same userId, paging and optional filter parameters as getTodos, but sends them to
     * the engine's "/task/history" route.
     */
    @GetMapping("/task/history")
    public JrsfReturn getHistoryTasks(@RequestParam(name = "queryText", required = false) String queryText,
                                      @RequestParam(value = "variables", required = false) String variables,
                                      @RequestParam(value = "pageIndex", required = false, defaultValue = "1") int pageIndex,
                                      @RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize) {
        String uri = "/task/history";
        String url = engineServer + enginePrefix + uri;
        UserBase currentUser = processService.getCurrentUser();
        String jobNumber = currentUser.getJobNumber();


        Map<String, Object> param = new HashMap<>();
        param.put("userId", jobNumber);
        param.put("pageSize", pageSize);
        param.put("pageIndex", pageIndex);
        url = url + "?userId={userId}&pageSize={pageSize}&pageIndex={pageIndex}";

        if (!EvString.isEmpty(queryText)) {
            param.put("queryText", queryText);
            url = url + "&queryText={queryText}";
        }
        if (!EvString.isEmpty(variables)) {
            param.put("variables", variables);
            url = url + "&variables={variables}";
        }

        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class, param);
        if (ret.getCode() != EvString.ReturnOK) {
            return JrsfReturn.error(ret.getCode(), ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }


    /**
     * Fetches one task by id. The id is appended directly to the engine path, and the engine's
     * data is returned unchanged on success.
     */
    @GetMapping("/task/{taskId}")
    public JrsfReturn getTaskinfo(@PathVariable("taskId") String taskId) {
        String uri = "/task/" + taskId;
        String url = engineServer + enginePrefix + uri;

        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class);
        if (ret.getCode() != EvString.ReturnOK) {
            return JrsfReturn.error(ret.getCode(), ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    /**
     * Asks the engine for the trace of a single task; instance-level traces go through
     * traceInstance instead.
     */
    @GetMapping("/task/{taskId}/trace")
    public JrsfReturn traceTask(@PathVariable("taskId") String taskId) {
        String uri = "/task/" + taskId + "/trace";
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    /**
     * Forwards a GET for the "first" resource of the given definition id and returns the engine's
     * data.
     */
    @GetMapping("/definition/{id}/first")
    public JrsfReturn prepare(@PathVariable("id") String defId) {
        String uri = "/definition/" + defId + "/first";
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    /**
     * Fetches a definition image by definition id; getProcessDefinitionImageByKey does the same by
     * definition key through the "/definition/key/" route.
     */
    @GetMapping("/definition/{defId}/image")
    public JrsfReturn getProcessDefinitionImage(@PathVariable("defId") String defId) {
        String uri = "/definition/" + defId + "/image";
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    @GetMapping("/definition/key/{key}/image")
    public JrsfReturn getProcessDefinitionImageByKey(@PathVariable("key") String key) {
        String uri = "/definition/key/" + key + "/image";
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    /**
     * Returns the engine's XML resource for a definition id as the data of the response.
     */
    @GetMapping("/definition/{defId}/xml")
    public JrsfReturn getProcessDefinitionXml(@PathVariable("defId") String defId) {
        String uri = "/definition/" + defId + "/xml";
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    /**
     * Pages through definitions without sending a userId. The paging values sit in a fastjson
     * JSONObject, which serves as the URI-variable map because JSONObject implements Map.
     */
    @GetMapping("/definition")
    @AuthIgnore
    public JrsfReturn getProcessDefinitions(@RequestParam(name = "pageIndex", required = false, defaultValue = "1") int pageIndex,
                                            @RequestParam(name = "pageSize", required = false, defaultValue = "20") int pageSize) {
        String uri = "/definition";
        String url = engineServer + enginePrefix + uri;
        JSONObject param = new JSONObject();
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);
        url = url + "?pageSize={pageSize}&pageIndex={pageIndex}";

        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class, param);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    public JrsfReturn deleteProcessDefinition() {
        return null;
    }

    /**
     * Posts the request's ModelViewModel to the engine as the JSON body and returns the engine's
     * data when the code is OK.
     */
    @PostMapping("/model")
    public JrsfReturn saveModel(@RequestBody ModelViewModel model) {

        String uri = "/model";
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.postForObject(url, model, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }


    /**
     * Uses the same paging pattern as getProcessDefinitions, against the engine's model list.
     */
    @GetMapping("/model")
    @AuthIgnore
    public JrsfReturn getModels(@RequestParam(value = "pageIndex", required = false, defaultValue = "1") int pageIndex,
                                @RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize) {
        String uri = "/model";
        String url = engineServer + enginePrefix + uri;
        JSONObject param = new JSONObject();
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);
        url = url + "?pageSize={pageSize}&pageIndex={pageIndex}";

        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class, param);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    /**
     * Whatever the ids string holds is appended as a single path segment. The engine's reply is
     * not read, and ok is returned whenever delete does not throw.
     */
    @DeleteMapping("/model")
    public JrsfReturn delModel(@RequestParam("ids") String ids) {
        String uri = "/model/" + ids;
        String url = engineServer + enginePrefix + uri;
        restTemplate.delete(url);
        return JrsfReturn.ok();
    }

    /**
     * Looks up one model by its id; getModelByKey below does the same by key through the
     * "/model/key/" route.
     */
    @GetMapping("/model/{modelId}")
    @AuthIgnore
    public JrsfReturn getModelById(@PathVariable("modelId") String modelId) {

        String uri = "/model/" + modelId;
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    @GetMapping("/model/key/{modelKey}")
    @AuthIgnore
    public JrsfReturn getModelByKey(@PathVariable("modelKey") String modelKey) {

        String uri = "/model/key/" + modelKey;
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    /**
     * Returns the engine's stencil set as the raw String body rather than a JrsfReturn, declared
     * as UTF-8 JSON so the client receives it unwrapped. Any exception from the call is turned
     * into a JrsfReturn error instead.
     */
    @RequestMapping(value = "/editor/stencilset", method = RequestMethod.GET,
            produces = "application/json;charset=utf-8")
    @AuthIgnore
    public Object getStencilset() {
        try {
            String uri = "/model/editor/stencilset";
            String url = engineServer + enginePrefix + uri;
            return restTemplate.getForObject(url, String.class);
        } catch (Exception ex) {
            return JrsfReturn.error(ex);
        }
    }

    /**
     * Deploys a model on the engine with an empty POST body. Only after an OK reply does it look
     * for a local ProcessAdapter to tell about the deployed process key.
     */
    @PostMapping("/model/{modelId}/deploy")
    public JrsfReturn deployModel(@PathVariable("modelId") String modelId) {
        String uri = "/model/" + modelId + "/deploy";
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.postForObject(url, null, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        try {
            // A null result from the bean lookup skips the notification entirely.
            ProcessAdapter adapter = SpringContextUtils.getBean(ProcessAdapter.class);
            if (adapter != null) {
                // The engine's data is serialized to JSON and parsed back into a ModelViewModel so
                // that getProcessKey can be read. Any exception in the lookup, the conversion or
                // the adapter call is caught and discarded, so the deploy response is returned
                // either way.
                ModelViewModel modelViewModel = JSONObject.parseObject(JSONObject.toJSONString(ret.getData()), ModelViewModel.class);
                adapter.processDeploy(modelViewModel.getProcessKey());
            }
        } catch (Exception ex) {
        }
        return JrsfReturn.okData(ret.getData());
    }

    /**
     * Returns the engine's record list for one process instance.
     */
    @GetMapping("/instance/{insId}/records")
    public JrsfReturn getInstanceRecords(@PathVariable("insId") String insId) {
        String uri = "/instance/" + insId + "/records";
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    /**
     * Sends reason as a URI template variable on a DELETE to the instance route. The engine's
     * reply is not inspected.
     */
    @DeleteMapping("/instance/{insId}")
    public JrsfReturn deleteInstance(@PathVariable("insId") String insId,
                                     @RequestParam(value = "reason", required = false) String reason) {
        String uri = "/instance/" + insId;
        uri = uri + "?reason={reason}";
        String url = engineServer + enginePrefix + uri;
        HashMap<String, Object> param = new HashMap<>();
        // An absent or empty reason is replaced by "del", so the {reason} placeholder always has a
        // value to expand.
        if (EvString.isEmpty(reason)) {
            reason = "del";
        }
        param.put("reason", reason);
        restTemplate.delete(url, param);
        return JrsfReturn.ok();
    }

    /**
     * Suspend and activate are both sent as GETs to the engine's instance routes and return its
     * data; they differ only in the final path segment.
     */
    @GetMapping("/instance/{insId}/suspend")
    public JrsfReturn suspend(@PathVariable("insId") String insId) {
        String uri = "/instance/" + insId + "/suspend";
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    @GetMapping("/instance/{insId}/activate")
    public JrsfReturn activate(@PathVariable("insId") String insId) {
        String uri = "/instance/" + insId + "/activate";
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    /**
     * 获取自己发起的流程
     */
    @GetMapping("/instance/initiated")
    public JrsfReturn getOwnerTasks(@RequestParam(name = "queryText", required = false) String queryText,
                                    @RequestParam(value = "pageIndex", required = false, defaultValue = "1") int pageIndex,
                                    @RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize) {
        String uri = "/instance/initiated";
        String url = engineServer + enginePrefix + uri;
        UserBase currentUser = processService.getCurrentUser();
        String jobNumber = currentUser.getJobNumber();
        Map<String, Object> param = new HashMap<>();
        param.put("userId", jobNumber);
        param.put("pageSize", pageSize);
        param.put("pageIndex", pageIndex);
        url = url + "?userId={userId}&pageSize={pageSize}&pageIndex={pageIndex}";

        // Unlike getTodos, queryText is checked only for null here, so an empty queryText is still
        // sent to the engine as a filter.
        if (queryText != null) {
            param.put("queryText", queryText);
            url = url + "&queryText={queryText}";
        }

        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class, param);
        if (ret.getCode() != EvString.ReturnOK) {
            return JrsfReturn.error(ret.getCode(), ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    @GetMapping("/instance/query")
    public JrsfReturn getInstance(@RequestParam(name = "processKey", required = false) String processKey,
                                  @RequestParam(name = "queryText", required = false) String queryText,
                                  @RequestParam(value = "pageIndex", required = false, defaultValue = "1") int pageIndex,
                                  @RequestParam(value = "pageSize", required = false, defaultValue = "20") int pageSize) {
        String uri = "/instance/query";
        String url = engineServer + enginePrefix + uri;
        UserBase currentUser = processService.getCurrentUser();
        currentUser.getJobNumber();
        // No userId is placed in param. Only the paging values, plus queryText and processKey when
        // each is non-null, reach the engine.
        Map<String, Object> param = new HashMap<>();
        param.put("pageSize", pageSize);
        param.put("pageIndex", pageIndex);
        url = url + "?pageSize={pageSize}&pageIndex={pageIndex}";

        if (queryText != null) {
            param.put("queryText", queryText);
            url = url + "&queryText={queryText}";
        }
        if (processKey != null) {
            param.put("processKey", processKey);
            url = url + "&processKey={processKey}";
        }

        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class, param);
        if (ret.getCode() != EvString.ReturnOK) {
            return JrsfReturn.error(ret.getCode(), ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    /**
     * Gets the trace for a whole instance, parallel to traceTask for a single task.
     */
    @GetMapping("/instance/{insId}/trace")
    public JrsfReturn traceInstance(@PathVariable("insId") String insId) {
        String uri = "/instance/" + insId + "/trace";
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.getForObject(url, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

    @GetMapping("/instance")
    public JrsfReturn queryInstanceByBusinessKey(@RequestParam("businessKey") String businessKey) {
        // The route keeps a trailing slash before the query string, giving B +
        // "/engine/instance/?businessKey={businessKey}". Because businessKey is a required request
        // parameter, Spring rejects requests without it before this method runs.
        String uri = "/instance/";
        String url = engineServer + enginePrefix + uri;
        HashMap<String, Object> param = new HashMap<>();
        param.put("businessKey", businessKey);

        JrsfReturn ret = restTemplate.getForObject(url + "?businessKey={businessKey}", JrsfReturn.class, param);
        if(ret.getCode()!=EvString.ReturnOK){
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }
        return JrsfReturn.okData(ret.getData());
    }

}
