package com.solvono.common.authority;

/**
 *
 * <p>Description: 访问类型 </p>
 * @ClassName: AccessType 
 * 
 */
public enum AccessType {
	/**
	 * 新增
	 */
	CREATE,
	/**
	 * 删除
	 */
	DELETE,
	/**
	 * 修改
	 */
	UPDATE,
	/**
	 * 审核
	 */
	REVIEW
}
