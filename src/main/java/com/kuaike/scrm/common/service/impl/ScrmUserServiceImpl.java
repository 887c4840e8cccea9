/*
 * Reads users from the user table. getNameByIds fetches names for many ids with one IN query, and
 * getWeworkUserNumByUserId fetches one user's WeWork user number by primary key.
 */
package com.kuaike.scrm.common.service.impl;

import com.kuaike.scrm.common.service.ScrmUserService;
import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.dal.permission.mapper.UserMapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

@Service
public class ScrmUserServiceImpl implements ScrmUserService {

    @Autowired
    private UserMapper userMapper;

    @Override
    public Map<Long, String> getNameByIds(Collection<Long> userIds) {
        Map<Long, String> names = new HashMap<>();
        // Null or empty ids return an empty map at once, so no IN query with an empty value list
        // is built.
        if (CollectionUtils.isEmpty(userIds)) {
            return names;
        }
        Example example = new Example(User.class);
        example.createCriteria().andIn("id", userIds);
        // Ids with no row are simply absent from the map; for ids [1, 9] where only 1 exists, the
        // result has one entry.
        for (User user : userMapper.selectByExample(example)) {
            names.put(user.getId(), user.getName());
        }
        return names;
    }

    @Override
    public String getWeworkUserNumByUserId(Long userId) {
        // A null id and a missing user both give null rather than an exception.
        User user = userId == null ? null : userMapper.selectByPrimaryKey(userId);
        return user == null ? null : user.getWeworkUserNum();
    }
}
