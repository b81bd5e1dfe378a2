-- 组织库: 监管归属地的系统地址, 部门层级(派出所等)所属的归属地
CREATE TABLE IF NOT EXISTS `tlk_RegionSystem` (
  `item_regionId` varchar(64) NOT NULL,
  `item_systemAdmin` varchar(128) DEFAULT NULL,
  `item_systemURL` varchar(255) DEFAULT NULL,
  `item_systemURLNw` varchar(255) DEFAULT NULL,
  `item_callbackUrl` varchar(255) DEFAULT NULL,
  `item_targetServiceUrl` varchar(255) DEFAULT NULL,
  PRIMARY KEY (`item_regionId`)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `tlk_DepartmentLevel` (
  `id` varchar(64) NOT NULL,
  `ITEM_REGIONId` varchar(64) DEFAULT NULL,
  PRIMARY KEY (`id`)
) DEFAULT CHARSET=utf8mb4;
