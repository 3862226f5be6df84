/*
 * Holds one caller's user, token and a key-value cache as plain fields with no synchronization.
 */
package com.solvono.common.context;

import com.solvono.common.authority.UserBase;

import java.util.HashMap;

/**
 * JrsfRequestContext
 * <p/>
 * 请求上下文
 */
public class JrsfRequestContext {

    HashMap<String, Object> cacheData = new HashMap<>();

    UserBase user;
    String token;

    public String getToken() {
        return token;
    }
    public void setToken(String token){
        this.token = token;
    }
    public void setData(String key, Object data) {
        cacheData.put(key, data);
    }

    public void removeData(String key) {
        cacheData.remove(key);
    }

    public Object getData(String key) {
        // Returns null both for a missing key and for a key stored with null, since HashMap allows
        // null values.
        return cacheData.get(key);
    }


    public UserBase getPrincipal() {
        return user;
    }

    public void setPrincipal(UserBase user) {
        this.user = user;
    }

}
