/*
 * One thread pool bean, started at creation by initialize(), whose threads carry the
 * signature-task- prefix and which lets queued tasks finish on shutdown.
 */
package com.synefen.backend.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 线程池: 京通靓证请求文件按记录并发生成
 */
@Configuration
public class ThreadPoolConfig {

    @Bean
    public ThreadPoolTaskExecutor taskExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Threads beyond the 4 core ones start only after the 200-slot queue is full; once 8
        // threads are busy and the queue is full, further submissions are rejected.
        executor.setCorePoolSize(4);
        executor.setMaxPoolSize(8);
        executor.setQueueCapacity(200);
        executor.setThreadNamePrefix("signature-task-");
        executor.setWaitForTasksToCompleteOnShutdown(true);
        executor.initialize();
        return executor;
    }
}
