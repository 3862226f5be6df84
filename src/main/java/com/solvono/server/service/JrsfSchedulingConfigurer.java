/*
 * Builds Spring trigger tasks from the beans marked with EnableJrsfScheduling, one for each public
 * method carrying JrsfScheduled, and lets callers cancel, add or reset single tasks while the
 * application runs. Spring sets the context, then calls configureTasks, which keeps the registrar;
 * every later add, cancel or map lookup depends on both. Each task's Runnable is a CustomRunnable
 * whose id is "SimpleName.methodName", and a lazily built map from those ids to ScheduledTask
 * handles links runtime changes to running tasks. A cron comes from the annotation's cron, or else
 * from calling the no-argument method its method attribute names.
 */
package com.solvono.server.service;

import com.solvono.common.annotation.EnableJrsfScheduling;
import com.solvono.common.annotation.JrsfScheduled;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.EvString;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.TriggerContext;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.config.TriggerTask;
import org.springframework.scheduling.support.CronTrigger;

public class JrsfSchedulingConfigurer implements SchedulingConfigurer, ApplicationContextAware {

    /**
     * Set by Spring through setApplicationContext, and used to find annotated beans and to look
     * beans up by class.
     */
    private ApplicationContext context;

    private ScheduledTaskRegistrar taskRegistrar;

    /**
     * Maps task id to its scheduled handle; stays null until getMapScheduledTasks first builds it
     * from the registrar.
     */
    private Map<String, ScheduledTask> scheduledTasks = null;

    @Override
    public void configureTasks(ScheduledTaskRegistrar scheduledTaskRegistrar) {
        // Kept so that later addScheduleTask calls can schedule on the same registrar and the id
        // map can read its scheduled tasks.
        this.taskRegistrar = scheduledTaskRegistrar;

        List<TriggerTask> tasks = getAllTask();

        taskRegistrar.setTriggerTasksList(tasks);
    }

    private List<TriggerTask> getAllTask() {
        Map<String, Object> allSchedulTasks = this.context.getBeansWithAnnotation(EnableJrsfScheduling.class);
        Collection<Object> allTaskBeans = allSchedulTasks.values();

        List<TriggerTask> tasks = new ArrayList();
        TriggerTask task;
        for (Object obj : allTaskBeans) {
            Class<?> clazz = obj.getClass();
            // A simple name containing "$" is taken as a generated subclass, so one step up to the
            // superclass gives the methods whose annotations were declared in source.
            if (clazz.getSimpleName().contains("$")) {
                clazz = (Class<?>) clazz.getGenericSuperclass();
            }
            Method[] methods = clazz.getMethods();

            for (Method method : methods) {
                // getMethods includes inherited public methods, but only an annotation declared
                // directly on that method counts.
                JrsfScheduled jrsfScheduled = method.getDeclaredAnnotation(JrsfScheduled.class);
                if (jrsfScheduled != null) {
                    String cron = jrsfScheduled.cron();
                    String strMethod = jrsfScheduled.method();

                    // cron takes priority over method when both are set; if both are empty the
                    // method gets no task.
                    if (!EvString.isEmpty(cron)) {
                        task = new TriggerTask(getRunnable(obj, method), getTrigger(cron));
                        tasks.add(task);
                    } else if (!EvString.isEmpty(strMethod)) {
                        Method cronMethod = null;
                        try {
                            cronMethod = clazz.getMethod(strMethod);
                            try {
                                // The cron-supplying method is called once here, so its result is
                                // fixed for this task until it is reset; any failure is printed
                                // and the method is skipped.
                                String strResult = cronMethod.invoke(obj).toString();
                                task = new TriggerTask(getRunnable(obj, method), getTrigger(strResult));
                                tasks.add(task);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return tasks;
    }

    void addScheduleTask(TriggerTask tTask) {
        ScheduledTask task = this.taskRegistrar.scheduleTriggerTask(tTask);
        // The cast relies on the runnable coming from getRunnable; the map is fetched first so it
        // exists before the new handle is stored.
        this.getMapScheduledTasks().put(((CustomRunnable) (task.getTask().getRunnable())).getId(), task);
    }

    void cancelScheduleTask(Class<?> clazz, String methodName) {
        // Same id format as CustomRunnable.getId, e.g. class Report and method "refresh" give
        // "Report.refresh"; an id with no entry is silently ignored.
        String taskId = clazz.getSimpleName() + "." + methodName;
        if (this.getMapScheduledTasks().containsKey(taskId)) {
            ScheduledTask task = this.scheduledTasks.get(taskId);
            task.cancel();
            this.scheduledTasks.remove(taskId);
        }
    }

    /**
     * Cancel then add, so the annotation is read again and a method-supplied cron is fetched anew,
     * letting a changed expression take effect.
     */
    void resetScheduleTask(Class<?> clazz, String methodName) {
        cancelScheduleTask(clazz, methodName);
        addScheduleTask(clazz, methodName);
    }

    void addScheduleTask(Class<?> clazz, String methodName) {
        TriggerTask task;
        Method method = null;
        try {
            method = clazz.getMethod(methodName);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            // Unlike getAllTask, a missing or unannotated method raises JrsfServiceException
            // instead of being skipped.
            throw new JrsfServiceException("找不到刷新的函数");
        }
        JrsfScheduled jrsfScheduled = method.getDeclaredAnnotation(JrsfScheduled.class);
        if (jrsfScheduled == null)
            throw new JrsfServiceException("无效的刷新函数");

        String cron = jrsfScheduled.cron();
        String strMethod = jrsfScheduled.method();

        // The bean is looked up by type, so the context must hold exactly one bean of this class.
        Object obj = this.context.getBean(clazz);
        task = null;
        if (!EvString.isEmpty(cron)) {
            task = new TriggerTask(getRunnable(obj, method), getTrigger(cron));
        } else if (!EvString.isEmpty(strMethod)) {
            Method cronMethod = null;
            try {
                cronMethod = clazz.getMethod(strMethod);
                try {
                    String strResult = cronMethod.invoke(obj).toString();
                    task = new TriggerTask(getRunnable(obj, method), getTrigger(strResult));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        this.addScheduleTask(task);
    }

    /**
     * Invokes the method reflectively with no arguments; exceptions are printed and logged, not
     * rethrown, so a failing run does not stop later firings.
     */
    private CustomRunnable getRunnable(Object obj, Method method) {
        return new CustomRunnable() {
            @Override
            public void run() {
                try {
                    method.invoke(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                    EvLog.error("定时任务调用失败:" + obj.getClass().getSimpleName() + "." + method.getName() + "();"
                            + EvCommonTool.getExceptionMsg(e));
                }
            }

            @Override
            public String getId() {
                // Walks up as long as the name contains "$", so the id uses the first
                // non-generated class name, matching ids built by cancelScheduleTask.
                Class<?> clazz = obj.getClass();
                while (clazz.getSimpleName().contains("$"))
                    clazz = (Class<?>) clazz.getGenericSuperclass();
                return clazz.getSimpleName() + "." + method.getName();
            }
        };
    }

    public interface CustomRunnable extends Runnable {
        String getId();
    }

    private Trigger getTrigger(final String cron) {
        String strCron = cron.trim();
        // Splitting on single spaces means repeated spaces create empty fields and change the
        // count.
        String[] arrCron = strCron.split(" ");

        // Exactly six fields go straight to a CronTrigger; any other count gets a custom Trigger
        // that re-splits the string on every call.
        if (arrCron.length == 6) {
            return new CronTrigger(cron);
        } else {
            return new Trigger() {
                @Override
                public Date nextExecutionTime(TriggerContext triggerContext) {
                    String strCron = cron.trim();
                    String[] arrCron = strCron.split(" ");
                    if (arrCron.length > 6) {
                        String newCron = "";
                        // Keeps the first six fields, e.g. "0 0 8 * * MON x 2" becomes "0 0 8 * *
                        // MON" for computing the next date.
                        for (int i = 0; i <= 5; i++) {
                            newCron += arrCron[i];
                            if (i < 5)
                                newCron += " ";
                        }
                        CronTrigger trigger = new CronTrigger(newCron);
                        Date nextDate = trigger.nextExecutionTime(triggerContext);
                        Calendar next = Calendar.getInstance();
                        next.setTime(nextDate);
                        int weeks = 0;
                        // The eighth field is a week interval; with exactly seven fields weeks
                        // stays 0 and the plain six-field cron decides.
                        if (arrCron.length > 7)
                            weeks = Integer.parseInt(arrCron[7]);
                        if (weeks > 0) {
                            // Before the first run there is no last time, so the cron's own next
                            // date is used; afterwards, e.g. weeks 2, the next run is the last
                            // scheduled time plus 14 days.
                            Date last = triggerContext.lastScheduledExecutionTime();
                            if (last != null) {
                                next.setTime(last);
                                next.add(Calendar.DAY_OF_YEAR, weeks * 7);
                            }
                        }
                        return next.getTime();
                    } else {
                        // With fewer than six fields the whole string is handed to CronTrigger on
                        // each call.
                        return new CronTrigger(cron).nextExecutionTime(triggerContext);
                    }
                }
            };
        }
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }

    /**
     * Built once from registrar tasks whose runnable is a CustomRunnable; after that only
     * addScheduleTask and cancelScheduleTask change it. Hashtable makes each single map operation
     * synchronized.
     */
    public Map<String, ScheduledTask> getMapScheduledTasks() {
        if (this.scheduledTasks == null) {
            scheduledTasks = new Hashtable();
            Set<ScheduledTask> tasks = this.taskRegistrar.getScheduledTasks();
            Iterator<ScheduledTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                ScheduledTask task = iterator.next();

                Runnable runnable = task.getTask().getRunnable();
                if (runnable instanceof CustomRunnable) {
                    CustomRunnable customRunnable = (CustomRunnable) runnable;
                    scheduledTasks.put(customRunnable.getId(), task);
                }
            }
        }

        return this.scheduledTasks;
    }
}
