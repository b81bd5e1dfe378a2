/*
 * Binds settings under the myapps.signature prefix into one Spring bean, with a nested holder for
 * three separate timing strings.
 */
package com.synefen.backend.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * @描述 签章配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "myapps.signature")
public class SignatureConfigs {

    /**
     * Boolean wrapper rather than primitive, so it stays null when the property is absent.
     */
    private Boolean enable;

    private String api;

    private Scheduled scheduled;

    @Data
    public static class Scheduled{
        private String documenttiming;
        private String bazgztiming;
        private String jttiming;
    }

}
