/*
 * Spring service that switches one auto-reply record on or off. It checks the request fields,
 * builds a partial VipAutoReply holding only the id, the flag and the audit fields, and writes it
 * with a selective primary-key update. Other columns of the record stay as they were.
 */
package cn.mirevo.scrm.vip.reply.service.impl;

import cn.mirevo.scrm.vip.reply.dto.req.ReplyEnabledReq;
import cn.mirevo.scrm.vip.reply.service.CommonReplyService;

import com.google.common.base.Preconditions;
import com.kuaike.scrm.dal.permission.mapper.UserMapper;
import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReply;
import com.kuaike.scrm.dal.vip.reply.mapper.VipAutoReplyMapper;
import com.kuaike.scrm.dal.vip.reply.mapper.VipAutoReplyWordMapper;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommonReplyServiceImpl implements CommonReplyService {

    private static final Logger log = LoggerFactory.getLogger(CommonReplyServiceImpl.class);
    @Autowired
    private VipAutoReplyMapper vipAutoReplyMapper;
    @Autowired
    private VipAutoReplyWordMapper vipAutoReplyWordMapper;
    @Autowired
    private UserMapper userMapper;

    @Override
    public void updateEnabled(ReplyEnabledReq params) {
        log.info("update reply enabled with params={}", params);
        // Each check throws IllegalArgumentException with its message before anything is written.
        Preconditions.checkArgument(params != null, "参数为空");
        Preconditions.checkArgument(params.getId() != null, "ID为空");
        Preconditions.checkArgument(params.getEnabled() != null, "enabled为空");
        Preconditions.checkArgument(params.getOperatorId() != null, "操作者为空");

        VipAutoReply reply = new VipAutoReply();
        reply.setId(params.getId());
        // Any non-zero value is stored as 1, so 5 becomes 1 and 0 stays 0.
        reply.setEnabled(params.getEnabled() != 0 ? 1 : 0);
        reply.setUpdateBy(params.getOperatorId());
        reply.setUpdateTime(new Date());
        // A selective update writes only the non-null fields set above. The returned row count is
        // not read, so an id that matches no row completes without error.
        vipAutoReplyMapper.updateByPrimaryKeySelective(reply);
    }
}
