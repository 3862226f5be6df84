package com.solvono.common.process.viewmodel;

/**
 * 流程角色
 */
public class ProcessRole {
}
