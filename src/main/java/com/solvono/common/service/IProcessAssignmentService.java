/*
 * Declares four lookups that each map one string key (userId, dept or role) to a single string
 * result, plus three list queries over roles, departments and assignable principals.
 */
package com.solvono.common.service;

import com.solvono.common.process.viewmodel.ProcessDepartment;
import com.solvono.common.process.viewmodel.ProcessPrincipal;
import com.solvono.common.process.viewmodel.ProcessRole;

import java.util.ArrayList;
import java.util.List;

//服务接口定义
public interface IProcessAssignmentService {
    
	String getDirectLeader(String userId);
	
	String getDepartmentLeader(String dept);

	String getDepartmentMembers(String dept);
	
	String getRoleUsers(String role);
	
	/**
	 * Each default call returns a new empty ArrayList, so implementers may leave the list queries
	 * out.
	 */
	default List<ProcessRole> getAllRoles() {
		return new ArrayList<ProcessRole>();
	}
	
	default List<ProcessDepartment> getAllDepartments() {
		return new ArrayList<ProcessDepartment>();
	}

	default List<ProcessPrincipal> getAllAssignable() {
		return new ArrayList<ProcessPrincipal>();
	}
}
