/*
 * Sets up a separate JDBC connection, JPA persistence unit and transaction manager for the
 * approval source database, and binds the repositories in the source repositories package to them.
 * The whole class loads only when myapps.bj-approval-data-push.enable is "true". The beans chain
 * by name: the data source feeds the entity manager factory, and that factory feeds the
 * JpaTransactionManager. Renaming a bean means updating the matching @Qualifier and the
 * EnableJpaRepositories references as well.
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
@EnableJpaRepositories(basePackages = "com.synefen.backend.domain.approval.repositories.source",
    entityManagerFactoryRef = "bjApprovalSourceEntityManagerFactory",
    transactionManagerRef = "bjApprovalSourceTransactionManager")
@ConditionalOnProperty(prefix = "myapps.bj-approval-data-push", name = "enable",
    havingValue = "true")
public class BjApprovalDataPushSourceConfig {

  /**
   * The URL, credentials and pool settings are bound from spring.datasource.bj-approval-source
   * onto the built DataSource.
   */
  @Bean(name = "bjApprovalSourceDataSource")
  @ConfigurationProperties("spring.datasource.bj-approval-source")
  public DataSource bjApprovalSourceDataSource() {
    return DataSourceBuilder.create().build();
  }

  @Bean("bjApprovalSourceEntityManagerFactory")
  public LocalContainerEntityManagerFactoryBean bjApprovalSourceEntityManagerFactory(
      EntityManagerFactoryBuilder builder,
      @Qualifier("bjApprovalSourceDataSource") DataSource dataSource) {
    // Only entities in the source entities package belong to this persistence unit.
    return builder.dataSource(dataSource)
        .packages("com.synefen.backend.domain.approval.entities.source")
        .build();
  }

  @Bean("bjApprovalSourceTransactionManager")
  public PlatformTransactionManager bjApprovalSourceTransactionManager(
      @Qualifier("bjApprovalSourceEntityManagerFactory") final LocalContainerEntityManagerFactoryBean entityManagerFactoryBean) {
    // getObject() unwraps the factory bean into the EntityManagerFactory that the transaction
    // manager needs.
    return new JpaTransactionManager(entityManagerFactoryBean.getObject());
  }

}
