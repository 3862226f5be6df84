/*
 * Implements IProcessAssignmentService with every string lookup returning null and the list
 * queries left at their empty defaults; subclasses can override single methods.
 */
package com.solvono.common.service;

public class ProcessAssignmentAdapter implements IProcessAssignmentService {

	@Override
	public String getDirectLeader(String userId) {
		return null;
	}

	@Override
	public String getDepartmentLeader(String deptId) {
		return null;
	}

	@Override
	public String getDepartmentMembers(String deptId) {
		return null;
	}

	@Override
	public String getRoleUsers(String roleId) {
		return null;
	}

}
