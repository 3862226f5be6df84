/*
 * Runs before each controller call to record the client IP and, when the request carries a token,
 * attach a user to the current request context. An empty token or the common token passes with no
 * principal, the process token gets a fixed ProcessEngine user, and any other token is checked and
 * its user set as principal. Every branch returns true, so the request always goes on to the
 * handler.
 */
package com.solvono.server.authority.interceptor;

import com.solvono.common.authority.UserBase;
import com.solvono.common.config.JrsfApplicationConfig;
import com.solvono.common.context.JrsfContextHolder;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.I18nInternalTools;
import com.solvono.server.utils.JrsfTokenUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;

public class GlobalInterceptor implements HandlerInterceptor {
    /**
     * 在请求处理之前进行调用（Controller方法调用之前）
     */
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String ip = EvCommonTool.getClientIp(request);
        // The IP is stored before any token branch returns, so anonymous requests also get the
        // IP_ADDRESS entry.
        JrsfContextHolder.getCurrentContext().setData("IP_ADDRESS", ip);
        String token = JrsfTokenUtils.getRequestToken(request);
        if (StringUtils.isEmpty(token)) { //可匿名访问
            return true;
        } else if (token.equals(EvString.CommonToken)) { //可匿名访问
            return true;
        } else if (token.equals(JrsfApplicationConfig.getProcessToken())) {
            // The process token maps to a synthetic user whose id and username are both
            // ProcessEngine, not to a user looked up from the token.
            UserBase userBase = new UserBase();
            userBase.setId("ProcessEngine");
            userBase.setUsername("ProcessEngine");
            JrsfContextHolder.getCurrentContext().setPrincipal(userBase);
            return true;
        }

        // checkToken runs first; if it throws, getTokenUser and setPrincipal are skipped, so a bad
        // token leaves the context without a principal.
        try {
            JrsfTokenUtils.checkToken(token);
            UserBase ub = JrsfTokenUtils.getTokenUser(token);
            JrsfContextHolder.getCurrentContext().setPrincipal(ub);
        } catch (Exception ex) {
            // The failure is only logged and the request still proceeds, as anonymous.
            EvLog.error(I18nInternalTools.getMessage("Token verification failed"));
        }

        return true;
    }
}
