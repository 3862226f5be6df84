package com.solvono.common.process.viewmodel;

import lombok.Getter;
import lombok.Setter;

import java.util.Map;

/**
 * 流程任务: what a process start or task execution sends to the engine.
 */
@Getter
@Setter
public class ProcessTaskViewModel {
    String id;
    String businessKey;
    String processKey;
    String nextFlowId;
    String nextUserId;
    String fullMessage;
    Map<String, Object> variables;
}
