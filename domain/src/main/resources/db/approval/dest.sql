-- 审批推送目标库: 政务服务统计
CREATE TABLE IF NOT EXISTS bjga_service_statistic_ods (
    projectno VARCHAR(64) PRIMARY KEY,
    task_name VARCHAR(255),
    task_type INT,
    applyer_name VARCHAR(64),
    applyer_code VARCHAR(32),
    orgname VARCHAR(255),
    police_station VARCHAR(255),
    transaction_state INT,
    apply_date DATETIME
);
