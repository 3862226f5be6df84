package com.solvono.common.process.viewmodel;

/**
 * ActivityViewModel 说明: 流程节点信息
 *
 */
public class ActivityViewModel
{
    // 节点ID
    String id;
    // 节点对应的表单Key
    String formKey;
    /**
     * No getters or setters are declared here, unlike the Lombok-annotated models.
     */
    String name;
    // 指派用户
    String assignee;
}
