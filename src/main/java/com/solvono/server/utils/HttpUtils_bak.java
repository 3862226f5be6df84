/*
 * Calls a remote service over HTTP with a RestTemplate and returns the JrsfReturn body of each
 * reply. Every public method builds the address with getUrl (configured base address, then
 * "/api/", then the caller's uri) and wraps any body with getRequest, which adds a shared
 * Authorization header. It then sends the request with exchange or postForObject. get, delete and
 * put throw JrsfServiceException when the status is not 200 OK, while post returns whatever
 * postForObject converts.
 */
package com.solvono.server.utils;

import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.JrsfReturn;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.annotation.Bean;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class HttpUtils_bak {

    /**
     * Base address from service.callback.url; it defaults to empty, and then getUrl returns null
     * instead of building an address.
     */
    @Value("${service.callback.url:}")
    private String serviceName;

    @Autowired
    @Qualifier("restTemplate")
    private RestTemplate restTemplate;

    @LoadBalanced
    @Bean(name = "restTemplate")
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    /**
     * Path segment placed between the base address and every uri.
     */
    String resourcePrefix = "api";

    private String getUrl(String uri) {
        String url = serviceName;
        if (EvString.isEmpty(url)) {
            return null;
        }
        if (!url.startsWith("http://")) {
            url = "http://" + url;
        }

        url = url + "/" + resourcePrefix + "/";

        url += uri;

        return url;
    }

    /**
     * The same EvString.CommonToken goes in the Authorization header of every request; param
     * becomes the body, and callers pass null for GET and DELETE.
     */
    private HttpEntity getRequest(Object param) {
        HttpHeaders header = new HttpHeaders();
        header.add("Authorization", EvString.CommonToken);// 此处设置token
        HttpEntity httpEntity = new HttpEntity(param, header);
        return httpEntity;
    }

    public JrsfReturn get(String uri, Map<String, Object> param) {
        String url = getUrl(uri);
        HttpEntity request = getRequest(null);
        // Adds "?" when the address has no query yet and "&" otherwise, then the map rendered by
        // EvCommonTool.getURLParamStrByMap.
        if (!url.contains("?")) {
            url += "?";
        } else {
            url += "&";
        }
        url += EvCommonTool.getURLParamStrByMap(param);
        // param is also passed as URI variables, so any {name} placeholder in the address is
        // filled from the same map.
        ResponseEntity<JrsfReturn> response = restTemplate.exchange(url, HttpMethod.GET, request, JrsfReturn.class, param);
        // RestTemplate's default error handler already throws for 4xx and 5xx, so this check turns
        // other statuses, such as 201 or 204, into a JrsfServiceException naming the uri.
        if (response == null || !response.getStatusCode().equals(HttpStatus.OK)) {
            throw new JrsfServiceException("请求：" + uri + " 地址失败;");
        }
        return response.getBody();
    }

    public JrsfReturn post(String uri, Object param) {
        String url = getUrl(uri);
        HttpEntity request = getRequest(param);
        // No status check here: the converted body comes straight back from postForObject.
        return restTemplate.postForObject(url, request, JrsfReturn.class);
    }

    public JrsfReturn delete(String uri) {
        String url = getUrl(uri);
        HttpEntity request = getRequest(null);
        ResponseEntity<JrsfReturn> response = restTemplate.exchange(url, HttpMethod.DELETE, request, JrsfReturn.class);
        if (response == null || !response.getStatusCode().equals(HttpStatus.OK)) {
            throw new JrsfServiceException("请求：" + uri + " 地址失败;");
        }
        return response.getBody();
    }

    public JrsfReturn put(String uri, Map<String, Object> param) {
        String url = getUrl(uri);
        HttpEntity request = getRequest(param);
        // For PUT the map is sent as the request body, not as query parameters.
        ResponseEntity<JrsfReturn> response = restTemplate.exchange(url, HttpMethod.PUT, request, JrsfReturn.class);
        if (response == null || !response.getStatusCode().equals(HttpStatus.OK)) {
            throw new JrsfServiceException("请求：" + uri + " 地址失败;");
        }
        return response.getBody();
    }

}
