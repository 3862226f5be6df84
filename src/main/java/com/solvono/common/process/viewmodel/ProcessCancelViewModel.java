/*
 * Holds two string properties, insId and reason, with Lombok-generated getters and setters.
 */
package com.solvono.common.process.viewmodel;

import lombok.Getter;
import lombok.Setter;

/**
 * ProcessCancelViewModel 说明: 工作流实例取消
 *
 */
@Getter
@Setter
public class ProcessCancelViewModel
{
    String insId;
    String reason;
}
