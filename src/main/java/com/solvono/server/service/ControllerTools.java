/*
 * Static helpers that let a controller call an IJrsfService method by name with a raw request
 * string, strip paging keys from query strings, and compute request signatures. getMethod resolves
 * the target Method, stepping from generated subclasses to their declared class. invokeMethod then
 * calls it, converting the string argument with fastjson when the parameter is not a String, and
 * rethrows failures as JrsfException types.
 */
package com.solvono.server.service;

import com.alibaba.fastjson.JSONObject;
import com.solvono.common.config.JrsfApplicationConfig;
import com.solvono.common.exception.JrsfException;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.service.IJrsfService;
import com.solvono.common.tools.RequestUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.DigestUtils;
import org.springframework.util.StringUtils;

public class ControllerTools {
    public static Method getMethod(IJrsfService service,String methodName){
        Class clazz=service.getClass();
        // Generated subclasses such as proxies have a $ in their simple name, so their generic
        // superclass is used and the lookup sees the declared service class.
        if(clazz.getSimpleName().contains("$")){
           clazz=(Class) clazz.getGenericSuperclass();  //返回泛型基类的class类型
        }
        Method[] methods=clazz.getMethods();
        Method method=null;
        // Only the name is compared, inherited public methods included, so for overloads the first
        // one returned by getMethods is taken.
        for (Method m:methods) {
            if(m.getName().equals(methodName)){
                method=m;
                break;
            }
        }
        if(method==null){
            throw new JrsfServiceException("No such method");
        }
        // Only zero- or one-argument methods can be called through invokeMethod, so other counts
        // are rejected with the same error as a missing name.
        if(method.getParameterCount()>1){
            throw new JrsfServiceException("No such method");
        }
        return method;
    }
    /**
     * Exact lookup by name and parameter types; unlike the name-only variant, no limit on the
     * parameter count applies.
     */
    public static Method getMethod(IJrsfService service, String methodName, Class<?>... parameterTypes){
        Class clazz=service.getClass();
        if(clazz.getSimpleName().contains("$")){
            clazz=(Class) clazz.getGenericSuperclass();  //返回泛型基类的class类型
        }
        try {
            return clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new JrsfServiceException("No such method");
        }
    }
    /**
     * Returns null when the method has two or more parameters, since neither branch runs.
     */
    public static Object invokeMethod(IJrsfService service, Method method, String strParam){
        Object result=null;
        try {
        if (method.getParameterCount() == 1) {

            Class<?> parameterType = method.getParameterTypes()[0];
            // A String parameter receives the raw text; any other type is built by parsing it as
            // JSON, for example {"id":5} into an object whose id property is 5.
            if (parameterType.equals(String.class)) {
                result = method.invoke(service, strParam);
            } else {
                Object paramObj = JSONObject.parseObject(strParam,parameterType);
                result = method.invoke(service, paramObj);
            }
        } else if (method.getParameterCount() == 0) {
            result = method.invoke(service);
        }
        }catch (InvocationTargetException e) {
            // Exceptions thrown inside the service arrive wrapped. A JrsfException cause is
            // rethrown as it is, so its code and message survive; any other cause is wrapped in a
            // new JrsfException.
            if(e.getCause() != null && e.getCause() instanceof JrsfException){
                throw (JrsfException) e.getCause();
            }
            if(e.getCause() != null){
                throw new JrsfException((Exception) e.getCause());
            }
            if(e.getTargetException() != null && e.getTargetException() instanceof JrsfException){
                throw (JrsfException) e.getTargetException();
            }
            if(e.getTargetException() != null){
                throw new JrsfException((Exception) e.getTargetException());
            }

        } catch (Exception e) {
            throw new JrsfServiceException(e);
        }
        return result;
    }




    /**
     * Parses the raw query string as UTF-8 into a map and drops condition, pageSize, pageIndex and
     * orderBy, leaving only field filters; a parse failure is printed, and the map is returned as
     * filled at that point.
     */
    public static Map<String,Object> getParameterFromQueryString(HttpServletRequest request){
        Map<String,Object> params=new HashMap<String,Object>();
        try{
            RequestUtil.parseParameters(params,request.getQueryString(),"utf-8");
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if(params.containsKey("condition")){
            params.remove("condition");
        }
        if(params.containsKey("pageSize")){
            params.remove("pageSize");

        }
        if(params.containsKey("pageIndex")){
            params.remove("pageIndex");
        }
        if(params.containsKey("orderBy")){
            params.remove("orderBy");
        }
        return params;
    }

    /**
     * Returns the md5 of uri, separator, params, nonce and an md5 of the token joined with the
     * configured sign secret. Example: uri /a, params x=1, nonce n and token t give
     * md5("/a?x=1&nonce=n&" + md5("t" + secret)). A null or empty token uses the secret alone.
     */
    public static String getSign(String uri, String params, String nonce, String token) {
        String signString = uri;
        // Appends & when the uri already carries a query and ? otherwise, so params join either
        // form.
        if(signString.indexOf("?") > -1){
            signString += "&";
        }else{
            signString += "?";
        }
        if(!StringUtils.isEmpty(params)){
            signString += params+"&";
        }
        signString=signString+"nonce="+nonce+"&";
        String signSecret = JrsfApplicationConfig.getSignSecretKey();
        String secret=null;
        if(!StringUtils.isEmpty(token)){
            secret = token + signSecret;
        }else{
            secret = signSecret;
        }
        // getBytes uses the platform default charset, so non-ASCII input has to encode the same
        // way on the signing and verifying sides.
        secret = DigestUtils.md5DigestAsHex(secret.getBytes());
        signString += secret;
        return DigestUtils.md5DigestAsHex(signString.getBytes());
    }
}
