/*
 * Both operations get the corp's app token through token(), call WeChat Work, and only after that
 * call returns change the local tag or remark-mobile rows. A WeworkException from the API
 * therefore leaves the local rows as they were. token() reads the corp's CorpAgentToken row and,
 * when the token has expired and a secret is stored, fetches a new one and writes it back before
 * use.
 */
package com.kuaike.scrm.wework.contact.service.impl;

import cn.mirevo.wework.sdk.api.ExternalContactApi;
import cn.mirevo.wework.sdk.api.TokenApi;
import cn.mirevo.wework.sdk.entity.AccessToken;
import cn.mirevo.wework.sdk.exception.WeworkException;

import com.kuaike.scrm.dal.accessToken.entity.CorpAgentToken;
import com.kuaike.scrm.dal.accessToken.mapper.CorpAgentTokenMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkContactMobile;
import com.kuaike.scrm.dal.wework.mapper.WeworkContactMobileMapper;
import com.kuaike.scrm.dal.weworkTag.entity.WeworkContactTag;
import com.kuaike.scrm.dal.weworkTag.mapper.WeworkContactTagMapper;
import com.kuaike.scrm.wework.contact.dto.ModifyRemarkDto;
import com.kuaike.scrm.wework.contact.dto.ModifyTagDto;
import com.kuaike.scrm.wework.contact.service.ContactOpService;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Calls WeChat Work with the corp's app token (renewed with its secret when expired), then brings
 * the local tag and remark-mobile rows in line.
 */
@Service
public class ContactOpServiceImpl implements ContactOpService {

    @Autowired
    private CorpAgentTokenMapper corpAgentTokenMapper;

    @Autowired
    private TokenApi tokenApi;

    @Autowired
    private ExternalContactApi externalContactApi;

    @Autowired
    private WeworkContactTagMapper weworkContactTagMapper;

    @Autowired
    private WeworkContactMobileMapper weworkContactMobileMapper;

    @Override
    public void modifyTag(ModifyTagDto dto) throws WeworkException {
        // A null list counts as empty, both in the API call and in the local loops below.
        List<String> add = dto.getAddTagIds() == null ? Collections.emptyList() : dto.getAddTagIds();
        List<String> remove = dto.getRemoveTagIds() == null ? Collections.emptyList() : dto.getRemoveTagIds();
        externalContactApi.markTag(token(dto.getCorpId()), dto.getWeworkUserId(), dto.getContactId(), add, remove);
        // Each removal deletes with a probe carrying corp, contact, member and tag id; a tag not
        // stored locally simply matches nothing.
        for (String tagId : remove) {
            weworkContactTagMapper.delete(tag(dto, tagId));
        }
        for (String tagId : add) {
            WeworkContactTag tag = tag(dto, tagId);
            // Inserts only when no matching row exists, so re-adding a stored tag, or listing one
            // tag twice in add, still leaves a single row.
            if (weworkContactTagMapper.selectCount(tag) == 0) {
                // bizId and createTime are set after the count, so the lookup matches on the four
                // key fields only.
                tag.setBizId(dto.getBizId());
                tag.setCreateTime(new Date());
                weworkContactTagMapper.insertSelective(tag);
            }
        }
    }

    @Override
    public void modifyRemark(ModifyRemarkDto dto) throws WeworkException {
        externalContactApi.remarkMobiles(token(dto.getCorpId()), dto.getWeworkUserId(), dto.getContactId(),
                dto.getRemarkMobiles());
        WeworkContactMobile probe = new WeworkContactMobile();
        probe.setCorpId(dto.getCorpId());
        probe.setContactId(dto.getContactId());
        probe.setWeworkUserId(dto.getWeworkUserId());
        // Clears every stored mobile of this member-contact pair first, so the request's list
        // replaces the old one; e.g. stored [a, b] and request [b, c] leave rows b and c.
        weworkContactMobileMapper.delete(probe);
        // A null list leaves the pair with no rows after the delete.
        List<String> mobiles = dto.getRemarkMobiles() == null ? Collections.emptyList() : dto.getRemarkMobiles();
        for (String mobile : mobiles) {
            WeworkContactMobile row = new WeworkContactMobile();
            row.setBizId(dto.getBizId());
            row.setCorpId(dto.getCorpId());
            row.setContactId(dto.getContactId());
            row.setWeworkUserId(dto.getWeworkUserId());
            row.setRemarkMobile(mobile);
            row.setCreateTime(new Date());
            weworkContactMobileMapper.insertSelective(row);
        }
    }

    private static WeworkContactTag tag(ModifyTagDto dto, String tagId) {
        WeworkContactTag tag = new WeworkContactTag();
        tag.setCorpId(dto.getCorpId());
        tag.setContactId(dto.getContactId());
        tag.setWeworkUserId(dto.getWeworkUserId());
        tag.setTagId(tagId);
        return tag;
    }

    /**
     * Returns the corp's app token, renewing it first when the stored expiry is missing or not
     * after now and a non-blank secret is stored; with no secret, an expired token is returned as
     * it is.
     */
    private String token(String corpId) {
        CorpAgentToken record = corpAgentTokenMapper.getAccessToken(corpId);
        // No token row for the corp fails with code -1 before any WeChat Work call.
        if (record == null) {
            throw new WeworkException(-1, "no app token for corp " + corpId);
        }
        Date now = new Date();
        // A null expiry counts as expired.
        boolean valid = record.getExpireTime() != null && record.getExpireTime().after(now);
        if (!valid && StringUtils.isNotBlank(record.getSecret())) {
            AccessToken accessToken = tokenApi.getToken(corpId, record.getSecret());
            record.setAccessToken(accessToken.getAccessToken());
            // Expires is in seconds: e.g. 7200 gives now plus 7,200,000 ms. The cast makes the
            // multiply by 1000 run in long arithmetic.
            record.setExpireTime(new Date(now.getTime() + (long) accessToken.getExpires() * 1000));
            record.setUpdateTime(now);
            // Writes the renewed token and expiry back, so later calls reuse it until it expires.
            corpAgentTokenMapper.updateByPrimaryKeySelective(record);
        }
        return record.getAccessToken();
    }
}
