/*
 * Creates the approval tables at startup when the push feature is enabled. Each initializer runs
 * one classpath script against one database: source.sql on the bean named
 * bjApprovalSourceDataSource and dest.sql on bjApprovalDestDataSource. Because the scripts use
 * CREATE TABLE IF NOT EXISTS, running them on every start leaves existing tables and data alone.
 */
package com.synefen.backend.domain.approval.configs;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.DataSourceInitializer;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * 审批推送源库/目标库的表结构: 启动时各自执行 db/approval/ 下的脚本(CREATE TABLE IF NOT EXISTS)
 */
@Configuration
@ConditionalOnProperty(prefix = "myapps.bj-approval-data-push", name = "enable",
    havingValue = "true")
public class BjApprovalDataPushSchemaConfig {

  @Bean
  public DataSourceInitializer bjApprovalSourceDataSourceInitializer(
      @Qualifier("bjApprovalSourceDataSource") DataSource dataSource) {
    return initializer(dataSource, "db/approval/source.sql");
  }

  @Bean
  public DataSourceInitializer bjApprovalDestDataSourceInitializer(
      @Qualifier("bjApprovalDestDataSource") DataSource dataSource) {
    return initializer(dataSource, "db/approval/dest.sql");
  }

  /**
   * DataSourceInitializer runs the populator once its properties are set. The populator does not
   * continue on error by default, so a failing statement stops context startup.
   */
  private static DataSourceInitializer initializer(DataSource dataSource, String script) {
    DataSourceInitializer initializer = new DataSourceInitializer();
    initializer.setDataSource(dataSource);
    initializer.setDatabasePopulator(new ResourceDatabasePopulator(new ClassPathResource(script)));
    return initializer;
  }
}
