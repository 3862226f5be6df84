/*
 * Lazily initialised facade that forwards adding, resetting and cancelling scheduled tasks, each
 * identified by class and method name, to the injected JrsfSchedulingConfigurer.
 */
package com.solvono.server.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * Lazy, so the bean and its configurer dependency are only created when the bean is first needed.
 */
@Lazy(true)
public class JrsfScheduleService{

    @Autowired
    JrsfSchedulingConfigurer scheduling;
    public void addScheduleTask(Class<?> clazz,String methodName){
        scheduling.addScheduleTask(clazz,methodName);
    }
    public void resetScheduleTask(Class<?> clazz,String methodName){
        scheduling.resetScheduleTask(clazz,methodName);
    }
    public void cancelSchedule(Class<?> clazz, String methodName){
        scheduling.cancelScheduleTask(clazz,methodName);
    }

}
