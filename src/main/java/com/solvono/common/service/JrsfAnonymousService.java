/*
 * Abstract base whose subclasses get a Spring-injected transaction manager and must implement
 * initDB, which returns a String.
 */
package com.solvono.common.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;

public abstract class JrsfAnonymousService {
	@Autowired
	public PlatformTransactionManager transactionManager;

    /**
     * 初始化数据库时调用
     */
	public abstract String initDB();
}
