/*
 * Wraps a RestTemplate so code can call another service's JSON API with GET, POST, PUT and DELETE,
 * and each call returns the body parsed as JrsfReturn. Every request builds its address through
 * getUrl from the service name and prefix, and takes its headers from getHeader. Subclasses can
 * override these and getRestTemplate to change the target, the headers and the client. Set the
 * service name and the template before sending any request.
 */
package com.solvono.common.tools;

import com.solvono.common.config.JrsfApplicationConfig;
import com.solvono.common.exception.JrsfServiceException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * 调用其他服务接口帮助类
 *
 */
public class HttpUtils {
    private String serviceName;
    private RestTemplate restTemplate;
    /**
     * Path segment placed between the service address and the uri. Subclasses may reassign it.
     */
    protected String prefix="api";


    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

    public void setRestTemplate(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    protected String getUrl(String uri) {
        String url = getServiceName();
        if (EvString.isEmpty(url)) {
            return null;
        }
        //格式：http://服务名/前缀/uri
        if (!url.startsWith("http://")) {
            url = "http://" + url;
        }
        url = url + "/" + prefix + "/";
        url = url + uri;
        return url;
    }

    /**
     * Sends the process token from the application config as the Authorization header on every
     * request.
     */
    protected HttpHeaders getHeader() {
        HttpHeaders header = new HttpHeaders();
        header.add("Authorization", JrsfApplicationConfig.getProcessToken());
        return header;
    }

    /**
     * 执行get请求
     * @param uri
     * @param param
     * @return
     */
    public JrsfReturn get(String uri, Map<String, Object> param) {
        String url = getUrl(uri);
        HttpEntity request = new HttpEntity(null, getHeader());
        // Chooses ? or & so the generated query string attaches correctly whether or not the uri
        // already carries parameters.
        if (!url.contains("?")) {
            url += "?";
        }else{
            url += "&";
        }
        if (param == null) {
            param = new HashMap<>();
        }
        url += EvCommonTool.getURLParamStrByMap(param);

        // The map is also passed as URI variables, so any {name} placeholders in the uri are
        // expanded from the same entries.
        ResponseEntity<JrsfReturn> response = getRestTemplate().exchange(url, HttpMethod.GET, request, JrsfReturn.class, param);
        // Only a 200 status returns the body. Any other status that reaches this check becomes a
        // JrsfServiceException naming the uri.
        if (response != null && response.getStatusCode().equals(HttpStatus.OK)) {
            return response.getBody();
        } else {
            throw new JrsfServiceException("请求：" + uri + " 地址失败;");
        }

    }
    /**
     * 执行post请求
     * @param uri
     * @param param
     * @return
     */
    public JrsfReturn post(String uri, Object param) {
        // Unlike the other verbs, post makes no status check: the body from postForObject is
        // returned directly.
        String url = getUrl(uri);
        HttpEntity request = new HttpEntity(param, getHeader());
        return this.getRestTemplate().postForObject(url, request, JrsfReturn.class);
    }
    /**
     * 执行delete请求
     * @param uri
     * @return
     */
    public JrsfReturn delete(String uri) {
        String url = getUrl(uri);
        HttpEntity request = new HttpEntity(null, getHeader());
        ResponseEntity<JrsfReturn> response = this.getRestTemplate().exchange(url, HttpMethod.DELETE, request, JrsfReturn.class);
        if (response != null && response.getStatusCode().equals(HttpStatus.OK)) {
            return response.getBody();
        } else {
            throw new JrsfServiceException("请求：" + uri + " 地址失败;");
        }
    }
    /**
     * 执行put请求
     * @param uri
     * @param param
     * @return
     */
    public JrsfReturn put(String uri, Object param) {
        String url = getUrl(uri);
        HttpEntity request = new HttpEntity(param, getHeader());
        ResponseEntity<JrsfReturn> response = this.getRestTemplate().exchange(url, HttpMethod.PUT, request, JrsfReturn.class);
        if (response != null && response.getStatusCode().equals(HttpStatus.OK)) {
            return response.getBody();
        } else {
            throw new JrsfServiceException("请求：" + uri + " 地址失败;");
        }
    }
}
