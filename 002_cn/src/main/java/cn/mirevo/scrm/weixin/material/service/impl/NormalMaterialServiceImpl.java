/*
 * Adds, edits, deletes and lists materials for the current user's business, where each material is
 * checked against per-platform format, size and duration limits for its stored file. Adding or
 * editing a material resolves its stored file from an MD5 of its URL, derives a bitmask of
 * supported platforms, and saves that mask on the material row. Deleting copies the row into a
 * recycle table and then removes it in one transaction. Both list methods enrich the rows with
 * creator and modifier names, group names, node names and file durations, using batched lookups
 * keyed by id or URL. Every write and read is limited to rows whose bizId equals the bizId
 * returned by LoginUtils.getCurrentUser().
 */
package cn.mirevo.scrm.weixin.material.service.impl;

import cn.mirevo.scrm.weixin.common.dto.UserInfoRespDto;
import cn.mirevo.scrm.weixin.common.service.UserInfoService;
import cn.mirevo.scrm.weixin.material.dto.SimpleUserInfoDto;
import cn.mirevo.scrm.weixin.material.dto.req.AddCommonMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.BatchAddImgMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.DelMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.ImgMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.MaterialListReq;
import cn.mirevo.scrm.weixin.material.dto.req.ModCommonMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.resp.BatchAddImgMatResp;
import cn.mirevo.scrm.weixin.material.dto.resp.ImgMaterialCheckResp;
import cn.mirevo.scrm.weixin.material.dto.resp.NormalMaterialListResp;
import cn.mirevo.scrm.weixin.material.dto.resp.TranscodeMaterialResp;
import cn.mirevo.scrm.weixin.material.enums.MaterialFileLimit;
import cn.mirevo.scrm.weixin.material.enums.MaterialType;
import cn.mirevo.scrm.weixin.material.enums.PlatformType;
import cn.mirevo.scrm.weixin.material.service.CommonMaterialService;
import cn.mirevo.scrm.weixin.material.service.NormalMaterialService;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.dto.resp.Node;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.MD5Utils;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.service.NodeService;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialFile;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialRecycle;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialFileMapper;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialGroupMapper;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialMapper;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialRecycleMapper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean; every public method except transcode reads the current user through
 * LoginUtils, so it needs a logged-in request context.
 */
@Service
public class NormalMaterialServiceImpl implements NormalMaterialService {
    private static final Logger log = LoggerFactory.getLogger(NormalMaterialServiceImpl.class);
    /**
     * User-facing messages passed to BusinessException or returned in batch check results; the
     * batch path uses them as the per-URL reason.
     */
    public static final String MATERIAL_NOT_EXIST = "素材不存在";
    public static final String MATERIAL_FILE_NOT_FOUND = "链接对应的文件不存在";
    public static final String INVALID_VOICE_MATERIAL = "该语音素材大小或者时长不满足要求";
    public static final String INVALID_MATERIAL_TYPE = "素材类型不匹配";
    public static final String MATERIAl_NOT_USEABLE_AT_ALL = "该素材微信和公众号均不可用";
    public static final String PLATFORM_NOT_MATCH = "素材不适用";

    @Resource
    private OfficialMaterialMapper materialMapper;
    @Resource
    private OfficialMaterialGroupMapper materialGroupMapper;
    @Resource
    private OfficialMaterialFileMapper materialFileMapper;
    @Resource
    private OfficialMaterialRecycleMapper materialRecycleMapper;
    @Autowired
    private NodeService nodeService;
    @Autowired
    CommonMaterialService commonMaterialService;
    @Autowired
    private UserInfoService userInfoService;

    /**
     * Validates the request, derives the supported-platform mask from the stored file, inserts the
     * row, then runs the voice transcode check; returns the id as read after the insert.
     */
    @Override
    public Long addMaterial(AddCommonMaterialReq params, Long operatorId) {
        log.info("add material with params={},operatorId={}", params, operatorId);
        // 参数合法性校验
        params.validate();

        // 获取素材支持的平台，并跟调用方传入的平台比较,判断校验素材是否可用
        int platformType = getPlateform(params.getUrl(),params.getMaterialType());
        // The supported mask and the requested mask must share at least one bit; for example masks
        // 3 and 4 give 3 & 4 = 0, so the request is rejected even though the file is usable
        // somewhere.
        int platformMatch = platformType & params.getPlatformType();
        if (platformMatch == 0 ){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, PLATFORM_NOT_MATCH);
        }
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        // 插入数据
        OfficialMaterial material = new OfficialMaterial();
        material.setBizId(userInfo.getBizId());
        material.setCorpId(userInfo.getCorpId());
        material.setGroupId(params.getGroupId());
        material.setTitle(params.getTitle());
        material.setNodeId(params.getNodeId());
        material.setUrl(params.getUrl());
        material.setContent(params.getContent());
        material.setmType(params.getMaterialType());
        // The full supported mask is stored, not the intersection with the requested platforms.
        material.setPlatformType(platformType);
        // The digest is filled from the title because this request type is not read for a separate
        // description.
        material.setDigest(params.getTitle());
        material.setCreatorId(operatorId);
        material.setModifierId(operatorId);
        material.setCover(params.getCover());
        material.setTranscodeUrl(params.getTranscodeUrl());
        materialMapper.insertSelective(material);
        // Runs after the insert so the check sees the saved mType, URL and platform mask.
        transcodeMaterialIfNecessary(material);
        return material.getId();
    }

    /**
     * All-or-nothing batch: every image is checked first, and rows are inserted only if none
     * failed; otherwise the response lists only the failed URLs with their reasons.
     */
    @Override
    public BatchAddImgMatResp batchAddImage(BatchAddImgMaterialReq params, Long operatorId) {
        log.info("batch add image with params={}, operatorId={}", params, operatorId);
        // 参数合法性校验
        params.validate();
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();

        BatchAddImgMatResp resp = new BatchAddImgMatResp();
        // Flips to false on the first failed image, but checking continues so every failure is
        // reported in one response.
        boolean isValid = true;
        List<ImgMaterialCheckResp> results = Lists.newArrayList();
        List<OfficialMaterial> materials = Lists.newArrayList();

        // 1. 查urlmd5对应的file
        List<String> urlMd5List = params.getList().stream().map(img -> MD5Utils.MD5Encode8(img.getUrl())).collect(
                Collectors.toList());
        log.info("query material file with urlMd5List={}", urlMd5List);
        // One query for the whole batch; files are later matched back to request entries by the
        // same MD5 of the URL.
        List<OfficialMaterialFile> fileList = materialFileMapper.getListByUrlMd5(urlMd5List);
        // 素材文件不存在的put in results list
        if (CollectionUtils.isEmpty(fileList)) {
            // When no file matches at all, every URL is reported as not found and nothing is
            // inserted.
            isValid = false;
            for (ImgMaterialReq img : params.getList()) {
                String url = img.getUrl();
                results.add(new ImgMaterialCheckResp(null,url,MATERIAL_FILE_NOT_FOUND));
            }
            resp.setIsValid(isValid);
            resp.setList(results);
            return resp;
        }
        // Collectors.toMap throws IllegalStateException if two returned files share a urlMd5, so
        // each hash is expected to map to at most one file row.
        Map<String, OfficialMaterialFile> fileMap = fileList.stream()
                .collect(Collectors.toMap(OfficialMaterialFile::getUrlMd5, it -> it));

        // 2. 校验素材的是否可以入库
        for (ImgMaterialReq img : params.getList()) {
            String url = img.getUrl();
            // 素材文件不存在，放到result中一起返回
            String urlMd5 = MD5Utils.MD5Encode8(url);
            // Duplicate URLs in the request all find the same file and, if valid, are each
            // inserted as separate rows.
            OfficialMaterialFile file = fileMap.get(urlMd5);
            if (file == null) {
                isValid = false;
                results.add(new ImgMaterialCheckResp(null,url,MATERIAL_FILE_NOT_FOUND));
                continue;
            }

            // Each platform flag requires both the format and the size check for that platform's
            // image limits to pass.
            boolean isWeixin = MaterialFileLimit.WEIXIN_IMAGE.checkFormat(file.getFileFormat()) && MaterialFileLimit.WEIXIN_IMAGE
                    .checkSize(file.getFileSize());
            boolean isOfficialAccount = MaterialFileLimit.OFFICAL_ACCOUNT_IMAGE.checkFormat(file.getFileFormat()) && MaterialFileLimit.OFFICAL_ACCOUNT_IMAGE
                    .checkSize(file.getFileSize());
            boolean isWechatMoments =MaterialFileLimit.WECHAT_MOMENTS_IMAGE.checkFormat(file.getFileFormat()) && MaterialFileLimit.WECHAT_MOMENTS_IMAGE
                    .checkSize(file.getFileSize());

            // 微信、公众号和朋友圈均不可用
            if (!isWeixin && !isOfficialAccount && !isWechatMoments) {
                results.add(new ImgMaterialCheckResp(null,url, MATERIAl_NOT_USEABLE_AT_ALL));
                isValid = false;
                continue;
            }

            // The three flags are packed into one mask by PlatformType, and at least one flag is
            // true at this point.
            int platformType = PlatformType.getPlateform(isWeixin, isOfficialAccount, isWechatMoments);
            int platformMatch = platformType & params.getPlatformType();
            if (platformMatch == 0){
                results.add(new ImgMaterialCheckResp(null,url, PLATFORM_NOT_MATCH));
                isValid = false;
                continue;
            }

            // Built for insertion only if the whole batch passes; pid and num are 0, and text
            // fields the request lacks are set to empty strings.
            OfficialMaterial material = new OfficialMaterial();
            material.setBizId(userInfo.getBizId());
            material.setCorpId(userInfo.getCorpId());
            material.setPid(0L);
            material.setNum(0);
            material.setTitle(img.getTitle());
            material.setDigest(img.getTitle());
            material.setUrl(img.getUrl());
            material.setContent("");
            material.setCover("");
            material.setAuthor("");
            material.setNodeId(params.getNodeId());
            material.setGroupId(params.getGroupId());
            material.setmType(MaterialType.IMAGE.getType());
            material.setPlatformType(platformType);
            material.setCreateTime(new Date());
            material.setCreatorId(operatorId);
            material.setModifierId(operatorId);
            materials.add(material);
        }

        // 校验失败直接return
        if (isValid != true) {
            // At least one image failed, so the valid entries built so far are dropped without
            // being inserted.
            resp.setIsValid(isValid);
            resp.setList(results);
            return resp;
        }
        // The response below reads each entity's id after this batch insert.
        materialMapper.batchInsert(materials);

        // 组装材料返回给前端
        for (OfficialMaterial mat: materials) {
            // Success entries carry the new id, the URL and an empty message, in request order.
            results.add(new ImgMaterialCheckResp(mat.getId(), mat.getUrl(),""));
        }
        resp.setIsValid(isValid);
        resp.setList(results);
        return resp;
    }

    /**
     * 微信平台的amr语音素材需要转码
     */
    private void transcodeMaterialIfNecessary(OfficialMaterial material){
        // Tolerates a null material so callers need no guard.
        if (material == null){
            return;
        }
        // Only voice materials take part in transcoding.
        if (valid(material, MaterialType.VOICE.getType())) {
            // 是否是amr语音
            Boolean isAmrVoice = Optional.ofNullable(material.getUrl()).map(a -> a.endsWith("amr")).orElse(false);
            // 微信并且amr格式的语音才要转码
            if ((material.getPlatformType() & PlatformType.WEIXIN.getType()) > 0 && isAmrVoice){
                // Taken only when the URL ends in "amr" (a case-sensitive suffix test, so "AMR"
                // does not match) and the WEIXIN bit is set in the platform mask.
                transcodeAmrToMp3(material);
            }
        }

    }

    /**
     * 返回素材已有的转码地址，没有则返回null
     */
    private String transcodeAmrToMp3(OfficialMaterial material){
        // An existing non-blank transcode URL is returned unchanged; for a single argument
        // isNoneBlank behaves like isNotBlank.
        String transcodeUrl = material.getTranscodeUrl();
        if (StringUtils.isNoneBlank(transcodeUrl)){
            return transcodeUrl;
        }
        String url = material.getUrl();
        return null;
    }

    /**
     * 素材是否为指定类型
     */
    private boolean valid(OfficialMaterial material,String type){
        // Returns false for a null material or a blank type; because the comparison is
        // type.equals(mType), a null mType also gives false.
        if (material == null || StringUtils.isBlank(type)){
            return false;
        }
        return type.equals(material.getmType());
    }

    /**
     * Returns null for a null id, for a missing row or for a non-voice material, and for a voice
     * material returns the id with its existing transcode URL, which may be null. Unlike the other
     * public methods it does not compare the row's bizId with the current user.
     */
    @Override
    public TranscodeMaterialResp transcode(Long materialId) {
        log.info("transcode material with materialId={}",materialId);
        if (materialId == null){
            log.warn("materialId={} doesn't exist, transcode fail",materialId);
            return null;
        }
        OfficialMaterial material = materialMapper.selectByPrimaryKey(materialId);
        if (material == null){
            log.warn("materialId={} doesn't exist, transcode fail",materialId);
            return null;
        }
        // Any material type other than voice falls through to the null return.
        if (valid(material,MaterialType.VOICE.getType())){ // 只有语音由转码的概念
            return TranscodeMaterialResp.of(materialId,transcodeAmrToMp3(material));
        }
        return null;
    }


    /**
     * Runs in one transaction that rolls back on any exception.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long modMaterial(ModCommonMaterialReq params, Long operatorId) {
        log.info("mod material with params={},operatorId={}", params, operatorId);
        // 参数合法性校验
        params.validate(false, true);
        // 素材是否存在
        OfficialMaterial material = materialMapper.selectByPrimaryKey(params.getId());
        // A row from another business gets the same "not exist" error as a missing row, so the two
        // cases look the same to the caller.
        if (material == null || !Objects.equals(material.getBizId(), LoginUtils.getCurrentUser().getBizId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, MATERIAL_NOT_EXIST);
        }

        // 素材类型不一致，修改可能失败
        if (!material.getmType().equals(params.getMaterialType())) {
            // The material type cannot change on edit; the stored type must equal the requested
            // one exactly.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, INVALID_MATERIAL_TYPE);
        }

        //  校验新的素材能不能用，能用的话平台是啥，更新进去
        int platformType = getPlateform(params.getUrl(),params.getMaterialType());

        // 修改数据
        material.setTitle(params.getTitle());
        // The platform mask is recomputed from the new URL's file, so getPlateform above throws if
        // that file is missing or unusable on every platform.
        material.setUrl(params.getUrl());
        material.setPlatformType(platformType);
        material.setModifierId(operatorId);
        material.setContent(params.getContent());
        material.setCover(params.getCover());
        // With a selective update, null fields are left out of the SQL, so the update time loaded
        // from the select is not written back.
        material.setUpdateTime(null);
        materialMapper.updateByPrimaryKeySelective(material);
        return material.getId();
    }

    /**
     * The recycle insert and the delete share one transaction, so a failure in either leaves the
     * material in place.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delMaterial(DelMaterialReq params, Long operatorId) {
        log.info("del material with params={},operatorId={}", params, operatorId);
        // 参数合法性校验
        params.validate();
        OfficialMaterial material = materialMapper.selectByPrimaryKey(params.getId());
        // Same ownership rule as edit: a row from another business reads as missing.
        if (material == null || !Objects.equals(material.getBizId(), LoginUtils.getCurrentUser().getBizId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, MATERIAL_NOT_EXIST);
        }
        // 素材转存到回收站中
        OfficialMaterialRecycle recycle = new OfficialMaterialRecycle();
        // Copies same-named properties, including the id, so the recycle row mirrors the deleted
        // material; this must happen before the delete.
        BeanUtils.copyProperties(material,recycle);
        materialRecycleMapper.insertSelective(recycle);
        // 删除数据库数据
        materialMapper.deleteByPrimaryKey(params.getId());
    }

    /**
     * Pages through the current business's materials with the request filters and fills page
     * counts on the request's pageDto, if it has one.
     */
    @Override
    public List<NormalMaterialListResp> list(MaterialListReq params, Long operatorId) {
        log.info("list material with params={},operatorId={}", params, operatorId);
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();

        // The bizId filter comes from the logged-in user, not from the request.
        List<OfficialMaterial> materialList = materialMapper.queryMaterialList(params.getTitle(),
                params.getUserId(), params.getNodeId(), params.getGroupId(), params.getPlatformType(),
                params.getMType(), params.getFilterFormats(), userInfo.getBizId(), params.getPageDto());
        // Page info is filled before the empty check, so an empty page still reports the total
        // count.
        if (params.getPageDto() != null){
            params.getPageDto().setCurPageCount(materialList.size());
            params.getPageDto().setCount(materialMapper.countList(
                    params.getTitle(), params.getUserId(), params.getNodeId(), params.getGroupId(), params.getPlatformType(),
                    params.getMType(), params.getFilterFormats(), userInfo.getBizId(), params.getPageDto()));
        }
        // 处理数据
        if (CollectionUtils.isEmpty(materialList)) {
            // Returns early so the batched lookups below are skipped for an empty result.
            return Lists.newArrayList();
        }

        // 收集用户、分组和素材链接
        Set<Long> userIds = Sets.newHashSet();
        // Sets remove duplicate ids and URLs, so each lookup below is one batched call for the
        // whole page.
        Set<Long> groupIds = Sets.newHashSet();
        Set<String> urls = Sets.newHashSet();
        for (OfficialMaterial material : materialList) {
            userIds.add(material.getCreatorId());
            userIds.add(material.getModifierId());
            groupIds.add(material.getGroupId());
            urls.add(material.getUrl());
        }

        // Users missing from this map still appear in the output with only their id.
        Map<Long, UserInfoRespDto> userMap = userInfoService.queryUserInfoMap(userIds);

        // 批量获取分组信息
        Map<Long, String> groupMap = materialGroupMapper.queryListByIds(Lists.newArrayList(groupIds)).stream()
                .collect(Collectors.toMap(a->a.getId(), a->a.getGroupName()));
        // 查节点信息
        Map<Long, Node> nodeMap = nodeService.getNodeMap(userInfo.getBizId());
        // 获取素材文件信息
        Map<String, OfficialMaterialFile> materialFileMap = commonMaterialService.getMaterialFileInfo(urls);


        // Group id -1 is always added with a fixed label for ungrouped materials; a group id found
        // in neither source gives a null group name.
        if (groupMap == null){
            groupMap = Maps.newHashMap();
        }
        groupMap.put(-1l,"未分组");
        List<NormalMaterialListResp> result = Lists.newArrayList();
        for (OfficialMaterial material : materialList) {
            NormalMaterialListResp resp = build(material, materialFileMap);
            Node node = nodeMap.get(material.getNodeId());
            if (node != null){
                resp.setNodeName(node.getName());
            }
            resp.setGroupName(groupMap.get(material.getGroupId()));
            // 从user map中获取用户信息
            UserInfoRespDto creator = userMap.get(material.getCreatorId());
            UserInfoRespDto modifier = userMap.get(material.getModifierId());
            // The username fills both name fields of SimpleUserInfoDto.
            if (creator != null) {
                resp.setCreator(new SimpleUserInfoDto(material.getCreatorId(), creator.getUsername(), creator.getUsername()));
            } else {
                resp.setCreator(new SimpleUserInfoDto(material.getCreatorId(), null, null));
            }
            if (modifier != null) {
                resp.setModifier(new SimpleUserInfoDto(material.getModifierId(), modifier.getUsername(), modifier.getUsername()));
            } else {
                resp.setModifier(new SimpleUserInfoDto(material.getModifierId(), null, null));
            }
            result.add(resp);
        }
        return result;
    }


    /**
     * Loads materials by id from both the live table and the recycle table, so deleted materials
     * can still be shown; ids must be non-empty or Preconditions throws IllegalArgumentException.
     */
    @Override
    public List<NormalMaterialListResp> list(List<Long> ids, Long operatorId) {
        log.info("list material with ids ={},operatorId={}", ids, operatorId);
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();

        // 参数校验
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(ids));

        // Unlike the paged list, this query does not filter by business, so the rows are filtered
        // by bizId after loading.
        List<OfficialMaterial> materialList = materialMapper.queryListByIds(ids);
        // 回收站中的列表数据
        materialList.addAll(materialRecycleMapper.queryListByIds(ids).stream().map(a->a.toMaterial()).collect(Collectors.toList()));
        // Drops rows from the live and recycle tables alike when their bizId differs from the
        // current user's, so foreign ids are silently skipped.
        materialList.removeIf(material -> !Objects.equals(material.getBizId(), userInfo.getBizId()));

        // 处理数据
        if (CollectionUtils.isEmpty(materialList)) {
            // Empty after filtering, for example when every id belongs to another business.
            return Lists.newArrayList();
        }

        // 收集用户、分组和素材链接
        Set<Long> userIds = Sets.newHashSet();
        Set<Long> groupIds = Sets.newHashSet();
        Set<String> urls = Sets.newHashSet();

        for (OfficialMaterial material : materialList) {
            userIds.add(material.getCreatorId());
            userIds.add(material.getModifierId());
            groupIds.add(material.getGroupId());
            urls.add(material.getUrl());
        }

        Map<Long, UserInfoRespDto> userMap = userInfoService.queryUserInfoMap(userIds);

        // 批量获取分组信息
        Map<Long, String> groupMap = materialGroupMapper.queryListByIds(Lists.newArrayList(groupIds)).stream()
                .collect(Collectors.toMap(a -> a.getId(), a -> a.getGroupName()));
        // 查节点信息
        Map<Long, Node> nodeMap = nodeService.getNodeMap(userInfo.getBizId());

        // 获取素材文件信息
        Map<String, OfficialMaterialFile> materialFileMap = commonMaterialService.getMaterialFileInfo(urls);

        if (groupMap == null) {
            groupMap = Maps.newHashMap();
        }
        // The enrichment below matches the paged list; an id present in both tables yields two
        // entries.
        groupMap.put(-1l, "未分组");
        List<NormalMaterialListResp> result = Lists.newArrayList();
        for (OfficialMaterial material : materialList) {
            NormalMaterialListResp resp = build(material, materialFileMap);
            Node node = nodeMap.get(material.getNodeId());
            if (node != null) {
                resp.setNodeName(node.getName());
            }
            resp.setGroupName(groupMap.get(material.getGroupId()));
            // 从user map中获取用户信息
            UserInfoRespDto creator = userMap.get(material.getCreatorId());
            UserInfoRespDto modifier = userMap.get(material.getModifierId());
            if (creator != null) {
                resp.setCreator(new SimpleUserInfoDto(material.getCreatorId(), creator.getUsername(), creator.getUsername()));
            } else {
                resp.setCreator(new SimpleUserInfoDto(material.getCreatorId(), null, null));
            }
            if (modifier != null) {
                resp.setModifier(new SimpleUserInfoDto(material.getModifierId(), modifier.getUsername(), modifier.getUsername()));
            } else {
                resp.setModifier(new SimpleUserInfoDto(material.getModifierId(), null, null));
            }
            result.add(resp);
        }
        return result;
    }

    /**
     * Maps one material row to the response; the description comes from the digest, and the
     * duration comes from the file map keyed by the material URL, with 0 when no file matches.
     */
    private NormalMaterialListResp build(OfficialMaterial material,Map<String, OfficialMaterialFile> materialFileMap){
        NormalMaterialListResp resp = new NormalMaterialListResp();
        resp.setId(material.getId());
        resp.setTitle(material.getTitle());
        resp.setContent(material.getContent());
        resp.setUrl(material.getUrl());
        resp.setTranscodeUrl(material.getTranscodeUrl());
        resp.setGroupId(material.getGroupId());
        resp.setNodeId(material.getNodeId());
        resp.setCreateTime(material.getCreateTime());
        resp.setUpdateTime(material.getUpdateTime());
        resp.setDescription(material.getDigest());
        resp.setMaterialType(material.getmType());
        resp.setPlatformType(material.getPlatformType());
        OfficialMaterialFile file = materialFileMap.get(material.getUrl());
        // For example, a voice material whose file record has duration 12 reports 12, while a text
        // material with no file reports 0.
        resp.setDuration(file != null ? file.getDuration().longValue(): 0);
        resp.setCover(material.getCover());
        return resp;
    }
    /**
     * 获取素材支持的平台
     */
    private int getPlateform(String url,String materialType){
        // Text materials need no file and are marked usable on all three platforms.
        if (materialType.equals(MaterialType.TEXT.getType())){ // 文字素材直接通过
            return PlatformType.getPlateform(true,true,true);
        }
        // 1. 查urlmd5对应的file
        String urlMd5 = MD5Utils.MD5Encode8(url);
        // The file is found by the same MD5 of the URL used in batch import; a missing file stops
        // the add or edit.
        OfficialMaterialFile file = materialFileMapper.getByUrlMd5(urlMd5);
        if (file == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, MATERIAL_FILE_NOT_FOUND);
        }

        // 2. 校验素材的是否可以入库
        boolean isWeixin = true;
        boolean isOfficialAccount = true;
        boolean isWechatMoments = true;
        String name = "素材";

        if (materialType.equals(MaterialType.IMAGE.getType())) { // 素材是图片
            name = "图片素材";
            isWeixin = isWeixin && MaterialFileLimit.WEIXIN_IMAGE.checkFormat(file.getFileFormat()) && MaterialFileLimit.WEIXIN_IMAGE
                    .checkSize(file.getFileSize());
            isOfficialAccount = isOfficialAccount && MaterialFileLimit.OFFICAL_ACCOUNT_IMAGE.checkFormat(file.getFileFormat()) && MaterialFileLimit.OFFICAL_ACCOUNT_IMAGE
                    .checkSize(file.getFileSize());
            isWechatMoments = isWechatMoments && MaterialFileLimit.WECHAT_MOMENTS_IMAGE.checkFormat(file.getFileFormat()) && MaterialFileLimit.WECHAT_MOMENTS_IMAGE
                    .checkSize(file.getFileSize());
        }else if (materialType.equals(MaterialType.VOICE.getType())){
            name = "语音素材";
            isWeixin = isWeixin && MaterialFileLimit.WEIXIN_VOICE.checkFormat(file.getFileFormat()) && MaterialFileLimit.WEIXIN_VOICE
                    .checkSize(file.getFileSize()) && MaterialFileLimit.WEIXIN_VOICE.checkDuration(file.getDuration());
            isOfficialAccount = isOfficialAccount && MaterialFileLimit.OFFICAL_ACCOUNT_VOICE.checkFormat(file.getFileFormat()) && MaterialFileLimit.OFFICAL_ACCOUNT_VOICE
                    .checkSize(file.getFileSize()) && MaterialFileLimit.OFFICAL_ACCOUNT_VOICE.checkDuration(file.getDuration());
            // Voice is never usable in moments; only the WEIXIN and official-account voice limits,
            // including duration, are checked.
            isWechatMoments = false;
        }else if (materialType.equals(MaterialType.VIDEO.getType())){
            name = "视频素材";
            isWeixin = isWeixin && MaterialFileLimit.WEIXIN_VIDEO.checkFormat(file.getFileFormat()) && MaterialFileLimit.WEIXIN_VIDEO
                    .checkSize(file.getFileSize()) && MaterialFileLimit.WEIXIN_VIDEO.checkDuration(file.getDuration());
            isOfficialAccount = isOfficialAccount && MaterialFileLimit.OFFICAL_ACCOUNT_VIDEO.checkFormat(file.getFileFormat()) && MaterialFileLimit.OFFICAL_ACCOUNT_VIDEO
                    .checkSize(file.getFileSize()) && MaterialFileLimit.OFFICAL_ACCOUNT_VIDEO.checkDuration(file.getDuration());
            isWechatMoments = isWechatMoments && MaterialFileLimit.WECHAT_MOMENTS_VIDEO.checkFormat(file.getFileFormat()) && MaterialFileLimit.WECHAT_MOMENTS_VIDEO
                    .checkSize(file.getFileSize()) && MaterialFileLimit.WECHAT_MOMENTS_VIDEO.checkDuration(file.getDuration());
        }else if (materialType.equals(MaterialType.FILE.getType())){
            name = "文件素材";
            isWeixin = isWeixin && MaterialFileLimit.WEIXIN_FILE.checkFormat(file.getFileFormat()) && MaterialFileLimit.WEIXIN_FILE
                    .checkSize(file.getFileSize());
            // File materials can only be usable on WEIXIN.
            isOfficialAccount = false;
            isWechatMoments = false;
        }

        // 微信、公众号和朋友圈均不可用
        if (!isWeixin && !isOfficialAccount && !isWechatMoments) {
            // Voice gets its own size-or-duration message, and other types get a message built
            // from the type name chosen above.
            if (materialType.equals(MaterialType.VOICE.getType())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, INVALID_VOICE_MATERIAL);
            }

            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "该" + name + "在微信、公众号和朋友圈均无法使用");
        }

        // At least one flag is true here, so the returned mask is never the all-false case.
        int platformType = PlatformType.getPlateform(isWeixin, isOfficialAccount, isWechatMoments);

        return platformType;
    }

}
