/*
 * Framework helpers that resolve upload paths and that find and invoke service methods by name
 * through reflection. getMethod picks a public method on the service class, looking past proxy
 * subclasses. invokeMethod calls that method with a single string argument, which is either passed
 * through or parsed as JSON into the parameter type, and it unwraps exceptions thrown by the
 * target.
 */
package com.solvono.common.tools;

import com.alibaba.fastjson.JSONObject;
import com.solvono.common.config.JrsfApplicationConfig;
import com.solvono.common.exception.JrsfException;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.service.IJrsfService;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 框架工具
 */
public class JrsfTools {
    /**
     * 获取路径 path 的全路径
     *
     * @param path 上传文件的路径，fileUpload配置文件的下级路径
     * @return
     */
    @Deprecated
    public static String getFullPath(String path) {
        // Uses the same resolution rules as JrsfFileUtils.getFullPath. On Windows, paths with a
        // drive letter are kept and others go under the working directory; elsewhere, paths
        // without /, ./ or ~/ get ./ in front.
        String configPath = JrsfApplicationConfig.getFileUploadPath();
        String os = System.getProperties().getProperty("os.name");//获取当前执行环境的操作系统名称
        if (os.contains("Windows")) {
            String fullPath = configPath + File.separator + path;
            fullPath = fullPath.replaceAll("/", "\\\\");
            if (fullPath.matches("^[A-z]:\\\\.*$")) {
                return fullPath;
            }
            if (fullPath.startsWith("./")) {
                fullPath = fullPath.substring(2);
            }
            String userDir = System.getProperty("user.dir");
            //java的项目目录+配置文件中的路径
            fullPath = userDir + File.separator + fullPath;
            return fullPath;
        } else {
            String fullPath = configPath + File.separator + path;
            if (fullPath.startsWith("/") || fullPath.startsWith("./") || fullPath.startsWith("~/")) {
                return fullPath;
            } else {
                return "./" + fullPath;
            }
        }
    }

    /**
     * 获取method，仅支持无参方法或者一个参数的方法，
     * 多个参数的方法请使用另外一个函数
     *
     * @param service    服务
     * @param methodName 方法名称
     * @return
     */
    public static Method getMethod(IJrsfService service, String methodName) {
        // The same proxy handling appears in both getMethod overloads, so a change to one should
        // be mirrored in the other.
        Class<?> clazz = service.getClass();
        // A $ in the simple name is taken to mean a generated proxy subclass, so its superclass is
        // searched instead.
        if (clazz.getSimpleName().contains("$")) {//代理类
            clazz = (Class<?>) clazz.getGenericSuperclass();//获取父类
        }
        // getMethods lists public methods, including inherited ones, in no particular order. If
        // several overloads share the name, which one is matched is not fixed.
        Method[] methods = clazz.getMethods();
        Method method = null;
        //1.获取method
        for (Method m : methods) {
            if (m.getName().equals(methodName)) {
                method = m;
                break;
            }
        }
        //2.方法是否存在
        if (method == null) {
            throw new JrsfServiceException("No such method");
        }
        //3.参数不能超过1个
        if (method.getParameterCount() > 1) {
            throw new JrsfServiceException("No such method");
        }
        return method;
    }

    /**
     * 根据方法名称和参数类型获取method
     *
     * @param service        服务
     * @param methodName     方法名称
     * @param parameterTypes 参数类型
     * @return
     */
    public static Method getMethod(IJrsfService service, String methodName, Class<?>... parameterTypes) {
        Class<?> clazz = service.getClass();
        if (clazz.getSimpleName().contains("$")) {//代理类
            clazz = (Class<?>) clazz.getGenericSuperclass();//获取父类
        }
        try {
            // Requires an exact match to a public signature, and any miss becomes No such method.
            return clazz.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            throw new JrsfServiceException("No such method");
        }
    }

    /**
     * 根据参数执行方法
     *
     * @param service  服务
     * @param method   方法
     * @param strParam 方法的参数
     * @return 返回方法的结果
     */
    public static Object invokeMethod(IJrsfService service, Method method, String strParam) {
        Object result = null;
        try {
            // A String parameter receives strParam as is. Any other type is parsed from it as
            // JSON, so text like {"id":1} fills an entity's id.
            if (method.getParameterCount() == 1) {
                Class<?> parameterType = method.getParameterTypes()[0];
                if (parameterType.equals(String.class)) {//String参数
                    result = method.invoke(service, strParam);
                } else {//实体类参数
                    Object paramObj = JSONObject.parseObject(strParam, parameterType);
                    result = method.invoke(service, paramObj);
                }
            } else if (method.getParameterCount() == 0) {//无参
                result = method.invoke(service);
            }
        } catch (InvocationTargetException e) {//这里可能抛地JrsfException异常
            // Exceptions thrown by the target arrive wrapped. A JrsfException is rethrown
            // unchanged; any other cause is wrapped in a JrsfException.
            if (e.getCause() != null && e.getCause() instanceof JrsfException) {//getCause()可以返回JrsfException异常
                throw (JrsfException) e.getCause();
            } else if (e.getCause() != null) {
                throw new JrsfException((Exception) e.getCause());
            } else if (e.getTargetException() != null && e.getTargetException() instanceof JrsfException) {
                throw (JrsfException) e.getTargetException();
            } else if (e.getTargetException() != null) {
                throw new JrsfException((Exception) e.getTargetException());
            }
        } catch (Exception e) {
            // Reflection and JSON parsing failures become JrsfServiceException. Exceptions thrown
            // from the previous catch are not caught here.
            throw new JrsfServiceException(e);
        }
        return result;
    }
}
