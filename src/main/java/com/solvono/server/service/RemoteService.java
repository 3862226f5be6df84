/*
 * Maps the generic add, update, delete, lookup, paged query, batch save, import and export calls
 * for one view-model type onto REST calls through a Spring RestTemplate. Each public method first
 * derives the resource segment from T, builds a URL from serviceURL, the prefix and that segment
 * plus an id, sub-path or query string, and logs the payload. It then sends the request and passes
 * the reply to JrsfServiceUtils, whose string result is parsed into the return type. The verbs are
 * POST for add, batch and import, PUT for update, DELETE for delete and GET for lookups, queries
 * and export. Instances share only the URL, log prefix and injected RestTemplate; calls keep no
 * other state.
 */
package com.solvono.server.service;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.solvono.common.model.BaseObject;
import com.solvono.common.service.IJrsfService;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.ImportRowResult;
import com.solvono.common.tools.ResultSet;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.common.viewmodel.FileViewModel;
import com.solvono.server.utils.JrsfReturn;
import com.solvono.server.utils.JrsfServiceUtils;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Client for a remote resource. Each IJrsfService call becomes an HTTP request to serviceURL +
 * "/api/" + resource name. The JrsfReturn reply is unwrapped by JrsfServiceUtils and parsed with
 * fastjson.
 */
public class RemoteService<T extends BaseViewModel> implements IJrsfService<T, BaseObject> {
    String serviceURL;
    /**
     * Ends with a slash so the resource name follows it directly.
     */
    String prefix = "api/";
    /**
     * Never changed in this class, so every request payload is logged before sending.
     */
    private boolean isShowParamLog = true;
    /**
     * Prepended to every logged payload so remote calls can be told apart from local ones; the
     * constructor appends the final URL and a space.
     */
    private String remotePreFix = " Remote ";
    /**
     * Spring injects this only into container-managed instances, so a RemoteService created with
     * new outside the context keeps it null.
     */
    @Autowired
    @Qualifier("restTemplate")
    private RestTemplate restTemplate;

    public RemoteService(String serviceURL) {
        if (!serviceURL.startsWith("http://") && !serviceURL.startsWith("https://"))
            serviceURL = "http://" + serviceURL;
        this.remotePreFix += serviceURL + " ";
        this.serviceURL = serviceURL;
    }

    /**
     * Posts the view model to the collection URL and parses the reply as an instance of T.
     */
    @Override
    public T add(T viewModel) {
        String vmName = getResourceName();
        // Every method builds its headers the same way; only the body differs.
        HttpEntity<T> requestEntity = new HttpEntity<T>(viewModel, EvCommonTool.createHeader());
        String url = serviceURL + "/" + prefix + vmName;
        if (isShowParamLog)
            EvLog.beforeReturn(this.remotePreFix + JSONObject.toJSONString(viewModel));

        ResponseEntity<JrsfReturn> response = restTemplate.exchange(
                url,
                HttpMethod.POST,
                requestEntity,
                JrsfReturn.class);
        // getActualClass is called again here, so the generic declaration is read on each call
        // rather than cached.
        return JSONObject.parseObject(JrsfServiceUtils.handJrsfReturnResult(response, this.isShowParamLog), getActualClass());
    }

    /**
     * Sends a bodiless DELETE; the handled reply is discarded and only the handler's own
     * processing of the response takes effect.
     */
    @Override
    public void delete(String id) {
        String vmName = getResourceName();
        HttpEntity<String> requestEntity = new HttpEntity<String>(null, EvCommonTool.createHeader());
        // The id is appended unchanged as the last path segment, e.g. ".../api/Order/42".
        String url = serviceURL + "/" + prefix + vmName + "/" + id;
        if (isShowParamLog)
            EvLog.beforeReturn(this.remotePreFix);
        ResponseEntity<JrsfReturn> response = restTemplate.exchange(
                url,
                HttpMethod.DELETE,
                requestEntity,
                JrsfReturn.class);
        JrsfServiceUtils.handJrsfReturnResult(response, this.isShowParamLog);
    }

    /**
     * Called first by every public method, so a subclass declared without a concrete T fails
     * before any request is sent.
     */
    private String getResourceName() {
        Class<T> clazz = getActualClass();
        String vmName = clazz.getSimpleName();
        // Drops the last nine characters, the length of "ViewModel": "OrderViewModel" gives
        // "Order". A simple name shorter than nine characters throws
        // StringIndexOutOfBoundsException.
        return vmName.substring(0, vmName.length() - 9);
    }

    /**
     * Type arguments are erased at runtime, so T is read from the generic declaration of the
     * runtime class. This needs a subclass that names a concrete class for T.
     */
    private Class<T> getActualClass() {
        ParameterizedType pt = EvCommonTool.getParameterizedType(RemoteService.this.getClass());
        // The first actual type argument is cast unchecked; if it is a type variable rather than a
        // Class the cast throws ClassCastException.
        return (Class<T>) pt.getActualTypeArguments()[0];
    }

    /**
     * Same as add but with PUT to the collection URL; no id goes into the path, so the target is
     * identified only by what the body carries.
     */
    @Override
    public T update(T viewModel) {
        String vmName = getResourceName();
        HttpEntity<T> requestEntity = new HttpEntity<T>(viewModel, EvCommonTool.createHeader());
        String url = serviceURL + "/" + prefix + vmName;
        if (isShowParamLog)
            EvLog.beforeReturn(this.remotePreFix + JSONObject.toJSONString(viewModel));
        ResponseEntity<JrsfReturn> response = restTemplate.exchange(
                url,
                HttpMethod.PUT,
                requestEntity,
                JrsfReturn.class);
        return JSONObject.parseObject(JrsfServiceUtils.handJrsfReturnResult(response, this.isShowParamLog), getActualClass());
    }


    @Override
    public T getObjectByKey(String id) {
        String vmName = getResourceName();
        HttpEntity<String> requestEntity = new HttpEntity<String>(null, EvCommonTool.createHeader());
        // Same URL shape as delete, e.g. ".../api/Order/42", with GET and the reply parsed into T.
        String url = serviceURL + "/" + prefix + vmName + "/" + id;
        if (isShowParamLog)
            EvLog.beforeReturn(this.remotePreFix);
        ResponseEntity<JrsfReturn> response = restTemplate.exchange(
                url,
                HttpMethod.GET,
                requestEntity,
                JrsfReturn.class);
        return JSONObject.parseObject(JrsfServiceUtils.handJrsfReturnResult(response, this.isShowParamLog), getActualClass());
    }

    @Override
    public void saveObjects(List<T> insertObjects, List<T> updateObjects, List<T> deleteObjects) {
        String vmName = getResourceName();
        JSONObject jsonParams = new JSONObject();
        // Each list is stored under its own key in one JSON object, so the three change sets
        // travel in a single request.
        jsonParams.put("insertObjects", insertObjects);
        jsonParams.put("updateObjects", updateObjects);
        jsonParams.put("deleteObjects", deleteObjects);

        HttpEntity<JSONObject> requestEntity = new HttpEntity<JSONObject>(jsonParams, EvCommonTool.createHeader());
        // All three lists go in one body to the ".../batch" path.
        String url = serviceURL + "/" + prefix + vmName + "/batch";
        if (isShowParamLog)
            EvLog.beforeReturn(this.remotePreFix + jsonParams.toJSONString());

        // postForObject returns only the body, so it is wrapped in an OK ResponseEntity to reuse
        // the same result handler.
        JrsfReturn response = restTemplate.postForObject(url, requestEntity, JrsfReturn.class);
        JrsfServiceUtils.handJrsfReturnResult(new ResponseEntity<JrsfReturn>(response, HttpStatus.OK), this.isShowParamLog);
    }

    /**
     * Paging and filtering travel only in the query string. For condition "x", pageSize 20,
     * pageIndex 1 and orderBy null, the map holds x, 20, 1 and an empty orderBy.
     */
    @Override
    public ResultSet<T> getObjects(String condition, int pageSize, int pageIndex, String orderBy) {
        String vmName = getResourceName();

        Map map = new HashMap<String, Object>();
        map.put("condition", condition);
        map.put("pageSize", pageSize);
        map.put("pageIndex", pageIndex);
        // A null orderBy is sent as an empty string; condition is sent as given.
        map.put("orderBy", orderBy == null ? "" : orderBy);
        String url = serviceURL + "/" + prefix + vmName;
        url += "?" + EvCommonTool.getURLParamStrByMap(map);

        HttpEntity<Map> requestEntity = new HttpEntity<>(null, EvCommonTool.createHeader());
        if (isShowParamLog)
            EvLog.beforeReturn(this.remotePreFix + JSONObject.toJSONString(map));
        // The query is already in url. The map is also passed as URI variables, which fill only
        // {name} placeholders, so braces in the built query are expanded against it.
        ResponseEntity<JrsfReturn> response = restTemplate.exchange(
                url,
                HttpMethod.GET,
                requestEntity,
                JrsfReturn.class,
                map);
        // The anonymous TypeReference subclass keeps the ResultSet<T> type, and passing T's class
        // lets fastjson substitute it for the type variable, so items become T rather than generic
        // JSON objects.
        return JSONObject.parseObject(JrsfServiceUtils.handJrsfReturnResult(response, this.isShowParamLog), new TypeReference<ResultSet<T>>(getActualClass()) {
        }, new Feature[0]);
    }

    @Override
    public ResultSet<T> getObjects(T viewModel, String condition, int pageSize, int pageIndex, String orderBy) {
        String vmName = getResourceName();

        // The view model's fields go as query parameters, which GET /api/<Res> reads back as its view model.
        Map map = viewModel == null ? new HashMap<String, Object>() : JSONObject.parseObject(JSONObject.toJSONString(viewModel));
        // The paging keys are put after the view model's fields, so a field named condition,
        // pageSize, pageIndex or orderBy is overwritten by these values.
        map.put("condition", condition);
        map.put("pageSize", pageSize);
        map.put("pageIndex", pageIndex);
        map.put("orderBy", orderBy == null ? "" : orderBy);
        String url = serviceURL + "/" + prefix + vmName;
        url += "?" + EvCommonTool.getURLParamStrByMap(map);

        HttpEntity<Map> requestEntity = new HttpEntity<>(null, EvCommonTool.createHeader());
        if (isShowParamLog)
            EvLog.beforeReturn(this.remotePreFix + JSONObject.toJSONString(map));
        ResponseEntity<JrsfReturn> response = restTemplate.exchange(
                url,
                HttpMethod.GET,
                requestEntity,
                JrsfReturn.class,
                map);
        return JSONObject.parseObject(JrsfServiceUtils.handJrsfReturnResult(response, this.isShowParamLog), new TypeReference<ResultSet<T>>(getActualClass()) {
        }, new Feature[0]);
    }

    /**
     * Posts the whole FileViewModel to ".../importFile" and parses the reply into results keyed by
     * string, each holding a list of per-row outcomes.
     */
    @Override
    public Map<String, List<ImportRowResult>> importFile(FileViewModel fileViewModel) {
        String vmName = getResourceName();
        HttpEntity<FileViewModel> requestEntity = new HttpEntity<>(fileViewModel, EvCommonTool.createHeader());
        String url = serviceURL + "/" + prefix + vmName + "/importFile";
        if (isShowParamLog)
            EvLog.beforeReturn(this.remotePreFix + fileViewModel.getFileName() + fileViewModel.getFileType());

        ResponseEntity<JrsfReturn> response = restTemplate.exchange(
                url,
                HttpMethod.POST,
                requestEntity,
                JrsfReturn.class);
        return JSONObject.parseObject(
                JrsfServiceUtils.handJrsfReturnResult(response, this.isShowParamLog),
                new TypeReference<Map<String, List<ImportRowResult>>>() {
                },
                new Feature[0]);
    }

    /**
     * Uses GET like getObjects, and the reply is parsed into a FileViewModel rather than a
     * ResultSet.
     */
    @Override
    public FileViewModel exportFile(String condition, int pageSize, int pageIndex, String orderBy) {
        String vmName = getResourceName();

        Map map = new HashMap<String, Object>();
        map.put("condition", condition);
        map.put("pageSize", pageSize);
        map.put("pageIndex", pageIndex);
        map.put("orderBy", orderBy == null ? "" : orderBy);
        String url = serviceURL + "/" + prefix + vmName;
        // Export uses the ".../exportFile" sub-path with the same query parameters as getObjects.
        url += "/exportFile?" + EvCommonTool.getURLParamStrByMap(map);

        HttpEntity<Map> requestEntity = new HttpEntity<>(null, EvCommonTool.createHeader());
        if (isShowParamLog)
            EvLog.beforeReturn(this.remotePreFix + JSONObject.toJSONString(map));

        ResponseEntity<JrsfReturn> response = restTemplate.exchange(
                url,
                HttpMethod.GET,
                requestEntity,
                JrsfReturn.class,
                map);
        return JSONObject.parseObject(JrsfServiceUtils.handJrsfReturnResult(response, this.isShowParamLog), FileViewModel.class);
    }
}
