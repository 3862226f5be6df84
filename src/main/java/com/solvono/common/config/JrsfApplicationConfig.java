/*
 * Holds framework settings read from Spring properties. Each instance setter carries a @Value
 * expression with a default after the colon and writes the injected value into a static field, so
 * any code reads settings through the static getters without a bean reference. Until Spring
 * injects a container-managed instance, every static is null except processToken, and reads made
 * before then see those values. Only getEngineUrl checks its value; the other getters return
 * whatever was stored.
 */
package com.solvono.common.config;

import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.tools.EvString;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.StringUtils;

/***
 * JrsfApplicationConfig 框架基础配置
 *
 */
public class JrsfApplicationConfig {
    /**
     * Defaults to the relative path "./file/".
     */
    static String fileUploadPath;
    static String engineUrl;
    /**
     * Boxed Boolean: null before injection, so unboxing it in a condition at that point throws
     * NullPointerException; after injection it defaults to false.
     */
    static Boolean enableSignature;
    static Long tokenTimeout;
    static String sessionStoreType;
    static String tokenSecretKey;
    static String signSecretKey;
    static String staticResourcePrefix;
    static String reportFilePath;
    static String gatewayUrl;
    /**
     * Starts at EvString.ProcessToken so it has a value even before injection; setProcessToken
     * keeps the same fallback.
     */
    static String processToken = EvString.ProcessToken;

    public static String getFileUploadPath() {
        return fileUploadPath;
    }

    /**
     * 文件上传目录
     *
     * @param fileUploadPath
     */
    @Value("${solvono.file.upload-path:./file/}")
    public void setFileUploadPath(String fileUploadPath) {
        JrsfApplicationConfig.fileUploadPath = fileUploadPath;
    }

    /**
     * Fails fast with a service exception when the URL is null or empty. The property defaults to
     * blank, so this throws unless solvono.engine.url is set.
     */
    public static String getEngineUrl() {
        if (StringUtils.isEmpty(engineUrl)) {
            throw new JrsfServiceException("请先配置流程引擎url地址！");
        }
        return engineUrl;
    }

    /***
     * 流程引擎地址
     *
     * @param engineUrl
     */
    @Value("${solvono.engine.url:}")
    public void setEngineUrl(String engineUrl) {
        JrsfApplicationConfig.engineUrl = engineUrl;
    }

    public static Boolean getEnableSignature() {
        return enableSignature;
    }

    /***
     * 是否启用签名
     *
     * @param enableSignature
     */
    @Value("${solvono.signature.enable:false}")
    public void setEnableSignature(Boolean enableSignature) {
        JrsfApplicationConfig.enableSignature = enableSignature;
    }

    /**
     * Defaults to 1800 when solvono.token.timeout is unset. Null before injection, like the other
     * boxed values.
     */
    public static Long getTokenTimeout() {
        return tokenTimeout;
    }

    /***
     * token过期时间
     *
     * @param tokenTimeout
     */
    @Value("${solvono.token.timeout:1800}")
    public void setTokenTimeout(Long tokenTimeout) {
        // Spring converts the property text to Long, so a non-numeric value makes injection fail
        // at startup.
        JrsfApplicationConfig.tokenTimeout = tokenTimeout;
    }

    /**
     * Defaults to "session" when solvono.session.store-type is unset.
     */
    public static String getSessionStoreType() {
        return sessionStoreType;
    }

    /***
     * session存储方式
     *
     * @param sessionStoreType
     */
    @Value("${solvono.session.store-type:session}")
    public void setSessionStoreType(String sessionStoreType) {
        JrsfApplicationConfig.sessionStoreType = sessionStoreType;
    }

    public static String getTokenSecretKey() {
        return tokenSecretKey;
    }

    /***
     * token签名key
     *
     * @param tokenSecretKey
     */
    @Value("${solvono.token.secret-key:TOKEN_SECRET_KEY_PLACEHOLDER}")
    public void setTokenSecretKey(String tokenSecretKey) {
        JrsfApplicationConfig.tokenSecretKey = tokenSecretKey;
    }

    public static String getSignSecretKey() {
        return signSecretKey;
    }

    /***
     * 签名key
     *
     * @param signSecretKey
     */
    @Value("${solvono.signature.secret-key:SIGN_SECRET_KEY_PLACEHOLDER}")
    public void setSignSecretKey(String signSecretKey) {
        JrsfApplicationConfig.signSecretKey = signSecretKey;
    }

    public static String getStaticResourcePrefix() {
        return staticResourcePrefix;
    }

    @Value("${spring.mvc.static-path-pattern:/**}")
    public void setStaticResourcePrefix(String staticResourcePrefix) {
        JrsfApplicationConfig.staticResourcePrefix = staticResourcePrefix;
    }

    public static String getReportFilePath() {
        return reportFilePath;
    }

    /***
     * 报表文件保存目录
     *
     * @param reportFilePath
     */
    @Value("${solvono.report.file.path:report}")
    public void setReportFilePath(String reportFilePath) {
        JrsfApplicationConfig.reportFilePath = reportFilePath;
    }

    public static String getGatewayUrl() {
        return gatewayUrl;
    }

    /**
     * Blank by default; unlike getEngineUrl, getGatewayUrl does not reject an empty value, so
     * callers get "" when solvono.gateway.url is unset.
     */
    @Value("${solvono.gateway.url:}")
    public void setGatewayUrl(String gatewayUrl) {
        JrsfApplicationConfig.gatewayUrl = gatewayUrl;
    }

    public static String getProcessToken() {
        return processToken;
    }

    /***
     * 流程引擎与本服务互相调用的token，与流程引擎共用同一设置；未设置时为EvString.ProcessToken
     *
     * @param processToken
     */
    @Value("${solvono.process.token:}")
    public void setProcessToken(String processToken) {
        // Spring's StringUtils.isEmpty is true only for null and "". With the property unset, the
        // @Value default injects "", so the field falls back to EvString.ProcessToken; "abc" is
        // stored as is, and a single space counts as set.
        JrsfApplicationConfig.processToken = StringUtils.isEmpty(processToken) ? EvString.ProcessToken : processToken;
    }
}
