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

CREATE TABLE IF NOT EXISTS user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    name VARCHAR(64),
    mobile VARCHAR(32),
    wework_user_num VARCHAR(64),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS business (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(128),
    corp_id VARCHAR(64),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS pay_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    pay_type VARCHAR(32) NOT NULL,
    open INT NOT NULL DEFAULT 0,
    pay_id VARCHAR(64),
    pay_secret VARCHAR(255),
    pay_cert_url VARCHAR(512),
    app_id VARCHAR(64),
    app_config VARCHAR(2048),
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_biz_type (biz_id, pay_type)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS pay_order (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    order_num VARCHAR(64) NOT NULL,
    total_amount BIGINT NOT NULL DEFAULT 0,
    pay_amount BIGINT NOT NULL DEFAULT 0,
    pay_status INT,
    refund_status INT,
    pay_refund_amount BIGINT NOT NULL DEFAULT 0,
    offline_refund_amount BIGINT NOT NULL DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_order_num (order_num)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS pay_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    order_num VARCHAR(64) NOT NULL,
    total_amount BIGINT,
    amount BIGINT NOT NULL DEFAULT 0,
    status INT,
    pay_channel_type INT,
    pay_info VARCHAR(2048),
    pay_trade_num VARCHAR(64),
    trade_seq VARCHAR(64),
    request_id VARCHAR(64),
    remark VARCHAR(255),
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_order_num (order_num),
    KEY idx_pay_trade_num (pay_trade_num),
    KEY idx_status_time (status, create_time)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS pay_refund_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    order_num VARCHAR(64) NOT NULL,
    request_id VARCHAR(64),
    refund_num VARCHAR(64) NOT NULL,
    pay_refund_num VARCHAR(64),
    refund_type BIGINT,
    refund_amount BIGINT NOT NULL DEFAULT 0,
    offline_refund_amount BIGINT NOT NULL DEFAULT 0,
    refund_status INT,
    fail_reason VARCHAR(512),
    bank_name VARCHAR(128),
    account_name VARCHAR(128),
    transfer_account VARCHAR(128),
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_refund_num (refund_num),
    KEY idx_order_num (order_num)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS shop_order (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    order_id VARCHAR(64),
    out_order_id VARCHAR(64),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_order_id (order_id),
    KEY idx_out_order_id (out_order_id)
) DEFAULT CHARSET = utf8mb4;
