/*
 * At startup, borrows a connection from the baoan data source, creates the database named by
 * db.organization.name if it is absent, and switches that connection's catalog to it. It then runs
 * the classpath script db/organization/schema.sql there and restores the original catalog before
 * the connection is closed. The work runs once, when the bean's properties are set, so an
 * exception from the script fails context startup.
 */
package com.synefen.backend.domain.configs;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;
import org.springframework.stereotype.Component;

/**
 * 组织库(db.organization.name)的表: 与主库在同一服务器, 启动时建库建表(db/organization/schema.sql)
 */
@Component
public class OrganizationSchemaInitializer implements InitializingBean {
    private static final Logger logger = LoggerFactory.getLogger(OrganizationSchemaInitializer.class);

    private final DataSource dataSource;
    private final String organizationDbName;

    public OrganizationSchemaInitializer(@Qualifier("baoanDataSource") DataSource dataSource,
                                         @Value("${db.organization.name}") String organizationDbName) {
        this.dataSource = dataSource;
        this.organizationDbName = organizationDbName;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        try (Connection connection = dataSource.getConnection()) {
            // Remembered so the connection is handed back pointing at its original database;
            // without the restore, later users of the same pooled connection would query the
            // organization database.
            String catalog = connection.getCatalog();
            try (Statement statement = connection.createStatement()) {
                // IF NOT EXISTS lets repeated startups pass, but the schema script runs on every
                // startup too and has to tolerate tables that already exist.
                statement.execute("CREATE DATABASE IF NOT EXISTS `" + organizationDbName + "` DEFAULT CHARSET utf8mb4");
            }
            connection.setCatalog(organizationDbName);
            try {
                ScriptUtils.executeSqlScript(connection, new ClassPathResource("db/organization/schema.sql"));
            } finally {
                // In finally so the catalog is restored even when the script throws.
                connection.setCatalog(catalog);
            }
        }
        logger.info("组织库{}的表已就绪", organizationDbName);
    }
}
