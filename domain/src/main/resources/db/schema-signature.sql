-- 电子签章 / 京通靓证
CREATE TABLE IF NOT EXISTS `signature_queues` (
  `id` varchar(64) NOT NULL,
  `version` varchar(16) DEFAULT NULL,
  `template_url` varchar(512) DEFAULT NULL,
  `data` longtext,
  `status` int NOT NULL DEFAULT 0,
  `business_id` varchar(64) DEFAULT NULL,
  `createdTime` datetime DEFAULT NULL,
  `last_processed_time` datetime DEFAULT NULL,
  `certificatedate` datetime DEFAULT NULL,
  `last_processed_result` varchar(512) DEFAULT NULL,
  `jt_code` varchar(128) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_signature_queues_status` (`status`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `signature_queues_document` (
  `id` bigint NOT NULL AUTO_INCREMENT,
  `created` datetime DEFAULT NULL,
  `lastmodified` datetime DEFAULT NULL,
  `data` longtext,
  `operator` varchar(128) DEFAULT NULL,
  `file_url` varchar(512) DEFAULT NULL,
  `stamp_xy` varchar(255) DEFAULT NULL,
  `status` int NOT NULL DEFAULT 0,
  `business_name` varchar(255) DEFAULT NULL,
  `business_type` varchar(16) DEFAULT NULL,
  `business_id` varchar(64) DEFAULT NULL,
  `processed_result` varchar(512) DEFAULT NULL,
  `jt_code` varchar(128) DEFAULT NULL,
  PRIMARY KEY (`id`),
  KEY `idx_signature_queues_document_status` (`status`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `signature_queues_bazgz` (
  `ID` bigint NOT NULL AUTO_INCREMENT,
  `created` datetime DEFAULT NULL,
  `lastmodified` datetime DEFAULT NULL,
  `data` longtext,
  `head_phone` varchar(512) DEFAULT NULL,
  `file_url` varchar(512) DEFAULT NULL,
  `stamp_xy` varchar(255) DEFAULT NULL,
  `status` varchar(8) DEFAULT NULL,
  `business_type` varchar(16) DEFAULT NULL,
  `business_id` varchar(64) DEFAULT NULL,
  `processed_result` varchar(512) DEFAULT NULL,
  `jt_code` varchar(128) DEFAULT NULL,
  PRIMARY KEY (`ID`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tlk_certificate` (
  `ID` varchar(64) NOT NULL,
  `AUTHOR` varchar(64) DEFAULT NULL,
  `CREATED` datetime DEFAULT NULL,
  `LASTMODIFIED` datetime DEFAULT NULL,
  `ITEM_SECURITYNAME` varchar(128) DEFAULT NULL,
  `ITEM_DOCUMENTID` varchar(32) DEFAULT NULL,
  `ITEM_IDADDRESS` varchar(512) DEFAULT NULL,
  `ITEM_CERTIFICATENO` varchar(64) DEFAULT NULL,
  `ITEM_CERTIFICATEFROM` varchar(128) DEFAULT NULL,
  `ITEM_CERTIFICATEDATE` datetime DEFAULT NULL,
  `ITEM_HEADPHOTO` varchar(512) DEFAULT NULL,
  `ITEM_CERTIFICATETYPE` varchar(8) DEFAULT NULL,
  `ITEM_ISCERTIFIED` varchar(8) DEFAULT NULL,
  `ITEM_SIGNATURED_TIME` datetime DEFAULT NULL,
  `ITEM_SIGNATURED_PROCESSED_STATUS` varchar(8) DEFAULT NULL,
  `ITEM_LAST_SIGNATURED_PROCESSED_TIME` datetime DEFAULT NULL,
  `ITEM_LAST_SIGNATURED_PROCESSED_RESULT` varchar(512) DEFAULT NULL,
  `ITEM_ATTACHMENT` varchar(512) DEFAULT NULL,
  PRIMARY KEY (`ID`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tlk_companycertificate` (
  `ID` varchar(64) NOT NULL,
  `ITEM_SOURCE_ID` varchar(64) DEFAULT NULL,
  `ITEM_COMNAME` varchar(255) DEFAULT NULL,
  `ITEM_COMADDRESS` varchar(512) DEFAULT NULL,
  `ITEM_LEGALNAME` varchar(128) DEFAULT NULL,
  `ITEM_FWFW` varchar(128) DEFAULT NULL,
  `ITEM_CLRQ` datetime DEFAULT NULL,
  `ITEM_FZRQ` datetime DEFAULT NULL,
  `ITEM_PZWH` varchar(128) DEFAULT NULL,
  `ITEM_CERTIFICATENUM` varchar(128) DEFAULT NULL,
  `ITEM_ORGANNAME` varchar(255) DEFAULT NULL,
  `ITEM_REGISTEREDCAPITAL` varchar(64) DEFAULT NULL,
  PRIMARY KEY (`ID`),
  KEY `idx_tlk_companycertificate_source` (`ITEM_SOURCE_ID`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tlk_securitysevicek` (
  `ID` varchar(64) NOT NULL,
  `ITEM_LEGALCARDNUMBER` varchar(32) DEFAULT NULL,
  `ITEM_SECURITY_Z_FILE` varchar(512) DEFAULT NULL,
  `ITEM_SECURITY_F_FILE` varchar(512) DEFAULT NULL,
  PRIMARY KEY (`ID`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tlk_scope_namechanges` (
  `ID` varchar(64) NOT NULL,
  `ITEM_LEGAL_CARD_NUM` varchar(32) DEFAULT NULL,
  `ITEM_SECURITY_Z_FILE` varchar(512) DEFAULT NULL,
  `ITEM_SECURITY_F_FILE` varchar(512) DEFAULT NULL,
  PRIMARY KEY (`ID`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tlk_legalchangek` (
  `ID` varchar(64) NOT NULL,
  `ITEM_APPOINTMENTLEGALCARDNUMBER` varchar(32) DEFAULT NULL,
  `ITEM_SECURITY_Z_FILE` varchar(512) DEFAULT NULL,
  `ITEM_SECURITY_F_FILE` varchar(512) DEFAULT NULL,
  PRIMARY KEY (`ID`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tlk_scope_addresschangek` (
  `ID` varchar(64) NOT NULL,
  `ITEM_LEGAL_CARD_NUM` varchar(32) DEFAULT NULL,
  `ITEM_SECURITY_Z_FILE` varchar(512) DEFAULT NULL,
  `ITEM_SECURITY_F_FILE` varchar(512) DEFAULT NULL,
  PRIMARY KEY (`ID`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tlk_securityservicelicensechange` (
  `ID` varchar(64) NOT NULL,
  `ITEM_LEGALIDCARDNUMBER` varchar(32) DEFAULT NULL,
  `ITEM_SECURITY_Z_FILE` varchar(512) DEFAULT NULL,
  `ITEM_SECURITY_F_FILE` varchar(512) DEFAULT NULL,
  PRIMARY KEY (`ID`)
) DEFAULT CHARSET=utf8mb4;
