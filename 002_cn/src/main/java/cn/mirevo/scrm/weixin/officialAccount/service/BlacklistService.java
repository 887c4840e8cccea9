/*
 * Declares the blacklist service contract: list and simpleList share the BlacklistReqDto filter,
 * while add and remove each take their own request type and return nothing.
 */
package cn.mirevo.scrm.weixin.officialAccount.service;

import cn.mirevo.scrm.weixin.officialAccount.dto.req.BlacklistAddReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.BlacklistDelReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.BlacklistReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.BlacklistRespDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.BlacklistSimpleRespDto;

import java.util.List;

public interface BlacklistService {
    List<BlacklistRespDto> list(BlacklistReqDto blacklistReqDto);

    void add(BlacklistAddReqDto blacklistReqDto);

    void remove(BlacklistDelReqDto blacklistReqDto);

    /**
     * Takes the same filter type as list but returns the lighter BlacklistSimpleRespDto.
     */
    List<BlacklistSimpleRespDto> simpleList(BlacklistReqDto req);
}
