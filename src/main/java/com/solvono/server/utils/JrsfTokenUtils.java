/*
 * Issues and checks JWT login tokens backed by an ISessionManager session store. buildToken signs
 * selected user fields with HMAC256 using the configured secret and registers a JrsfSession under
 * the new token. getTokenUser verifies the signature and reads the user back from the token.
 * checkToken rejects a token that has no stored session or has been idle past the configured
 * timeout, and removeToken drops the session.
 */
package com.solvono.server.utils;

import com.alibaba.fastjson.JSONObject;
import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.solvono.common.authority.UserBase;
import com.solvono.common.config.JrsfApplicationConfig;
import com.solvono.common.context.JrsfSession;
import com.solvono.common.exception.JrsfException;
import com.solvono.common.service.ISessionManager;
import com.solvono.common.tools.SpringContextUtils;

import javax.servlet.http.HttpServletRequest;

public class JrsfTokenUtils {

    /**
     * 返回请求头Authorization中的Token
     */
    public static String getRequestToken(HttpServletRequest request) {
        request.getSession().getAttribute("test");
        // Returns the header value as sent, with no prefix stripped, or null when the header is
        // absent.
        return request.getHeader("Authorization");
    }

    public static String buildToken(UserBase ub) {
        // Only id, job number, username, tenant id, full name and expands are copied into the
        // token; other UserBase fields stay out.
        UserBase tokenUser = new UserBase();
        tokenUser.setId(ub.getId());
        tokenUser.setJobNumber(ub.getJobNumber());
        tokenUser.setUsername(ub.getUsername());
        tokenUser.setTenantId(ub.getTenantId());
        tokenUser.setFullName(ub.getFullName());
        tokenUser.setExpands(ub.getExpands());
        String tokenString = JSONObject.toJSONString(tokenUser);
        // The appended milliseconds make each token for the same user different; getTokenUser
        // later cuts them off after the last "}".
        tokenString += System.currentTimeMillis();
        // The user JSON is stored as the audience claim, and no expiry claim is set, so expiry
        // depends on the session check in checkToken.
        String token = JWT.create().withAudience(tokenString).sign(Algorithm.HMAC256(JrsfApplicationConfig.getTokenSecretKey()));
        JrsfSession session = new JrsfSession();
        session.setActiveTimestamp(System.currentTimeMillis());
        session.setToken(token);
        ISessionManager sessionManager = SpringContextUtils.getBean(ISessionManager.class);
        sessionManager.addSession(session);
        return token;
    }

    public static UserBase getTokenUser(String token) {
        // Any verification failure, such as a bad signature or a malformed token, becomes a plain
        // JrsfException without the original cause.
        JWTVerifier verification = JWT.require(Algorithm.HMAC256(JrsfApplicationConfig.getTokenSecretKey())).build();
        try {
            verification.verify(token);
        } catch (Exception e) {
            throw new JrsfException("token check fail!");
        }
        String audience = JWT.decode(token).getAudience().get(0);
        // Example: audience {"id":1}123 is cut to {"id":1} before parsing.
        audience = audience.substring(0, audience.lastIndexOf("}") + 1);
        return JSONObject.parseObject(audience, UserBase.class);
    }

    public static void checkToken(String token) {
        ISessionManager sessionManager = SpringContextUtils.getBean(ISessionManager.class);
        JrsfSession session = sessionManager.getSession(token);
        Long tokenTimeout = JrsfApplicationConfig.getTokenTimeout();
        if (session == null) {
            throw new JrsfException("invalid token!");
        }
        // The timeout is in seconds: with 1800 and a last activity at T ms, the token is rejected
        // once now exceeds T + 1,800,000, and its session is removed first.
        if ((session.getActiveTimestamp() + (tokenTimeout * 1000)) < System.currentTimeMillis()) {
            sessionManager.removeSession(token);
            throw new JrsfException("token timeout!");
        }
        session.active();
    }

    /**
     * 清除Token
     */
    public static void removeToken(String token) {
        ISessionManager sessionManager = SpringContextUtils.getBean(ISessionManager.class);
        sessionManager.removeSession(token);
    }
}
