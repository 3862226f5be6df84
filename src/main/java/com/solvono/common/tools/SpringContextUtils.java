package com.solvono.common.tools;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring上下文: holds the application context for static look-ups (bean made by JrsfServerConfig).
 */
public class SpringContextUtils implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        applicationContext = context;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * The bean of that type; null when there is none (or it cannot be had here, e.g. a request
     * scoped bean outside a request).
     */
    public static <T> T getBean(Class<T> clazz) {
        if (applicationContext == null) {
            return null;
        }
        try {
            return applicationContext.getBean(clazz);
        } catch (BeansException ex) {
            return null;
        }
    }

    /**
     * All beans: name to class.
     */
    public static Map<String, Class> getAllBean() {
        Map<String, Class> map = new HashMap<>();
        for (String name : applicationContext.getBeanDefinitionNames()) {
            map.put(name, applicationContext.getType(name));
        }
        return map;
    }
}
