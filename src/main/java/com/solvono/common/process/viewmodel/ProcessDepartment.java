package com.solvono.common.process.viewmodel;

/**
 * 流程部门
 */
public class ProcessDepartment {
}
