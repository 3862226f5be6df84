/*
 * Starts the Spring Boot application, scanning components in com.solvono and com.ae.ems, entities
 * in com.solvono and com.ae.ems.entity, and servlet-annotated classes, and turns on scheduling,
 * async execution and Swagger 2.
 */
package com.ae.ems;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

@SpringBootApplication
@ComponentScan(basePackages = {"com.solvono","com.ae.ems"})
@EntityScan(value = {"com.solvono", "com.ae.ems.entity"})
@ServletComponentScan
@EnableScheduling
@EnableAsync
@EnableSwagger2
public class AeEmsServerApplication {
	
	public static void main(String[] args) {
		SpringApplication.run(AeEmsServerApplication.class, args);
	}
}
