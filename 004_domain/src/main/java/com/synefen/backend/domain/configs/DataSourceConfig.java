package com.synefen.backend.domain.configs;

import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 数据源配置: 主库(obpm2_security)与保安业务库; 审批推送的源库/目标库各有自己的配置
 */
@Configuration
@EntityScan(basePackages = {"com.synefen.backend.domain.models", "com.synefen.backend.domain.baoans",
        "com.synefen.backend.domain.syncs", "com.synefen.backend.domain.system", "com.synefen.runtime", "com.synefen.event"})
@EnableJpaRepositories(basePackages = {"com.synefen.backend.domain.repositories", "com.synefen.backend.domain.baoans",
        "com.synefen.backend.domain.syncs", "com.synefen.runtime", "com.synefen.event"})
public class DataSourceConfig {

    @Primary
    @Bean(name = "primaryDataSource")
    @ConfigurationProperties("spring.datasource.hikari")
    public HikariDataSource primaryDataSource(DataSourceProperties properties) {
        return properties.initializeDataSourceBuilder().type(HikariDataSource.class).build();
    }

    @Primary
    @Bean(name = "primaryJdbcTemplate")
    public JdbcTemplate primaryJdbcTemplate(DataSource dataSource) {
        return new JdbcTemplate(dataSource);
    }

    @Bean(name = "baoanDataSource")
    @ConfigurationProperties("spring.datasource.baoan")
    public DataSource baoanDataSource() {
        return DataSourceBuilder.create().build();
    }
}
