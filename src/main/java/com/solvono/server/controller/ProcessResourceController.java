/*
 * Ties a local resource's form data to a workflow step inside one transaction. The resource name
 * selects an IJrsfService, and the JSON form data is parsed into that service's view model, then
 * added or updated before the engine is advanced. excutionTask posts the task to the engine's
 * "/task/execution" route and marks the transaction rollback-only when the engine answers with a
 * non-OK code. start instead hands off to JrsfProcessEngineService.startProcess. Services that
 * also implement IProcessListener get before and after hooks around each step.
 */
package com.solvono.server.controller;

import com.alibaba.fastjson.JSONObject;
import com.solvono.common.authority.UserBase;
import com.solvono.common.process.viewmodel.ProcessTaskViewModel;
import com.solvono.common.process.viewmodel.ProcessViewModel;
import com.solvono.common.service.IJrsfService;
import com.solvono.common.service.IProcessListener;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvString;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.server.service.JrsfProcessEngineService;
import com.solvono.server.utils.JrsfReturn;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
@RequestMapping("/process/resource/")
public class ProcessResourceController {
	 @Autowired
	 JrsfProcessEngineService processService;
	 @Autowired
	 @Qualifier("restTemplate")
	 private RestTemplate restTemplate;
	
	 @Value("${solvono.engine.url:}")
	 String  engineServer ;
	 String enginePrefix="/engine";
	 
	 /**
	  * 审批
	  */
	 @PostMapping("/{resName}/execution/{taskId}")
	 @Transactional
	 public JrsfReturn excutionTask(
						@PathVariable("resName") String resName,
	                    @PathVariable("taskId") String taskId,
	                    @RequestBody ProcessViewModel process) {
	    // The caller's full name and job number are injected into the task variables further down.
	    UserBase currentUser=processService.getCurrentUser();

        ProcessTaskViewModel task=new ProcessTaskViewModel();

        //更新自己的资源表
        IJrsfService service=null;

        service=(IJrsfService) EvCommonTool.getJrsfService(resName);
        Assert.notNull(service,resName+" service not found!");

        // businessId takes one of three values. It is a fresh UUID when the parsed record has an
        // empty id, the record's own id when one is present, or the request's businessId when no
        // form data was sent. For a new record, the UUID is set on the view model just before add,
        // so the saved row and the engine's business key share it.
        String businessId=null;
        BaseViewModel viewModel=null;
        if(!EvString.isEmpty(process.getFormData())){
            Class<? extends BaseViewModel> vmClazz = EvCommonTool.getServiceViewModel(service);
            Assert.notNull(vmClazz,resName+" resource not found!");
            viewModel=JSONObject.parseObject(process.getFormData(),vmClazz);

            if(EvString.isEmpty(viewModel.getId())){
                businessId= EvString.getUUID();
            }else{
                businessId=viewModel.getId();
            }
        }else {
            businessId=process.getBusinessId();
        }

        JSONObject biz=new JSONObject();
        // The engine receives the business key as JSON mapping the resource name to the id; for
        // example, resName "leave" with businessId "42" gives {"leave":"42"}.
        biz.put(resName,businessId);
        task.setBusinessKey(biz.toJSONString());
        task.setId(taskId);
        task.setNextFlowId(process.getTask().getNextFlowId());
        task.setNextUserId(process.getTask().getNextUserId());
        task.setFullMessage(process.getTask().getFullMessage());

        IProcessListener listener=null;
        if(service instanceof IProcessListener){
            listener=(IProcessListener)service;
            listener.beforeTaskExecution(process);
        }

        Map<String,Object> variables=null;
        // The request's own variables map is reused and extended, so fullName and userId overwrite
        // any entries of the same name sent by the client.
        variables=process.getTask().getVariables();
        if(variables==null){
            variables=new HashMap<>();
        }
        variables.put("fullName",currentUser.getFullName());
        variables.put("userId",currentUser.getJobNumber());
        task.setVariables(variables);

        if(viewModel!=null) {
            if (EvString.isEmpty(viewModel.getId())) {
                viewModel.setId(businessId);
                service.add(viewModel);
            } else {
                service.update(viewModel);
            }
        }

        String uri = "/task/execution";
        String url = engineServer + enginePrefix + uri;
        JrsfReturn ret = restTemplate.postForObject(url, task, JrsfReturn.class);
        if(ret.getCode()!=EvString.ReturnOK){
            // Marking the transaction rollback-only undoes the add or update made above when the
            // engine rejects the step. The error is returned rather than thrown, and
            // afterTaskExecution is skipped.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return JrsfReturn.error(ret.getCode(),ret.getMsg());
        }

        if(listener!=null){
            listener.afterTaskExecution(process);
        }

		return JrsfReturn.okData(ret.getData());

	}
	
	/**
	 * 启动
	 */
	@PostMapping("/{resName}/start/{processKey}")
	@Transactional
	public JrsfReturn start(@PathVariable("resName") String resName,
                         @PathVariable("processKey") String processKey,
                         @RequestBody ProcessViewModel process) {

	    IJrsfService service=(IJrsfService) EvCommonTool.getJrsfService(resName);

        Assert.notNull(service,resName+" service not found!");

        String businessId=null;
        BaseViewModel viewModel=null;
        if(!EvString.isEmpty(process.getFormData())){
            Class<? extends BaseViewModel> clazz=EvCommonTool.getServiceViewModel(service);
            Assert.notNull(clazz,resName+" resource not found!");

            viewModel=JSONObject.parseObject(process.getFormData(),clazz);
            if(EvString.isEmpty(viewModel.getId())){
                businessId= EvString.getUUID();
            }else{
                businessId=viewModel.getId();
            }
        }else {
            businessId=process.getBusinessId();
        }

        IProcessListener listener=null;
        if(service instanceof IProcessListener){
            listener=(IProcessListener)service;
            // beforeProcessStart runs before the record is saved. Unlike excutionTask, no user
            // fields are added to the variables.
            listener.beforeProcessStart(process);
        }

        if(viewModel!=null) {
            if (EvString.isEmpty(viewModel.getId())) {
                viewModel.setId(businessId);
                service.add(viewModel);
            } else {
                service.update(viewModel);
            }
        }

		// The result of startProcess is not inspected. An unchecked exception from it rolls back
		// the save under Spring's default transaction rules; otherwise afterProcessStart runs and
		// ok is returned without data.
		this.processService.startProcess(processKey,resName,
                businessId,
                process.getTask().getVariables(),
                process.getTask().getNextFlowId(),
                process.getTask().getNextUserId());

        if(listener!=null){
            listener.afterProcessStart(process);
        }

		return JrsfReturn.ok();
	}
}
