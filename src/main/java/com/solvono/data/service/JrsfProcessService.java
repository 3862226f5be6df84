package com.solvono.data.service;

import com.solvono.common.model.BaseObject;
import com.solvono.common.process.viewmodel.ProcessViewModel;
import com.solvono.common.service.IProcessListener;
import com.solvono.common.viewmodel.BaseViewModel;

/**
 * 
 * @Description:流程业务类
 */
public class JrsfProcessService<T extends BaseViewModel, M extends BaseObject> extends JrsfService<T, M> implements IProcessListener{
	
	/**
	 * 
	 * @Description:流程启动前执行事件
	 */
	@Override
	public void beforeProcessStart(ProcessViewModel processViewModel) {
		
	}
	/**
	 * 
	 * @Description:流程启动后执行事件
	 */
	@Override
	public void afterProcessStart(ProcessViewModel processViewModel) {
		
	}
	/**
	 * 
	 * @Description:任务执行之前事件
	 */
	@Override
	public void beforeTaskExecution(ProcessViewModel processViewModel) {
		
	}
	/**
	 * 
	 * @Description:任务执行后事件
	 */
	@Override
	public void afterTaskExecution(ProcessViewModel processViewModel) {
		
	}
	   /**
     * 
     * @Description:流程已完成
     */
	@Override
	public void processComplete(String businessKey) {
	}
    /**
     * 
     * @Description:流程已终止
     */
	@Override
	public void processTerminate(String businessKey) {
		
	}

}
