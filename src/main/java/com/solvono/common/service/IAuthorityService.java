package com.solvono.common.service;

import com.solvono.common.authority.AccessType;
import com.solvono.common.authority.UserBase;
import com.solvono.common.viewmodel.SessionViewModel;

//鉴权服务接口定义
public interface IAuthorityService {
	
	/**
	 * 用户登录校验
	 * @param opUser 用户身份和校验信息
	 * @return 成功返回操作者信息，密码清空，失败返回null
	 */
	public UserBase login(SessionViewModel opUser);
	
	/**
	 * 用户注销
	 * @param userId 用户的ID
	 * @return boolean
	 */
	public boolean logout(String userId);
	
	/**
	 *  用户具有的资源权限
	 * @param resName 资源名称，url上的资源标识
	 * @param access 希望的操作权限
	 * @return 有权限返回true，否则返回false
	 */
	public boolean hasResourceAuthority(String resName,AccessType access);
}
