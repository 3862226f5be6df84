/*
 * Exposes generic read, create, update, list and custom-method endpoints under /anonymous, each
 * resolving a business service from the {name} path segment through EvCommonTool. The controller's
 * own AuthIgnore marks are not what opens a call. Each handler uses reflection to check that the
 * service method it is about to run also carries AuthIgnore, and throws a 401 JrsfServiceException
 * if it does not. Request bodies and query parameters are bound to the view-model class the
 * service reports, and results are wrapped in JrsfReturn.okData. The bean is request-scoped, so
 * the isShowParamLog flag is per request.
 */
package com.solvono.server.controller;

import com.alibaba.fastjson.JSONObject;
import com.solvono.common.authority.AuthIgnore;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.service.IJrsfService;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.ResultSet;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.server.service.ControllerTools;
import com.solvono.server.utils.JrsfReturn;

import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 匿名控制器，用于设置无授权的用户访问后台数据，建议业务类设置为无需权限检查的安全类，不涉及数据安全的内容
 */
@RestController
@RequestMapping(value = "/anonymous")
@Scope(value = "request")
public class AnonymousController {
    /**
     * Gates the EvLog calls in get and getObjects; nothing in this class assigns it, so it stays
     * true.
     */
    private boolean isShowParamLog = true;


    /*************************************************************************
     * 名称：get(String name, String id)
     * 功能：获取对象，返回单个对象
     * 输入参数：
     *      name:业务类名
     *      id：用于查找数据库对象的唯一标识
     * 返回：ViewModel
     *************************************************************************/
    @AuthIgnore
    @RequestMapping(value = "/{name}/{id}", method = RequestMethod.GET)
    public JrsfReturn get(@PathVariable("name") String name, @PathVariable String id) throws Exception {

        // The service is chosen purely from the URL segment; how an unknown name is handled is
        // left to EvCommonTool.getJrsfService.
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);
        Method method = ControllerTools.getMethod(service, "getObjectByKey");
        // The permission check looks at the service's method, not this endpoint, so a
        // getObjectByKey without AuthIgnore makes the request fail with 401 before any data is
        // read.
        AuthIgnore auth = method.getAnnotation(AuthIgnore.class);
        if (auth == null) {
            throw new JrsfServiceException(HttpStatus.UNAUTHORIZED.value(), "请登录后访问！");
        }

        // The id path segment is passed through as a string; interpreting it as a key is up to the
        // service.
        BaseViewModel returnObject = service.getObjectByKey(id);
        if (isShowParamLog) {
            EvLog.afterReturn(returnObject);
        }
        return JrsfReturn.okData(returnObject);
    }


    /*************************************************************************
     * 名称：add(String name, String viewmodelJson)
     * 功能：为数据库增加对象
     * 输入参数：
     *      name:业务类名
     *      viewmodelJson：要添加的viewModel的JSON字符串
     * 返回：ViewModel
     *************************************************************************/
    @RequestMapping(value = "/{name}", method = RequestMethod.POST)
    @AuthIgnore
    public JrsfReturn add(@PathVariable("name") String name, @RequestBody String viewmodelJson) throws Exception {
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);
        Method method = ControllerTools.getMethod(service, "add");
        AuthIgnore auth = method.getAnnotation(AuthIgnore.class);
        if (auth == null) {
            throw new JrsfServiceException(HttpStatus.UNAUTHORIZED.value(), "请登录后访问！");
        }

        // The JSON body is parsed into the view-model class the service declares, not a generic
        // map, so only that class's properties reach the service.
        Class<? extends BaseViewModel> clsViewModel = EvCommonTool.getServiceViewModel(service);
        BaseViewModel viewModel = JSONObject.parseObject(viewmodelJson, clsViewModel);
        // The object returned by service.add is what the caller gets back, so values the service
        // fills in are included in the response.
        viewModel = service.add(viewModel);
        return JrsfReturn.okData(viewModel);
    }


    /*************************************************************************
     * 名称：update(String name, String viewmodelJson)
     * 功能：更新数据库对象
     * 输入参数：
     *      name:业务类名
     *      viewmodelJson：要更新的viewModel的JSON字符串
     * 返回：ViewModel
     *************************************************************************/
    @RequestMapping(value = "/{name}", method = RequestMethod.PUT)
    @AuthIgnore
    public JrsfReturn update(@PathVariable("name") String name, @RequestBody String viewmodelJson) throws Exception {
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);
        Method method = ControllerTools.getMethod(service, "update");
        AuthIgnore auth = method.getAnnotation(AuthIgnore.class);
        if (auth == null) {
            throw new JrsfServiceException(HttpStatus.UNAUTHORIZED.value(), "请登录后访问！");
        }

        Class<? extends BaseViewModel> clsViewModel = EvCommonTool.getServiceViewModel(service);
        // Same binding as add; the service's update result, not the parsed input, is returned.
        BaseViewModel viewModel = JSONObject.parseObject(viewmodelJson, clsViewModel);
        viewModel = service.update(viewModel);
        return JrsfReturn.okData(viewModel);
    }

    /*************************************************************************
     * 名称：getObjects(...)
     * 功能：获取对象，返回对象集合
     * 输入参数:
     *      name:业务类名
     *      condition：过滤条件
     *      pageSize：页量
     *      pageIndex：页号
     *      orderBy：排序条件
     * 返回：ResultSet
     * 备注：pageSize和pageIndex小于1时按-1处理
     *************************************************************************/
    @AuthIgnore
    @RequestMapping(value = "/{name}", method = RequestMethod.GET)
    public JrsfReturn getObjects(HttpServletRequest request, @PathVariable("name") String name, @RequestParam(value = "condition", required = false, defaultValue = "") String condition, @RequestParam(value = "pageSize", required = false, defaultValue = "100") int pageSize,
                                                     @RequestParam(value = "pageIndex", required = false, defaultValue = "1") int pageIndex, @RequestParam(value = "orderBy", required = false, defaultValue = "") String orderBy) throws Exception {

        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);

        // Non-positive paging values are normalised to -1 before reaching the service, e.g.
        // pageSize=0 or pageIndex=-5 both become -1; omitted values default to 100 and 1.
        if (pageSize < 1) pageSize = -1;
        if (pageIndex < 1) pageIndex = -1;

        if (isShowParamLog) {
            EvLog.beforeReturn(null);
        }

        // Query-string parameters decide which getObjects overload is used below.
        Map<String, Object> params = ControllerTools.getParameterFromQueryString(request);

        Class<?> clazz = service.getClass();
        // Climbs the hierarchy while the simple name contains '$', as runtime-generated subclasses
        // such as proxies are named, so getMethod reads the class whose method declarations carry
        // AuthIgnore.
        while (clazz.getSimpleName().contains("$")) {
            clazz = (Class<?>) clazz.getGenericSuperclass();
        }

        ResultSet rs = null;
        // With parameters, the map is serialised to JSON and parsed as the service's view model,
        // which serves as a filter for the five-argument getObjects. Without parameters, the
        // four-argument overload is checked and called instead.
        if (params.size() > 0) {
            // getMethod needs this exact signature; if the service lacks it, NoSuchMethodException
            // propagates to the caller.
            Method method = clazz.getMethod("getObjects", BaseViewModel.class, String.class, int.class, int.class, String.class);
            AuthIgnore auth = method.getAnnotation(AuthIgnore.class);
            if (auth == null) {
                throw new JrsfServiceException(HttpStatus.UNAUTHORIZED.value(), "请登录后访问！");
            }

            Class<? extends BaseViewModel> clsViewModel = EvCommonTool.getServiceViewModel(service);
            BaseViewModel viewModel = JSONObject.parseObject(JSONObject.toJSONString(params), clsViewModel);
            rs = service.getObjects(viewModel, condition, pageSize, pageIndex, orderBy);
        } else {
            Method method = clazz.getMethod("getObjects", String.class, int.class, int.class, String.class);
            AuthIgnore auth = method.getAnnotation(AuthIgnore.class);
            if (auth == null) {
                throw new JrsfServiceException(HttpStatus.UNAUTHORIZED.value(), "请登录后访问！");
            }

            rs = service.getObjects(condition, pageSize, pageIndex, orderBy);
        }

        if (isShowParamLog) {
            EvLog.afterReturn(rs);
        }

        return JrsfReturn.okData(rs);
    }

    /**********************************************************************************************
     * 功能描述: 自定义访问，执行service中的任意方法
     * 传入参数:
     *      name：业务类name
     *      methodName：调用的方法名
     *      param：方法在json格式中的参数
     **********************************************************************************************/
    @AuthIgnore
    @RequestMapping(value = "/{name}/{methodName}", method = RequestMethod.POST)
    public JrsfReturn executeMethod(@PathVariable(value = "name") String name
            , @PathVariable(value = "methodName") String methodName
            , @RequestBody(required = false) String param) throws Throwable {

        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);

        // Any public service method named in the URL can be reached, but only if it is annotated
        // AuthIgnore; otherwise the 401 below is thrown.
        Method method = ControllerTools.getMethod(service, methodName);
        AuthIgnore auth = method.getAnnotation(AuthIgnore.class);
        if (auth == null) {
            throw new JrsfServiceException(HttpStatus.UNAUTHORIZED.value(), "请登录后访问！");
        }
        // The optional JSON body, which may be null when omitted, is turned into arguments by
        // ControllerTools.invokeMethod.
        Object result = ControllerTools.invokeMethod(service, method, param);
        return JrsfReturn.okData(result);
    }
}
