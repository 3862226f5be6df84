/*
 * Keeps two synchronized in-memory tables shared by whoever holds this object: free-form
 * application variables, and session view models keyed by their token. The deprecated methods
 * touch only the token table.
 */
package com.solvono.common.context;

import com.solvono.common.authority.UserBase;
import com.solvono.common.viewmodel.SessionViewModel;

import java.util.Hashtable;

/**
 * JrsfApplicationContext
 * <p>
 * 描述: springboot进程上下文
 */
public class JrsfApplicationContext {
    public static final String SESSIONKEY = "SessionKey";

    private Hashtable<String, SessionViewModel> sessions = new Hashtable<>();

    private Hashtable<String, Object> appVariables = new Hashtable<>();

    public void set(String key, Object object) {
        // Hashtable rejects null, so a null key or value throws NullPointerException.
        appVariables.put(key, object);
    }

    public Object get(String key) {
        return appVariables.get(key);
    }

    public Object remove(String key) {
        return appVariables.remove(key);
    }

    /***
     * 获取session池
     *
     * @return
     */
    @Deprecated
    public Hashtable<String, SessionViewModel> getSession() {
        // Returns the live table, so changes made through it affect every later lookup.
        return sessions;
    }

    /***
     * 获取session
     *
     * @param token
     * @return
     */
    @Deprecated
    public SessionViewModel getSession(String token) {
        return sessions.get(token);
    }

    /***
     * 设置缓存
     *
     * @param session
     */
    @Deprecated
    public void setSession(SessionViewModel session) {
        // A session without a token is dropped silently; one whose token is already present
        // replaces the earlier entry.
        if (session.getToken() != null) {
            sessions.put(session.getToken(), session);
        }
    }

    /**
     * 移除session
     *
     * @param token
     */
    @Deprecated
    public SessionViewModel removeSession(String token) {
        return sessions.remove(token);
    }

    @Deprecated
    public UserBase getUserBase(String token) {
        // The null check comes first because Hashtable.containsKey(null) throws; a null or unknown
        // token yields null.
        if (token != null && sessions.containsKey(token)) {
            SessionViewModel session = sessions.get(token);
            return session.getUser();
        }
        return null;
    }
}
