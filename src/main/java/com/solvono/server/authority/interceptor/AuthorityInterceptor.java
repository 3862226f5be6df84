/*
 * Runs before each handler and refuses calls to controller methods when no user is logged in,
 * reading the principal from JrsfContextHolder, so the current context must already hold it when
 * this check runs.
 */
package com.solvono.server.authority.interceptor;

import com.solvono.common.authority.AuthIgnore;
import com.solvono.common.context.JrsfContextHolder;
import com.solvono.common.exception.JrsfServiceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 登录校验 (with @EnableAuthority): a handler without @AuthIgnore needs a logged-in user.
 */
public class AuthorityInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // Static resources and other handlers that are not controller methods pass unchecked.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        HandlerMethod method = (HandlerMethod) handler;
        // @AuthIgnore on either the method or its controller class exempts the call.
        if (method.hasMethodAnnotation(AuthIgnore.class) || method.getBeanType().isAnnotationPresent(AuthIgnore.class)) {
            return true;
        }
        if (JrsfContextHolder.getCurrentContext().getPrincipal() == null) {
            // Throwing rather than returning false turns the refusal into a 401
            // JrsfServiceException for the exception handling to answer.
            throw new JrsfServiceException(HttpStatus.UNAUTHORIZED.value(), "请登录后访问！");
        }
        return true;
    }
}
