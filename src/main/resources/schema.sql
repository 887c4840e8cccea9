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

-- Settings of a business (SettingService).
CREATE TABLE IF NOT EXISTS system_param (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    param_name VARCHAR(64) NOT NULL,
    param_value VARCHAR(512),
    UNIQUE KEY uk_biz_param (biz_id, param_name)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS app_bindings (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    app_code VARCHAR(64) NOT NULL,
    is_open INT NOT NULL DEFAULT 1,
    UNIQUE KEY uk_biz_app (biz_id, app_code)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    corp_id VARCHAR(64),
    num VARCHAR(64) NOT NULL,
    name VARCHAR(128),
    wework_user_id VARCHAR(64),
    wework_digit_id VARCHAR(64),
    UNIQUE KEY uk_num (num),
    KEY idx_digit_id (wework_digit_id)
) DEFAULT CHARSET = utf8mb4;

-- Hosted (VIP) accounts, as their devices report them.
CREATE TABLE IF NOT EXISTS vip_wework_authorize_account (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64),
    wework_user_num VARCHAR(64) NOT NULL,
    is_deleted INT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_account (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    wework_id VARCHAR(64) NOT NULL,
    wework_user_num VARCHAR(64),
    nickname VARCHAR(128),
    avatar VARCHAR(512),
    UNIQUE KEY uk_wework_id (wework_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_contact (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    wework_id VARCHAR(64) NOT NULL,
    contact_id VARCHAR(64) NOT NULL,
    nickname VARCHAR(128),
    remark VARCHAR(128),
    avatar VARCHAR(512),
    is_deleted INT NOT NULL DEFAULT 0,
    KEY idx_wework_contact (wework_id, contact_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_alias_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    wework_id VARCHAR(64) NOT NULL,
    nickname VARCHAR(128),
    avatar VARCHAR(512),
    KEY idx_wework_id (wework_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_report_chat_room (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    chat_room_id VARCHAR(64) NOT NULL,
    name VARCHAR(128),
    owner VARCHAR(64),
    is_deleted INT NOT NULL DEFAULT 0,
    KEY idx_chat_room_id (chat_room_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_chat_room_relation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    chat_room_id VARCHAR(64) NOT NULL,
    member_id VARCHAR(64) NOT NULL,
    remark VARCHAR(128),
    is_deleted INT NOT NULL DEFAULT 0,
    KEY idx_chat_room_id (chat_room_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_conversation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    wework_id VARCHAR(64) NOT NULL,
    con_id VARCHAR(64) NOT NULL,
    con_type INT NOT NULL,
    is_deleted INT NOT NULL DEFAULT 0,
    KEY idx_con_id (con_id)
) DEFAULT CHARSET = utf8mb4;

-- Chat messages of the hosted accounts, stored by the messaging layer (WeworkCommonMessageService).
CREATE TABLE IF NOT EXISTS vip_wework_message (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    request_id VARCHAR(64) NOT NULL,
    unique_id VARCHAR(64),
    msg_id VARCHAR(64),
    app_info VARCHAR(128),
    corp_id VARCHAR(64),
    wework_id VARCHAR(64),
    con_type INT,
    con_id VARCHAR(64),
    owner VARCHAR(64),
    external_flag INT,
    sender_id VARCHAR(64),
    sender_name VARCHAR(128),
    send_time DATETIME,
    is_send INT,
    content_type INT,
    content TEXT,
    content_base64 TEXT,
    file_url VARCHAR(512),
    file_name VARCHAR(255),
    transcode_file_url VARCHAR(512),
    file_status INT,
    is_revoke INT,
    quote_msg_request_id VARCHAR(64),
    KEY idx_request_id (request_id)
) DEFAULT CHARSET = utf8mb4;

-- Auto-replies of the hosted accounts: the reply, its keyword and the accounts it applies to.
CREATE TABLE IF NOT EXISTS vip_auto_reply (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    node_id BIGINT,
    num VARCHAR(64),
    relation_type INT NOT NULL,
    reply_type INT NOT NULL,
    request VARCHAR(512),
    message TEXT,
    digest VARCHAR(64),
    enabled INT NOT NULL DEFAULT 1,
    is_deleted INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_auto_reply_word (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    node_id BIGINT,
    num VARCHAR(64),
    auto_reply_id BIGINT NOT NULL,
    keyword VARCHAR(512) NOT NULL,
    type INT NOT NULL,
    is_deleted INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_auto_reply_id (auto_reply_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_auto_reply_wework (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    num VARCHAR(64),
    auto_reply_id BIGINT NOT NULL,
    wework_id VARCHAR(64) NOT NULL,
    type INT,
    is_deleted INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_auto_reply_id (auto_reply_id),
    KEY idx_wework_id (wework_id)
) DEFAULT CHARSET = utf8mb4;
