/*
 * Stores and reads behavior and operation configuration rows through two mappers. The add methods
 * turn a request DTO into an entity, joining its list of context field names into one
 * comma-separated string, and insert it. The getters read by id or by id list, and for behaviors
 * also the whole table keyed by id.
 */
package cn.mirevo.scrm.weixin.recommend.service.impl;

import cn.mirevo.scrm.weixin.recommend.dto.req.ConfDto;
import cn.mirevo.scrm.weixin.recommend.service.ConfService;

import com.kuaike.scrm.dal.activity.entity.BehaviorConf;
import com.kuaike.scrm.dal.activity.entity.OpConf;
import com.kuaike.scrm.dal.activity.mapper.BehaviorConfMapper;
import com.kuaike.scrm.dal.activity.mapper.OpConfMapper;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfServiceImpl implements ConfService {

    @Autowired
    BehaviorConfMapper behaviorConfMapper;
    @Autowired
    OpConfMapper opConfMapper;

    @Override
    public int addBehaviorConf(ConfDto params) {
        // Returns the mapper's insert result unchanged; the id from the request is copied onto the
        // entity as given.
        return behaviorConfMapper.insertSelective(buildBehavior(params));
    }

    @Override
    public int addOpconf(ConfDto params) {
        return opConfMapper.insertSelective(buildOp(params));
    }

    @Override
    public BehaviorConf getBehaviorConf(int confId) {
        return behaviorConfMapper.selectByPrimaryKey(confId);
    }

    @Override
    public List<BehaviorConf> getBehaviorConfs(List<Integer> confIds) {
        return behaviorConfMapper.queryList(confIds);
    }

    @Override
    public Map<Integer, BehaviorConf> getBehaviorMap() {
        // Loads every behavior row and keys it by id; Collectors.toMap throws
        // IllegalStateException if two rows share an id, and an empty table gives an empty map.
        return behaviorConfMapper.selectAll().stream()
                .collect(Collectors.toMap(item -> item.getId(), Function.identity()));
    }

    @Override
    public OpConf getOpConf(int confId) {
        return opConfMapper.selectByPrimaryKey(confId);
    }

    @Override
    public List<OpConf> getOpConf(List<Integer> confIds) {
        return opConfMapper.queryList(confIds);
    }

    private BehaviorConf buildBehavior(ConfDto params) {
        BehaviorConf conf = new BehaviorConf();
        conf.setId(params.getId());
        // String.join turns ["userId", "orderId"] into "userId,orderId", and a null list makes it
        // throw NullPointerException. GraphDefineServiceImpl splits this string back on commas
        // when it checks context.
        conf.setContextFields(String.join(",",params.getContextFields()));
        conf.setSystem(params.getSystem());
        conf.setRemark(params.getRemark());
        return conf;
    }

    private OpConf buildOp(ConfDto params) {
        OpConf conf = new OpConf();
        conf.setId(params.getId());
        // Same mapping as buildBehavior, kept as a separate copy for the operation entity.
        conf.setContextFields(String.join(",",params.getContextFields()));
        conf.setSystem(params.getSystem());
        conf.setRemark(params.getRemark());
        return conf;
    }
}
