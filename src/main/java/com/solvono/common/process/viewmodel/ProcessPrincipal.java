package com.solvono.common.process.viewmodel;

/**
 * 流程可指派用户
 */
public class ProcessPrincipal {
}
