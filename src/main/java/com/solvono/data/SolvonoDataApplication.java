/*
 * Starts the Spring Boot application, which auto-configures and scans components from this package
 * downward.
 */
package com.solvono.data;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class SolvonoDataApplication {

	public static void main(String[] args) {
		SpringApplication.run(SolvonoDataApplication.class, args);
	}

}
