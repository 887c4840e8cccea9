/*
 * Adds and reads behavior and operation configurations; additions take a ConfDto and return an
 * int, and reads look entries up by int id.
 */
package cn.mirevo.scrm.weixin.recommend.service;

import cn.mirevo.scrm.weixin.recommend.dto.req.ConfDto;

import com.kuaike.scrm.dal.activity.entity.BehaviorConf;
import com.kuaike.scrm.dal.activity.entity.OpConf;

import java.util.List;
import java.util.Map;

public interface ConfService {

    int addBehaviorConf(ConfDto dto);

    int addOpconf(ConfDto dto);


    BehaviorConf getBehaviorConf(int behaviorId);

    List<BehaviorConf> getBehaviorConfs(List<Integer> ids);

    Map<Integer, BehaviorConf> getBehaviorMap();


    OpConf getOpConf(int behaviorId);

    /**
     * List overload of getOpConf for fetching several entries in one call.
     */
    List<OpConf> getOpConf(List<Integer> ids);
}
