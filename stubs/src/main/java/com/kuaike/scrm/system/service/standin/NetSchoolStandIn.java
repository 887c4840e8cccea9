// Stand-in for the net school, another program of the larger system: one in-process bean serving
// the net-school calls this program makes (a SCRM user's name and mobile changed), keeping the
// net school's copy of each user in memory.
package com.kuaike.scrm.system.service.standin;

import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.system.service.ScrmNetSchoolService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

import org.springframework.stereotype.Component;

/**
 * The net school keeps each SCRM user it is told about under the user's id, with the name and
 * mobile of the latest change.
 */
@Getter
@Component
public class NetSchoolStandIn implements ScrmNetSchoolService {

    private final Map<Long, User> users = new ConcurrentHashMap<>();

    @Override
    public void afterModScrmUser(User user) {
        if (user == null || user.getId() == null) {
            throw new IllegalArgumentException("user id is required");
        }
        User copy = new User();
        copy.setId(user.getId());
        copy.setBizId(user.getBizId());
        copy.setNum(user.getNum());
        copy.setName(user.getName());
        copy.setMobile(user.getMobile());
        users.put(user.getId(), copy);
    }
}
