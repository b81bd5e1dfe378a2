/*
 * Holds rate limit settings bound from the saas.backend properties: an interval, a default maximum
 * and, under each string key, a group of limiters.
 */
package com.synefen.backend.domain.system.configs;

import java.util.Collection;
import java.util.Map;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * <p>数据同步的限流配置</p>
 *
 */
@Configuration
@ConfigurationProperties("saas.backend")
@Data
public class SyncLimiterConfig {
    /** 间隔 */
    private int interval;

    /** 默认的数目 */
    private int defaultMax;

    /** 限流配置 */
    private Map<String, Collection<Limiter>> replenishRate;

    /**
     * One limit entry: a max count tied to a target URL and an FTP address.
     */
    @Data
    public static class Limiter {
        /** 限制的数目 */
        private int max;

        /** 限制的目标URL */
        private String targetUrl;

        /** 限制的FTP地址 */
        private String ftpUrl;
    }
}
