/*
 * Deprecated interface with two string lookups, one by user id and one by organization id.
 */
package com.solvono.common.service;

//服务接口定义
@Deprecated 
public interface IProcessUserService {
    //外实现
	String getSuperior(String userId);

	String getOrganizationHeads(String orgId);
}
