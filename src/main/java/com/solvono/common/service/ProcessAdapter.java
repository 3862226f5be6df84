/*
 * Abstract base declaring one method, processDeploy, which takes a string id.
 */
package com.solvono.common.service;

//流程部署适配器
public abstract class ProcessAdapter {
	public abstract void processDeploy(String id);
}
