/*
 * Binds the properties under myapps.screening into a Spring bean: an on/off flag, an API address,
 * a server key and nested schedule settings, with Lombok-generated setters used for binding.
 */
package com.synefen.backend.configs;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 筛查配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "myapps.screening")
public class ScreeningConfig {

    /**
     * 是否启用
     */
    private Boolean enable;

    /**
     * api
     */
    private String api;

    /**
     * 服务器标识
     */
    private String serverKey;

    /**
     * 任务计划
     */
    private Scheduled scheduled;

    /**
     * Bound from myapps.screening.scheduled. The timing and induction values are strings, and the
     * day and count limits are integers.
     */
    @Data
    public static class Scheduled {

        /**
         * 预约
         */
        private String timing;

        /**
         * 预约天数
         */
        private Integer timingDay;

        /**
         * 预约数量
         */
        private Integer timingCount;

        /**
         * 感应
         */
        private String induction;

        /**
         * 感应数量
         */
        private Integer inductionCount;

    }
}
