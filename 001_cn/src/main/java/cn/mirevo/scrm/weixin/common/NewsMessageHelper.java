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


    /**
     * Source of the detail rows whose result content holds the send-finished event as JSON.
     */
    @Resource
    private OfficialAccountMassMessageDetailMapper massMessageDetailMapper;


    /**
     * 查询版权校验结果
     */
    public Map<Long,CopyrightCheckResult> getCopyrightCheckResults(Collection<OfficialAccountMassMessage> massMessages){
        // Returned as-is for empty input, so callers get a mutable map rather than null.
        Map<Long, CopyrightCheckResult> checkResultMap = Maps.newHashMap();
        if(CollectionUtils.isEmpty(massMessages)){
            return checkResultMap;
        }

        List<OfficialAccountMassMessage> finishedNewsMsg = massMessages.stream()
                .filter(a -> a.getMaterialType().equalsIgnoreCase(MaterialType.NEWS.getValue()))
                .collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(finishedNewsMsg)){
            List<OfficialAccountMassMessageDetail> finishedDetails = massMessageDetailMapper
                    .queryOneByMassMsgIds(finishedNewsMsg.stream().map(a -> a.getId()).collect(Collectors.toList()));
            // Rows with blank result content add no entry, so buildNews later leaves their check
            // state unset; if several rows share a mass message id, the last one wins.
            for(OfficialAccountMassMessageDetail finishDetail:finishedDetails){
                String resultContent = finishDetail.getResultContent();
                if(StringUtils.isNotBlank(resultContent)){
                    MassSendJobFinishEvent finishEventDto = JSONObject.parseObject(resultContent, MassSendJobFinishEvent.class);
                    checkResultMap.put(finishDetail.getMassMessageId(),finishEventDto.getCopyrightCheckResult());
                }
            }
        }
        return checkResultMap;
    }


    /**
     * 构造图文信息
     */
    public List<NewsMaterialResultDto> buildNews(MaterialResultDto material){
        // With an empty check map and no mass message, every article's check state stays unset.
        return buildNews(Maps.newHashMap(),
                         material,
                         null);

    }

    public List<NewsMaterialResultDto> buildNews(Map<Long,CopyrightCheckResult> checkResultMap,MaterialResultDto material,OfficialAccountMassMessage massMessage){

        // A null or non-news material yields an immutable empty list.
        if((material != null )&& material.getmType().equalsIgnoreCase(MaterialType.NEWS.getValue())){
            List<NewsMaterialResultDto> newsMaterialInfo = Lists.newArrayList();
            boolean isAllOriginal = false;
            boolean isUnknown = true;
            Map<Integer,ArticleCheckResult> indexCheckResult = Maps.newHashMap();
            // The lookup runs only for a news-type mass message, compared case-sensitively with
            // the enum's string form.
            if(massMessage != null && massMessage.getMaterialType().equals(String.valueOf(MaterialType.NEWS))){ //处理图文信息的检测状态
                CopyrightCheckResult copyrightCheckResult = checkResultMap.get(massMessage.getId());
                if(copyrightCheckResult != null){
                    isUnknown = false;
                    if(OriginalStatus.ORIGINAL == OriginalStatus.getByValue(copyrightCheckResult.getCheckState())){ //如果是原创的，不校验文章检测情况，直接返回原创
                        isAllOriginal = true;
                    }else{
                        //构造图文信息检测状态
                        List<ArticleCheckResult> resultList = copyrightCheckResult.getResultList();
                        if(CollectionUtils.isNotEmpty(resultList)){
                            // Article indexes in the result start at 1, so articleIdx 1 maps to
                            // key 0, the first sub-news entry; on duplicate indexes the later
                            // result replaces the earlier.
                            indexCheckResult = resultList.stream().collect(Collectors.toMap(a->a.getArticleIdx() - 1, Function.identity(),(o,n)->n));
                        }
                    }

                }
            }
            List<MaterialResultDto> subNews = material.getSubNews();
            for(int i=0;i< subNews.size();i++){
                NewsMaterialResultDto newsMaterialResultDto = new NewsMaterialResultDto();
                // Copies matching bean properties from the sub-news entry; checkState is set
                // afterwards only when a result is known.
                BeanUtils.copyProperties(subNews.get(i),newsMaterialResultDto);
                if(!isUnknown){
                    if(isAllOriginal){
                        newsMaterialResultDto.setCheckState(EnumConstant.from(OriginalStatus.ORIGINAL));
                    }else{
                        //如果文章检测为空，使用原创状态
                        ArticleCheckResult articleCheckResult = indexCheckResult.get(i);
                        if(articleCheckResult == null){
                            newsMaterialResultDto.setCheckState(EnumConstant.from(OriginalStatus.ORIGINAL));
                        }else{
                            // The key is the loop index, so the second sub-news (i = 1) takes the
                            // result whose articleIdx was 2, mapped through
                            // OriginalStatus.getByValue.
                            newsMaterialResultDto.setCheckState(EnumConstant.from(OriginalStatus.getByValue(articleCheckResult.getAuditState())));
                        }
                    }
                }
                newsMaterialInfo.add(newsMaterialResultDto);
            }
            return newsMaterialInfo;
        }
        return Collections.emptyList();
    }


}
