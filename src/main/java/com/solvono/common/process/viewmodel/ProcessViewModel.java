package com.solvono.common.process.viewmodel;

import lombok.Getter;
import lombok.Setter;

/**
 * ProcessViewModel 说明: 定义工作流数据Model
 *
 */
@Getter
@Setter
public class ProcessViewModel
{
    //模块名
    String resName;
    // 业务数据Id
    String businessId;
    // 流程KEY
    String businessKey;
    // 表单数据
    String formData;
    /**
     * Task details. Null until a setter call assigns one.
     */
    ProcessTaskViewModel task;
}
