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
