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
    name VARCHAR(64),
    num VARCHAR(64),
    biz_id BIGINT,
    node_id BIGINT,
    is_admin INT NOT NULL DEFAULT 0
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
    biz_id BIGINT,
    user_id BIGINT,
    avatar VARCHAR(512),
    status INT,
    vcode VARCHAR(128),
    qr_code VARCHAR(512),
    UNIQUE KEY uk_num (num),
    KEY idx_digit_id (wework_digit_id)
) DEFAULT CHARSET = utf8mb4;

-- Hosted (VIP) accounts, as their devices report them.
CREATE TABLE IF NOT EXISTS vip_wework_authorize_account (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64),
    wework_user_num VARCHAR(64) NOT NULL,
    is_deleted INT NOT NULL DEFAULT 0,
    num VARCHAR(64),
    end_time DATETIME,
    online INT,
    create_by BIGINT,
    create_time DATETIME,
    update_by BIGINT,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_account (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    wework_id VARCHAR(64) NOT NULL,
    wework_user_num VARCHAR(64),
    nickname VARCHAR(128),
    avatar VARCHAR(512),
    user_id BIGINT,
    login_time DATETIME,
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
    real_name VARCHAR(128),
    corp_name VARCHAR(128),
    description VARCHAR(512),
    is_deleted INT NOT NULL DEFAULT 0,
    KEY idx_wework_contact (wework_id, contact_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_alias_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    wework_id VARCHAR(64) NOT NULL,
    nickname VARCHAR(128),
    avatar VARCHAR(512),
    province VARCHAR(64),
    city VARCHAR(64),
    KEY idx_wework_id (wework_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_report_chat_room (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    chat_room_id VARCHAR(64) NOT NULL,
    name VARCHAR(128),
    owner VARCHAR(64),
    wework_id VARCHAR(64),
    corp_id VARCHAR(64),
    member_list TEXT,
    nickname VARCHAR(128),
    display_name VARCHAR(128),
    notice VARCHAR(1024),
    avatar VARCHAR(512),
    qrcode VARCHAR(512),
    v_create_time DATETIME,
    is_deleted INT NOT NULL DEFAULT 0,
    KEY idx_chat_room_id (chat_room_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_chat_room_relation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    chat_room_id VARCHAR(64) NOT NULL,
    member_id VARCHAR(64) NOT NULL,
    remark VARCHAR(128),
    member_remark VARCHAR(128),
    is_deleted INT NOT NULL DEFAULT 0,
    KEY idx_chat_room_id (chat_room_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_conversation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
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

-- Hosted (VIP) accounts: the seats bought (the licence: how many accounts, until when).
CREATE TABLE IF NOT EXISTS vip_wework_setting (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(64),
    biz_id BIGINT,
    corp_id VARCHAR(64) NOT NULL,
    add_type INT NOT NULL,
    vip_count INT,
    expansion_count INT,
    open_period BIGINT,
    end_time DATETIME,
    original_price BIGINT,
    price BIGINT,
    total_pay BIGINT,
    is_deleted INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    create_time DATETIME,
    update_by BIGINT,
    update_time DATETIME,
    KEY idx_corp (corp_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS business_customer (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    corp_id VARCHAR(64),
    KEY idx_corp (corp_id)
) DEFAULT CHARSET = utf8mb4;

-- Add-friend-by-phone tasks and their numbers (task_type 1: by the hosted accounts), and the
-- hosted accounts' attempts.
CREATE TABLE IF NOT EXISTS tel_add_friend_task (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(64) NOT NULL,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    task_name VARCHAR(255),
    add_type INT,
    task_type INT,
    tag_ids VARCHAR(1024),
    is_distinct INT,
    import_count INT,
    deadline DATETIME,
    expire_time DATETIME,
    file_url VARCHAR(512),
    param_json TEXT,
    channel_nums VARCHAR(1024),
    friend_remark VARCHAR(255),
    welcome_json TEXT,
    is_visible INT NOT NULL DEFAULT 1,
    create_by BIGINT,
    create_time DATETIME,
    update_by BIGINT,
    update_time DATETIME,
    UNIQUE KEY uk_num (num)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS tel_add_friend_task_detail (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(64) NOT NULL,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    task_num VARCHAR(64),
    task_type INT,
    add_type INT,
    tel VARCHAR(32),
    friend_remark VARCHAR(255),
    wework_user_num VARCHAR(64),
    wework_user_name VARCHAR(128),
    user_digit_id VARCHAR(64),
    status INT,
    remark VARCHAR(255),
    request_id VARCHAR(64),
    apply_time DATETIME,
    expire_time DATETIME,
    is_sync INT,
    wework_room_id VARCHAR(64),
    room_digit_id VARCHAR(64),
    member_id VARCHAR(64),
    member_digit_id VARCHAR(64),
    contact_id VARCHAR(64),
    add_time DATETIME,
    create_by BIGINT,
    create_time DATETIME,
    update_by BIGINT,
    update_time DATETIME,
    UNIQUE KEY uk_num (num),
    KEY idx_task (task_num)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_friend_send_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(64),
    biz_id BIGINT,
    corp_id VARCHAR(64),
    task_num VARCHAR(64),
    task_detail_num VARCHAR(64),
    request_id VARCHAR(64),
    wework_user_num VARCHAR(64),
    wework_room_id VARCHAR(64),
    member_id VARCHAR(64),
    user_digit_id VARCHAR(64),
    room_digit_id VARCHAR(64),
    member_digit_id VARCHAR(64),
    mobile VARCHAR(32),
    flow_status INT,
    record_msg VARCHAR(255),
    send_time DATETIME,
    fail_time DATETIME,
    success_time DATETIME,
    is_deleted INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    create_time DATETIME,
    update_by BIGINT,
    update_time DATETIME,
    KEY idx_mobile (biz_id, mobile)
) DEFAULT CHARSET = utf8mb4;

-- Operations asked of the device platform and their results (status 3: finished, response_body JSON).
CREATE TABLE IF NOT EXISTS link_op_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    request_id VARCHAR(64),
    biz_id BIGINT,
    wework_id VARCHAR(64),
    op_type INT,
    status INT,
    request_body TEXT,
    response_body TEXT,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_request_id (request_id)
) DEFAULT CHARSET = utf8mb4;

-- The corps' WeChat Work data: the corp (its own application), contacts, member-contact relations,
-- customer groups and tags.
CREATE TABLE IF NOT EXISTS wework_corp (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    corp_id VARCHAR(64) NOT NULL,
    name VARCHAR(128),
    agent_id INT,
    secret VARCHAR(128),
    UNIQUE KEY uk_corp (corp_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_contact (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    contact_id VARCHAR(64) NOT NULL,
    name VARCHAR(128),
    customer_num VARCHAR(64),
    wework_digit_id VARCHAR(64),
    KEY idx_contact (corp_id, contact_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_contact_relation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(64),
    biz_id BIGINT,
    corp_id VARCHAR(64),
    wework_user_id VARCHAR(64),
    contact_id VARCHAR(64),
    description VARCHAR(255),
    remark_mobiles VARCHAR(255),
    add_time DATETIME,
    is_deleted INT NOT NULL DEFAULT 0,
    KEY idx_relation (corp_id, wework_user_id, contact_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_chat_room (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    wework_room_id VARCHAR(64),
    name VARCHAR(128),
    notice VARCHAR(1024),
    build_room_time DATETIME,
    wework_digit_id VARCHAR(64),
    KEY idx_room (corp_id, wework_room_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_tag (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    corp_id VARCHAR(64),
    tag_id VARCHAR(64),
    name VARCHAR(128)
) DEFAULT CHARSET = utf8mb4;

-- Hosted accounts' device digit ids of external contacts, labels of their groups, message files,
-- messages passed on to the merchants' callbacks and the corps they report.
CREATE TABLE IF NOT EXISTS vip_wework_contact_digit_id (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(64),
    biz_id BIGINT,
    corp_id VARCHAR(64) NOT NULL,
    contact_id VARCHAR(64) NOT NULL,
    wework_digit_id VARCHAR(64),
    create_time DATETIME,
    update_time DATETIME,
    UNIQUE KEY uk_contact (corp_id, contact_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_label (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    label_id VARCHAR(64),
    name VARCHAR(128)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_chat_room_label_relation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    chat_room_id VARCHAR(64),
    label_id VARCHAR(64)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_file (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    unique_id VARCHAR(64),
    corp_id VARCHAR(64),
    file_url VARCHAR(512),
    transcode_file_url VARCHAR(512),
    status INT,
    KEY idx_unique_id (unique_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_merchant_callback_talk_msg (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    request_id VARCHAR(64),
    content TEXT,
    status INT,
    create_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_corporation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    corp_id VARCHAR(64),
    name VARCHAR(128)
) DEFAULT CHARSET = utf8mb4;

-- The delete-friends tool: tasks and the friends each deletes.
CREATE TABLE IF NOT EXISTS vip_tool_del_friend_task (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(64) NOT NULL,
    biz_id BIGINT,
    robot_wework_ids VARCHAR(2048),
    is_canceled INT NOT NULL DEFAULT 0,
    create_by BIGINT,
    create_time DATETIME,
    update_by BIGINT,
    update_time DATETIME,
    UNIQUE KEY uk_num (num)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_tool_del_friend_detail (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(64) NOT NULL,
    biz_id BIGINT,
    task_id BIGINT,
    robot_wework_id VARCHAR(64),
    contact_wework_id VARCHAR(64),
    request_id VARCHAR(64),
    status INT,
    fail_reason VARCHAR(255),
    expect_del_time DATETIME,
    real_del_time DATETIME,
    create_by BIGINT,
    create_time DATETIME,
    update_by BIGINT,
    update_time DATETIME,
    UNIQUE KEY uk_num (num),
    KEY idx_task (task_id),
    KEY idx_request_id (request_id)
) DEFAULT CHARSET = utf8mb4;
