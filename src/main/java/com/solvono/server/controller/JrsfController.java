/*
 * Exposes a generic REST facade under /api where the first path segment names a service. Each
 * handler resolves that name through EvCommonTool.getJrsfService, casts the result to
 * IJrsfService, delegates to it and wraps the outcome in a JrsfReturn. JSON bodies are parsed into
 * whatever view-model class getServiceViewModel reports for the service, so one set of endpoints
 * serves any entity. Workflow callbacks reach the service only if it also implements a listener
 * interface, and other POST segments are dispatched to a service method of that name.
 */
package com.solvono.server.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvono.common.process.viewmodel.ProcessViewModel;
import com.solvono.common.service.IJrsfService;
import com.solvono.common.service.IProcessListener;
import com.solvono.common.service.IProcessTaskListener;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.ResultSet;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.common.viewmodel.FileViewModel;
import com.solvono.server.service.ControllerTools;
import com.solvono.server.utils.JrsfReturn;
import com.solvono.server.utils.JrsfTokenUtils;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Request scope gives each HTTP request its own controller instance, so isShowParamLog is not
 * shared between concurrent requests.
 */
@RestController
@RequestMapping("/api")
@Scope("request")
public class JrsfController {
    /**
     * Gates the before and after logging in getObjects; it starts true and nothing in this class
     * changes it.
     */
    private boolean isShowParamLog = true;

    /**
     * POST /api/{name} creates an entity. The client gets back the view model returned by add, not
     * the parsed input, so values the service fills in are echoed. Literal POST paths such as
     * /api/sign win over this pattern in Spring's matching.
     */
    @RequestMapping(value = "/{name}", method = { RequestMethod.POST })
    public JrsfReturn add(@PathVariable(value = "name") String name, @RequestBody String viewmodelJson)
            throws Exception {
        IJrsfService bservice = (IJrsfService) EvCommonTool.getJrsfService(name);
        Class<? extends BaseViewModel> clsViewModel = EvCommonTool.getServiceViewModel(bservice);
        BaseViewModel viewModel = JSONObject.parseObject(viewmodelJson, clsViewModel);
        viewModel = bservice.add(viewModel);
        return JrsfReturn.okData(viewModel);
    }

    /**
     * The id is handed to the service as the raw path string, and a bare ok is returned without
     * data.
     */
    @RequestMapping(value = "/{name}/{id}", method = { RequestMethod.DELETE })
    public JrsfReturn delete(@PathVariable(value = "name") String name, @PathVariable("id") String id)
            throws Exception {
        IJrsfService bservice = (IJrsfService) EvCommonTool.getJrsfService(name);
        bservice.delete(id);
        return JrsfReturn.ok();
    }

    /**
     * Mirrors add but calls update; the path carries only the service name, so the entity's key
     * travels inside the JSON body.
     */
    @RequestMapping(value = "/{name}", method = { RequestMethod.PUT })
    public JrsfReturn update(@PathVariable(value = "name") String name, @RequestBody String viewmodelJson)
            throws Exception {
        IJrsfService bservice = (IJrsfService) EvCommonTool.getJrsfService(name);
        Class<? extends BaseViewModel> clsViewModel = EvCommonTool.getServiceViewModel(bservice);
        BaseViewModel viewModel = JSONObject.parseObject(viewmodelJson, clsViewModel);
        viewModel = bservice.update(viewModel);
        return JrsfReturn.okData(viewModel);
    }

    /**
     * Spring prefers patterns with literal segments, so GET /api/{name}/exportFile reaches
     * exportFile rather than being read as an id.
     */
    @RequestMapping(value = "/{name}/{id}", method = { RequestMethod.GET })
    public JrsfReturn get(@PathVariable(value = "name") String name, @PathVariable String id) throws Exception {
        IJrsfService bservice = (IJrsfService) EvCommonTool.getJrsfService(name);
        BaseViewModel viewModel = bservice.getObjectByKey(id);
        return JrsfReturn.okData(viewModel);
    }

    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/{name}", method = { RequestMethod.GET })
    public JrsfReturn getObjects(HttpServletRequest request, @PathVariable(value = "name") String name,
            @RequestParam(value = "condition", required = false, defaultValue = "") String condition,
            @RequestParam(value = "pageSize", required = false, defaultValue = "100") int pageSize,
            @RequestParam(value = "pageIndex", required = false, defaultValue = "1") int pageIndex,
            @RequestParam(value = "orderBy", required = false, defaultValue = "") String orderBy) {
        if (isShowParamLog) {
            EvLog.beforeReturn(null);
        }

        // A page size or index below 1 becomes -1, so the service sees only a positive value or
        // -1; for example, pageSize=0 becomes -1 while pageIndex=3 passes through.
        if (pageSize < 1)
            pageSize = -1;
        if (pageIndex < 1)
            pageIndex = -1;
        // If the query string yields any parameters, they are serialized to JSON and parsed back
        // into the service's view-model class, so matching keys become field values for the
        // example-object overload of getObjects. fastjson ignores keys that match no field. An
        // empty map runs the condition-only overload.
        Map<String, Object> params = ControllerTools.getParameterFromQueryString(request);
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);
        ResultSet rs = null;
        if (params.size() > 0) {
            Class<? extends BaseViewModel> clsViewModel = EvCommonTool.getServiceViewModel(service);
            BaseViewModel viewModel = JSONObject.parseObject(JSONObject.toJSONString(params),
                    clsViewModel);
            rs = service.getObjects(viewModel, condition, pageSize, pageIndex, orderBy);
        } else {
            rs = service.getObjects(condition, pageSize, pageIndex, orderBy);
        }

        if (isShowParamLog) {
            EvLog.afterReturn(rs);
        }

        return JrsfReturn.okData(rs);
    }

    /**
     * The body is a JSON object with optional insertObjects, updateObjects and deleteObjects
     * arrays. Each array becomes a list of the service's view-model class, and an absent key
     * yields null rather than an empty list. All three lists go to saveObjects in a single call.
     */
    @RequestMapping(value = "/{name}/batch", method = { RequestMethod.POST })
    public JrsfReturn batchSave(@PathVariable(value = "name") String name, @RequestBody String viewmodelJson)
            throws Exception {
        if (viewmodelJson != null) {
            IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);
            JSONObject objJson = JSONObject.parseObject(viewmodelJson);
            Class<? extends BaseViewModel> clsViewModel = EvCommonTool.getServiceViewModel(service);

            if (objJson != null) {
                // Each value is cast to JSONArray, so a key holding a non-array value throws
                // ClassCastException, which the controller advice turns into an error result.
                JSONArray jsonInsert = (JSONArray) objJson.get("insertObjects");
                JSONArray jsonUpdate = (JSONArray) objJson.get("updateObjects");
                JSONArray jsonDelete = (JSONArray) objJson.get("deleteObjects");
                List listInsert = jsonInsert == null ? null : jsonInsert.toJavaList(clsViewModel);
                List listUpdate = jsonUpdate == null ? null : jsonUpdate.toJavaList(clsViewModel);
                List listDelete = jsonDelete == null ? null : jsonDelete.toJavaList(clsViewModel);

                service.saveObjects(listInsert, listUpdate, listDelete);
            }
        }
        return JrsfReturn.ok();
    }

    /**
     * The JSON body must carry non-empty base64 content and a file type. Otherwise an error result
     * is returned before any service is looked up. The service's map of message lists is returned
     * as ok data whatever it contains.
     */
    @RequestMapping(value = "/{name}/importFile", method = { RequestMethod.POST })
    public JrsfReturn importFile(@PathVariable(value = "name") String name, @RequestBody String fileJson)
            throws Exception {
        FileViewModel file = JSONObject.parseObject(fileJson, FileViewModel.class);

        if (file == null || EvString.isEmpty(file.getBase64()) || EvString.isEmpty(file.getFileType())) {
            return JrsfReturn.error("文件上传失败！");
        }

        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);
        Map<String, List<String>> errMsgList = service.importFile(file);

        return JrsfReturn.okData(errMsgList);
    }

    /**
     * Multipart variant: Spring collects every request parameter into the map, and the map goes to
     * excelImport with the uploaded file.
     */
    @RequestMapping(value = "/{name}/import/excel", method = { RequestMethod.POST })
    public JrsfReturn importFile(@PathVariable(value = "name") String name,
            @RequestParam(value = "file") MultipartFile mFile, @RequestParam Map<String, Object> params) {
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);
        Object result = service.excelImport(mFile, params);
        return JrsfReturn.okData(result);
    }

    /**
     * Paging defaults to -1 and values below 1 are normalized as in getObjects. The method returns
     * void, so any output the client receives comes from excelExport itself.
     */
    @RequestMapping(value = "/{name}/export/excel", method = { RequestMethod.GET })
    public void export(@PathVariable(value = "name") String name,
            @RequestParam(value = "condition", required = false, defaultValue = "") String condition,
            @RequestParam(value = "pageSize", required = false, defaultValue = "-1") int pageSize,
            @RequestParam(value = "pageIndex", required = false, defaultValue = "-1") int pageIndex,
            @RequestParam(value = "orderBy", required = false, defaultValue = "") String orderBy) {
        if (pageSize < 1)
            pageSize = -1;
        if (pageIndex < 1)
            pageIndex = -1;

        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);
        service.excelExport(condition, pageSize, pageIndex, orderBy);
    }

    /**
     * Follows the same paging rules as export, but the service hands back a FileViewModel that is
     * returned inside the JSON result.
     */
    @RequestMapping(value = "/{name}/exportFile", method = { RequestMethod.GET })
    public JrsfReturn exportFile(@PathVariable(value = "name") String name,
            @RequestParam(value = "condition", required = false, defaultValue = "") String condition,
            @RequestParam(value = "pageSize", required = false, defaultValue = "-1") int pageSize,
            @RequestParam(value = "pageIndex", required = false, defaultValue = "-1") int pageIndex,
            @RequestParam(value = "orderBy", required = false, defaultValue = "") String orderBy) throws Exception {
        if (pageSize < 1)
            pageSize = -1;
        if (pageIndex < 1)
            pageIndex = -1;

        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);
        FileViewModel fileViewModel = service.exportFile(condition, pageSize, pageIndex, orderBy);
        return JrsfReturn.okData(fileViewModel);
    }

    // region JRSF流程相关
    // 流程开始后的逻辑
    @RequestMapping(value = "/{name}/process/started", method = { RequestMethod.POST })
    public JrsfReturn processStarted(@PathVariable(value = "name") String name,
            @RequestBody(required = false) ProcessViewModel param) {
        // The workflow hooks below share one rule: the callback runs only when the named service
        // implements the matching listener interface, and otherwise the request still returns ok.
        // Here Spring binds the optional body into a ProcessViewModel, which may be null.
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);

        if (service instanceof IProcessListener) {
            IProcessListener listener = (IProcessListener) service;
            listener.processStarted(param);
        }

        return JrsfReturn.ok();
    }

    // 流程完成后的逻辑
    @RequestMapping(value = "/{name}/process/complete", method = { RequestMethod.POST })
    public JrsfReturn processComplete(@PathVariable(value = "name") String name,
            @RequestBody(required = false) String param) {
        // The raw body string is forwarded unparsed.
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);

        if (service instanceof IProcessListener) {
            IProcessListener listener = (IProcessListener) service;
            listener.processComplete(param);
        }

        return JrsfReturn.ok();
    }

    // 流程取消后的逻辑
    @RequestMapping(value = "/{name}/process/cancel", method = { RequestMethod.POST })
    public JrsfReturn processCancel(@PathVariable(value = "name") String name,
            @RequestBody(required = false) String param) {
        // A cancel request is delivered to processTerminate.
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);

        if (service instanceof IProcessListener) {
            IProcessListener listener = (IProcessListener) service;
            listener.processTerminate(param);
        }

        return JrsfReturn.ok();
    }

    // 任务创建时的逻辑
    @RequestMapping(value = "/{name}/process/task/create/{taskName}", method = { RequestMethod.POST })
    public JrsfReturn processTaskCreate(@PathVariable(value = "name") String name,
            @PathVariable(value = "taskName") String taskName, @RequestBody(required = false) String param) {
        // Task hooks need IProcessTaskListener, an interface separate from IProcessListener, so a
        // service can receive process events without task events or the reverse.
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);

        if (service instanceof IProcessTaskListener) {
            IProcessTaskListener listener = (IProcessTaskListener) service;
            listener.create(param, taskName);
        }

        return JrsfReturn.ok();
    }

    // 任务分配时的逻辑
    @RequestMapping("/{name}/process/task/assignment/{taskName}/{assignee}")
    public JrsfReturn processTaskAssignment(@PathVariable(value = "name") String name,
            @PathVariable(value = "taskName") String taskName, @PathVariable(value = "assignee") String assignee,
            @RequestBody(required = false) String param) {
        // This mapping and the two after it name no HTTP method, so Spring routes any method to
        // them, not only POST.
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);

        if (service instanceof IProcessTaskListener) {
            IProcessTaskListener listener = (IProcessTaskListener) service;
            listener.assignment(param, taskName, assignee);
        }

        return JrsfReturn.ok();
    }

    // 任务完成时的逻辑
    @RequestMapping("/{name}/process/task/complete/{taskName}/{executor}")
    public JrsfReturn processTaskComplete(@PathVariable(value = "name") String name,
            @PathVariable(value = "taskName") String taskName, @PathVariable(value = "executor") String executor,
            @RequestBody(required = false) String param) {
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);

        if (service instanceof IProcessTaskListener) {
            IProcessTaskListener listener = (IProcessTaskListener) service;
            listener.complete(param, taskName, executor);
        }

        return JrsfReturn.ok();
    }

    // 任务删除时的逻辑
    @RequestMapping("/{name}/process/task/delete/{taskName}")
    public JrsfReturn processTaskDelete(@PathVariable(value = "name") String name,
            @PathVariable(value = "taskName") String taskName, @RequestBody(required = false) String param) {
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);

        if (service instanceof IProcessTaskListener) {
            IProcessTaskListener listener = (IProcessTaskListener) service;
            listener.delete(param, taskName);
        }

        return JrsfReturn.ok();
    }
    // endregion

    /**
     * 通过反射调用服务上的指定方法
     */
    @RequestMapping(value = "/{name}/{methodName}", method = { RequestMethod.POST })
    public JrsfReturn executeMethod(@PathVariable(value = "name") String name,
            @PathVariable(value = "methodName") String methodName, @RequestBody(required = false) String param)
            throws Throwable {
        // Fallback for any POST /api/{name}/{segment} that no literal route above claims, such as
        // batch or importFile. ControllerTools looks the segment up as a method on the service,
        // and invokeMethod runs it with the raw optional body. The method's return value becomes
        // the data.
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);
        Method method = ControllerTools.getMethod(service, methodName);
        Object result = ControllerTools.invokeMethod(service, method, param);
        return JrsfReturn.okData(result);
    }

    @RequestMapping(value = "/sign", method = { RequestMethod.POST })
    public JrsfReturn sign(HttpServletRequest request, @RequestBody(required = true) String strParam) {
        // The body must be a JSON object; an absent uri or param field reads as null. The nonce
        // comes from a header and the token from JrsfTokenUtils, and all four values feed getSign.
        JSONObject param = JSONObject.parseObject(strParam);
        String uri = param.getString("uri");
        String nonce = request.getHeader("nonce");
        String token = JrsfTokenUtils.getRequestToken(request);
        String reqParam = param.getString("param");
        String sign = ControllerTools.getSign(uri, reqParam, nonce, token);
        return JrsfReturn.okData(sign);
    }

}
