/*
 * Sends each resource operation, whether add, update, delete, key lookup, batch save, paged query,
 * import, export, custom method or process-start notice, either to a local IJrsfService or over
 * HTTP. Methods resolve a resource name, from a view model class through getResName or given
 * directly, and ask getJrsfService for a local bean; a null result, including a failed lookup,
 * selects the HTTP branch through the injected ResHttpUtils. Every HTTP branch checks the
 * JrsfReturn with handleResponse before reading its data. Typed methods convert that data to the
 * requested class by a fastjson round trip, while string-keyed methods return it unconverted.
 */
package com.solvono.common.service;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.process.viewmodel.ProcessViewModel;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.ImportRowResult;
import com.solvono.common.tools.JrsfReturn;
import com.solvono.common.tools.JrsfTools;
import com.solvono.common.tools.ResHttpUtils;
import com.solvono.common.tools.ResultSet;
import com.solvono.common.tools.SpringContextUtils;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.common.viewmodel.FileViewModel;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 跨资源调用处理类
 * 如果调用的是当前服务的资源，则直接调用此服务的相应资源类，否则通过HTTP调用
 *
 */
public class JrsfCrossService {

    /**
     * Used only by the HTTP branches; the local branches never read it, and it stays null unless
     * Spring injects it.
     */
    @Autowired
    ResHttpUtils httpUtils;

    /**
     * No-arg constructor for Spring, which sets httpUtils by field injection after construction.
     */
    public JrsfCrossService() {
    }

    /**
     * 调用指定资源的add方法
     *
     * @param <T>   参数类型
     * @param clazz 视图模型类
     * @param obj   参数对象
     * @return 创建完成对象
     */
    public <T extends BaseViewModel> T add(Class<T> clazz, T obj) {
        // Class names map to resource names by suffix removal in getResName, for example
        // OrderViewModel to Order.
        String resName = getResName(clazz);
        // A null service means this resource is not served locally, so the call goes over HTTP
        // instead.
        IJrsfService service = getJrsfService(resName);
        if (service != null) {
            // The service is a raw IJrsfService, so its result is cast to T with no runtime check
            // of the generic type.
            return (T) service.add(obj);
        } else {
            // The view model itself is posted, with the resource name as the URI.
            JrsfReturn ret = httpUtils.post(resName, obj);
            handleResponse(ret);
            // Response data is written back to a JSON string and parsed as clazz, turning whatever
            // structure getData returns into a typed object.
            return JSONObject.parseObject(JSONObject.toJSONString(ret.getData()), clazz);
        }
    }

    /**
     * 调用指定Service类的add方法
     *
     * @param resName 资源名，用于查找服务实现类用
     * @param jsonObj 视图模型的json数据
     * @return 创建完成对象
     */
    public Object add(String resName, String jsonObj) {
        IJrsfService service = getJrsfService(resName);
        // The view model class is read even when service is null, but it is used only on the local
        // branch.
        Class<? extends BaseViewModel> clsViewModel = EvCommonTool.getJrsfViewModel(service);
        // The JSON is parsed into the local service's view model class. Without a local service
        // there is no such class, so the HTTP path posts the parsed JSON object.
        BaseViewModel viewModel = service == null ? null : JSONObject.parseObject(jsonObj, clsViewModel);
        if (service != null) {
            return service.add(viewModel);
        } else {
            // With no local class to bind to, the JSON string is parsed into a generic JSONObject
            // and that is posted.
            JrsfReturn ret = httpUtils.post(resName, JSONObject.parseObject(jsonObj));
            handleResponse(ret);
            // No target class is known here, so the response data is returned as received.
            return ret.getData();
        }
    }

    /**
     * 调用指定资源的update方法
     *
     * @param <T>   参数类型
     * @param clazz 视图模型类
     * @param obj   参数对象
     * @return 修改完成视图模型
     */
    public <T extends BaseViewModel> T update(Class<T> clazz, T obj) {
        String resName = getResName(clazz);
        IJrsfService service = getJrsfService(resName);
        if (service != null) {
            return (T) service.update(obj);
        } else {
            JrsfReturn ret = httpUtils.put(resName, obj);
            handleResponse(ret);
            return JSONObject.parseObject(JSONObject.toJSONString(ret.getData()), clazz);
        }
    }

    /**
     * 调用指定Service类的update方法
     *
     * @param resName 资源名，用于查找服务实现类用
     * @param jsonObj 视图模型的json数据
     * @return 修改完成视图模型
     */
    public Object update(String resName, String jsonObj) {
        IJrsfService service = getJrsfService(resName);
        Class<? extends BaseViewModel> clsViewModel = EvCommonTool.getJrsfViewModel(service);
        BaseViewModel viewModel = service == null ? null : JSONObject.parseObject(jsonObj, clsViewModel);
        if (service != null) {
            return service.update(viewModel);
        } else {
            // Update goes out as PUT, matching the typed update overload.
            JrsfReturn ret = httpUtils.put(resName, JSONObject.parseObject(jsonObj));
            handleResponse(ret);
            return ret.getData();
        }
    }

    /**
     * 调用指定资源的delete方法
     *
     * @param <T>   参数类型
     * @param clazz 视图模型类
     * @param id    主键
     */
    public <T extends BaseViewModel> void delete(Class<T> clazz, String id) {
        String resName = getResName(clazz);
        // Delegates to the string overload so both share one local-or-HTTP decision.
        this.delete(resName, id);
    }

    /**
     * 调用指定Service类的delete方法
     *
     * @param resName 资源名，用于寻找服务实现类用
     * @param id      主键
     */
    public void delete(String resName, String id) {
        IJrsfService service = getJrsfService(resName);
        if (service != null) {
            service.delete(id);
        } else {
            // The id becomes a path segment: resource Order and id 42 give Order/42.
            String uri = resName + "/" + id;
            JrsfReturn ret = httpUtils.delete(uri);
            handleResponse(ret);
        }
    }

    /**
     * 调用指定资源的getObjectByKey方法
     *
     * @param <T>   参数类型
     * @param clazz 视图模型类
     * @param id    主键
     */
    public <T extends BaseViewModel> T getObjectByKey(Class<T> clazz, String id) {
        String resName = getResName(clazz);
        IJrsfService service = getJrsfService(resName);
        if (service != null) {
            return (T) service.getObjectByKey(id);
        } else {
            String uri = resName + "/" + id;
            // Fetches by key with GET and no query parameters.
            JrsfReturn ret = httpUtils.get(uri, null);
            handleResponse(ret);
            return JSONObject.parseObject(JSONObject.toJSONString(ret.getData()), clazz);
        }
    }

    /**
     * 调用指定Service类的getObjectByKey方法
     *
     * @param resName 资源名，用于寻找服务实现类用
     * @param id      主键
     */
    public Object getObjectByKey(String resName, String id) {
        IJrsfService service = getJrsfService(resName);
        if (service != null) {
            return service.getObjectByKey(id);
        } else {
            String uri = resName + "/" + id;
            JrsfReturn ret = httpUtils.get(uri, null);
            handleResponse(ret);
            return ret.getData();
        }
    }

    /**
     * 调用指定资源的saveObjects方法
     *
     * @param <T>           参数类型
     * @param clazz         视图模型类
     * @param insertObjects 增加数据列表
     * @param updateObjects 修改数据列表
     * @param deleteObjects 删除数据列表
     */
    public <T extends BaseViewModel> void saveObjects(Class<T> clazz, List<T> insertObjects, List<T> updateObjects, List<T> deleteObjects) {
        String resName = getResName(clazz);
        IJrsfService service = getJrsfService(resName);
        if (service != null) {
            service.saveObjects(insertObjects, updateObjects, deleteObjects);
        } else {
            // The three lists travel in one JSON body under the keys insertObjects, updateObjects
            // and deleteObjects, posted to resName/batch.
            JSONObject param = new JSONObject();
            param.put("insertObjects", insertObjects);
            param.put("updateObjects", updateObjects);
            param.put("deleteObjects", deleteObjects);
            String uri = resName + "/batch";
            JrsfReturn ret = httpUtils.post(uri, param);
            handleResponse(ret);
        }
    }

    /**
     * 调用指定资源的getObjects方法
     *
     * @param <T>       参数类型
     * @param clazz     视图模型类
     * @param condition 查询条件
     * @param pageSize  分页大小
     * @param pageIndex 页码
     * @param orderBy   排序字段
     * @return 结果集合
     */
    public <T extends BaseViewModel> ResultSet<T> getObjects(Class<T> clazz, String condition, int pageSize, int pageIndex, String orderBy) {
        String resName = getResName(clazz);
        IJrsfService service = getJrsfService(resName);
        if (service != null) {
            // The local ResultSet is returned from the raw service without any conversion to T.
            return service.getObjects(condition, pageSize, pageIndex, orderBy);
        } else {
            JSONObject param = new JSONObject();
            param.put("condition", condition);
            param.put("pageSize", pageSize);
            param.put("pageIndex", pageIndex);
            // A null orderBy is sent as an empty string; condition is sent as given.
            param.put("orderBy", orderBy == null ? "" : orderBy);
            JrsfReturn ret = httpUtils.get(resName, param);
            handleResponse(ret);
            // Passing clazz to the TypeReference binds the type variable T, so fastjson builds the
            // ResultSet contents as clazz instead of generic JSON objects.
            return JSONObject.parseObject(JSONObject.toJSONString(ret.getData()), new TypeReference<ResultSet<T>>(clazz) {
            }, new Feature[0]);
        }
    }

    /**
     * 调用指定资源的importFile方法
     *
     * @param <T>           参数类型
     * @param clazz         视图模型类
     * @param fileViewModel 文件模型
     * @return 导入失败的记录号和错误信息
     */
    public <T extends BaseViewModel> Map<String, List<ImportRowResult>> importFile(Class<T> clazz, FileViewModel fileViewModel) {
        String resName = getResName(clazz);
        IJrsfService service = getJrsfService(resName);
        if (service != null) {
            return service.importFile(fileViewModel);
        } else {
            String uri = resName + "/importFile";
            JrsfReturn ret = httpUtils.post(uri, fileViewModel);
            handleResponse(ret);
            // The anonymous TypeReference keeps the full generic type, so each list entry is
            // parsed as ImportRowResult.
            return JSONObject.parseObject(JSONObject.toJSONString(ret.getData()),
                    new TypeReference<Map<String, List<ImportRowResult>>>() {
                    }, new Feature[0]);
        }
    }

    /**
     * 调用自定义业务方法
     *
     * @param clazz  服务类
     * @param method 方法名
     * @param param  参数
     * @return 方法调用结果
     */
    public Object custom(Class clazz, String method, Object param) throws Throwable {
        // Unlike the other methods, this overload finds the local bean by class in the Spring
        // context rather than by resource name.
        Object service = SpringContextUtils.getBean(clazz);
        // Only a bean that implements IJrsfService is called locally; a null or any other bean
        // sends the call over HTTP.
        if (service != null && service instanceof IJrsfService) {
            IJrsfService iJrsfService = (IJrsfService) service;
            // The method is found by name and invoked with param serialized to a JSON string.
            Method m = JrsfTools.getMethod(iJrsfService, method);
            return JrsfTools.invokeMethod(iJrsfService, m, JSONObject.toJSONString(param));
        } else {
            // The resource name drops one trailing Service from the simple class name, for example
            // OrderService gives Order; a name without that suffix is kept whole.
            String resName = clazz.getSimpleName().replaceFirst("Service$", "");
            String uri = resName + "/" + method;
            JrsfReturn ret = httpUtils.post(uri, param);
            handleResponse(ret);
            return ret.getData();
        }
    }

    /**
     * 调用自定义业务方法
     *
     * @param resName 资源名
     * @param method  方法名
     * @param jsonObj 参数
     * @return 方法调用结果
     */
    public Object custom(String resName, String method, String jsonObj) {
        IJrsfService service = getJrsfService(resName);
        if (service != null) {
            Method m = JrsfTools.getMethod(service, method);
            return JrsfTools.invokeMethod(service, m, jsonObj);
        } else {
            // Custom methods are addressed as resName/method, for example Order/approve.
            String uri = resName + "/" + method;
            JrsfReturn ret = httpUtils.post(uri, JSONObject.parseObject(jsonObj));
            handleResponse(ret);
            return ret.getData();
        }
    }

    /**
     * 调用指定资源的exportFile方法
     *
     * @param <T>       参数类型
     * @param clazz     视图模型类
     * @param condition 查询条件
     * @param pageSize  分页大小
     * @param pageIndex 页码
     * @param orderBy   排序字段
     * @return 文件模型
     */
    public <T extends BaseViewModel> FileViewModel exportFile(Class<T> clazz, String condition, int pageSize, int pageIndex, String orderBy) {
        String resName = getResName(clazz);
        IJrsfService service = getJrsfService(resName);
        if (service != null) {
            return service.exportFile(condition, pageSize, pageIndex, orderBy);
        } else {
            JSONObject param = new JSONObject();
            param.put("condition", condition);
            param.put("pageSize", pageSize);
            param.put("pageIndex", pageIndex);
            param.put("orderBy", orderBy == null ? "" : orderBy);
            // Export reuses the getObjects parameters, with a null orderBy sent as empty, and
            // calls GET on resName/exportFile.
            String uri = resName + "/exportFile";
            JrsfReturn ret = httpUtils.get(uri, param);
            handleResponse(ret);
            return JSONObject.parseObject(JSONObject.toJSONString(ret.getData()), FileViewModel.class);
        }
    }

    /**
     * 流程启动后被调用
     *
     * @param resName          资源模块名
     * @param processViewModel 业务参数
     */
    public void processStarted(String resName, ProcessViewModel processViewModel) {
        IJrsfService service = getJrsfService(resName);
        if (service != null) {
            // A local service that is not an IProcessListener makes this call do nothing, with no
            // HTTP fallback.
            if (service instanceof IProcessListener) {
                IProcessListener listener = (IProcessListener) service;
                listener.processStarted(processViewModel);
            }
        } else {
            // Without a local service, the event is posted to resName/process/started.
            String uri = resName + "/process/started";
            JrsfReturn ret = httpUtils.post(uri, processViewModel);
            handleResponse(ret);
        }
    }

    /**
     * Any exception from the lookup, a failed cast included, is swallowed and returned as null,
     * which every caller treats as not local.
     */
    private IJrsfService getJrsfService(String resName) {
        try {
            return (IJrsfService) EvCommonTool.getJrsfService(resName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each HTTP branch calls this before reading data, so any code other than ReturnOK surfaces as
     * JrsfServiceException carrying the returned code and message.
     */
    private void handleResponse(JrsfReturn ret) {
        if (ret.getCode() != EvString.ReturnOK) {
            throw new JrsfServiceException(ret.getCode(), ret.getMsg());
        }
    }

    /**
     * Derives the resource name from a view model class name, which is expected to end in
     * ViewModel.
     */
    private <T> String getResName(Class<T> clazz) {
        String clsName = clazz.getSimpleName();
        // Cuts the last nine characters: OrderViewModel (14 characters) keeps the first 5, giving
        // Order. A simple name shorter than nine characters makes substring throw
        // StringIndexOutOfBoundsException.
        String resName = clsName.substring(0, clsName.length() - 9); //ViewModel的长度
        // DataDict alone is rewritten to Datadict, so DataDictViewModel maps to resource Datadict.
        if (resName.equals("DataDict")) {
            resName = "Datadict";
        }
        return resName;
    }
}
