/*
 * Static access to the request and application context beans, fetched from Spring through
 * SpringContextUtils.
 */
package com.solvono.common.context;

import com.solvono.common.tools.SpringContextUtils;

/**
 * JrsfContextHolder
 * <p>
 * 描述: 获取全局的session、上下文
 */
public class JrsfContextHolder {

    /***
     * 获取当前会话上下文（request）
     *
     * @return
     */
    public static JrsfRequestContext getCurrentContext() {
        // Chooses by thread name: names containing "http" or "main" get the bean, any other thread
        // gets null, so callers must check.
        if (Thread.currentThread().getName().contains("http") || Thread.currentThread().getName().contains("main")) {
            return SpringContextUtils.getBean(JrsfRequestContext.class);
        } else {
            return null;
        }
    }

    /***
     * 获取全局上下文
     *
     * @return
     */
    public static JrsfApplicationContext getApplicationContext() {
        // Both branches fetch the same bean, so the result does not depend on the thread.
        if (Thread.currentThread().getName().contains("http")) {
            return SpringContextUtils.getBean(JrsfApplicationContext.class);
        } else {
            return SpringContextUtils.getBean(JrsfApplicationContext.class);
        }
    }


}
