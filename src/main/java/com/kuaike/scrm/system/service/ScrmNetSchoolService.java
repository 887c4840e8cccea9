package com.kuaike.scrm.system.service;

import com.kuaike.scrm.dal.permission.entity.User;

/**
 * 网校：同步SCRM用户、订单到网校
 */
public interface ScrmNetSchoolService {

    /**
     * SCRM用户姓名或手机号修改后，同步到网校
     */
    void afterModScrmUser(User user);
}
