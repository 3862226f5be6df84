/*
 * In-memory ISessionManager that keeps sessions in a ConcurrentHashMap keyed by the MD5 hex of the
 * token rather than by the raw token. Every lookup, add and remove hashes the token the same way,
 * so callers always pass the plain token.
 */
package com.solvono.server.service;

import com.solvono.common.context.JrsfSession;
import com.solvono.common.exception.JrsfException;
import com.solvono.common.service.ISessionManager;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.util.DigestUtils;
import org.springframework.util.StringUtils;

public class JrsfLocalSessionManager implements ISessionManager {
    private final ConcurrentMap<String, JrsfSession> sessions = new ConcurrentHashMap<>();
    @Override
    public JrsfSession getSession(String token) {
        String key =  getMD5(token);
        return sessions.getOrDefault(key,null);
    }

    /**
     * Returns a live view of the map's values, so later adds and removes show up in it.
     */
    public Collection<JrsfSession> getAllSessions() {
        return  sessions.values();
    }

    @Override
    public void removeSession(String token) {
        String key =  getMD5(token);
        sessions.remove(key);
    }

    public void addSession(String token, JrsfSession session) {
        String key =  getMD5(token);
        sessions.put(key,session);
    }

    @Override
    public void addSession(JrsfSession session) {
        // A session without a token cannot be stored, because its key is derived from the token.
        if(StringUtils.isEmpty(session.getToken())){
            throw new JrsfException("token required!");
        }
        sessions.put(getMD5(session.getToken()),session);
    }
    /**
     * A null token throws NullPointerException here, for lookups, adds and removals alike.
     */
    private String getMD5(String content){
        return DigestUtils.md5DigestAsHex(content.getBytes());
    }
}
