/*
 * Registers a SuperviseDTO bean filled from the myapps.sync.default-supervise properties and
 * imports JsonProvider, so sync components can inject both; with no properties under that prefix
 * the bean keeps its default field values.
 */
package com.synefen.backend.domain.configs;

import com.synefen.backend.domain.models.SuperviseDTO;
import com.synefen.saas.core.components.JsonProvider;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * 数据同步用到的公共组件: 默认的监管归属地(myapps.sync.default-supervise, 未配置 target-app 时无效) 与 JsonProvider
 */
@Configuration
@Import(JsonProvider.class)
public class SuperviseConfig {

    @Bean
    @ConfigurationProperties("myapps.sync.default-supervise")
    public SuperviseDTO defaultSupervise() {
        // Returned empty; Spring binds the configured fields onto it after creation.
        return new SuperviseDTO();
    }
}
