/*
 * Empty Spring configuration bean that declares no beans and holds no state.
 */
package com.ae.ems.service.mqtt;

import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;

@Component
@Configuration
public class IotDBSessionConfig {

}
