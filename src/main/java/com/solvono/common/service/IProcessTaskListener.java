/*
 * Declares four callbacks keyed by string identifiers; create alone takes no process instance id.
 */
package com.solvono.common.service;

/**
 * IProcessTaskListener 说明：任务监听接口
 *
 */
public interface IProcessTaskListener {

    void assignment(String processInstanceId, String taskId, String assignee);

    void create(String taskId, String taskName);

    void complete(String processInstanceId, String taskId, String assignee);

    void delete(String processInstanceId, String taskId);
}
