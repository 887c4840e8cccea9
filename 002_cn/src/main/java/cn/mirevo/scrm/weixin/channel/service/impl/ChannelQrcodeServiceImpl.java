/*
 * Manages channel QR codes for official accounts: it lists channels still free for an account,
 * pages through existing codes with their scan figures, creates, revives, edits and soft-deletes
 * codes, and records scans. Each operator-facing method first loads the current operator's
 * manageable app ids from OperatorService and scopes channel data by the login's bizId. Creation
 * asks OfficialQrcodeService for a ticket whose scene string is channelQrPrefix, channelQrSplitter
 * and a random markId joined together. It then downloads the rendered image and stores it on
 * Aliyun OSS. onScan later parses that same scene string from the event key, finds the code by
 * markId, writes a stat row, applies the code's fan tags and triggers a recommendation.
 */
package cn.mirevo.scrm.weixin.channel.service.impl;

import cn.mirevo.scrm.weixin.channel.dto.req.ChannelQrcodeReqDto;
import cn.mirevo.scrm.weixin.channel.dto.resp.ChannelDto;
import cn.mirevo.scrm.weixin.channel.dto.resp.ChannelQrCodeRespDto;
import cn.mirevo.scrm.weixin.channel.dto.resp.ChannelStatusDto;
import cn.mirevo.scrm.weixin.channel.service.ChannelQrcodeService;
import cn.mirevo.scrm.weixin.common.dto.AppIdAndNameDto;
import cn.mirevo.scrm.weixin.common.dto.ModifierDto;
import cn.mirevo.scrm.weixin.common.dto.UserInfoRespDto;
import cn.mirevo.scrm.weixin.common.service.UserInfoService;
import cn.mirevo.scrm.weixin.enums.biz.recommend.BehaviorType;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.CreateQrcodeReqDto;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansTagService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialQrcodeService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;
import cn.mirevo.scrm.weixin.recommend.service.RecommendService;
import cn.mirevo.scrm.weixin.sdk.entity.account.CreateQrcodeResult;
import cn.mirevo.scrm.weixin.utils.FilterUtils;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.AliyunOssUtils;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.channel.entity.Channel;
import com.kuaike.scrm.dal.channel.mapper.ChannelMapper;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.channelQrcode.dto.ChannelQrcodeQueryParam;
import com.kuaike.scrm.dal.official.channelQrcode.entity.OfficialChannelQrcode;
import com.kuaike.scrm.dal.official.channelQrcode.entity.OfficialChannelQrcodeStat;
import com.kuaike.scrm.dal.official.channelQrcode.mapper.OfficialChannelQrcodeMapper;
import com.kuaike.scrm.dal.official.channelQrcode.mapper.OfficialChannelQrcodeStatMapper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

@Service
public class ChannelQrcodeServiceImpl implements ChannelQrcodeService {

    private static final Logger log = LoggerFactory.getLogger(ChannelQrcodeServiceImpl.class);

    @Resource
    private OfficialChannelQrcodeMapper channelQrcodeMapper;
    @Resource
    private OfficialChannelQrcodeStatMapper channelQrcodeStatMapper;
    @Resource
    private ChannelMapper channelMapper;
    @Autowired
    private OperatorService operatorService;
    @Autowired
    private OfficialAccountService officialAccountService;
    @Autowired
    private OfficialAccountFansTagService fansTagService;
    @Autowired
    private UserInfoService userInfoService;
    @Autowired
    private RestTemplate restTemplate;
    @Autowired
    private OfficialQrcodeService officialQrcodeService;
    @Autowired
    private RecommendService recommendService;

    /**
     * MessageFormat pattern for the image address of a ticket; addOrMod substitutes the
     * URL-encoded ticket for its first argument.
     */
    @Value("${wx.qrcode.show}")
    private String qrcodeShowUrl;

    /**
     * Shared by addOrMod, which builds scene strings with it, and onScan, which uses it to decide
     * whether an event key belongs to a channel code.
     */
    private final String channelQrPrefix = "channel_qr";
    /**
     * onScan splits event keys on this and accepts only exactly two parts; String.split treats it
     * as a regex, but "::" has no special characters.
     */
    private final String channelQrSplitter = "::";


    /**
     * Returns the current biz's channels that have no QR code for appId yet, each marked
     * available=1. The result is empty when the operator cannot manage appId or the biz has no
     * channels. Example: channels with ids 1, 2 and 3 where 2 is used yield entries for 1 and 3.
     */
    @Override
    public List<ChannelStatusDto> availableChannels(String appId) {
        log.info("query available channels with appId={} operatorId={}", appId, LoginUtils.getCurrentUserId());
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId is blank");
        List<String> managerAppIds = operatorService.getCurrentManagerAppIds();
        if (CollectionUtils.isEmpty(managerAppIds) || !managerAppIds.contains(appId)) {
            return Collections.emptyList();
        }
        List<Channel> customerChannels = channelMapper.getBizChannelList(LoginUtils.getCurrentUserBizId());
        if (CollectionUtils.isEmpty(customerChannels)) {
            return Collections.emptyList();
        }
        // The used ids are database ids and are matched against channel.getId(), while the
        // returned dto exposes the channel's num as its id.
        List<Long> usedChannelIds = channelQrcodeMapper.getUsedChannelIds(appId, LoginUtils.getCurrentUserBizId());
        List<ChannelStatusDto> result = Lists.newArrayList();

        customerChannels.forEach(channel -> {
            if (usedChannelIds.contains(channel.getId())) {
                return;
            }
            ChannelStatusDto dto = new ChannelStatusDto();
            dto.setId(channel.getNum());
            dto.setName(channel.getName());
            dto.setAvailable(1);
            result.add(dto);
        });
        return result;
    }

    /**
     * Pages over the QR codes of the apps the operator manages. It narrows to params.appId when
     * one is given, and enriches each row with app, channel, user and scan data gathered in batch
     * lookups.
     */
    @Override
    public List<ChannelQrCodeRespDto> list(ChannelQrcodeReqDto params) {
        log.info("query channel qrcode list with params={} by operatorId={}", params, LoginUtils.getCurrentUserId());
        List<String> managerAppIds = operatorService.getCurrentManagerAppIds();
        if (CollectionUtils.isEmpty(managerAppIds)) {
            return Collections.emptyList();
        }
        String appId = params.getAppId();
        String qrCodeName = params.getQrCodeName();
        PageDto pageDto = params.getPageDto();
        // A requested but unmanaged appId gives an empty page rather than an error; a managed one
        // restricts the query to that single app.
        if (StringUtils.isNotBlank(appId)) {
            if (!managerAppIds.contains(appId)) {
                setPage(pageDto, 0, 0);
                return Collections.emptyList();
            }
            managerAppIds = Collections.singletonList(appId);
        }

        ChannelQrcodeQueryParam queryParam = ChannelQrcodeQueryParam
                .builder()
                .appIds(managerAppIds)
                .qrCodeName(qrCodeName)
                .bizId(LoginUtils.getCurrentUserBizId())
                .pageDto(pageDto)
                .build();

        List<OfficialChannelQrcode> channelQrcodes = channelQrcodeMapper.queryList(queryParam);
        if (CollectionUtils.isEmpty(channelQrcodes)) {
            // setPage ignores a null pageDto, so unpaged queries reach here without harm.
            setPage(pageDto, 0, 0);
            return Collections.emptyList();
        }
        if (pageDto != null) {
            // The count query runs only for paged requests; curPageCount is the size of the rows
            // just fetched.
            setPage(pageDto, channelQrcodeMapper.count(queryParam), channelQrcodes.size());
        }

        // The lookups that follow each take the whole set of ids at once, so the number of queries
        // does not grow with the page size.
        Set<String> appIds = channelQrcodes.stream().map(qrcode -> qrcode.getAppId()).collect(Collectors.toSet());
        Map<String, OfficialAccount> appMap = officialAccountService.queryByAppIds(appIds);
        Set<Long> channelIds = channelQrcodes.stream().map(qrcode -> qrcode.getChannelId()).collect(Collectors.toSet());
        List<Channel> channels = channelMapper.queryChannels(LoginUtils.getCurrentUserBizId(), channelIds);

        // Keyed by channel database id to match qrcode.channelId, while the dto carries the num;
        // isDel is passed through so deleted channels still show.
        Map<Long, ChannelDto> channelMap = Maps.newHashMap();
        for (Channel channel : channels) {
            ChannelDto channelDto = new ChannelDto();
            channelDto.setId(channel.getNum());
            channelDto.setName(channel.getName());
            channelDto.setIsDel(channel.getIsDeleted());
            channelMap.put(channel.getId(), channelDto);
        }
        // Creator and updator ids share one set, so a user who both created and edited a row is
        // fetched once.
        Set<Long> userIds = Sets.newHashSet();
        for (OfficialChannelQrcode channelQrcode : channelQrcodes) {
            userIds.add(channelQrcode.getCreatorId());
            userIds.add(channelQrcode.getUpdatorId());
        }
        Map<Long, UserInfoRespDto> userMap = userInfoService.queryUserInfoMap(userIds);

        Set<Long> ids = channelQrcodes.stream().map(OfficialChannelQrcode::getId).collect(Collectors.toSet());
        // The same stat query is run without a filter (null) and with 1, giving scanNum and
        // subscribeNum; subscribePeopleNum comes from a separate per-person query.
        Map<Long, Integer> scanNumMap = channelQrcodeStatMapper.queryScanNumMap(ids, null);
        Map<Long, Integer> subscribeNumMap = channelQrcodeStatMapper.queryScanNumMap(ids, 1);
        Map<Long, Integer> subscribePeopleNumMap = channelQrcodeStatMapper.queryScanPeopleNum(ids, 1);

        List<ChannelQrCodeRespDto> result = Lists.newArrayList();
        channelQrcodes.forEach(channelQrcode -> result.add(newChannelQrcodeRespDto(channelQrcode, appMap, channelMap, userMap, scanNumMap, subscribeNumMap, subscribePeopleNumMap)));

        return result;
    }

    /**
     * Builds one response row from the batch maps. Missing counts default to 0, while a missing
     * channel, app or user leaves that field null instead of failing.
     */
    private ChannelQrCodeRespDto newChannelQrcodeRespDto(OfficialChannelQrcode channelQrcode, Map<String, OfficialAccount> appMap, Map<Long, ChannelDto> channelMap, Map<Long, UserInfoRespDto> userMap,
                                                         Map<Long, Integer> scanNumMap, Map<Long, Integer> subscribeNumMap, Map<Long, Integer> subscribePeopleNumMap) {
        ChannelQrCodeRespDto dto = new ChannelQrCodeRespDto();
        Long id = channelQrcode.getId();
        dto.setId(id);
        dto.setQrCodeName(channelQrcode.getQrcodeName());
        dto.setChannelInfo(channelMap.get(channelQrcode.getChannelId()));
        dto.setUrl(channelQrcode.getUrl());
        dto.setScanNum(scanNumMap.getOrDefault(id, 0));
        dto.setSubscribeNum(subscribeNumMap.getOrDefault(id, 0));
        dto.setSubscribePeopleNum(subscribePeopleNumMap.getOrDefault(id, 0));
        dto.setCreateTime(channelQrcode.getCreateTime());
        dto.setUpdateTime(channelQrcode.getUpdateTime());
        // tagIds always starts as an empty list; the stored comma string is split with empty parts
        // dropped, so "3,,5" gives ["3","5"].
        dto.setTagIds(Lists.newArrayList());
        if (StringUtils.isNotBlank(channelQrcode.getTagIds())) {
            List<String> list = Splitter.on(",").omitEmptyStrings().splitToList(channelQrcode.getTagIds()).stream().collect(Collectors.toList());
            dto.getTagIds().addAll(list);
        }

        // app信息
        OfficialAccount app = appMap.get(channelQrcode.getAppId());
        if (app != null) {
            dto.setApp(new AppIdAndNameDto(app.getAppId(), app.getNickName(), app.getHeadImg()));
        }
        // 用户信息
        UserInfoRespDto userInfo = userMap.get(channelQrcode.getCreatorId());
        if (userInfo != null) {
            dto.setCreator(new ModifierDto(userInfo.getId(), userInfo.getUsername(), userInfo.getNickname()));
        }
        userInfo = userMap.get(channelQrcode.getUpdatorId());
        if (userInfo != null) {
            dto.setUpdator(new ModifierDto(userInfo.getId(), userInfo.getUsername(), userInfo.getNickname()));
        }
        return dto;
    }

    /**
     * Null-safe helper that fills the page totals only when paging was requested.
     */
    private void setPage(PageDto pageDto, int count, int currentPageCount) {
        if (pageDto != null) {
            pageDto.setCount(count);
            pageDto.setCurPageCount(currentPageCount);
        }
    }

    /**
     * One transaction covers three cases. With no id and no row for this app and channel, it
     * creates a new QR code. With no id and a soft-deleted row, it revives that row and clears its
     * stats. With an id, it edits that code. Any exception rolls the whole change back.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addOrMod(ChannelQrcodeReqDto params) {
        log.info("add or mod channel qrcode with params={} by operatorId={}", params, LoginUtils.getCurrentUserId());
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        params.validate();
        List<String> managerAppIds = operatorService.getCurrentManagerAppIds();
        if (CollectionUtils.isEmpty(managerAppIds) || !managerAppIds.contains(params.getAppId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "没有公众号操作权限");
        }
        // The request's channelId is the channel num; it is translated to the database id within
        // the current biz, and unknown nums are rejected.
        Long channelId = channelMapper.getIdByNum(userInfo.getBizId(), params.getChannelId());
        if (channelId == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "渠道不存在");
        }
        // constructEntity fills appId, creatorId and createTime only when params.id is null, so
        // edits never overwrite them.
        OfficialChannelQrcode channelQrcode = constructEntity(params, channelId);
        OfficialChannelQrcode existQrcode = channelQrcodeMapper.getByAppIdAndChannelId(params.getAppId(),channelId);
        if (params.getId() == null) {
            // 新增或修改已删除
            if (existQrcode == null) {
                // markId is a UUID without dashes, 32 hex characters, which links the scene string
                // to this row for onScan.
                String markId =  UUID.randomUUID().toString().replace("-", "");
                channelQrcode.setMarkId(markId);

                // 调用sdk 获取url 然后上传并保存
                String sceneStr = channelQrPrefix + channelQrSplitter + markId;
                CreateQrcodeReqDto reqDto = new CreateQrcodeReqDto();
                reqDto.setAppId(params.getAppId());
                reqDto.setSceneStr(sceneStr);
                CreateQrcodeResult result = officialQrcodeService.create(reqDto);
                String ticket = result.getTicket();
                String encTicket;
                try {
                    // Falls back to the raw ticket if encoding throws, so a URL is still produced.
                    encTicket = URLEncoder.encode(ticket, "UTF-8");
                } catch (Exception e) {
                    encTicket = ticket;
                }
                String url = MessageFormat.format(qrcodeShowUrl, encTicket);
                // uploadOfficialQrcode returns the OSS address on success and the original ticket
                // URL otherwise, so url is set either way.
                channelQrcode.setUrl(uploadOfficialQrcode(url));
                channelQrcodeMapper.insertSelective(channelQrcode);
            } else {
                // An active row for the same app and channel blocks creation; only a deleted one
                // may be revived.
                if (existQrcode.getIsDel() == 0) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "存在生效的相同公众号渠道二维码");
                }
                // The ignored properties keep the row's identity: the same id, app, markId and
                // url, so a revived code keeps its original scene string and image. It also keeps
                // its creation data. isDel is then reset by hand.
                BeanUtils.copyProperties(channelQrcode, existQrcode, "id", "appId", "markId", "url",  "createTime", "creatorId", "isDel");
                existQrcode.setIsDel(0);
                channelQrcodeMapper.updateByPrimaryKey(existQrcode);

                // A stat entity holding only the code id selects that code's stat rows, so a
                // revived code restarts its counts from zero.
                OfficialChannelQrcodeStat stat = new OfficialChannelQrcodeStat();
                stat.setOfficialChannelQrcodeId(existQrcode.getId());
                channelQrcodeStatMapper.delete(stat);
            }
        } else {
            // Throws if the code is missing or soft-deleted, then checks that the operator manages
            // the code's own app.
            OfficialChannelQrcode qrcode = checkChannelQrcode(params.getId());
            if (!managerAppIds.contains(qrcode.getAppId())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "没有公众号操作权限");
            }
            // Conflict only when a different active row already holds this app and channel;
            // matching the edited row itself is allowed.
            if (existQrcode != null && existQrcode.getIsDel() == 0 && !existQrcode.getId().equals(qrcode.getId())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "存在生效的相同公众号渠道二维码");
            }
            // Only name, channel, tags and updater fields change; appId, markId and url are
            // excluded, so the QR image stays the same.
            BeanUtils.copyProperties(channelQrcode, qrcode, "id", "appId", "markId", "url", "createTime", "creatorId", "isDel");
            channelQrcodeMapper.updateByPrimaryKey(qrcode);
        }
    }

    /**
     * Downloads the image at url, writes it to tmp/<uuid>.png under the working directory, and
     * uploads it to OSS under the current corp id. A blank url, an empty body or any exception
     * returns the input url unchanged.
     */
    private String uploadOfficialQrcode(String url) {
        if (StringUtils.isNotBlank(url)) {
            ResponseEntity<byte[]> response = restTemplate.getForEntity(url, byte[].class);
            if (response.getBody() == null || ArrayUtils.isEmpty(response.getBody())) {
                return url;
            }
            File file = null;
            OutputStream out = null;
            try {
                Path uuidPath = Paths.get("tmp");
                Files.createDirectories(uuidPath);
                Path filePath = uuidPath.resolve(UUID.randomUUID() + ".png");
                out = Files.newOutputStream(filePath);
                out.write(response.getBody());
                out.flush();
                file = filePath.toFile();
                return AliyunOssUtils.uploadFile(LoginUtils.getCurrentUserCorpId(), file, file.getName());
            } catch (Exception e) {
                log.error("io error", e);
            } finally {
                // The temporary file is removed whether or not the upload succeeded.
                if (file != null) {
                    file.delete();
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        log.error("close out error: ", e);
                    }
                }
            }
        }
        return url;
    }

    /**
     * Loads a code and treats a soft-deleted one (isDel 1) the same as a missing one, throwing a
     * business error.
     */
    private OfficialChannelQrcode checkChannelQrcode(Long id) {
        OfficialChannelQrcode channelQrcode = channelQrcodeMapper.selectByPrimaryKey(id);
        if (channelQrcode == null || channelQrcode.getIsDel() == 1) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "渠道二维码不存在");
        }
        return channelQrcode;
    }

    /**
     * Builds the write model from the request. Tags are joined with commas, e.g. ["3","5"] becomes
     * "3,5", and no tags becomes "", which list splits back into an empty list.
     */
    private OfficialChannelQrcode constructEntity(ChannelQrcodeReqDto params, Long channelId) {
        OfficialChannelQrcode entity = new OfficialChannelQrcode();
        Date now = new Date();
        entity.setQrcodeName(params.getQrCodeName());
        entity.setBizId(LoginUtils.getCurrentUserBizId());
        entity.setCorpId(LoginUtils.getCurrentUserCorpId());
        entity.setChannelId(channelId);
        entity.setUpdatorId(LoginUtils.getCurrentUserId());
        entity.setUpdateTime(now);

        if (CollectionUtils.isNotEmpty(params.getTagIds())) {
            entity.setTagIds(Joiner.on(",").join(params.getTagIds()));
        } else {
            entity.setTagIds("");
        }
        if (params.getId() == null) {
            entity.setAppId(params.getAppId());
            entity.setCreatorId(LoginUtils.getCurrentUserId());
            entity.setCreateTime(now);
        }
        return entity;
    }

    /**
     * Soft delete that sets isDel to 1 with a selective update. The code is looked up before the
     * permission check, so an unknown id reports "not found" first.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void del(Long id) {
        log.info("del qrcode with id={} by operatorId={}", id, LoginUtils.getCurrentUserId());
        Preconditions.checkArgument(id != null, "ID is null");
        OfficialChannelQrcode channelQrcode = checkChannelQrcode(id);
        List<String> managerAppIds = operatorService.getCurrentManagerAppIds();
        if (CollectionUtils.isEmpty(managerAppIds) || !managerAppIds.contains(channelQrcode.getAppId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "没有公众号操作权限");
        }
        channelQrcode.setIsDel(1);
        channelQrcodeMapper.updateByPrimaryKeySelective(channelQrcode);
    }

    /**
     * Returns false when the event key is blank, lacks the channel prefix, is malformed or has no
     * matching code. Otherwise it records the scan, tags the fan, triggers a recommendation and
     * returns true.
     */
    @Override
    public boolean onScan(OfficialAccount officialAccount, String openId, String eventKey,boolean isSubscribe) {
        Preconditions.checkArgument(officialAccount != null, "app is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(openId), "openId is null");
        if (StringUtils.isBlank(eventKey) || !eventKey.startsWith(channelQrPrefix)) {
            return false;
        }
        log.info("scan channel qrcode with appId={}, openId={}, eventKey={}, isSubscribe={}",
                officialAccount.getAppId(), openId, eventKey, isSubscribe);
        // For example "channel_qr::abc123" splits into ["channel_qr","abc123"]; a key with a
        // further "::" yields three parts and is rejected.
        String[] eventArr = eventKey.split(channelQrSplitter);
        if (eventArr.length != 2) {
            log.warn("渠道二维码标识解析失败, eventKey:{}", eventKey);
            return false;
        }
        String markId = eventArr[1];
        OfficialChannelQrcode channelQrcode = channelQrcodeMapper.getByMarkId(markId);
        if (channelQrcode == null) {
            log.warn("渠道二维码不存在或已删除,markId={}", markId);
            return false;
        }
        String appId = officialAccount.getAppId();
        // One stat row is written per scan event with no deduplication; isSubscribe is stored as 1
        // or 0 and later read by the list counts.
        OfficialChannelQrcodeStat stat = new OfficialChannelQrcodeStat();
        stat.setBizId(channelQrcode.getBizId());
        stat.setCorpId(channelQrcode.getCorpId());
        stat.setAppId(appId);
        stat.setOpenId(openId);
        stat.setOfficialChannelQrcodeId(channelQrcode.getId());
        stat.setChannelId(channelQrcode.getChannelId());
        stat.setIsSubscribe(isSubscribe ? 1 : 0);
        channelQrcodeStatMapper.insertSelective(stat);

        //打标签
        String tagIdsStr = channelQrcode.getTagIds();
        if (StringUtils.isNotBlank(tagIdsStr)) {
            // StringUtils.split drops empty tokens, so a stored value such as "3,,5" tags only 3
            // and 5.
            String[] tagArray = StringUtils.split(tagIdsStr, ",");
            List<String> tagIds = Arrays.asList(tagArray);
            fansTagService.buildFansTags(appId, openId, tagIds, -1L);
        }

        //推荐通知
        recommendService.trigger(officialAccount, openId, BehaviorType.SCAN_QR.getValue(), markId);
        return true;
    }

    /**
     * Null or non-positive ids return null without touching the database.
     */
    @Override
    public OfficialChannelQrcode queryById(Long id) {
        if (id == null || id <= 0) {
            return null;
        }
        return channelQrcodeMapper.getById(id);
    }

    @Override
    public List<OfficialChannelQrcode> queryByIds(Collection<Long> ids) {
        // When nothing is left after filtering, an empty list is returned without a query.
        Set<Long> set = FilterUtils.filterSet(ids);
        if (CollectionUtils.isEmpty(set)) {
            return Collections.emptyList();
        }
        return channelQrcodeMapper.getByIds(set);

    }
}
