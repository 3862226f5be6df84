/*
 * Adds com.solvono.common.model to the packages scanned for JPA entities.
 */
package com.solvono.server.config;

import org.springframework.boot.autoconfigure.domain.EntityScan;

@EntityScan(value = {"com.solvono.common.model"})
public class JrsfDataDictConfig {
}
