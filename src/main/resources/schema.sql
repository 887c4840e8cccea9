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

-- Approval (003), data init (009) and net school (010)

CREATE TABLE IF NOT EXISTS flow_template_detail (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    template_id VARCHAR(255),
    template_type INT,
    template_info TEXT,
    create_by BIGINT,
    create_time DATETIME,
    update_by BIGINT,
    update_time DATETIME,
    KEY idx_biz_id_template_id (biz_id,template_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS flow_inst_detail (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    sp_no VARCHAR(255),
    template_id VARCHAR(255),
    param TEXT,
    resp TEXT,
    create_by BIGINT,
    create_time DATETIME,
    update_by BIGINT,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS corp_approve_token (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    secret VARCHAR(255),
    access_token VARCHAR(255),
    expire_time DATETIME,
    token VARCHAR(255),
    aes_key VARCHAR(255),
    err_biz_msg VARCHAR(255),
    err_code INT,
    err_time DATETIME,
    err_msg VARCHAR(255),
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_biz_id (biz_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS corp_agent_token (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    corp_id VARCHAR(255),
    agent_id VARCHAR(255),
    secret VARCHAR(255),
    access_token VARCHAR(255),
    expire_time DATETIME,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_corp_id (corp_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS business_customer (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(255),
    name VARCHAR(255),
    corp_id VARCHAR(255),
    pkg_ids VARCHAR(255),
    is_deleted INT,
    create_time DATETIME,
    KEY idx_corp_id (corp_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_corp (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    corp_name VARCHAR(255),
    is_new_dkf INT,
    create_time DATETIME,
    KEY idx_biz_id (biz_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_contact (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    contact_id VARCHAR(255),
    unionid VARCHAR(255),
    customer_num VARCHAR(255),
    name VARCHAR(255),
    avatar VARCHAR(255),
    corp_name VARCHAR(255),
    corp_full_name VARCHAR(255),
    type INT,
    gender INT,
    mobile VARCHAR(255),
    is_deleted INT,
    create_time DATETIME,
    KEY idx_corp_id_contact_id (corp_id,contact_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_contact_relation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    contact_id VARCHAR(255),
    wework_user_id VARCHAR(255),
    is_deleted INT,
    deleted_time DATETIME,
    create_time DATETIME,
    KEY idx_corp_id_contact_id (corp_id,contact_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_contact_mobile (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    contact_id VARCHAR(255),
    wework_user_id VARCHAR(255),
    remark_mobile VARCHAR(255),
    create_time DATETIME,
    KEY idx_corp_id_contact_id (corp_id,contact_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    num VARCHAR(255),
    wework_user_id VARCHAR(255),
    name VARCHAR(255),
    create_time DATETIME,
    KEY idx_corp_id_wework_user_id (corp_id,wework_user_id),
    KEY idx_num (num)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_tab_setting (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(255),
    biz_id BIGINT,
    corp_id VARCHAR(255),
    tab_name VARCHAR(255),
    tab_seq INT,
    tab_type INT,
    status INT,
    create_by BIGINT,
    create_time DATETIME,
    KEY idx_corp_id_tab_name (corp_id,tab_name)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_contact_tag (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    contact_id VARCHAR(255),
    wework_user_id VARCHAR(255),
    tag_id VARCHAR(255),
    create_time DATETIME,
    KEY idx_corp_id_contact_id (corp_id,contact_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_contact_stage (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    contact_id VARCHAR(255),
    wework_user_num VARCHAR(255),
    stage_id BIGINT,
    final_stage_id BIGINT,
    stage_reason_id BIGINT,
    remark VARCHAR(255),
    status INT,
    create_time DATETIME,
    KEY idx_corp_id_contact_id (corp_id,contact_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS customer_stage_reason (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    reason VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS `package` (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    system_id BIGINT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS channel (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    name VARCHAR(255),
    code VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS marketing_plan (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    num VARCHAR(255),
    name VARCHAR(255),
    type INT,
    bg_img VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS marketing_channel (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    plan_id BIGINT,
    channel_id BIGINT,
    num VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS marketing_channel_report (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    plan_id BIGINT,
    channel_id BIGINT,
    customer_num VARCHAR(255),
    app_id VARCHAR(255),
    open_id VARCHAR(255),
    union_id VARCHAR(255),
    contact_id VARCHAR(255),
    uniq_id VARCHAR(255),
    nick_name VARCHAR(255),
    head_url VARCHAR(255),
    country VARCHAR(255),
    province VARCHAR(255),
    city VARCHAR(255),
    ip VARCHAR(255),
    create_time DATETIME,
    KEY idx_corp_id (corp_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS oauth_short_url (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    short_url VARCHAR(255),
    origin_url TEXT,
    create_time DATETIME,
    KEY idx_short_url (short_url)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS marketing_radar (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    num VARCHAR(255),
    title VARCHAR(255),
    url TEXT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS marketing_radar_access_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(255),
    biz_id BIGINT,
    corp_id VARCHAR(255),
    customer_num VARCHAR(255),
    contact_id VARCHAR(255),
    open_id VARCHAR(255),
    uniq_id VARCHAR(255),
    marketing_radar_num VARCHAR(255),
    marketing_radar_share_num VARCHAR(255),
    visitor_nick_name VARCHAR(255),
    visitor_avatar VARCHAR(255),
    visit_begin_time DATETIME,
    visit_end_time DATETIME,
    stay_time BIGINT,
    finish_percent INT,
    create_time DATETIME,
    KEY idx_corp_id (corp_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS marketing_radar_share_detail (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(255),
    biz_id BIGINT,
    share_wework_user_num VARCHAR(255),
    share_user_id BIGINT,
    create_time DATETIME,
    KEY idx_num (num)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dynamic_form (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    num VARCHAR(255),
    name VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dynamic_form_access_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(255),
    biz_id BIGINT,
    corp_id VARCHAR(255),
    customer_num VARCHAR(255),
    dynamic_form_num VARCHAR(255),
    dynamic_form_share_num VARCHAR(255),
    open_id VARCHAR(255),
    contact_id VARCHAR(255),
    nickname VARCHAR(255),
    avatar VARCHAR(255),
    uniq_id VARCHAR(255),
    submit INT,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_corp_id (corp_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dynamic_form_share (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(255),
    biz_id BIGINT,
    wework_user_num VARCHAR(255),
    user_id BIGINT,
    create_time DATETIME,
    KEY idx_num (num)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS dynamic_form_submit (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    access_num VARCHAR(255),
    form_key VARCHAR(255),
    form_value TEXT,
    KEY idx_access_num (access_num)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS meeting (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    num VARCHAR(255),
    title VARCHAR(255),
    type INT,
    meeting_url TEXT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS meeting_join_quit_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    meeting_id BIGINT,
    room_id VARCHAR(255),
    contact_id VARCHAR(255),
    wework_user_num VARCHAR(255),
    bjy_number VARCHAR(255),
    bjy_name VARCHAR(255),
    bjy_avatar VARCHAR(255),
    bjy_mobile VARCHAR(255),
    join_time DATETIME,
    quit_time DATETIME,
    duration INT,
    channel_id BIGINT,
    KEY idx_corp_id_meeting_id (corp_id,meeting_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS meeting_customer_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(255),
    biz_id BIGINT,
    room_id VARCHAR(255),
    meeting_id BIGINT,
    customer_str VARCHAR(255),
    app_id VARCHAR(255),
    open_id VARCHAR(255),
    contact_id VARCHAR(255),
    union_id VARCHAR(255),
    name VARCHAR(255),
    avatar VARCHAR(255),
    bjy_number VARCHAR(255),
    bjy_mobile VARCHAR(255),
    info_id VARCHAR(255),
    total_duration INT,
    max_duration INT,
    arrival_time DATETIME,
    quit_time DATETIME,
    join_count INT,
    send_msg_count INT,
    channel_id BIGINT,
    channel_name VARCHAR(255),
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_biz_id_meeting_id (biz_id,meeting_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS follow_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    wework_user_num VARCHAR(255),
    wework_contact_id VARCHAR(255),
    type INT,
    content TEXT,
    params TEXT,
    create_time DATETIME,
    KEY idx_corp_id (corp_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_fans (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    app_id VARCHAR(255),
    open_id VARCHAR(255),
    union_id VARCHAR(255),
    unique_id VARCHAR(255),
    customer_num VARCHAR(255),
    nickname VARCHAR(255),
    create_time DATETIME,
    KEY idx_corp_id (corp_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_fans_tag (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    fans_id VARCHAR(255),
    official_account_tag_id VARCHAR(255),
    create_time DATETIME,
    KEY idx_fans_id (fans_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    num VARCHAR(255),
    biz_id BIGINT,
    name VARCHAR(255),
    net_school_user_id INT,
    create_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS pay_order (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    order_num VARCHAR(255),
    order_no VARCHAR(255),
    pay_status INT,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_order_num (order_num)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS pay_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    order_num VARCHAR(255),
    order_no VARCHAR(255),
    pay_trade_no VARCHAR(255),
    pay_channel_type INT,
    pay_amount BIGINT,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_pay_trade_no (pay_trade_no),
    KEY idx_order_no (order_no)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS pay_refund_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    order_num VARCHAR(255),
    refund_num VARCHAR(255),
    refund_status INT,
    refund_amount BIGINT,
    offline_refund_amount BIGINT,
    refund_type INT,
    create_by BIGINT,
    create_time DATETIME,
    update_time DATETIME,
    KEY idx_refund_num (refund_num)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS shop_order (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    out_order_id VARCHAR(255),
    create_time DATETIME,
    KEY idx_out_order_id (out_order_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS shop_spu (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    product_id VARCHAR(255),
    out_product_id VARCHAR(255),
    source INT,
    spu_body TEXT,
    net_school_id BIGINT,
    exam_type VARCHAR(255),
    specific_exam VARCHAR(255),
    KEY idx_product_id (product_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS shop_sku (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    product_id VARCHAR(255),
    source INT,
    KEY idx_product_id (product_id)
) DEFAULT CHARSET = utf8mb4;
