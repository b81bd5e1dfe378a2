-- 表单数据同步: 平台元数据(表单/数据源/同步设置)、同步队列、删除事件、企业的监管登记
CREATE TABLE IF NOT EXISTS `meta_applications` (
  `id` varchar(64) NOT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `meta_datasources` (
  `id` varchar(64) NOT NULL,
  `config` text,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `meta_forms` (
  `id` varchar(64) NOT NULL,
  `form_id` varchar(64) DEFAULT NULL,
  `table_name` varchar(128) DEFAULT NULL,
  `datasource_id` varchar(64) DEFAULT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `meta_form_sync_targets` (
  `id` varchar(64) NOT NULL,
  `config` text,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `meta_form_syncs` (
  `id` varchar(64) NOT NULL,
  `form_meta_id` varchar(64) DEFAULT NULL,
  `target_id` varchar(64) DEFAULT NULL,
  `config` text,
  `filter_condition` varchar(512) DEFAULT NULL,
  `online` varchar(8) DEFAULT 'TRUE',
  `last_synced_time` datetime(3) DEFAULT NULL,
  `synced_record_count` int NOT NULL DEFAULT 0,
  `note` text,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sync_data_queues` (
  `id` varchar(64) NOT NULL,
  `name` text,
  `data` text,
  `size` int NOT NULL DEFAULT 0,
  `need_sync_file` varchar(8) DEFAULT NULL,
  `form_sync_id` varchar(64) DEFAULT NULL,
  `form_sync_config` text,
  `status` varchar(16) DEFAULT NULL,
  `result` longtext,
  `file_sync_status` varchar(16) DEFAULT NULL,
  `file_sync_result` longtext,
  `short_result` varchar(800) DEFAULT NULL,
  `third_party_reference_id` varchar(128) DEFAULT NULL,
  `retry_count` int NOT NULL DEFAULT 0,
  `created_time` datetime(3) DEFAULT NULL,
  `updated_time` datetime(3) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_sync_data_queues_status` (`status`),
  KEY `idx_sync_data_queues_file_status` (`file_sync_status`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sync_data_logs` (
  `id` varchar(64) NOT NULL,
  `status` varchar(32) DEFAULT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `event_sources` (
  `id` varchar(64) NOT NULL,
  `action` varchar(16) DEFAULT NULL,
  `form_id` varchar(64) DEFAULT NULL,
  `record_id` varchar(64) DEFAULT NULL,
  `created_time` datetime(3) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_event_sources_form` (`form_id`, `action`)
) DEFAULT CHARSET=utf8mb4;

-- 企业登记的监管机构(部门层级ID在组织库 tlk_DepartmentLevel 中)
CREATE TABLE IF NOT EXISTS `tlk_SetSupervise` (
  `domainid` varchar(64) DEFAULT NULL,
  `item_registerPoliceAddressID` varchar(64) DEFAULT NULL,
  KEY `idx_tlk_setsupervise_domain` (`domainid`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sys_log` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `data` text,
  `name` varchar(255) DEFAULT NULL,
  `status` int DEFAULT NULL,
  `message` text,
  `created_time` datetime DEFAULT NULL,
  `category` varchar(128) DEFAULT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sys_messages` (
  `id` varchar(64) NOT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `sys_notices` (
  `id` varchar(64) NOT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;
