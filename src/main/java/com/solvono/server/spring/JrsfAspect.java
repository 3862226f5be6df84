/*
 * AspectJ advice for the server controllers. doBefore checks request signatures on JrsfController
 * methods, and doAround writes a timing log for every public method of classes in the controller
 * package whose names end in Controller. When signing is enabled in JrsfApplicationConfig,
 * doBefore rebuilds an MD5 signature from the request and compares it with the sign header.
 * doAround writes one log line per call in a finally block, so failed calls are logged too. Both
 * read the current servlet request from RequestContextHolder, so they expect to run on a
 * request-handling thread.
 */
package com.solvono.server.spring;

import com.solvono.common.config.JrsfApplicationConfig;
import com.solvono.common.context.JrsfContextHolder;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.tools.EvLog;
import com.solvono.server.utils.JrsfTokenUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.util.DigestUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
public class JrsfAspect{
    @Pointcut("execution(public * com.solvono.server.controller.*Controller.*(..))")
    public void controller() {
    }

    @Pointcut("execution(public * com.solvono.server.controller.JrsfController.*(..))")
    public void signController() {
    }

    /**
     * 请求参数签名
     */
    @Before("signController()")
    public void doBefore(JoinPoint point) {
        Boolean enableSignature = JrsfApplicationConfig.getEnableSignature();
        if(enableSignature) {
            String methodName = point.getSignature().getName();
            // Calls to a method named sign skip the check.
            if("sign".equals(methodName)) {
                return;
            }

            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            HttpServletRequest request = attributes.getRequest();

            String nonce = request.getHeader("nonce");
            String inSign = request.getHeader("sign");
            // Both the nonce and sign headers are required; a missing or empty one rejects the
            // request before any hashing.
            if(StringUtils.isEmpty(nonce)||StringUtils.isEmpty(inSign)) {
                EvLog.error("nonce或sign参数缺失！");
                throw new JrsfServiceException("参数缺失！");
            }

            String method = request.getMethod();

//            1、拼装uri
            String signString = request.getRequestURI();
            String queryString = request.getQueryString();

            if(!StringUtils.isEmpty(queryString)) {
                signString += "?" + queryString;
            }

            // After a query string an ampersand follows, otherwise a question mark starts the
            // parameter part, e.g. /api/user?id=1 becomes /api/user?id=1& and /api/user becomes
            // /api/user?.
            if(signString.indexOf("?") > -1) {
                signString += "&";
            }
            else {
                signString += "?";
            }

//            2、把请求体补齐
            if("POST".equals(method) ||"PUT".equals(method)) {
                // The body text comes from the advised method's arguments, not from the raw
                // request: the second argument for add, update and batchSave, and the third for
                // executeMethod when it is non-null. Its toString text must match what the client
                // signed.
                if ("add".equals(methodName) || "update".equals(methodName) || "batchSave".equals(methodName)) {
                    if (point.getArgs().length > 1) {
                        String params = point.getArgs()[1].toString();
                        signString += params + "&";
                    }
                } else if("executeMethod".equals(methodName)){
                    if (point.getArgs().length > 2 && point.getArgs()[2] != null) {

                        String params = point.getArgs()[2].toString();
                        signString += params + "&";
                    }
                }
            }
//            3、拼装nonce
            signString += "nonce=" + nonce;

//            4、签名登录之后，用token加盐
            String token = JrsfTokenUtils.getRequestToken(request);
            String signSecret = JrsfApplicationConfig.getSignSecretKey();

            String secret = null;
            // When a token is present it is put before the configured secret, so signatures after
            // login depend on the token; the combined value is then MD5-hashed to hex.
            if(!StringUtils.isEmpty(token)) {
                secret = token + signSecret;
            }
            else {
                secret = signSecret;
            }

            secret = DigestUtils.md5DigestAsHex(secret.getBytes());

            signString += "&" + secret;

            // Worked example: GET /api/user?id=1 with nonce n is signed as the MD5 hex of
            // /api/user?id=1&nonce=n&H, where H is the MD5 hex of the secret.
            // MessageDigest.isEqual compares the bytes in time that does not depend on where they
            // first differ.
            String sign = DigestUtils.md5DigestAsHex(signString.getBytes());
            if(!MessageDigest.isEqual(sign.getBytes(StandardCharsets.UTF_8), inSign.getBytes(StandardCharsets.UTF_8))) {
                EvLog.error("签名校验失败；签名结果：" + sign);
                throw new JrsfServiceException("签名校验失败！");
            }
        }
    }

    @Around("controller()")
    public Object doAround(ProceedingJoinPoint point) throws Throwable {
        // The elapsed time is measured from here until the finally block runs, so it covers the
        // proceed call.
        Long startTime = System.currentTimeMillis();
        Object result = null;
        try {
            result = point.proceed();
        } catch (Exception e) {
            throw e;
        }
        finally {
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            HttpServletRequest request = attributes.getRequest();

            String method = request.getMethod();
            String uri = request.getRequestURI();
            String strLog = method + " " + uri + "; 耗时:" + (System.currentTimeMillis() - startTime)+"ms; ";

            // The client address is read from the current JrsfContextHolder context under the key
            // IP_ADDRESS.
            String ip = JrsfContextHolder.getCurrentContext().getData("IP_ADDRESS").toString();

            strLog += "ip:" +ip +"; ";

            if("GET".equals(method)) {
                String queryString = request.getQueryString();
                if(!StringUtils.isEmpty(queryString)) {
                    strLog += "QueryString:" + queryString;
                }
            }
            String methodName = point.getSignature().getName();
            if("add".equals(methodName) || "update".equals(methodName)) {
                if(point.getArgs().length > 1) {
                    Object body = point.getArgs()[1];
                    String strBody = body.toString();
                    // Bodies of add and update calls are cut to their first 1024 characters to
                    // keep log lines bounded.
                    if (strBody.length() > 1024) {
                        strBody = strBody.substring(0, 1024);
                    }
                    strLog += "body:" + strBody;
                }
            }

            EvLog.info(strLog);
        }
        return  result;
    }
}
