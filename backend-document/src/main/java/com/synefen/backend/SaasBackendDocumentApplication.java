/*
 * Starts the Spring Boot application for this document module, enables scheduled tasks and
 * registers MyBatis mapper interfaces.
 */
package com.synefen.backend;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling                     //开启定时任务
@MapperScan("com.synefen.backend.dao.mapper")
public class SaasBackendDocumentApplication {

	public static void main(String[] args) {
		SpringApplication.run(SaasBackendDocumentApplication.class, args);
	}

}
