/*
 * Holds JDBC connection settings (url, username, password, driver class) with Lombok-generated
 * accessors.
 */
package com.synefen.runtime.domain.snapshoots;

import lombok.Data;

/**
 * 数据源连接配置(meta_datasources.config 的 JSON)
 */
@Data
public class JdbcConnectionSnapshot {
    private String url;
    private String username;
    private String password;
    private String driverClass;
}
