/*
 * Boots the Spring application for the back-office scheduled job service, turning on scheduled
 * tasks and retry support and registering the MyBatis mapper interfaces in the dao.mapper package.
 */
package com.synefen.backend;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 后台管理定时服务->启动类
 */
@EnableScheduling
@EnableRetry
@SpringBootApplication
@MapperScan("com.synefen.backend.dao.mapper")
public class SaasBackendJobApplication {
    public static void main(String[] args) {
        SpringApplication.run(SaasBackendJobApplication.class, args);
    }
}
