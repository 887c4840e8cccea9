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

CREATE TABLE IF NOT EXISTS official_account_message (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    biz_id BIGINT,
    corp_id VARCHAR(255),
    app_id VARCHAR(255),
    open_id VARCHAR(255),
    user_id BIGINT,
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
