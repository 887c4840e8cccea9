/*
 * Maps permission User rows from UserMapper into UserInfoRespDto objects. queryList and
 * queryUserInfoMap both fetch users and convert each with the private from method, returning a
 * list or an id-keyed map. checkIsSystemUser loads a single user by primary key and reads its
 * isSystem flag.
 */
package cn.mirevo.scrm.weixin.common.service.impl;

import cn.mirevo.scrm.weixin.common.dto.UserInfoRespDto;
import cn.mirevo.scrm.weixin.common.service.UserInfoService;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.kuaike.scrm.dal.official.base.dto.UserQueryParam;
import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.dal.permission.mapper.UserMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UserInfoServiceImpl implements UserInfoService {


    private static final Logger log = LoggerFactory.getLogger(UserInfoServiceImpl.class);

    @Resource
    private UserMapper userMapper;



    /**
     * 获取用户详情列表
     */
    @Override
    public List<UserInfoRespDto> queryList(UserQueryParam params) {
        log.info("query user list with params={}", params);
        // A null params object fails with IllegalArgumentException before any query.
        Preconditions.checkArgument(params != null);
        // Without ids or non-blank query text the mapper is not called and an immutable empty list
        // is returned.
        if (CollectionUtils.isEmpty(params.getIds()) && StringUtils.isBlank(params.getQuery())) {
            return Collections.emptyList();
        }
        List<User> users = userMapper.queryList(params);
        if (CollectionUtils.isEmpty(users)) {
            return Collections.emptyList();
        }

        List<UserInfoRespDto> result = Lists.newArrayList();
        users.forEach(user -> {
            result.add(from(user));
        });
        return result;
    }


    /**
     * Both username and nickname come from the user's name; no other User fields are copied.
     */
    private UserInfoRespDto from(User user){
        UserInfoRespDto dto = new UserInfoRespDto();
        dto.setId(user.getId());
        dto.setUsername(user.getName());
        dto.setNickname(user.getName());
        dto.setAvatar(user.getAvatar());
        dto.setMobile(user.getMobile());
        return dto;
    }


    /**
     * 返回用户信息详情
     */
    @Override
    public Map<Long, UserInfoRespDto> queryUserInfoMap(Collection<Long> userIds) {
        if(CollectionUtils.isEmpty(userIds)){
            return Collections.emptyMap();
        }
        // Duplicate ids collapse into the set before the query, so [1, 1, 2] queries ids 1 and 2.
        Set<Long> uids = Sets.newHashSet(userIds);
        List<User> users = userMapper.getUserInfoByIds(uids);
        if(CollectionUtils.isEmpty(users)){
            return Collections.emptyMap();
        }

        // toMap throws IllegalStateException if the mapper returns two rows with the same id.
        return users.stream().collect(Collectors.toMap(User::getId,this::from));

    }


    /**
     * 校验是否系统用户
     *
     * @param userId 用户ID
     * @return 是否系统用户
     */
    @Override
    public Boolean checkIsSystemUser(Long userId) {
        // A missing user returns false instead of failing.
        User user = userMapper.selectByPrimaryKey(userId);
        if (Objects.isNull(user)) {
            return false;
        }

        // Only an isSystem value of exactly 1 counts; 0, other numbers and null give false.
        return NumberUtils.INTEGER_ONE.equals(user.getIsSystem());
    }
}
