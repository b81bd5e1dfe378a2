-- 审批推送源库: 审批业务数据
CREATE TABLE IF NOT EXISTS bj_approval_data (
    id VARCHAR(64) PRIMARY KEY,
    type VARCHAR(255),
    applicant_name VARCHAR(64),
    applicant_id_card_number VARCHAR(32),
    org_name VARCHAR(255),
    police_station VARCHAR(255),
    audit_status VARCHAR(8),
    created_time DATETIME,
    KEY idx_bj_approval_data_created_time (created_time)
);
