/*
 * Calls the resource service through the gateway, reusing the request methods of HttpUtils with a
 * different target, client and set of headers. Overriding getServiceName, getHeader and
 * getRestTemplate redirects every inherited call.
 */
package com.solvono.common.tools;

import com.solvono.common.config.JrsfApplicationConfig;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 调用resource服务接口
 *
 */
public class ResHttpUtils extends HttpUtils {
    /**
     * Holds the injected resRestTemplate. The parent's field stays unset, and inherited requests
     * reach this template through the overridden getter.
     */
    @Autowired
    @Qualifier(value = "resRestTemplate")
    private RestTemplate restTemplate;

    /**
     * Sets the same api prefix as the parent's default.
     */
    public ResHttpUtils() {
        prefix = "api";
    }

    @Override
    public String getServiceName() {
        // The gateway URL takes the place of the service name, so addresses have the form
        // gateway/api/uri.
        return JrsfApplicationConfig.getGatewayUrl();
    }

    @Override
    protected HttpHeaders getHeader() {
        HttpHeaders header = new HttpHeaders();

        //转发当前请求的所有请求头
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // Copies each header of the current request, taking only the first value for each name.
        // Outside a request thread, no headers are copied.
        if (requestAttributes != null) {
            HttpServletRequest request = requestAttributes.getRequest();
            Enumeration<String> headerNames = request.getHeaderNames();
            while (headerNames.hasMoreElements()) {
                String key = headerNames.nextElement();
                String value = request.getHeader(key);
                header.add(key, value);
            }
        }
        //没有Authorization时使用公共token
        if (!header.containsKey(HttpHeaders.AUTHORIZATION)) {
            // HttpHeaders matches names ignoring case, so a forwarded authorization header in any
            // casing is kept. The common token is added only when no such header exists.
            header.add(HttpHeaders.AUTHORIZATION, EvString.CommonToken);
        }
        return header;
    }

    @Override
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }




}
