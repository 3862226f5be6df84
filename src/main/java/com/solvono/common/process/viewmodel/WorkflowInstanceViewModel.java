package com.solvono.common.process.viewmodel;

import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * WorkflowInstanceViewModel 说明: 流程实例信息
 *
 */
@Getter
@Setter
public class WorkflowInstanceViewModel
{
    /*
     * 业务键
     */
    String businessKey;

    /**
     * 流程启动的表单Key
     */
    String initiatorFormKey;

    /**
     * 流程评论
     */
    List<ProcessCommentViewModel> processCommentViewModelList;

    /**
     * 流程启动扩展属性
     */
    Map<String,Object> extensionPropertiesMap;
}
