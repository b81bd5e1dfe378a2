-- 背筛与实名认证: 背筛用户、问题人员记录、背筛执行记录、职员
CREATE TABLE IF NOT EXISTS bg_screening_users (
    pk_id BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id VARCHAR(64),
    idnum VARCHAR(32),
    `name` VARCHAR(64),
    enabled INT DEFAULT 1,
    isCertified VARCHAR(8),
    one_inch_color_white_photo TEXT,
    background_screening_status INT,
    last_background_screening_time DATETIME,
    last_compare_time DATETIME,
    last_bg_screening_result_status INT,
    last_bg_screening_result VARCHAR(255),
    authenticated_status VARCHAR(8),
    authenticated_result VARCHAR(255),
    authenticated_time DATETIME,
    last_modified_time DATETIME,
    KEY idx_bg_screening_users_idnum (idnum)
);

CREATE TABLE IF NOT EXISTS bg_screening_user_results (
    pkId BIGINT AUTO_INCREMENT PRIMARY KEY,
    ID VARCHAR(64),
    TYPE INT,
    CREATED DATETIME,
    lastmodified DATETIME,
    firstcompareTime DATETIME,
    COMPARETIME DATETIME,
    DOMAINID VARCHAR(64),
    QUESTIONTYPE VARCHAR(1024),
    USERID VARCHAR(64),
    SECURITYNAME VARCHAR(64),
    DOCUMENTID VARCHAR(32),
    PHONE VARCHAR(32),
    COMPANYNAME VARCHAR(255),
    DOMAIN_ID VARCHAR(64),
    REGISTERPOLICEADDRESS VARCHAR(255),
    REGISTERPOLICEADDRESSID VARCHAR(64),
    POLICESTATUS VARCHAR(8),
    WORKSTATUS VARCHAR(8),
    COMPANYSTATUS VARCHAR(8),
    Entry_Time DATETIME,
    CAPTURESTATUS INT,
    SCREENINGCOUNT INT,
    KEY idx_bg_screening_user_results_documentid (DOCUMENTID)
);

CREATE TABLE IF NOT EXISTS bg_screening_user_exec_log (
    bg_user_id BIGINT,
    idnum VARCHAR(32),
    type INT,
    question_type INT,
    short_result VARCHAR(1024),
    result TEXT,
    created_time DATETIME
);

CREATE TABLE IF NOT EXISTS employees (
    id_no VARCHAR(32),
    `name` VARCHAR(64),
    phone VARCHAR(32),
    user_id VARCHAR(64),
    domain_id VARCHAR(64),
    item_domain_id VARCHAR(64),
    company_name VARCHAR(255),
    hire_date DATETIME,
    supervise_office VARCHAR(255),
    supervise_office_code VARCHAR(64),
    employed INT
);
