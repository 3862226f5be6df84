/*
 * Maps REST verbs on the subclass's path onto the injected service: JSON bodies are parsed into
 * the view-model class taken from the service, query strings become filters, and each result is
 * wrapped in JrsfReturn. Paging values below one become -1 before reaching the service. A POST to
 * /{methodName} calls a service method chosen by name through ControllerTools.
 */
package com.solvono.server.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvono.common.service.IJrsfService;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.ResultSet;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.common.viewmodel.FileViewModel;
import com.solvono.server.service.ControllerTools;
import com.solvono.server.utils.JrsfReturn;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

/**
 * The resource endpoints of JrsfController for one service S with view model VM; a subclass gives
 * the path (@RequestMapping("/api/Res")), as the controllers that CodeBuilder generates do. The
 * handler methods are not public: a generated controller lives in a class loader of its own, which
 * a class-based proxy (the aspect on this package's public controller methods) cannot extend.
 */
public class BaseController<S extends IJrsfService<VM, ?>, VM extends BaseViewModel> {

    /**
     * Injected by type from the subclass's concrete S; every handler and getViewModelClass depend
     * on it.
     */
    @Autowired
    protected S service;

    /**
     * Unchecked cast: the class comes from the service at run time, since the VM type argument is
     * erased.
     */
    private Class<VM> getViewModelClass() {
        return (Class<VM>) EvCommonTool.getServiceViewModel(service);
    }

    @RequestMapping(method = { RequestMethod.POST })
    protected JrsfReturn add(@RequestBody String viewmodelJson) {
        // fastjson maps the body's keys onto the view-model fields and ignores keys it has no
        // field for.
        return JrsfReturn.okData(service.add(JSONObject.parseObject(viewmodelJson, getViewModelClass())));
    }

    @RequestMapping(value = "/{id}", method = { RequestMethod.DELETE })
    protected JrsfReturn delete(@PathVariable("id") String id) {
        service.delete(id);
        return JrsfReturn.ok();
    }

    @RequestMapping(method = { RequestMethod.PUT })
    protected JrsfReturn update(@RequestBody String viewmodelJson) {
        return JrsfReturn.okData(service.update(JSONObject.parseObject(viewmodelJson, getViewModelClass())));
    }

    @RequestMapping(value = "/{id}", method = { RequestMethod.GET })
    protected JrsfReturn get(@PathVariable("id") String id) {
        return JrsfReturn.okData(service.getObjectByKey(id));
    }

    @RequestMapping(method = { RequestMethod.GET })
    protected JrsfReturn getObjects(HttpServletRequest request,
            @RequestParam(value = "condition", required = false, defaultValue = "") String condition,
            @RequestParam(value = "pageSize", required = false, defaultValue = "100") int pageSize,
            @RequestParam(value = "pageIndex", required = false, defaultValue = "1") int pageIndex,
            @RequestParam(value = "orderBy", required = false, defaultValue = "") String orderBy) {
        // Any parameter from the query string makes params non-empty and selects the filtered
        // overload; after the JSON round trip only keys matching view-model fields survive as
        // filters.
        Map<String, Object> params = ControllerTools.getParameterFromQueryString(request);
        ResultSet<VM> rs;
        if (params.size() > 0) {
            VM viewModel = JSONObject.parseObject(JSONObject.toJSONString(params), getViewModelClass());
            // Values below one become -1: ?pageIndex=0 reaches the service as -1, while the
            // default pageSize of 100 stays as it is.
            rs = service.getObjects(viewModel, condition, pageSize < 1 ? -1 : pageSize, pageIndex < 1 ? -1 : pageIndex, orderBy);
        } else {
            rs = service.getObjects(condition, pageSize < 1 ? -1 : pageSize, pageIndex < 1 ? -1 : pageIndex, orderBy);
        }
        return JrsfReturn.okData(rs);
    }

    @RequestMapping(value = "/batch", method = { RequestMethod.POST })
    protected JrsfReturn batchSave(@RequestBody String viewmodelJson) {
        // Expects a body like {"insertObjects":[...],"updateObjects":[...],"deleteObjects":[...]};
        // a missing key passes null for that list, not an empty one.
        JSONObject objJson = JSONObject.parseObject(viewmodelJson);
        if (objJson != null) {
            JSONArray jsonInsert = objJson.getJSONArray("insertObjects");
            JSONArray jsonUpdate = objJson.getJSONArray("updateObjects");
            JSONArray jsonDelete = objJson.getJSONArray("deleteObjects");
            service.saveObjects(jsonInsert == null ? null : jsonInsert.toJavaList(getViewModelClass()),
                    jsonUpdate == null ? null : jsonUpdate.toJavaList(getViewModelClass()),
                    jsonDelete == null ? null : jsonDelete.toJavaList(getViewModelClass()));
        }
        // Answers ok even when the body parsed to null and nothing was saved.
        return JrsfReturn.ok();
    }

    @RequestMapping(value = "/importFile", method = { RequestMethod.POST })
    protected JrsfReturn importFile(@RequestBody String fileJson) {
        FileViewModel file = JSONObject.parseObject(fileJson, FileViewModel.class);
        // Rejects a missing body, empty base64 or missing extension before the service sees it,
        // answering with an error result instead of throwing.
        if (file == null || EvString.isEmpty(file.getBase64()) || EvString.isEmpty(file.getFileType())) {
            return JrsfReturn.error("文件上传失败！");
        }
        return JrsfReturn.okData(service.importFile(file));
    }

    @RequestMapping(value = "/import/excel", method = { RequestMethod.POST })
    protected JrsfReturn importFile(@RequestParam(value = "file") MultipartFile mFile, @RequestParam Map<String, Object> params) {
        return JrsfReturn.okData(service.excelImport(mFile, params));
    }

    @RequestMapping(value = "/export/excel", method = { RequestMethod.GET })
    protected void export(@RequestParam(value = "condition", required = false, defaultValue = "") String condition,
            @RequestParam(value = "pageSize", required = false, defaultValue = "-1") int pageSize,
            @RequestParam(value = "pageIndex", required = false, defaultValue = "-1") int pageIndex,
            @RequestParam(value = "orderBy", required = false, defaultValue = "") String orderBy) {
        service.excelExport(condition, pageSize < 1 ? -1 : pageSize, pageIndex < 1 ? -1 : pageIndex, orderBy);
    }

    @RequestMapping(value = "/exportFile", method = { RequestMethod.GET })
    protected JrsfReturn exportFile(@RequestParam(value = "condition", required = false, defaultValue = "") String condition,
            @RequestParam(value = "pageSize", required = false, defaultValue = "-1") int pageSize,
            @RequestParam(value = "pageIndex", required = false, defaultValue = "-1") int pageIndex,
            @RequestParam(value = "orderBy", required = false, defaultValue = "") String orderBy) {
        // Same parameters as the Excel export, but the service's result comes back as data instead
        // of the handler returning nothing.
        return JrsfReturn.okData(service.exportFile(condition, pageSize < 1 ? -1 : pageSize, pageIndex < 1 ? -1 : pageIndex, orderBy));
    }

    /**
     * 通过反射调用服务上的指定方法
     */
    @RequestMapping(value = "/{methodName}", method = { RequestMethod.POST })
    protected JrsfReturn executeMethod(@PathVariable("methodName") String methodName, @RequestBody(required = false) String param)
            throws Throwable {
        // The name comes straight from the URL; Spring prefers literal paths, so POST /batch and
        // /importFile never reach here, and the optional body is handed over raw for invokeMethod
        // to convert.
        Method method = ControllerTools.getMethod(service, methodName);
        return JrsfReturn.okData(ControllerTools.invokeMethod(service, method, param));
    }
}
