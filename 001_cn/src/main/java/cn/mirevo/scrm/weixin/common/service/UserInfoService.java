/*
 * Reads user records and exposes them as UserInfoRespDto objects, as a filtered list or a map
 * keyed by user id, and tells whether a user is a system user.
 */
package cn.mirevo.scrm.weixin.common.service;

import cn.mirevo.scrm.weixin.common.dto.UserInfoRespDto;

import com.kuaike.scrm.dal.official.base.dto.UserQueryParam;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface UserInfoService {


    /**
     * 获取用户详情列表
     */
    List<UserInfoRespDto> queryList(UserQueryParam params);


    /**
     * 返回用户信息详情
     */
    Map<Long, UserInfoRespDto> queryUserInfoMap(Collection<Long> userIds);


    /**
     * 校验是否系统用户
     * @param userId 用户ID
     * @return 是否系统用户
     */
    Boolean checkIsSystemUser(Long userId);

}
