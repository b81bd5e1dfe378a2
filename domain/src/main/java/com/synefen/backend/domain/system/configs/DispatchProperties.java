package com.synefen.backend.domain.system.configs;

import java.util.Collection;
import java.util.Map;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * <p>推送数据到目标模块的配置</p>
 */
@ConfigurationProperties("patch.dispatch")
@Data
public class DispatchProperties {
    /** 具体的推送路由地址 */
    private String api;

    /** 接口认证密钥列表 **/
    private Map<String, Collection<Certificate>> certificates;

    /**
     * <p>接口认证用的密钥信息</p>
     */
    @Data
    public static class Certificate {
        /** 接口的推送方式 */
        private String method;
        /** 认证时使用的客户端编号 */
        private String clientId;
        /** 认证使用的密钥 */
        private String secret;

        /** 推送来源的路由键 */
        private String routeKey;
    }
}
