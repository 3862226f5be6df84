/*
 * Starts a workflow instance on a remote process engine over REST. startProcess fills a
 * ProcessTaskViewModel with a one-entry JSON business key, the process key, an optional next step
 * and assignee, and the variables extended with the current user's job number and full name. It
 * then posts this to the engine's start endpoint and turns any non-OK reply code into a
 * JrsfServiceException. The user comes from the request context, so a logged-in principal is
 * needed.
 */
package com.solvono.server.service;

import com.alibaba.fastjson.JSONObject;
import com.solvono.common.authority.UserBase;
import com.solvono.common.context.JrsfContextHolder;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.process.viewmodel.ProcessTaskViewModel;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.I18nInternalTools;
import com.solvono.server.utils.JrsfReturn;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.RestTemplate;

public class JrsfProcessEngineService {
    @Autowired
    @Qualifier("restTemplate")
    private RestTemplate restTemplate;
    /**
     * Defaults to empty, in which case the URL is just the relative path /engine/definition/start.
     */
    @Value("${solvono.engine.url:}")
    String engineServer;
    String enginePrefix="/engine";
    public void startProcess(String proDefKey,String resName,String businessKey,Map<String,Object> variables,String nextStepId,String nextAssignUser)
    {
        UserBase user = getCurrentUser();
        ProcessTaskViewModel taskViewModel = new ProcessTaskViewModel();

        // A missing business key is replaced by a fresh UUID; the method returns nothing, so only
        // the engine sees that generated key.
        if(EvString.isEmpty(businessKey)){
            businessKey=EvString.getUUID();
        }
        JSONObject json = new JSONObject(); // { resName : businessKey }
        json.put(resName,businessKey);
        // For example resName order and key 42 give the business key {"order":"42"}.
        taskViewModel.setBusinessKey(json.toJSONString());
        taskViewModel.setProcessKey(proDefKey);
        taskViewModel.setNextFlowId(nextStepId);
        taskViewModel.setNextUserId(nextAssignUser);
        if(variables==null){
            variables = new HashMap<String,Object>();
        }

        // These entries overwrite any caller values under initiator or fullName, and a map passed
        // in by the caller is modified in place.
        variables.put("initiator", user.getJobNumber());
        variables.put("fullName",user.getFullName());

        taskViewModel.setVariables(variables);
        //createProcess
        String uri="/definition/start";
        String url=engineServer+enginePrefix+uri;
        JrsfReturn ret=restTemplate.postForObject(url,taskViewModel,JrsfReturn.class);
        // Any code other than EvString.ReturnOK becomes an exception carrying the engine's own
        // code and message.
        if(ret.getCode()!=EvString.ReturnOK){
            throw new JrsfServiceException(ret.getCode(),ret.getMsg());
        }
    }
    /**
     * Overload that passes null for both the next step and the assignee.
     */
    public void startProcess(String proDefKey,String resName,String businessKey,HashMap<String,Object>variables)
    {
        startProcess(proDefKey,resName,businessKey,variables,null,null);

    }
    public UserBase getCurrentUser() {
        UserBase userBase = JrsfContextHolder.getCurrentContext().getPrincipal();
        // With no principal bound, a service exception carrying HTTP 401 is thrown.
        if (userBase == null) {
            throw new JrsfServiceException(HttpStatus.UNAUTHORIZED.value(), I18nInternalTools.getMessage("access.denied"));
        }
        return userBase;
    }
}
