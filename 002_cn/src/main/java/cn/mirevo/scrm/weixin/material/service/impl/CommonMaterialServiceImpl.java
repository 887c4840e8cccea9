/*
 * Resolves WeChat material records for official-account messaging, reading the live material table
 * and then the recycle table, so recycled items still resolve by id or media id. Lookups add
 * recycle rows after live rows; a few convert them with toMaterial first. convertMaterialMsg
 * checks the platform bit mask and dispatches by material type: text is built locally, while
 * image, voice, video and news go to the sync service, which returns the MsgData. News materials
 * are parent rows whose child articles point back through pid; getByMediaIds and queryList group
 * those children by pid and attach them sorted. getChildNewsDetail calls convertMaterialMsg to
 * re-sync a parent news item when its account-side copy is missing or older than the local row.
 */
package cn.mirevo.scrm.weixin.material.service.impl;

import cn.mirevo.scrm.weixin.enums.MaterialType;
import cn.mirevo.scrm.weixin.material.dto.req.MaterialCommonDtoReq;
import cn.mirevo.scrm.weixin.material.dto.resp.NormalMaterialListResp;
import cn.mirevo.scrm.weixin.material.dto.resp.SimpleMaterialRespDto;
import cn.mirevo.scrm.weixin.material.enums.PlatformType;
import cn.mirevo.scrm.weixin.material.service.CommonMaterialService;
import cn.mirevo.scrm.weixin.material.service.OfficalMaterialSyncService;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.sdk.enums.WxMediaType;
import cn.mirevo.scrm.weixin.sdk.enums.WxMsgType;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.MD5Utils;
import com.kuaike.common.utils.lang.BeanUtil;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.service.NodeService;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMaterial;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMaterialNews;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMaterialMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMaterialNewsMapper;
import com.kuaike.scrm.dal.official.material.dto.MaterialQueryParam;
import com.kuaike.scrm.dal.official.material.dto.MaterialResultDto;
import com.kuaike.scrm.dal.official.material.dto.OfficialNewsDto;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialFile;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialRecycle;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialFileMapper;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialGroupMapper;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialMapper;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialRecycleMapper;
import com.kuaike.scrm.dal.permission.mapper.UserRoleMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 微信素材内容服务
 */
@Service
public class CommonMaterialServiceImpl implements CommonMaterialService {

    private static final Logger log = LoggerFactory.getLogger(CommonMaterialServiceImpl.class);
    /**
     * Separator for news rows, whose title and url columns hold one value per article; getByIds
     * splits on it.
     */
    private static final String TITLE_SPLIT = ";";
    @Resource
    private OfficialMaterialMapper materialMapper;
    @Resource
    private OfficialMaterialRecycleMapper materialRecycleMapper;
    @Autowired
    private OfficalMaterialSyncService officalMaterialSyncService;
    @Resource
    private OfficialAccountMaterialNewsMapper officialAccountMaterialNewsMapper;

    @Resource
    private OfficialAccountMaterialMapper officialAccountMaterialMapper;

    @Resource
    private UserRoleMapper userRoleMapper;

    @Resource
    private OfficialMaterialGroupMapper materialGroupMapper;

    @Resource
    private OfficialMaterialFileMapper materialFileMapper;

    @Autowired
    private NodeService nodeService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void moveGroup(List<Long> ids, Long nodeId, Long groupId) {
        // An empty or null id list is rejected with IllegalArgumentException before any lookup or
        // update.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(ids), "ids is empty!");
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        // Allowed nodes are the nodes this role manages plus all their descendants from
        // getPosterityIds; a material must sit in one of them to be moved.
        Set<Long> roleNodeIds = userRoleMapper.queryManageNodeIds(currentUser.getBizId(), currentUser.getCurRole().getRoleId(), currentUser.getId());
        List<Long> nodeIds = Lists.newArrayList(nodeService.getPosterityIds(roleNodeIds, currentUser.getBizId()));
        List<OfficialMaterial> materialsList = materialMapper.queryListByIds(ids);
        // Checks only the materials queryListByIds returns; the first one outside the allowed
        // nodes throws, and the update below never runs.
        for(OfficialMaterial m : materialsList){
            if(!nodeIds.contains(m.getNodeId())){
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "没有该素材所属的机构操作权限");
            }
        }
        materialMapper.moveGroup(ids, nodeId, groupId, currentUser.getId());
    }
    /**
     * 获取素材的md5文件信息
     *
     * @param urls 素材url列表
     */
    @Override
    public Map<String, OfficialMaterialFile> getMaterialFileInfo(Set<String> urls) {
        if (CollectionUtils.isEmpty(urls)) {
            return Maps.newHashMap();
        }
        // Maps each url to its MD5Encode8 digest; the file table is keyed by that digest in its
        // urlMd5 column.
        Map<String, String> url2Md5Map = urls.stream().collect(Collectors.toMap(url -> url, url -> MD5Utils.MD5Encode8(url)));
        List<String> md5List = urls.stream().map(url -> MD5Utils.MD5Encode8(url)).collect(Collectors.toList());
        List<OfficialMaterialFile> list = materialFileMapper.getListByUrlMd5(md5List);
        // Collectors.toMap throws IllegalStateException if two returned files share a urlMd5.
        Map<String, OfficialMaterialFile> md52MaterialFile = list.stream()
                .collect(Collectors.toMap(OfficialMaterialFile::getUrlMd5, file -> file));
        Map<String, OfficialMaterialFile> result = Maps.newHashMap();
        // Every input url becomes a key; a url with no stored file maps to null, which HashMap
        // accepts.
        for(String url : url2Md5Map.keySet()){
            String md5 = url2Md5Map.get(url);
            OfficialMaterialFile file = md52MaterialFile.get(md5);
            result.put(url, file);
        }
        return result;
    }

    @Override
    public List<SimpleMaterialRespDto> getMaterialSimpleList(Set<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return Collections.emptyList();
        }
        List<Long> materialIds = new ArrayList<>(ids);
        List<OfficialMaterial> materialList = materialMapper.queryListByIds(materialIds);
        // Recycled rows are converted with toMaterial and appended, so live materials come first,
        // then recycled ones.
        materialList.addAll(materialRecycleMapper.queryListByIds(materialIds).stream()
                .map(OfficialMaterialRecycle::toMaterial)
                .collect(Collectors.toList()));
        // BeanUtil copies the matching properties of each material into a SimpleMaterialRespDto.
        return BeanUtil.convertToList(materialList, SimpleMaterialRespDto.class);
    }

    @Override
    public OfficialMaterial getMaterial(Long materialId) {
        Preconditions.checkArgument(materialId != null, "material is null!");
        // The live table wins; the recycle table is read only when no live row exists, and null
        // means neither has the id.
        OfficialMaterial material = materialMapper.selectById(materialId);
        if (material != null) {
            return material;
        }
        OfficialMaterialRecycle recycle = materialRecycleMapper.selectByPrimaryKey(materialId);
        if (recycle != null) {
            return recycle.toMaterial();
        }
        return null;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public MsgData convertMaterialMsg(Long materialId, String appId) {
        log.info("convert material to msgData with materialId={}", materialId);
        Preconditions.checkArgument(materialId != null, "materialId is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId is null!");
        // The lookup also finds recycled materials; a missing one reaches the overload as null and
        // raises "素材不存在" there.
        OfficialMaterial material = getMaterial(materialId);
        return convertMaterialMsg(material, appId);
    }

    @Override
    public WxMsgType toWxMsgType(String materialType) {
        WxMsgType msgType = null;
        if (MaterialType.TEXT.getValue().equals(materialType)) {
            msgType = WxMsgType.Text;
        } else if (MaterialType.IMAGE.getValue().equals(materialType)) {
            msgType = WxMsgType.Image;
        } else if (MaterialType.VOICE.getValue().equals(materialType)) {
            msgType = WxMsgType.Voice;
        } else if (MaterialType.VIDEO.getValue().equals(materialType)) {
            msgType = WxMsgType.Video;
        } else if (MaterialType.NEWS.getValue().equals(materialType)) {
            msgType = WxMsgType.MpNews;
        }
        return msgType;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public MsgData convertMaterialMsg(OfficialMaterial material, String appId) {
        if (material == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材不存在");
        }
        // platformType is a bit mask. If the official-account bit were 2, a value of 3 gives 3 & 2
        // = 2 and passes, while 1 gives 0 and is rejected.
        if ((material.getPlatformType() & PlatformType.OFFICAL_ACCOUNT.getType()) == 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "该素材不适用于公众号");
        }
        // Text needs no upload, so it is built locally; the other types go through the sync
        // service with appId. An unmatched type falls through to null.
        if (material.getmType().equals(MaterialType.TEXT.getValue())) {
            return buildTextMsgData(material);
        } else if (material.getmType().equals(MaterialType.IMAGE.getValue())) {
            return officalMaterialSyncService.syncImageMaterial(material, appId);
        } else if (material.getmType().equals(MaterialType.VOICE.getValue())) {
            return officalMaterialSyncService.syncVoiceMaterial(material, appId);
        } else if (material.getmType().equals(MaterialType.VIDEO.getValue())) {
            return officalMaterialSyncService.syncVideoMaterial(material, appId);
        } else if (material.getmType().equals(MaterialType.NEWS.getValue())) {
            // The sync service receives the news material together with its child article rows
            // from getNewsDetail.
            return officalMaterialSyncService.syncNewsMaterial(getNewsDetail(material), material, appId);
        }
        return null;
    }

    private List<OfficialMaterial> getNewsDetail(OfficialMaterial newsM) {
        return materialMapper.getNewsDetail(newsM.getId());
    }

    private MsgData buildTextMsgData(OfficialMaterial material) {
        MsgData msgData = new MsgData();
        msgData.setTitle(material.getTitle());
        msgData.setContent(material.getContent());
        // The raw material type string is stored as the media type.
        msgData.setMediaType(material.getmType());
        return msgData;
    }

    @Override
    public List<NormalMaterialListResp> getByIds(List<Long> materialIds) {
        if (CollectionUtils.isEmpty(materialIds)) {
            return Lists.newArrayList();

        }
        // Live rows come first, then recycled rows converted with toMaterial, so the response
        // keeps that order.
        List<OfficialMaterial> materialList = materialMapper.queryListByIds(materialIds);
        materialList.addAll(materialRecycleMapper.queryListByIds(materialIds).stream()
                .map(OfficialMaterialRecycle::toMaterial)
                .collect(Collectors.toList()));
        List<NormalMaterialListResp> result = Lists.newArrayList();
        for (OfficialMaterial m : materialList) {
            NormalMaterialListResp resp = new NormalMaterialListResp();
            resp.setId(m.getId());
            // Type is compared with WxMediaType.News here. Split drops trailing empty parts, so
            // "A;B;" gives ["A","B"], and titles and urls pair up by index.
            if (m.getmType().equals(WxMediaType.News.getValue())) {
                resp.setTitles(m.getTitle().split(TITLE_SPLIT));
                resp.setUrls(m.getUrl().split(TITLE_SPLIT));
            } else {
                resp.setTitle(m.getTitle());
                resp.setUrl(m.getUrl());
            }
            resp.setMaterialType(m.getmType());
            resp.setContent(m.getContent());
            result.add(resp);
        }
        return result;
    }

    @Override
    public List<MaterialResultDto> getByMediaIds(Set<String> mediaIds) {
        log.info("getByMediaIds with mediaIds={}", mediaIds);
        if (CollectionUtils.isEmpty(mediaIds)) {
            return Lists.newArrayList();
        }
        // Matches by media id in both tables; recycled results are appended after live ones.
        List<MaterialResultDto> materialResultList = materialMapper.queryByMediaIds(mediaIds);
        List<MaterialResultDto> materialRecyList = materialRecycleMapper.queryByMediaIds(mediaIds);
        if (CollectionUtils.isNotEmpty(materialRecyList)) {
            materialResultList.addAll(materialRecyList);
        }
        // 填充子素材信息
        List<MaterialResultDto> newsMaterialList = materialResultList.stream()
                .filter(material -> MaterialType.NEWS.getValue().equalsIgnoreCase(material.getmType()))
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(newsMaterialList)) {
            // Child articles are fetched by the same media ids, not by parent ids, and only when
            // at least one result is news.
            List<MaterialResultDto> subNewsList = materialMapper.queryNewsByMediaIds(mediaIds);
            subNewsList.addAll(materialRecycleMapper.queryNewsByMediaIds(mediaIds));
            if (CollectionUtils.isNotEmpty(subNewsList)) {
                // 子素材分类组装
                Map<Long, List<MaterialResultDto>> subNewsMap = subNewsList.stream()
                        .collect(Collectors.groupingBy(MaterialResultDto::getPid, Collectors.toList()));
                // Walks every result, not only news; a result gets children only when its id
                // equals some child's pid.
                materialResultList.forEach((material -> {
                    List<MaterialResultDto> list = subNewsMap.get(material.getId());
                    if (CollectionUtils.isNotEmpty(list)) {
                        // 子素材排序
                        list = list.stream().sorted().collect(Collectors.toList());
                        material.setSubNews(list);
                    }
                }));
            }
        }
        return materialResultList;
    }

    @Override
    public MaterialResultDto getByMediaId(String mediaId) {
        log.info("getByMediaId with mediaId={}", mediaId);
        // Null or "" returns null without a query.
        if (StringUtils.isEmpty(mediaId)) {
            return null;
        }
        List<MaterialResultDto> materialResultList = this.getByMediaIds(Sets.newHashSet(mediaId));
        if (CollectionUtils.isNotEmpty(materialResultList)) {
            // Takes the first element; with live rows listed before recycled ones, a live match
            // wins over a recycled one.
            return materialResultList.get(0);
        }
        return null;
    }

    @Override
    public List<MaterialResultDto> queryList(MaterialCommonDtoReq params) {
        log.info("query materials with params = {}", params);
        // With neither ids nor a query text, nothing is searched and an empty list is returned.
        if (CollectionUtils.isEmpty(params.getIds()) && StringUtils.isBlank(params.getQuery())) {
            return Collections.emptyList();
        }

        // Both tables get the same id and text filters; recycled matches are appended after live
        // ones.
        List<MaterialResultDto> materialResultList = materialMapper.queryList(MaterialQueryParam.builder()
                .ids(params.getIds()).query(params.getQuery()).build());
        List<MaterialResultDto> materialRecyList = materialRecycleMapper.queryList(MaterialQueryParam.builder()
                .ids(params.getIds()).query(params.getQuery()).build());
        if (CollectionUtils.isNotEmpty(materialRecyList)) {
            materialResultList.addAll(materialRecyList);
        }
        // 填充子素材信息
        List<MaterialResultDto> newsMaterialList = materialResultList.stream()
                .filter(material -> MaterialType.NEWS.getValue().equalsIgnoreCase(material.getmType()))
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(newsMaterialList)) {
            // 获取多图文主图文
            List<MaterialResultDto> rootNews = newsMaterialList.stream().filter(material -> material.getPid() <= 0)
                    .collect(Collectors.toList());
            // 获取多图文子图文
            List<MaterialResultDto> leafNews = newsMaterialList.stream().filter(material -> material.getPid() > 0)
                    .collect(Collectors.toList());
            // 子图文对应主图文素材查询
            if (CollectionUtils.isNotEmpty(leafNews)) {
                // Parents of matched children are read from the live table only and join the
                // roots, so their children are fetched too.
                Set<Long> parantNewsIds = leafNews.stream()
                        .map(OfficialMaterial::getPid).collect(Collectors.toSet());
                List<MaterialResultDto> parentNews = materialMapper.queryList(MaterialQueryParam.builder()
                        .ids(parantNewsIds).build());
                rootNews.addAll(parentNews);
            }

            // Children of every root are loaded from both tables, grouped by pid and attached,
            // sorted, to results whose id matches.
            List<Long> rootNewsIds = rootNews.stream().map(OfficialMaterial::getId).collect(Collectors.toList());
            List<MaterialResultDto> subNewsList = materialMapper.queryNewsByIds(rootNewsIds);
            subNewsList.addAll(materialRecycleMapper.queryNewsByIds(rootNewsIds));
            if (CollectionUtils.isNotEmpty(subNewsList)) {
                // 子素材分类组装
                Map<Long, List<MaterialResultDto>> subNewsMap = subNewsList.stream()
                        .collect(Collectors.groupingBy(MaterialResultDto::getPid, Collectors.toList()));
                materialResultList.forEach((material -> {
                    List<MaterialResultDto> list = subNewsMap.get(material.getId());
                    if (CollectionUtils.isNotEmpty(list)) {
                        // 子素材排序
                        list = list.stream().sorted().collect(Collectors.toList());
                        material.setSubNews(list);
                    }
                }));
            }
        }
        return materialResultList;
    }

    @Override
    public Map<Long, MaterialResultDto> queryMaterialMap(Collection<Long> materialIds) {
        if (CollectionUtils.isEmpty(materialIds)) {
            return Collections.emptyMap();
        }
        // The set drops duplicate ids before delegating to queryList with ids only.
        Set<Long> ids = Sets.newHashSet(materialIds);
        List<MaterialResultDto> matList = queryList(MaterialCommonDtoReq.builder().ids(ids).build());
        if (CollectionUtils.isEmpty(matList)) {
            return Collections.emptyMap();
        }
        // Collectors.toMap throws IllegalStateException if the same id comes back twice, for
        // example once from each table.
        return matList.stream().collect(Collectors.toMap(OfficialMaterial::getId, Function.identity()));
    }

    @Override
    public OfficialNewsDto getChildNewsDetail(Long mId, String appId) {
        log.info("query child news with materialId={} appId={}", mId, appId);
        Preconditions.checkArgument(mId != null, "mId is null");
        // With one argument, isNoneBlank acts like isNotBlank: null, empty or whitespace-only
        // appId is rejected.
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "appId is blank");
        OfficialMaterial material = materialMapper.selectById(mId);
        if (material == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材不存在");
        }
        if (!material.getmType().equalsIgnoreCase(MaterialType.NEWS.getValue())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材类型不为图文");
        }
        // Only child articles (pid not 0) qualify, since the account-side record is found through
        // the parent id and article number.
        if (material.getPid() == 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材不为子图文");
        }
        Long pid = material.getPid();

        // Looks up the synced account-side article by parent id, article number and appId.
        OfficialAccountMaterialNews materialNews = officialAccountMaterialNewsMapper.queryUrlByMidAndNum(pid, material.getNum(), appId);
        if (materialNews == null) {
            // Nothing synced yet: the parent news is converted, which syncs it, and the lookup is
            // repeated. As a call on this, it bypasses the Spring proxy, so that method's own
            // @Transactional does not apply here.
            this.convertMaterialMsg(pid, appId);
            materialNews = officialAccountMaterialNewsMapper.queryUrlByMidAndNum(pid, material.getNum(), appId);
        } else {
            OfficialAccountMaterial officialAccountMaterial = officialAccountMaterialMapper.selectByPrimaryKey(materialNews.getOfficialAccountMaterialId());
            // Re-syncs when the account material is gone or its update time is not strictly after
            // the child's, so equal timestamps also trigger a re-sync.
            if (officialAccountMaterial == null || !officialAccountMaterial.getUpdateTime().after(material.getUpdateTime())) {
                this.convertMaterialMsg(pid, appId);
                materialNews = officialAccountMaterialNewsMapper.queryUrlByMidAndNum(pid, material.getNum(), appId);
            }
        }

        // Still missing after a sync attempt means the sync left no record for this article, so
        // the call fails.
        if (materialNews == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取公众号图文素材信息异常");
        }
        return OfficialNewsDto.of(materialNews.getId(), materialNews.getUrl());
    }

}
