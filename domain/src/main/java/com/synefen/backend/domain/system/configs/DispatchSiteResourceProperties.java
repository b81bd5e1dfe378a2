package com.synefen.backend.domain.system.configs;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * <p>站点资源(附件等)的配置</p>
 */
@Configuration
@ConfigurationProperties("patch.dispatch.site-resource")
@Data
public class DispatchSiteResourceProperties {
    /** 资源下载地址的前缀 */
    private String prefix;
}
