package com.solvono.common.model;

/**
 * 定时任务定义: only the type that the deprecated QJrsfTimer names; nothing stores or reads it.
 */
@Deprecated
public class JrsfTimer extends BaseObject {
}
