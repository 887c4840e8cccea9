package cn.mirevo.scrm.weixin.common;

import cn.mirevo.scrm.weixin.enums.MaterialType;
import cn.mirevo.scrm.weixin.enums.OriginalStatus;
import cn.mirevo.scrm.weixin.material.dto.resp.NewsMaterialResultDto;
import cn.mirevo.scrm.weixin.sdk.entity.message.event.job.ArticleCheckResult;
import cn.mirevo.scrm.weixin.sdk.entity.message.event.job.CopyrightCheckResult;
import cn.mirevo.scrm.weixin.sdk.entity.message.event.job.MassSendJobFinishEvent;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.kuaike.common.enums.EnumConstant;
import com.kuaike.scrm.dal.official.massMsg.entity.OfficialAccountMassMessage;
import com.kuaike.scrm.dal.official.massMsg.entity.OfficialAccountMassMessageDetail;
import com.kuaike.scrm.dal.official.massMsg.mapper.OfficialAccountMassMessageDetailMapper;
import com.kuaike.scrm.dal.official.material.dto.MaterialResultDto;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component
public class NewsMessageHelper {

    @Resource
    private OfficialAccountMassMessageDetailMapper massMessageDetailMapper;

    /**
     * Returns an empty map for null or empty input. Details with blank result content add no key,
     * so buildNews treats those messages as having no known result. If two details share a
     * mass-message id, the later one in the list overwrites the earlier one.
     */
    public Map<Long, CopyrightCheckResult> getCopyrightCheckResults(Collection<OfficialAccountMassMessage> massMessages) {
        Map<Long, CopyrightCheckResult> checkResultMap = Maps.newHashMap();
        if(CollectionUtils.isEmpty(massMessages)) return checkResultMap;

        // The filter keeps messages by material type alone, compared case-insensitively with the
        // NEWS value. Non-news messages never reach the mapper query.
        List<OfficialAccountMassMessage> finishedNewsMsg = massMessages.stream().filter(a -> a.getMaterialType().
                equalsIgnoreCase(MaterialType.NEWS.getValue())).collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(finishedNewsMsg)){
            List<OfficialAccountMassMessageDetail> finishedDetails = massMessageDetailMapper.queryOneByMassMsgIds(finishedNewsMsg.stream().
                    map(a -> a.getId()).collect(Collectors.toList()));
            for(OfficialAccountMassMessageDetail finishDetail : finishedDetails){
                String resultContent = finishDetail.getResultContent();
                if(StringUtils.isNotBlank(resultContent)){
                    MassSendJobFinishEvent finishEventDto = JSONObject.parseObject(resultContent,
                            MassSendJobFinishEvent.class);
                    checkResultMap.put(finishDetail.getMassMessageId(), finishEventDto.getCopyrightCheckResult());
                }
            }
        }
        return checkResultMap;
    }


    /**
     * Passes an empty map and no mass message, so every returned item keeps whatever checkState
     * the property copy gave it.
     */
    public List<NewsMaterialResultDto> buildNews(MaterialResultDto material) {
        return buildNews(Maps.newHashMap(), material, null);
    }

    /**
     * Returns an empty list unless the material's type equals the NEWS value ignoring case.
     * isUnknown stays true until a result is found for this message. isAllOriginal is set when the
     * overall state resolves to ORIGINAL. Otherwise per-article results are indexed by position.
     */
    public List<NewsMaterialResultDto> buildNews(Map<Long, CopyrightCheckResult> checkResultMap,
                                                        MaterialResultDto material, OfficialAccountMassMessage massMessage) {
            if (material != null && material.getmType().equalsIgnoreCase(MaterialType.NEWS.getValue())) {
                List<NewsMaterialResultDto> newsMaterialInfo = Lists.newArrayList();
                boolean isAllOriginal = false, isUnknown = true;
                Map<Integer, ArticleCheckResult> indexCheckResult = Maps.newHashMap();
                if (massMessage != null && massMessage.getMaterialType().equals(String.valueOf(MaterialType.NEWS))) {

                    CopyrightCheckResult copyrightCheckResult = checkResultMap.get(massMessage.getId());
                    if(copyrightCheckResult != null) {
                        isUnknown = false;
                        // A check state that getByValue cannot resolve is not ORIGINAL, so it also
                        // falls through to the per-article results.
                        if (OriginalStatus.ORIGINAL != OriginalStatus.getByValue(copyrightCheckResult.getCheckState())) {
                            List<ArticleCheckResult> resultList = copyrightCheckResult.getResultList();
                            if (CollectionUtils.isNotEmpty(resultList)) {
                                // Article indexes are shifted down by one to match the zero-based
                                // loop below, so articleIdx 1 lands on the first sub-news entry.
                                // Duplicate indexes keep the later entry.
                                indexCheckResult = resultList.stream().collect(
                                        Collectors.toMap(a -> a.getArticleIdx() - 1, Function.identity(), (o, n) -> n));
                            }
                        } else isAllOriginal = true;
                    }
                }
                List<MaterialResultDto> subNews = material.getSubNews();
                for (int i = 0; i < subNews.size(); i++) {
                    NewsMaterialResultDto newsMaterialResultDto = new NewsMaterialResultDto();
                    // Copies matching properties from the sub-news entry before the check state is
                    // set, so a copied value survives only when the result is unknown.
                    BeanUtils.copyProperties(subNews.get(i), newsMaterialResultDto);
                    if(!isUnknown) {
                        if (isAllOriginal) {
                            newsMaterialResultDto.setCheckState(EnumConstant.from(OriginalStatus.ORIGINAL));
                        } else {
                            // An article missing from the result list counts as original. For
                            // example, if the overall state is not original and only articleIdx 2
                            // is listed, item 0 gets ORIGINAL and item 1 gets that entry's audit
                            // state.
                            ArticleCheckResult articleCheckResult = indexCheckResult.get(i);
                            if (articleCheckResult == null)
                                newsMaterialResultDto.setCheckState(EnumConstant.from(OriginalStatus.ORIGINAL));
                            else
                                newsMaterialResultDto.setCheckState(EnumConstant.from(OriginalStatus.getByValue(articleCheckResult.getAuditState())));
                        }
                    }
                    newsMaterialInfo.add(newsMaterialResultDto);
                }
                return newsMaterialInfo;
            }
            return Collections.emptyList();
        }
}
