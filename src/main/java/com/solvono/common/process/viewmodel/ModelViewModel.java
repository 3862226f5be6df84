/*
 * Holds only the key of a process model, with Lombok accessors.
 */
package com.solvono.common.process.viewmodel;

import lombok.Getter;
import lombok.Setter;

/**
 * 流程模型
 */
@Getter
@Setter
public class ModelViewModel {
    String processKey;
}
