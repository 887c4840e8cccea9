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
    corp_id VARCHAR(64),
    node_id BIGINT,
    app_id VARCHAR(64) NOT NULL,
    user_name VARCHAR(64),
    nick_name VARCHAR(128),
    alias VARCHAR(64),
    head_img VARCHAR(512),
    principal_name VARCHAR(128),
    qrcode_url VARCHAR(512),
    signature VARCHAR(512),
    service_type INT,
    verify_type INT,
    business_info INT,
    function_info VARCHAR(512),
    auth_status INT NOT NULL DEFAULT 1,
    access_token VARCHAR(512),
    refresh_token VARCHAR(512),
    token_expire_time DATETIME,
    auth_time DATETIME,
    deauth_time DATETIME,
    creator_id BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_app_id (app_id),
    KEY idx_biz_id (biz_id),
    KEY idx_user_name (user_name)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_operator (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    app_id VARCHAR(64) NOT NULL,
    user_id BIGINT,
    user_identity INT,
    creator_id BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_app_user (app_id, user_id),
    KEY idx_user_id (user_id),
    KEY idx_biz_id (biz_id)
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

CREATE TABLE IF NOT EXISTS official_account_permissions (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    description VARCHAR(128),
    is_essential INT NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

-- WeChat open platform's function sets of an official account (func_info funcscope_category ids);
-- essential: the sets whose APIs this program's jobs call
INSERT IGNORE INTO official_account_permissions (id, description, is_essential) VALUES
    (1, '消息管理权限', 1), (2, '用户管理权限', 1), (3, '帐号服务权限', 1), (4, '网页服务权限', 1),
    (5, '微信小店权限', 0), (6, '微信多客服权限', 0), (7, '群发与通知权限', 1), (8, '微信卡券权限', 0),
    (9, '微信扫一扫权限', 0), (10, '微信连WIFI权限', 0), (11, '素材管理权限', 1), (12, '微信摇周边权限', 0),
    (13, '微信门店权限', 0), (15, '自定义菜单权限', 1), (22, '城市服务接口权限', 0), (23, '广告管理权限', 0),
    (24, '开放平台帐号管理权限', 0), (26, '微信电子发票权限', 0), (27, '快速注册小程序权限', 0), (33, '小程序管理权限', 0);

CREATE TABLE IF NOT EXISTS official_account_industry (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    code VARCHAR(16) NOT NULL,
    first_industry VARCHAR(64),
    second_industry VARCHAR(64),
    UNIQUE KEY uk_code (code)
) DEFAULT CHARSET = utf8mb4;

-- WeChat template-message industry codes (api_set_industry)
INSERT IGNORE INTO official_account_industry (code, first_industry, second_industry) VALUES
    ('1', 'IT科技', '互联网/电子商务'), ('2', 'IT科技', 'IT软件与服务'), ('3', 'IT科技', 'IT硬件与设备'),
    ('4', 'IT科技', '电子技术'), ('5', 'IT科技', '通信与运营商'), ('6', 'IT科技', '网络游戏'),
    ('7', '金融业', '银行'), ('8', '金融业', '基金理财信托'), ('9', '金融业', '保险'),
    ('10', '餐饮', '餐饮'), ('11', '酒店旅游', '酒店'), ('12', '酒店旅游', '旅游'),
    ('13', '运输与仓储', '快递'), ('14', '运输与仓储', '物流'), ('15', '运输与仓储', '仓储'),
    ('16', '教育', '培训'), ('17', '教育', '院校'), ('18', '政府与公共事业', '学术科研'),
    ('19', '政府与公共事业', '交警'), ('20', '政府与公共事业', '博物馆'), ('21', '政府与公共事业', '公共事业非盈利机构'),
    ('22', '医药护理', '医药医疗'), ('23', '医药护理', '护理美容'), ('24', '医药护理', '保健与卫生'),
    ('25', '交通工具', '汽车相关'), ('26', '交通工具', '摩托车相关'), ('27', '交通工具', '火车相关'),
    ('28', '交通工具', '飞机相关'), ('29', '房地产', '建筑'), ('30', '房地产', '物业'),
    ('31', '消费品', '消费品'), ('32', '商业服务', '法律'), ('33', '商业服务', '会展'),
    ('34', '商业服务', '中介服务'), ('35', '商业服务', '认证'), ('36', '商业服务', '审计'),
    ('37', '文体娱乐', '传媒'), ('38', '文体娱乐', '体育'), ('39', '文体娱乐', '娱乐休闲'),
    ('40', '印刷', '印刷'), ('41', '其它', '其它');

CREATE TABLE IF NOT EXISTS official_account_tag (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    description VARCHAR(128) NOT NULL,
    creator_id BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_biz_description (biz_id, description)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_msg_template (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    app_id VARCHAR(64) NOT NULL,
    template_id VARCHAR(128) NOT NULL,
    title VARCHAR(128),
    primary_industry VARCHAR(64),
    deputy_industry VARCHAR(64),
    content TEXT,
    create_by BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_by BIGINT,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_app_template (app_id, template_id),
    KEY idx_biz_title (biz_id, title)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_template_info (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    app_id VARCHAR(64) NOT NULL,
    public_template_code VARCHAR(64) NOT NULL,
    template_id VARCHAR(128),
    UNIQUE KEY uk_app_code (app_id, public_template_code)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_template_info_extend (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_id VARCHAR(64) NOT NULL,
    template_id VARCHAR(128),
    title VARCHAR(128),
    content TEXT,
    example TEXT,
    primary_industry VARCHAR(64),
    deputy_industry VARCHAR(64),
    KEY idx_app_id (app_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_template_msg (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    app_id VARCHAR(64) NOT NULL,
    open_id VARCHAR(64),
    msg_id VARCHAR(64),
    template_id VARCHAR(128),
    template_data TEXT,
    template_url VARCHAR(1024),
    template_mini_program VARCHAR(1024),
    fail_reason VARCHAR(512),
    job_status VARCHAR(64),
    job_finish_time DATETIME,
    creator_id BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_msg_id (msg_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS black_reason (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    reason VARCHAR(255) NOT NULL
) DEFAULT CHARSET = utf8mb4;

INSERT IGNORE INTO black_reason (id, reason) VALUES
    (1, '发布广告'), (2, '辱骂客服'), (3, '恶意骚扰'), (4, '诈骗'), (5, '其他');

CREATE TABLE IF NOT EXISTS official_account_fans (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    unique_id VARCHAR(32) NOT NULL,
    biz_id BIGINT,
    app_id VARCHAR(64) NOT NULL,
    open_id VARCHAR(64) NOT NULL,
    union_id VARCHAR(64),
    nickname VARCHAR(128),
    note_name VARCHAR(128),
    remark VARCHAR(255),
    head_img_url VARCHAR(512),
    sex INT,
    country VARCHAR(64),
    province VARCHAR(64),
    city VARCHAR(64),
    mobile VARCHAR(32),
    subscribe INT NOT NULL DEFAULT 0,
    subscribe_time DATETIME,
    unsubscribe_time DATETIME,
    is_in_blacklist INT NOT NULL DEFAULT 0,
    black_reason_ids VARCHAR(255),
    ban_reason VARCHAR(255),
    ban_time DATETIME,
    ban_operator_id BIGINT,
    customer_num VARCHAR(64),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    corp_id VARCHAR(255),
    UNIQUE KEY uk_unique_id (unique_id),
    UNIQUE KEY uk_app_open (app_id, open_id),
    KEY idx_union_id (union_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_fans_subscribe_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    official_account_fans_id VARCHAR(32) NOT NULL,
    operate_type INT,
    operate_time DATETIME,
    KEY idx_fans_id (official_account_fans_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_fans_tag (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    official_account_fans_id VARCHAR(32) NOT NULL,
    official_account_tag_id VARCHAR(64) NOT NULL,
    creator_id BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_fans_id (official_account_fans_id),
    KEY idx_tag_id (official_account_tag_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_tag (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    corp_id VARCHAR(64) NOT NULL,
    tag_id VARCHAR(64) NOT NULL,
    name VARCHAR(128),
    UNIQUE KEY uk_corp_tag (corp_id, tag_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(64),
    node_id BIGINT,
    num VARCHAR(64),
    name VARCHAR(128),
    avatar VARCHAR(512),
    mobile VARCHAR(32),
    is_system INT NOT NULL DEFAULT 0,
    wework_user_num VARCHAR(64),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    net_school_user_id INT,
    wework_user_id VARCHAR(64),
    is_admin INT NOT NULL DEFAULT 0,
    UNIQUE KEY uk_num (num)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS organization (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    parent_id BIGINT,
    name VARCHAR(128)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS system_setting (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT NOT NULL,
    name VARCHAR(64) NOT NULL,
    value VARCHAR(1024),
    update_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    UNIQUE KEY uk_biz_name (biz_id, name)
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

-- Payments (012/013: pay config, pay orders and records, refunds, business, shop orders)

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
    customized_agent_id INT,
    customized_secret VARCHAR(128),
    name VARCHAR(128),
    agent_id INT,
    secret VARCHAR(128),
    KEY idx_biz_id (biz_id),
    KEY idx_corp_id (corp_id)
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
    wework_digit_id VARCHAR(64),
    KEY idx_corp_id_contact_id (corp_id,contact_id),
    KEY idx_contact (corp_id, contact_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS wework_contact_relation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    contact_id VARCHAR(255),
    wework_user_id VARCHAR(255),
    is_deleted INT DEFAULT 0,
    deleted_time DATETIME,
    create_time DATETIME,
    num VARCHAR(64),
    description VARCHAR(255),
    remark_mobiles VARCHAR(255),
    add_time DATETIME,
    KEY idx_corp_id_contact_id (corp_id,contact_id),
    KEY idx_relation (corp_id, wework_user_id, contact_id)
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
    wework_digit_id VARCHAR(64),
    gender INT,
    mobile VARCHAR(32),
    avatar VARCHAR(512),
    qr_code VARCHAR(512),
    vcode VARCHAR(64),
    email VARCHAR(128),
    address VARCHAR(256),
    user_id BIGINT,
    status INT,
    KEY idx_corp_id_wework_user_id (corp_id,wework_user_id),
    KEY idx_num (num),
    KEY idx_digit_id (wework_digit_id)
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
    code VARCHAR(255),
    num VARCHAR(64),
    is_deleted INT DEFAULT 0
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
    app_id VARCHAR(64),
    type INT,
    origin_url VARCHAR(2048),
    oauth_url VARCHAR(4096),
    short_url VARCHAR(64) NOT NULL,
    create_time DATETIME,
    update_time DATETIME,
    is_deleted INT NOT NULL DEFAULT 0,
    KEY idx_short_url (short_url),
    KEY idx_origin_url (origin_url(255))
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

-- VIP hosted accounts' auto-replies (015, 016, 018)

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
    is_deleted INT NOT NULL DEFAULT 0,
    real_name VARCHAR(128),
    corp_name VARCHAR(128),
    description VARCHAR(512),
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
    is_deleted INT NOT NULL DEFAULT 0,
    wework_id VARCHAR(64),
    corp_id VARCHAR(64),
    member_list TEXT,
    nickname VARCHAR(128),
    display_name VARCHAR(128),
    notice VARCHAR(1024),
    avatar VARCHAR(512),
    qrcode VARCHAR(512),
    v_create_time DATETIME,
    KEY idx_chat_room_id (chat_room_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_chat_room_relation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    chat_room_id VARCHAR(64) NOT NULL,
    member_id VARCHAR(64) NOT NULL,
    remark VARCHAR(128),
    is_deleted INT NOT NULL DEFAULT 0,
    member_remark VARCHAR(128),
    KEY idx_chat_room_id (chat_room_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS vip_wework_conversation (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    wework_id VARCHAR(64) NOT NULL,
    con_id VARCHAR(64) NOT NULL,
    con_type INT NOT NULL,
    is_deleted INT NOT NULL DEFAULT 0,
    corp_id VARCHAR(64),
    KEY idx_con_id (con_id)
) DEFAULT CHARSET = utf8mb4;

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


CREATE TABLE IF NOT EXISTS official_account_message (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    app_id VARCHAR(255),
    open_id VARCHAR(255),
    user_id BIGINT,
    from_user_id BIGINT,
    msg_id BIGINT,
    servant_session_id BIGINT,
    send_type INT,
    sync_status INT,
    msg_type VARCHAR(255),
    content TEXT,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_client_session (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    app_id VARCHAR(255),
    open_id VARCHAR(255),
    status INT,
    latest_time DATETIME(3),
    expire_time DATETIME(3),
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_servant_session (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    client_session_id BIGINT,
    user_id BIGINT,
    type INT,
    status INT,
    latest_time DATETIME(3),
    expire_time DATETIME(3),
    new_msg_time DATETIME(3),
    is_del INT NOT NULL DEFAULT 0,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_mass_message (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3),
    is_deleted INT NOT NULL DEFAULT 0,
    material_type VARCHAR(255),
    send_status VARCHAR(255),
    send_condition TEXT,
    fail_apps TEXT,
    material_id BIGINT,
    creator_id BIGINT,
    updator_id BIGINT,
    app_ids TEXT,
    send_time DATETIME(3),
    success_apps TEXT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_mass_message_detail (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mass_message_id BIGINT,
    app_id VARCHAR(255),
    msg_id VARCHAR(255),
    send_status VARCHAR(255),
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3),
    result_content TEXT,
    total_count INT,
    success_count INT,
    fail_count INT,
    biz_id BIGINT,
    corp_id VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_mass_message_log (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    mass_message_id BIGINT,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    operator_id BIGINT,
    operate_time DATETIME(3),
    operate_type VARCHAR(255),
    biz_id BIGINT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_material (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    node_id BIGINT,
    group_id BIGINT,
    pid BIGINT DEFAULT 0,
    num INT,
    title TEXT,
    content TEXT,
    digest TEXT,
    author VARCHAR(255),
    cover TEXT,
    url TEXT,
    platform_type INT,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    m_type VARCHAR(255),
    update_by BIGINT,
    creator_id BIGINT,
    modifier_id BIGINT,
    transcode_url TEXT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_material_recycle (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    node_id BIGINT,
    group_id BIGINT,
    pid BIGINT DEFAULT 0,
    num INT,
    title TEXT,
    content TEXT,
    digest TEXT,
    author VARCHAR(255),
    cover TEXT,
    url TEXT,
    platform_type INT,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3),
    m_type VARCHAR(255),
    update_by BIGINT,
    creator_id BIGINT,
    modifier_id BIGINT,
    transcode_url TEXT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_material_file (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    url TEXT,
    url_md5 VARCHAR(255),
    file_format VARCHAR(255),
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3),
    sha1_str VARCHAR(64),
    file_size INT,
    duration BIGINT,
    url2 TEXT,
    url2_md5 VARCHAR(255),
    url3 TEXT,
    url3_md5 VARCHAR(255),
    UNIQUE KEY uk_sha1 (sha1_str)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_material_group (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    node_id BIGINT,
    group_name VARCHAR(255),
    creator_id BIGINT,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    UNIQUE KEY uk_biz_group_name (biz_id, group_name)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_material (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    material_id BIGINT,
    app_id VARCHAR(255),
    media_id VARCHAR(255),
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_material_news (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    official_account_material_id BIGINT,
    num INT,
    url TEXT,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_account_material_file (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    app_id VARCHAR(255),
    url_md5 VARCHAR(255),
    media_id VARCHAR(255),
    url TEXT,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    m_type VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS user_role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    user_id BIGINT,
    role_id BIGINT,
    node_id BIGINT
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

CREATE TABLE IF NOT EXISTS official_acti (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    app_id VARCHAR(64),
    code VARCHAR(64),
    name VARCHAR(255),
    template VARCHAR(8),
    begin_time DATETIME,
    end_time DATETIME,
    cover TEXT,
    location TEXT,
    content MEDIUMTEXT,
    tag_ids TEXT,
    status INT DEFAULT 0,
    process_key VARCHAR(255),
    is_del INT DEFAULT 0,
    creator_id BIGINT,
    modifier_id BIGINT,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    KEY idx_app (app_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_acti_task (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    acti_id BIGINT,
    app_id VARCHAR(64),
    open_id VARCHAR(64),
    status INT DEFAULT 0,
    amount INT DEFAULT 0,
    goal INT,
    phase_goals VARCHAR(255),
    completed_phase_num INT DEFAULT 0,
    has_reward INT DEFAULT 0,
    odd_no VARCHAR(255),
    billboard_url TEXT,
    url_mark VARCHAR(64),
    end_time DATETIME,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    KEY idx_acti_open (acti_id, app_id, open_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_acti_result (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    acti_id VARCHAR(32),
    app_id VARCHAR(64),
    attention_open_id VARCHAR(64),
    task_open_id VARCHAR(64),
    attention_time DATETIME,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    KEY idx_acti (acti_id, app_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_fans_extend (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    app_id VARCHAR(64),
    open_id VARCHAR(64),
    name VARCHAR(255),
    mobile VARCHAR(64),
    province VARCHAR(64),
    city VARCHAR(64),
    address VARCHAR(512),
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    KEY idx_app_open (app_id, open_id)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_menu (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    app_id VARCHAR(255),
    menu_content MEDIUMTEXT,
    is_delete INT DEFAULT 0,
    creator_id BIGINT,
    update_id BIGINT,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_menu_text_reply (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    app_id VARCHAR(255),
    menu_item VARCHAR(255),
    reply_message TEXT,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS logic_auto_reply (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    node_id BIGINT,
    relation_type INT,
    reply_type INT,
    message TEXT,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    is_deleted INT DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS logic_auto_reply_official_account (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    auto_reply_id BIGINT,
    official_account_id VARCHAR(255),
    biz_id BIGINT,
    corp_id VARCHAR(255),
    is_deleted INT DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS logic_auto_reply_word (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    auto_reply_id BIGINT,
    key_word VARCHAR(255),
    type INT,
    question TEXT,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    is_deleted INT DEFAULT 0,
    create_by BIGINT,
    update_by BIGINT,
    create_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3),
    update_time DATETIME(3) DEFAULT CURRENT_TIMESTAMP(3) ON UPDATE CURRENT_TIMESTAMP(3)
) DEFAULT CHARSET = utf8mb4;

-- recommend engine (behaviour graphs), channel QR codes, smart pushes
CREATE TABLE IF NOT EXISTS activity (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    graph_id BIGINT,
    object_id VARCHAR(255),
    priority INT,
    act_status INT,
    act_content TEXT,
    trigger_behaviors VARCHAR(255),
    time_trigger INT,
    time_out DATETIME,
    expire_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS activity_back (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    activity_id BIGINT,
    graph_id BIGINT,
    object_id VARCHAR(255),
    priority INT,
    act_status INT,
    act_content TEXT,
    trigger_behaviors VARCHAR(255),
    time_trigger INT,
    time_out DATETIME,
    expire_time DATETIME,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS activity_graph (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    permanent INT,
    priority INT,
    begin_time DATETIME,
    end_time DATETIME,
    activity_effective_period BIGINT,
    act_content TEXT,
    repeatable INT,
    activity_mode INT,
    trigger_behaviors VARCHAR(255),
    graph_status INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS behavior_conf (
    id INT AUTO_INCREMENT PRIMARY KEY,
    context_fields VARCHAR(255),
    `system` INT,
    remark VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS op_conf (
    id INT AUTO_INCREMENT PRIMARY KEY,
    context_fields VARCHAR(255),
    `system` INT,
    remark VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS behavior_match (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    record_id BIGINT,
    conf_id INT,
    object_id VARCHAR(255),
    graph_id BIGINT,
    activity_id BIGINT,
    from_id INT,
    to_id INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS behavior_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    conf_id INT,
    object_id VARCHAR(255),
    behavior_time DATETIME,
    behavior_context TEXT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS graph_behavior (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    graph_id BIGINT,
    conf_id INT
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS op_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    activity_id BIGINT,
    graph_id BIGINT,
    node_id INT,
    object_id VARCHAR(255),
    behavior_id BIGINT,
    behavior_conf_id INT,
    conf_id INT,
    op_context TEXT,
    op_status INT,
    op_day INT,
    error_msg VARCHAR(255),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_channel_qrcode (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    app_id VARCHAR(255),
    channel_id BIGINT,
    qrcode_name VARCHAR(255),
    mark_id VARCHAR(255),
    url VARCHAR(255),
    tag_ids VARCHAR(255),
    is_del INT DEFAULT 0,
    creator_id BIGINT,
    updator_id BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_channel_qrcode_stat (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    app_id VARCHAR(255),
    open_id VARCHAR(255),
    official_channel_qrcode_id BIGINT,
    channel_id BIGINT,
    is_subscribe INT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_wise_recommend (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    app_id VARCHAR(255),
    theme VARCHAR(255),
    behavior_type INT,
    trigger_condition TEXT,
    condition_display TEXT,
    content TEXT,
    graph_id BIGINT,
    status INT,
    is_permanent INT,
    repeatable INT,
    begin_time DATETIME,
    end_time DATETIME,
    is_del INT DEFAULT 0,
    creator_id BIGINT,
    updator_id BIGINT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    update_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS official_wise_recommend_record (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    app_id VARCHAR(255),
    open_id VARCHAR(255),
    wise_recommend_id BIGINT,
    behavior_type INT,
    op_conf_id INT,
    op_record_id BIGINT,
    op_status INT,
    op_time DATETIME,
    recommend_content TEXT,
    callback_context TEXT,
    error_msg VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;


-- the engine's behaviours (RecommendConf: 1 time-out, 2 follow, 3 message, 4 menu click, 5 channel
-- QR scan) with the context fields each brings (RecommendService.trigger, SysBehavior), and its
-- one operation, 3: a reply to the fan, which reads appId, openId, nickname and content
INSERT IGNORE INTO behavior_conf (id, context_fields, `system`, remark) VALUES
    (1, 'timeOut', 1, '超时'),
    (2, 'appId,openId,nickname', 1, '关注公众号'),
    (3, 'appId,openId,nickname', 1, '发送消息'),
    (4, 'appId,openId,nickname,menuKey', 1, '点击菜单'),
    (5, 'appId,openId,nickname,qrId', 1, '扫描渠道二维码');
INSERT IGNORE INTO op_conf (id, context_fields, `system`, remark) VALUES
    (3, 'appId,openId,nickname,content', 1, '回复消息');
