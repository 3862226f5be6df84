/*
 * Turns service replies and exceptions into strings or JrsfReturn error results, and logs in to a
 * remote session endpoint. handJrsfReturnResult checks the ResponseEntity and passes its body to
 * handJrsfReturn. That method throws unless the code is EvString.ReturnOK, and returns the data
 * either unchanged if it is a String or as fastjson JSON. login runs through this chain to parse
 * the session it receives. getExpCodeMsg and handleException both map an exception to an error
 * result but read its cause chain differently, and the thread-name helpers add and remove a
 * "Jrsf_" prefix in pairs.
 */
package com.solvono.server.utils;

import com.alibaba.fastjson.JSONObject;
import com.solvono.common.exception.JrsfException;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.JrsfDateUtils;
import com.solvono.common.viewmodel.EnumModel.JrsfEnum;
import com.solvono.common.viewmodel.SessionViewModel;

import java.lang.reflect.InvocationTargetException;
import java.util.Random;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class JrsfServiceUtils {

    /**
     * 给当前线程名加上匿名前缀，用于在日志中打上标记
     */
    public static void setCurrentThreadAnonymousPrefix(Thread currentThread) {
        // Calling this twice stacks the prefix: "main" becomes "Jrsf_Jrsf_main", and one reset
        // then removes only the first "Jrsf_".
        currentThread.setName("Jrsf_" + currentThread.getName());
    }

    /**
     * 去掉当前线程的匿名标记
     */
    public static void resetCurrentThreadAnonymousPrefix(Thread currentThread) {
        // replaceFirst takes a regex, but "Jrsf_" has no special characters, so it matches
        // literally.
        currentThread.setName(currentThread.getName().replaceFirst("Jrsf_", ""));

    }

    /**
     * A null response and a null body both give the same JrsfServiceException; otherwise the body
     * goes through handJrsfReturn.
     */
    public static String handJrsfReturnResult(ResponseEntity<JrsfReturn> response, Boolean isShowParamLog) {
        if (response == null || response.getBody() == null) {
            throw new JrsfServiceException("分发服务失败");
        }
        return handJrsfReturn(response.getBody(), isShowParamLog);
    }

    public static String handJrsfReturn(JrsfReturn result, Boolean isShowParamLog) {
        if (result == null) {
            throw new JrsfServiceException("分发服务失败");
        }
        // Any code other than ReturnOK is rethrown as a JrsfServiceException that keeps the remote
        // code and message.
        if (result.getCode() != EvString.ReturnOK) {
            throw new JrsfServiceException(result.getCode(), result.getMsg());
        }
        // A successful result without data yields null, not an empty string.
        if (result.getData() == null) {
            return null;
        }
        // String data is returned without JSON quoting: data abc gives abc, not "abc" in quotes,
        // and only non-string data is logged when isShowParamLog is true.
        if (result.getData() instanceof String) {
            return result.getData().toString();
        } else {
            String json = JSONObject.toJSONString(result.getData());
            if (isShowParamLog) {
                EvLog.afterReturn(json);
            }
            return json;
        }
    }

    /**
     * Posts username and password to url + "/api/Session/" with a new RestTemplate and
     * EvCommonTool.createHeader headers. The JSON data of the reply is read back as a
     * SessionViewModel, so url should have no trailing slash.
     */
    public static SessionViewModel login(String userName, String password, String url) {
        SessionViewModel session = new SessionViewModel();
        session.setUsername(userName);
        session.setPassword(password);
        HttpEntity<SessionViewModel> requestEntity = new HttpEntity<SessionViewModel>(session, EvCommonTool.createHeader());
        ResponseEntity<JrsfReturn> response = new RestTemplate().exchange(url + "/api/Session/", HttpMethod.POST, requestEntity, JrsfReturn.class);
        String str = JrsfServiceUtils.handJrsfReturnResult(response, false);
        return JSONObject.parseObject(str, SessionViewModel.class);
    }

    /**
     * 获取请求异常的错误码和错误消息
     */
    public static JrsfReturn getExpCodeMsg(Exception exp) {
        JrsfReturn jrsfReturn = null;
        String errMsg = "";
        Integer errCode = -1;
        // Error reference: a yyyyMMddHHmmssSSS timestamp plus a random 0 to 99 padded to two
        // digits (7 gives "07"); it is used only when the result is not built from a
        // JrsfException.
        String errCodeTitle = JrsfDateUtils.getDate("yyyyMMddHHmmssSSS") + EvCommonTool.padLeftString('0', new Random().nextInt(100) + "", 2);
        if (exp != null) {
            // Looks one level deep only: the direct cause if there is one, else the exception
            // itself.
            Throwable throwable = exp.getCause();
            if (throwable == null) {
                throwable = exp;
            }
            if (throwable instanceof JrsfException) {//不是Jrsf自定义的Exception时重新格式化错误信息
                JrsfException jrsfException = (JrsfException) throwable;
                errMsg = jrsfException.getMessage();
                errCode = jrsfException.getCode();
                jrsfReturn = JrsfReturn.error(errCode, errMsg);
            } else if (throwable instanceof InvocationTargetException) {
                Throwable t = ((InvocationTargetException) throwable).getTargetException();
                if (EvString.isEmpty(t.getMessage())) {
                    errMsg = t.toString();
                } else {
                    errMsg = t.getMessage();
                }
            } else {
                if (EvString.isEmpty(throwable.getMessage())) {
                    errMsg = throwable.toString();
                } else {
                    errMsg = throwable.getMessage();
                }
            }
        }
        // For a null exp or any non-Jrsf exception, the message found above is kept only if it
        // already starts with the 系统异常 name. Otherwise it becomes that name plus errCodeTitle, so
        // the detail reaches only the log, and the code is always the 系统异常 value.
        if (jrsfReturn == null) {
            if (!errMsg.startsWith(JrsfEnum.ErrCode.系统异常.name())) {
                errMsg = JrsfEnum.ErrCode.系统异常.name() + errCodeTitle;
            }
            jrsfReturn = JrsfReturn.error(JrsfEnum.ErrCode.系统异常.getValue(), errMsg);
        }
        // Logs the exception passed in, even when no JrsfException was found.
        EvLog.error(exp);
        return jrsfReturn;
    }

    /**
     * Walks to the innermost cause. A JrsfException there supplies the code, but the message comes
     * from the outermost ex; anything else yields HTTP 500 with "系统异常：" plus the current
     * milliseconds.
     */
    public static JrsfReturn handleException(Exception ex) {
        Throwable throwable = ex;
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        if (throwable instanceof JrsfException) {
            JrsfException jrsfException = (JrsfException) throwable;
            return JrsfReturn.error(jrsfException.getCode(), ex.getMessage());
        } else {
            String code = "系统异常：" + System.currentTimeMillis() + "";
            return JrsfReturn.error(HttpStatus.INTERNAL_SERVER_ERROR.value(), code);
        }
    }
}
