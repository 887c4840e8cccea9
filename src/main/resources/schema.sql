-- Tables of the entities in com.kuaike.scrm.dal; loaded by scripts/services.sh.

CREATE TABLE IF NOT EXISTS platform_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_id VARCHAR(64) NOT NULL,
    verify_ticket VARCHAR(255),
    access_token VARCHAR(512),
    token_expire_time DATETIME,
    jsapi_ticket VARCHAR(512),
    jsapi_ticket_expire_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_app_id (app_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    app_id VARCHAR(64) NOT NULL,
    auth_status INT NOT NULL DEFAULT 1,
    access_token VARCHAR(512),
    refresh_token VARCHAR(512),
    token_expire_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_app_id (app_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_operator (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_id VARCHAR(64) NOT NULL,
    user_id BIGINT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_fans_token (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_id VARCHAR(64) NOT NULL,
    open_id VARCHAR(64) NOT NULL,
    access_token VARCHAR(512),
    refresh_token VARCHAR(512),
    token_expire_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_app_open (app_id, open_id),
    KEY idx_expire (token_expire_time)
) DEFAULT CHARSET = utf8mb4;

-- E-contracts (com.kuaike.scrm.dal.contract, dal.sms.PartnerInfo, dal.app)

CREATE TABLE IF NOT EXISTS contract_company (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(64) NOT NULL,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64),
    company_name VARCHAR(255),
    company_address VARCHAR(512),
    corporate_account VARCHAR(128),
    customer_service_tel VARCHAR(64),
    open_corp_id VARCHAR(64),
    is_deleted INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_num (num),
    KEY idx_biz (biz_id),
    KEY idx_corp (corp_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS contract_company_signature (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64),
    signature_img_url VARCHAR(512),
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_biz (biz_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS contract_corp_verify_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64),
    fdd_open_id VARCHAR(128),
    customer_id VARCHAR(64),
    transaction_no VARCHAR(64),
    verify_url VARCHAR(512),
    verify_status INT NOT NULL DEFAULT 0,
    cert_status INT NOT NULL DEFAULT 0,
    auto_sign_authorize_status INT NOT NULL DEFAULT 0,
    verify_info TEXT,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_biz (biz_id),
    KEY idx_fdd_open_id (fdd_open_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS contract_customer_verify_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64),
    fdd_open_id VARCHAR(128),
    customer_id VARCHAR(64),
    transaction_no VARCHAR(64),
    verify_status INT,
    cert_status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_biz_open (biz_id, fdd_open_id),
    KEY idx_customer (customer_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS contract_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64),
    contract_id VARCHAR(64),
    template_id VARCHAR(64),
    origin_contract_id VARCHAR(64),
    contract_type INT,
    doc_title VARCHAR(255),
    parameter_map TEXT,
    corp_customer_id VARCHAR(64),
    corp_sign_status INT NOT NULL DEFAULT 0,
    personal_customer_id VARCHAR(64),
    personal_sign_status INT NOT NULL DEFAULT 0,
    customer_name VARCHAR(128),
    status INT NOT NULL DEFAULT 0,
    is_archived INT NOT NULL DEFAULT 0,
    remark VARCHAR(512),
    transaction_no VARCHAR(64),
    fdd_sign_url VARCHAR(512),
    view_url VARCHAR(512),
    download_url VARCHAR(512),
    sign_time VARCHAR(32),
    business_data_type INT,
    business_data_id BIGINT,
    business_data_no VARCHAR(64),
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_biz_contract (biz_id, contract_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS contract_order_customer_ext_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64),
    customer_num VARCHAR(64),
    order_no VARCHAR(64),
    id_no VARCHAR(64),
    exam_ticket_number VARCHAR(64),
    mail VARCHAR(128),
    wechat VARCHAR(128),
    address VARCHAR(512),
    emergency_contact_name VARCHAR(64),
    emergency_contact_relation VARCHAR(64),
    emergency_contact_phone VARCHAR(64),
    emergency_contact_address VARCHAR(512),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_biz_customer_order (biz_id, customer_num, order_no)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS contract_template (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64),
    template_id VARCHAR(64),
    template_name VARCHAR(255),
    doc_url VARCHAR(512),
    template_type INT,
    used_type INT,
    enabled_status INT,
    is_deleted INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_biz_template (biz_id, template_id),
    KEY idx_template (template_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS order_contract (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(64) NOT NULL,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64),
    order_no VARCHAR(64),
    customer_num VARCHAR(64),
    template_id VARCHAR(64),
    template_name VARCHAR(255),
    param_map TEXT,
    order_detail_url VARCHAR(512),
    contract_id VARCHAR(64),
    fdd_sign_url VARCHAR(512),
    sign_url_create_time DATETIME,
    view_url VARCHAR(512),
    download_url VARCHAR(512),
    corp_sign_status INT NOT NULL DEFAULT 0,
    personal_sign_status INT NOT NULL DEFAULT 0,
    sign_time VARCHAR(32),
    status INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_num (num),
    KEY idx_biz_order (biz_id, order_no),
    KEY idx_biz_contract (biz_id, contract_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS partner_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64),
    partner_id VARCHAR(64) NOT NULL,
    partner_key VARCHAR(128),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_partner (partner_id),
    KEY idx_biz (biz_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS app (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(64) NOT NULL,
    name VARCHAR(128),
    is_release INT NOT NULL DEFAULT 0,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_code (code)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS app_bindings (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    app_code VARCHAR(64) NOT NULL,
    is_open INT NOT NULL DEFAULT 0,
    config_json TEXT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_biz_app (biz_id, app_code)
) DEFAULT CHARSET = utf8mb4;
