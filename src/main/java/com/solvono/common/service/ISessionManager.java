/*
 * Declares a store of JrsfSession objects: lookup and removal by session id, listing all, and
 * adding with or without a token.
 */
package com.solvono.common.service;

import com.solvono.common.context.JrsfSession;

import java.util.Collection;

//服务接口定义
public interface ISessionManager {

	JrsfSession getSession(String sessionId);

	Collection<JrsfSession> getAllSessions();

	void removeSession(String sessionId);

	void addSession(String token, JrsfSession ds);

	void addSession(JrsfSession ds);

}
