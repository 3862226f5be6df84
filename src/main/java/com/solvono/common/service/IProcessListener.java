package com.solvono.common.service;

import com.solvono.common.process.viewmodel.ProcessViewModel;

//服务接口定义
public interface IProcessListener {

	/**
	 * 流程启动前被调用
	 * @param param  业务参数
	 */
	void beforeProcessStart(ProcessViewModel param);
	
	/**
	 * 流程启动后被调用
	 * @param param  业务参数  可以设置流程变量
	 */
	void afterProcessStart(ProcessViewModel param);
	
	/**
	 * 任务执行前被调用
	 * @param param 业务参数
	 */
	@Deprecated 
	void beforeTaskExecution(ProcessViewModel param);
	
	/**
	 * 任务执行后被调用
	 * @param param 业务参数  可以设置流程变量
	 */
	@Deprecated 
	void afterTaskExecution(ProcessViewModel param);

	/**
	 * 业务审核完成
	 * @param id
	 */
	void processComplete(String id);
	/**
	 * 流程终止
	 * @param id
	 */
	void processTerminate(String id);
	
	/**
	 * Defaults to a no-op. JrsfCrossService calls it on local services that implement this
	 * interface.
	 */
	default void processStarted(ProcessViewModel processViewModel) { }
}
