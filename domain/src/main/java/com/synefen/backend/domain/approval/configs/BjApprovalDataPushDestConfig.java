/*
 * Builds a second JPA stack for the approval destination database, used only when
 * myapps.bj-approval-data-push.enable is true. A data source bound from
 * spring.datasource.bj-approval-dest feeds an entity manager factory scanning the dest entities
 * package. A JPA transaction manager wraps that factory. The repositories in the dest repositories
 * package are wired to this factory and manager by name, so they never touch the primary data
 * source.
 */
package com.synefen.backend.domain.approval.configs;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@EnableJpaRepositories(basePackages = "com.synefen.backend.domain.approval.repositories.dest",
    entityManagerFactoryRef = "bjApprovalDestEntityManagerFactory",
    transactionManagerRef = "bjApprovalDestTransactionManager")
@ConditionalOnProperty(prefix = "myapps.bj-approval-data-push", name = "enable",
    havingValue = "true")
public class BjApprovalDataPushDestConfig {

  @Bean(name = "bjApprovalDestDataSource")
  @ConfigurationProperties("spring.datasource.bj-approval-dest")
  public DataSource bjApprovalDestDataSource() {
    // The builder starts empty; @ConfigurationProperties fills the URL, credentials and driver
    // from the bj-approval-dest prefix after the bean is created.
    return DataSourceBuilder.create().build();
  }

  @Bean("bjApprovalDestEntityManagerFactory")
  public LocalContainerEntityManagerFactoryBean bjApprovalDestEntityManagerFactory(
      EntityManagerFactoryBuilder builder,
      @Qualifier("bjApprovalDestDataSource") DataSource dataSource) {
    // The qualifier selects this config's data source instead of the primary one, and only classes
    // in the dest entities package are managed by this factory.
    return builder.dataSource(dataSource)
        .packages("com.synefen.backend.domain.approval.entities.dest")
        .build();
  }

  @Bean("bjApprovalDestTransactionManager")
  public PlatformTransactionManager bjApprovalDestTransactionManager(
      @Qualifier("bjApprovalDestEntityManagerFactory") final LocalContainerEntityManagerFactoryBean entityManagerFactoryBean) {
    // getObject() returns the EntityManagerFactory created by the factory bean, so this manager
    // commits work done through the dest repositories.
    return new JpaTransactionManager(entityManagerFactoryBean.getObject());
  }

}
