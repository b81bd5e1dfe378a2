/*
 * Wires the application's databases: a primary Hikari pool built from spring.datasource with pool
 * settings bound from spring.datasource.hikari, a JdbcTemplate over the primary source, and a
 * second DataSource bound from spring.datasource.baoan. The primary entity manager factory scans
 * the packages registered through @EntityScan and takes its Hibernate settings from JpaProperties.
 * The primary JPA transaction manager is built on that factory. Because these beans are @Primary,
 * unqualified injection of a DataSource, JdbcTemplate, EntityManagerFactory or
 * PlatformTransactionManager receives the primary one, while the second source has to be requested
 * by its bean name.
 */
package com.synefen.backend.domain.configs;

import com.zaxxer.hikari.HikariDataSource;

import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.domain.EntityScanPackages;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateProperties;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateSettings;
import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;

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
        // DataSourceProperties supplies the url, username, password and driver;
        // @ConfigurationProperties then binds the hikari-prefixed pool settings onto the returned
        // pool.
        return properties.initializeDataSourceBuilder().type(HikariDataSource.class).build();
    }

    @Primary
    @Bean(name = "primaryJdbcTemplate")
    public JdbcTemplate primaryJdbcTemplate(DataSource dataSource) {
        // The unqualified DataSource parameter resolves to the @Primary pool, so this template
        // targets the primary database.
        return new JdbcTemplate(dataSource);
    }

    @Bean(name = "baoanDataSource")
    @ConfigurationProperties("spring.datasource.baoan")
    public DataSource baoanDataSource() {
        // The builder yields an unconfigured source; its connection settings come only from the
        // properties bound under spring.datasource.baoan.
        return DataSourceBuilder.create().build();
    }

    /**
     * 主库实体管理器与事务管理器: 审批推送开启时其源库/目标库声明了自己的实体管理器与事务管理器,
     * Boot 的默认主库实体管理器与事务管理器会因此退让, 故在此声明(@Primary)
     */
    @Primary
    @Bean(name = "entityManagerFactory")
    public LocalContainerEntityManagerFactoryBean entityManagerFactory(EntityManagerFactoryBuilder builder, DataSource dataSource,
            JpaProperties jpaProperties, HibernateProperties hibernateProperties, BeanFactory beanFactory) {
        // Merges the spring.jpa.properties map with Hibernate defaults such as naming strategies
        // and ddl-auto, so this hand-built factory gets the same Hibernate settings Boot would
        // apply.
        Map<String, Object> properties = hibernateProperties.determineHibernateProperties(jpaProperties.getProperties(), new HibernateSettings());
        // Entity packages are read from EntityScanPackages, which includes the list in @EntityScan
        // on this class, so a package added there is scanned by this factory.
        return builder.dataSource(dataSource)
                .packages(EntityScanPackages.get(beanFactory).getPackageNames().toArray(new String[0]))
                .properties(properties)
                .build();
    }

    @Primary
    @Bean(name = "transactionManager")
    public PlatformTransactionManager transactionManager(@Qualifier("entityManagerFactory") EntityManagerFactory entityManagerFactory) {
        // Qualified by name so it binds to the primary factory rather than any other
        // EntityManagerFactory bean in the context.
        return new JpaTransactionManager(entityManagerFactory);
    }
}
