/*
 * Serves the VIP settings pages for an enterprise: the open history and the current open status,
 * resetting accounts whose authorization has expired, and a member's online/offline log. The log
 * is read from Elasticsearch instead of the database. The current user, taken from LoginUtils,
 * gives the corp and biz scope for every method except resetVipUser, which is given its corpId.
 * Opening members, listing them and sending authorization links are passed unchanged to
 * VipWeworkService.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.link.common_dto.dto.BaseRequest;
import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.common_dto.enums.OpPlatform;
import cn.mirevo.link.service.OperateService;
import cn.mirevo.scrm.vip.dto.OpenVipUserListDto;
import cn.mirevo.scrm.vip.dto.OpenVipUserReq;
import cn.mirevo.scrm.vip.dto.SelectOpenUserDto;
import cn.mirevo.scrm.vip.dto.req.OnlineReq;
import cn.mirevo.scrm.vip.dto.resp.OnlineResp;
import cn.mirevo.scrm.vip.dto.resp.VipOpenLogResp;
import cn.mirevo.scrm.vip.dto.resp.VipStatusResp;
import cn.mirevo.scrm.vip.service.VipSettingService;
import cn.mirevo.scrm.vip.service.VipWeworkService;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import cn.mirevo.scrm.vip.dto.resp.OpenSettingResp;
import cn.mirevo.scrm.vip.service.BizOpenSettingService;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAuthorizeAccount;
import com.kuaike.scrm.dal.vip.entity.VipWeworkSetting;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAuthorizeAccountMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkSettingMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkUser;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class VipSettingServiceImpl implements VipSettingService {

    private static final Logger log = LoggerFactory.getLogger(VipSettingServiceImpl.class);

    @Autowired
    private VipWeworkSettingMapper weworkSettingMapper;

    @Autowired
    private VipWeworkAuthorizeAccountMapper weworkAuthorizeAccountMapper;

    @Autowired
    private IdGen idGen;

    @Autowired
    private WeworkUserMapper weworkUserMapper;

    @Autowired
    private BizOpenSettingService openSettingService;

    @Autowired
    private OperateService operateService;

    /** Opens, lists and invites the members; lazy, since it reads the seats from this service. */
    @Lazy
    @Autowired
    private VipWeworkService vipWeworkService;

    /**
     * Name of the Elasticsearch index that getOnlineLog searches, read from configuration at
     * startup.
     */
    @Value("${scrm.vip.elasticsearch.onOffLineMsg}")
    private String onlineIndex;

    @Autowired
    private RestHighLevelClient restHighLevelClient;

    /**
     * Mapping type set on each search request, alongside the index name.
     */
    private static final String TYPE = "doc";


    /**
     * Builds one entry per setting row of the current user's corp, in the order the mapper returns
     * them, copying addType into openType. Returns null, not an empty list, when the corp has no
     * settings.
     */
    @Override
    public List<VipOpenLogResp> queryOpenLogList() {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("queryOpenLogList bizId: {}, uid：{}", userInfo.getBizId(), userInfo.getId());
        List<VipWeworkSetting> settingList = weworkSettingMapper.queryAllSettingBy(userInfo.getCorpId());
        if (CollectionUtils.isEmpty(settingList)) {
            return null;
        }
        List<VipOpenLogResp> settingLogs = Lists.newArrayList();
        
        for (VipWeworkSetting setting : settingList) {
            // This local variable shadows the static logger for the rest of the loop body.
            VipOpenLogResp log = new VipOpenLogResp();
            settingLogs.add(log);
            log.setOpenType(setting.getAddType());
            log.setVipCount(setting.getVipCount());
            log.setExpansionCount(setting.getExpansionCount());
            log.setEndTime(setting.getEndTime());
            log.setCreateTime(setting.getCreateTime());
        }
        return settingLogs;
    }

    /**
     * Copies the corp's VIP detail into the response. remainDays is filled from openPeriod as it
     * stands, with no date arithmetic here. Returns null when the setting service has no detail
     * for the corp.
     */
    @Override
    public VipStatusResp queryOpenStatus() {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("queryOpenLogList bizId: {}, uid：{}", userInfo.getBizId(), userInfo.getId());
        OpenSettingResp resp = openSettingService.getVipDetail(userInfo.getCorpId());
        log.info("queryOpenStatus get resp: {}", resp);
        if (resp == null) {
            return null;
        }
        VipStatusResp statusResp = new VipStatusResp();
        statusResp.setVipCount(resp.getVipCount());
        statusResp.setEndTime(resp.getEndTime());
        statusResp.setRemainDays(resp.getOpenPeriod());
        return statusResp;
    }

    /**
     * Four steps: find the corp's expired authorized accounts, map their user numbers to WeWork
     * users, ban each user through the link operate service, and reset each account whose ban
     * succeeded. Users are banned and reset one at a time, so one failed ban does not block the
     * others. An exception from banAccount is not caught, though, and stops the remaining users.
     */
    @Override
    public void resetVipUser(String corpId) {
        log.info("resetVipUser corpId: {}", corpId);
        // 1、查询授权过期的账号
        List<VipWeworkAuthorizeAccount> accountList = weworkAuthorizeAccountMapper.queryExpiredAccount(corpId);
        if (CollectionUtils.isEmpty(accountList)) {
            log.info("resetVipUser query accountList is empty");
            return;
        }

        List<String> vipUserNums = accountList.stream().map(VipWeworkAuthorizeAccount::getWeworkUserNum).collect(Collectors.toList());
        log.info("resetVipUser query vipUserNums: {}", vipUserNums);
        // 2、查询对应的weworkUserId
        List<WeworkUser> weworkUsers = weworkUserMapper.getWeworkUserIdsByNum(corpId, vipUserNums);
        if (CollectionUtils.isEmpty(weworkUsers)) {
            log.info("resetVipUser query weworkUsers is empty");
            return ;
        }
        // Has one entry per user, nulls included, so it is empty only when weworkUsers is. It
        // serves the log line and the guard below, while the loop itself walks weworkUsers.
        List<String> weworkDigitId = weworkUsers.stream().map(WeworkUser::getWeworkDigitId).collect(Collectors.toList());
        log.info("resetVipUser query weworkDigitId: {}", weworkDigitId);
        // 3、调用link的ban_account接口
        if (CollectionUtils.isNotEmpty(weworkDigitId)) {
            for (WeworkUser weworkUser : weworkUsers) {
                BaseRequest baseRequest = new BaseRequest();
                baseRequest.setBizId(weworkUser.getBizId());
                baseRequest.setCorpId(weworkUser.getCorpId());
                baseRequest.setOpPlatform(OpPlatform.MANAGER.getType());
                baseRequest.setWeworkId(weworkUser.getWeworkDigitId());
                BaseResponse response = operateService.banAccount(baseRequest);
                log.info("resetVipUser get response: {}", response);
                // 4、更新重置状态
                if (response != null && response.getCode() == 0) {
                    // Resets by the user's num, the same number the expired account was matched
                    // on, one account per call.
                    weworkAuthorizeAccountMapper.resetAuthAccount(corpId, Lists.newArrayList(weworkUser.getNum()));
                }
            }
        }

    }

    /**
     * A blank weworkUserNum fails the Preconditions check with IllegalArgumentException. An
     * unknown user, or one with no digit id, raises a BusinessException. The search then matches
     * both the current bizId and the user's digit id, newest time first, and returns each hit's
     * source parsed as OnlineResp.
     */
    @Override
    public List<OnlineResp> getOnlineLog(OnlineReq req) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        log.info("queryOpenLogList bizId: {}, uid：{}", userInfo.getBizId(), userInfo.getId());
        Preconditions.checkArgument(StringUtils.isNotBlank(req.getWeworkUserNum()), "客户ID不能为空");
        // 查询对应的weworkUserId
        WeworkUser weworkUser = weworkUserMapper.queryWeworkUserByNum(req.getWeworkUserNum());
        if (weworkUser == null || weworkUser.getWeworkDigitId() == null) {
            log.info("queryOpenLogList query weworkUser is empty");
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "该成员未授权登录");
        }
        BoolQueryBuilder queryBuilder = QueryBuilders
                .boolQuery()
                .must(QueryBuilders.termQuery("bizId", userInfo.getBizId()))
                .must(QueryBuilders.termQuery("weworkId", weworkUser.getWeworkDigitId()));

        SearchRequest searchRequest = new SearchRequest(onlineIndex);
        searchRequest.types(TYPE);

        SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
        searchSourceBuilder.query(queryBuilder);
        searchSourceBuilder.sort("time", SortOrder.DESC);
        //设置分页
        if (Objects.isNull(req.getPageDto())) {
            searchSourceBuilder.size(20);
            searchSourceBuilder.from(0);
        } else {
            searchSourceBuilder.size(req.getPageDto().getPageSize());
            searchSourceBuilder.from(req.getPageDto().getOffset());
        }
        searchRequest.source(searchSourceBuilder);
        log.info("searchRequest: {}", searchRequest);
        //返回结果
        SearchResponse searchResponse = null;
        try {
            // An IOException is logged and leaves searchResponse null, so the method returns null.
            // Other runtime exceptions propagate to the caller.
            searchResponse = restHighLevelClient.search(searchRequest, new Header[0]);
        } catch (IOException e) {
            log.error("Search es failed, searchRequest={}", searchRequest, e);
        }
        if (Objects.isNull(searchResponse)) {
            log.info("searchResponse is  null");
            return null;
        }
        //获取返回结果
        List<OnlineResp> logList = Lists.newArrayList();
        SearchHits hits = searchResponse.getHits();
        SearchHit[] searchHits = hits.getHits();
        // The total is cast to int and written back into the caller's page object together with
        // this page's hit count, so callers read paging totals from req, not from the returned
        // list.
        long totalHits = hits.getTotalHits();
        if (req.getPageDto() != null) {
            req.getPageDto().setCount((int) totalHits);
            req.getPageDto().setCurPageCount(searchHits.length);
        }
        Stream.of(searchHits).forEach(searchHit -> {
            String sourceAsString = searchHit.getSourceAsString();
            OnlineResp onlineResp = JSON.parseObject(sourceAsString, OnlineResp.class);
            logList.add(onlineResp);
        });
        return logList;
    }

    @Override
    public void openVipUser(SelectOpenUserDto selectOpenUserDto) {
        vipWeworkService.openVipUser(selectOpenUserDto);
    }

    @Override
    public List<OpenVipUserListDto> list(OpenVipUserReq req) {
        return vipWeworkService.list(req);
    }

    @Override
    public void sendOauthUrl(List<String> accountIds) {
        vipWeworkService.sendOauthUrl(accountIds);
    }
}
