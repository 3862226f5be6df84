package com.solvono.common.process.viewmodel;

/**
 * ProcessEventViewModel 说明: 流程事件
 *
 */
public class ProcessEventViewModel
{
}
