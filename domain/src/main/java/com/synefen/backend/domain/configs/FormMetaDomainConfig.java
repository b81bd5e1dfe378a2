package com.synefen.backend.domain.configs;

/**
 * 表单元数据配置文件
 */
public class FormMetaDomainConfig {
}
