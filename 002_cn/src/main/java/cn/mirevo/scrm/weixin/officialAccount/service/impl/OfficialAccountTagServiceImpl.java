/*
 * Manages tags for official accounts. add creates new tag rows for a business customer and rejects
 * the whole request if any name already exists. list returns a page of those tags as id/name pairs
 * and writes the totals back into the request's PageDto. appTagList narrows the operator's
 * manager-permitted app ids, gathers the distinct tag ids their fans carry, and resolves those ids
 * to names within the current corp.
 */
package cn.mirevo.scrm.weixin.officialAccount.service.impl;

import cn.mirevo.scrm.weixin.enums.UserIdentity;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.TagReqDto;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansTagService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountTagService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.dto.TagQueryParam;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountTag;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountTagMapper;
import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;
import com.kuaike.scrm.dal.weworkTag.mapper.WeworkTagMapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * (OfficialAccountTag)表服务实现类
 *
 */
@Service
public class OfficialAccountTagServiceImpl implements OfficialAccountTagService {

    private static final Logger log = LoggerFactory.getLogger(OfficialAccountTagServiceImpl.class);
    @Resource
    private OfficialAccountTagMapper tagMapper;

    @Autowired
    private OperatorService operatorService;
    @Autowired
    private OfficialAccountFansTagService fansTagService;
    @Resource
    private WeworkTagMapper weworkTagMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public int add(TagReqDto params) {
        log.info("addOrMod tag with params={}", params);
        // A null or empty name list is rejected here with IllegalArgumentException, before any
        // filtering.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getTagNames()),
                "tagNames must not be null");
        // Blank entries are dropped, so ["vip", " ", ""] becomes ["vip"].
        List<String> tagNames = params.getTagNames().stream().filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
        // Input made only of blank names becomes empty here and is rejected.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(tagNames),
                "tagNames are invalid");
        params.commonValidate();
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();

        // Looks up names that already exist within this business customer, matching the filtered
        // names.
        TagQueryParam tagQueryParam = TagQueryParam.instance()
                .bizId(params.getBusinessCustomerId())
                .tagNames(tagNames);
        List<OfficialAccountTag> tags = tagMapper.queryList(tagQueryParam);
        List<String> existTagNames = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(tags)) {
            // The descriptions of the matches form the set that each requested name is checked
            // against.
            existTagNames.addAll(tags.stream().map(OfficialAccountTag::getDescription).collect(Collectors.toList()));
        }

        List<OfficialAccountTag> saveTags = Lists.newArrayList();
        // Nothing is written inside this loop. A single existing name throws and ends the call
        // before saveAll, so no tag from the request is stored.
        tagNames.forEach(tagName -> {
            // The stored description is the trimmed name, so " vip " is saved as "vip".
            String name = tagName.trim();
            if (!existTagNames.contains(name)) {
                OfficialAccountTag tag = new OfficialAccountTag();
                tag.setBizId(params.getBusinessCustomerId());
                tag.setCorpId(userInfo.getCorpId());
                tag.setDescription(name);
                tag.setCreatorId(params.getOperatorId());
                saveTags.add(tag);
            } else {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "已有该标签，请选择已有标签");
            }
        });

        // Two equal names in one request both pass the loop above, because it checks only stored
        // names. If the table has a unique key, the batch insert then fails with
        // DuplicateKeyException.
        if (CollectionUtils.isNotEmpty(saveTags)) {
            try {
                tagMapper.saveAll(saveTags);
            } catch (DuplicateKeyException e) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "已经存在相同标签");
            }
        }
        // On success this is the number of rows created, which equals the count of non-blank
        // names.
        return saveTags.size();
    }

    @Override
    public List<IdAndNameDto> list(TagReqDto params) {
        log.info("query tag list with params={}", params);
        params.commonValidate();
        // pageDto may be null. The query then runs unpaged, and the count is still computed but
        // not reported.
        PageDto pageDto = params.getPageDto();
        TagQueryParam tagQueryParam = TagQueryParam.instance().bizId(params.getBusinessCustomerId())
                .query(params.getQuery()).pageDto(pageDto);
        List<OfficialAccountTag> tags = tagMapper.queryList(tagQueryParam);

        int count = tagMapper.count(tagQueryParam);
        // Page metadata is filled in place on the request's PageDto, and the caller reads the
        // total and current-page size from it.
        if (pageDto != null) {
            pageDto.setCount(count);
            pageDto.setCurPageCount(tags == null ? 0 : tags.size());
        }

        if (CollectionUtils.isEmpty(tags)) {
            return Collections.emptyList();
        }
        // The tag id and description become the id and name of each returned pair.
        return tags.stream().map(tag -> new IdAndNameDto(tag.getId(), tag.getDescription()))
                .collect(Collectors.toList());
    }

    @Override
    public List<WeworkTagDto> appTagList(TagReqDto params) {
        log.info("query app tag list with params={}", params);
        Preconditions.checkArgument(params.getOperatorId() != null,
                "operatorId must not be null");
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();

        // Starts from the app ids the operator may access with the manager identity.
        List<String> permitAppIds = operatorService.getPermitAppIds(params.getOperatorId(),
                UserIdentity.MANAGER.getValue());
        // When the caller names app ids, only the intersection is kept. For example, permitted
        // [a,b,c] and requested [b,d] gives [b]. An empty intersection returns an empty list
        // without further queries.
        if (CollectionUtils.isNotEmpty(params.getAppIds())) {
            // 取交集
            permitAppIds.retainAll(params.getAppIds());
            if (CollectionUtils.isEmpty(permitAppIds)) {
                return Collections.emptyList();
            }
        }
        // Distinct tag ids used by fans of the remaining apps. Without any, no name lookup is
        // made.
        List<String> app2PostTagIds = fansTagService.queryDistinctAppPostTagIds(permitAppIds);
        if (CollectionUtils.isEmpty(app2PostTagIds)) {
            return Collections.emptyList();
        }

        // Names are resolved only within the current user's corp. Ids with no match there are
        // simply absent from the map.
        Map<String, String> tagMap = weworkTagMapper.queryTagIdAndName(userInfo.getCorpId(), app2PostTagIds);
        List<WeworkTagDto> result = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(tagMap.values())) {
            // One DTO is built per map entry, in the map's iteration order.
            for (String tagId : tagMap.keySet()) {
                WeworkTagDto tagDto = new WeworkTagDto();
                tagDto.setId(tagId);
                tagDto.setName(tagMap.get(tagId));
                result.add(tagDto);
            }
        }
        return result;
    }
}
