package com.solvono.common.process.viewmodel;

/**
 * 流程审批意见
 */
public class ProcessCommentViewModel {
}
