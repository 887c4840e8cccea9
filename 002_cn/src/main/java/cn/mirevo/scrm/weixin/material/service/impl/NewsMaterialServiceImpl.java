/*
 * Stores and serves multi-article news materials for the current business. Each material is one
 * parent row, recognised by pid 0, that holds the joined titles and covers, plus one child row per
 * article numbered from 0. addNews and modNews validate the request and the image files it refers
 * to, write the parent, then insert the children; modNews deletes every old child first instead of
 * matching them. delNews copies the parent and its children into the recycle table and deletes
 * them. list, detail and preview read parents and children for the logged-in business, while
 * childList pages child articles by the organisation nodes visible to the user and marks which
 * service accounts have each one synced.
 */
package cn.mirevo.scrm.weixin.material.service.impl;

import cn.mirevo.scrm.weixin.common.dto.UserInfoRespDto;
import cn.mirevo.scrm.weixin.common.service.UserInfoService;
import cn.mirevo.scrm.weixin.material.dto.NewsMaterialDto;
import cn.mirevo.scrm.weixin.material.dto.SimpleUserInfoDto;
import cn.mirevo.scrm.weixin.material.dto.req.AddNewsMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.DelMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.req.MaterialListReq;
import cn.mirevo.scrm.weixin.material.dto.req.ModNewsMaterialReq;
import cn.mirevo.scrm.weixin.material.dto.resp.ChildNewsMaterialResp;
import cn.mirevo.scrm.weixin.material.dto.resp.NewsMaterialListResp;
import cn.mirevo.scrm.weixin.material.dto.resp.NewsMaterialResp;
import cn.mirevo.scrm.weixin.material.dto.resp.OfficialNewsInfo;
import cn.mirevo.scrm.weixin.material.enums.MaterialFileLimit;
import cn.mirevo.scrm.weixin.material.enums.MaterialType;
import cn.mirevo.scrm.weixin.material.enums.PlatformType;
import cn.mirevo.scrm.weixin.material.service.NewsMaterialService;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.common.dto.resp.Node;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.dto.UserRoleRespDto;
import com.kuaike.scrm.common.service.NodeService;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMaterialNewsMapper;
import com.kuaike.scrm.dal.official.material.dto.OfficialSyncNewsInfoDto;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterial;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialFile;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialGroup;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialRecycle;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialFileMapper;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialGroupMapper;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialMapper;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialRecycleMapper;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 1. 增加、修改、删除、查询
 */
@Service
public class NewsMaterialServiceImpl implements NewsMaterialService {
    private static final Logger log = LoggerFactory.getLogger(NewsMaterialServiceImpl.class);
    /**
     * Separator buildPMaterial uses to join every article title and cover into the parent's single
     * title and cover columns; titles ["A","B"] become "A;B". A title that itself contains ';' is
     * stored unchanged.
     */
    private static final String TITLE_SPLIT = ";";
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
    @Resource
    private OfficialAccountMapper officialAccountMapper;
    @Resource
    private OfficialAccountMaterialNewsMapper officialAccountMaterialNewsMapper;
    @Autowired
    private UserInfoService userInfoService;

    /**
     * Pages parent news materials that match the filters within the current business, then adds
     * node, group and user names. The page DTO goes straight into queryNews and countNews, so
     * paging happens in the mapper SQL, unlike childList, which uses PageHelper.
     */
    @Override
    public List<NewsMaterialListResp> list(MaterialListReq params,Long operatorId){
        log.info("list material with params={},operatorId={}",params,operatorId);
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        // 查询父素材
        List<OfficialMaterial> materialList = materialMapper.queryNews(params.getTitle(), params.getUserId(),
                params.getNodeId(), params.getGroupId(), params.getSingleNews(),
                userInfo.getBizId(), params.getPageDto());
        // The count query runs only when paging was asked for; curPageCount is the size of this
        // page and count is the total number of matches.
        if(params.getPageDto() != null){
            params.getPageDto().setCurPageCount(materialList.size());
            params.getPageDto().setCount(materialMapper.countNews(params.getTitle(),
                    params.getUserId(),params.getNodeId(),params.getGroupId(), params.getSingleNews(),
                    userInfo.getBizId(), params.getPageDto()));
        }

        // Returning here skips the user, group and node lookups, so they never receive empty id
        // sets.
        if (CollectionUtils.isEmpty(materialList)) {
            return Lists.newArrayList();
        }
        // Sets remove repeated ids, so a user who created one material and modified another is
        // looked up once.
        Set<Long> userIds = Sets.newHashSet();
        Set<Long> groupIds = Sets.newHashSet();
        for(OfficialMaterial material : materialList){
            userIds.add(material.getCreatorId());
            userIds.add(material.getModifierId());
            groupIds.add(material.getGroupId());
        }

        //查询相关基础数据
        Map<Long,UserInfoRespDto> userMap = userInfoService.queryUserInfoMap(userIds);

        Map<Long, String> groupMap = materialGroupMapper.queryListByIds(Lists.newArrayList(groupIds))
                .stream().collect(Collectors.toMap(item->item.getId(),item->item.getGroupName()));
        Map<Long,Node> nodeMap = nodeService.getNodeMap(userInfo.getBizId());
        if(groupMap == null){
            groupMap = Maps.newHashMap();
        }
        // -1 marks a material with no group, which has no group row, so it gets the fixed "未分组"
        // (ungrouped) label here; detail uses the same -1 convention.
        groupMap.put(-1L, "未分组");

        List<NewsMaterialListResp> result = Lists.newArrayList();
        for(OfficialMaterial material : materialList){
            // buildListResp issues one getNewsDetail query per parent, so a page of 20 parents
            // costs 20 extra child queries.
            NewsMaterialListResp resp = buildListResp(material);
            Node node = nodeMap.get(material.getNodeId());
            if(node != null){
                resp.setNodeName(node.getName());
            }
            resp.setGroupName(groupMap.get(material.getGroupId()));
            UserInfoRespDto creator = userMap.get(material.getCreatorId());
            UserInfoRespDto modifier = userMap.get(material.getModifierId());
            // When the user service has no record for an id, the id is still returned with null
            // names instead of dropping the field; when found, the username fills both name
            // fields.
            if(creator != null){
                resp.setCreator(new SimpleUserInfoDto(material.getCreatorId(), creator.getUsername(), creator.getUsername()));
            }else {
                resp.setCreator(new SimpleUserInfoDto(material.getCreatorId(), null, null));
            }
            if(modifier != null){
                resp.setModifier(new SimpleUserInfoDto(material.getModifierId(), modifier.getUsername(), modifier.getUsername()));
            }else {
                resp.setModifier(new SimpleUserInfoDto(material.getModifierId(), null, null));
            }
            result.add(resp);
        }
        return result;
    }

    /**
     * Copies the parent's fields into a list entry. The title and cover lists follow the order
     * getNewsDetail returns the children in, rather than being split from the parent's joined
     * strings.
     */
    private NewsMaterialListResp buildListResp(OfficialMaterial material) {
        NewsMaterialListResp resp = new NewsMaterialListResp();
        resp.setId(material.getId());
        // Titles and covers are read from the child rows, so each entry keeps its own text and
        // position.
        List<OfficialMaterial> children = materialMapper.getNewsDetail(material.getId());
        resp.setTitles(Lists.newArrayList(children.stream().map(OfficialMaterial::getTitle).collect(Collectors.toList())));
        resp.setCovers(Lists.newArrayList(children.stream().map(OfficialMaterial::getCover).collect(Collectors.toList())));
        resp.setGroupId(material.getGroupId());
        resp.setNodeId(material.getNodeId());
        resp.setPlatformType(material.getPlatformType());
        resp.setCreateTime(material.getCreateTime());
        resp.setUpdateTime(material.getUpdateTime());
        return resp;
    }

    /**
     * Runs in one transaction that rolls back on any exception, so a failed child insert also
     * removes the parent. Both image checks run before anything is written. The parent is inserted
     * first because its generated id, read back from material after insertSelective, becomes the
     * pid of every child.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long addNews(AddNewsMaterialReq params, Long operatorId) {
        log.info("add news with params ={} operatorId={}", params, operatorId);
        //参数校验
        params.validate();

        //校验多图文数据
        checkCover(params.getCoverMap());

        // checkImage covers images used in article bodies, while checkCover above covers the cover
        // thumbnails; either one throws on the first bad file.
        checkImage(params.getImageMap());

        //构造数据父数据
        OfficialMaterial material = new OfficialMaterial();
        buildPMaterial(material, params.getTitles(), params.getCovers(), operatorId, params.getNodeId(), params.getGroupId());
        materialMapper.insertSelective(material);

        //构造子数据
        List<OfficialMaterial> list = buildChildrenMaterials(material.getId(), params.getNews(), params.getNodeId(), params.getGroupId(), operatorId);
        // The children get num 0, 1, 2 ... in request order, and preview looks articles up by that
        // position.
        materialMapper.batchInsert(list);
        return material.getId();
    }

    /**
     * Replaces the content of an existing parent in one transaction. Node and group come from the
     * stored row, not the request, so an edit cannot move the material. Children are replaced
     * wholesale: all old rows are deleted and new ones inserted with fresh ids and num restarting
     * at 0.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void modNews(ModNewsMaterialReq params, Long operatorId) {
        log.info("mod news with params ={} operatorId={}",params,operatorId);
        params.validate();
        checkCover(params.getCoverMap());
        checkImage(params.getImageMap());
        // The lookup runs after the image checks, so a request for a missing material still fails
        // on a bad image first.
        OfficialMaterial material = validateMaterial(params.getId());

        // Because material already has an id, buildPMaterial updates only modifierId and leaves
        // the original creator.
        buildPMaterial(material, params.getTitles(), params.getCovers(), operatorId, material.getNodeId(), material.getGroupId());
        materialMapper.updateByPrimaryKeySelective(material);

        //删除子素材
        materialMapper.delChildNews(material.getId());

        //插入新素材
        List<OfficialMaterial> list = buildChildrenMaterials(material.getId(), params.getNews(), material.getNodeId(),
                material.getGroupId(), operatorId);
        materialMapper.batchInsert(list);
    }

    /**
     * Loads a row and requires that it belongs to the current business, has the news type and is a
     * parent (pid 0). Any failure throws BusinessException. A row from another business gets the
     * same "素材不存在" (not found) message as a missing row.
     */
    private OfficialMaterial validateMaterial(Long id) {
        OfficialMaterial material = materialMapper.selectByPrimaryKey(id);
        if(material == null){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材不存在");
        }
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        if(!Objects.equals(material.getBizId(), userInfo.getBizId())){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材不存在");
        }
        if(!material.getmType().equals(MaterialType.NEWS.getType())){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "非图文素材");
        }
        if(material.getPid() != 0){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "该图文素材不是多图文素材");
        }
        return material;
    }

    /**
     * Moves a parent and all its children to the recycle table in one transaction.
     * BeanUtils.copyProperties copies every property whose name matches between the two classes.
     * The recycle insert comes after both deletes, and a failure there rolls the deletes back.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delNews(DelMaterialReq params, Long operatorId) {
        log.info("mod news with params ={} operatorId={}",params,operatorId);
        params.validate();
        OfficialMaterial material = validateMaterial(params.getId());

        //所有数据插入回收站
        List<OfficialMaterialRecycle> recycleList = Lists.newArrayList();
        OfficialMaterialRecycle recycle = new OfficialMaterialRecycle();
        BeanUtils.copyProperties(material, recycle);
        recycleList.add(recycle);
        // Children must be read before delChildNews below, because afterwards they are gone.
        List<OfficialMaterial> children = materialMapper.getNewsDetail(material.getId());
        recycleList.addAll(children.stream().map(item->{
            OfficialMaterialRecycle r = new OfficialMaterialRecycle();
            BeanUtils.copyProperties(item, r);
            return r;
        }).collect(Collectors.toList()));

        //删除基础数据
        materialMapper.deleteByPrimaryKey(material.getId());
        materialMapper.delChildNews(material.getId());
        //数据插入回收站
        materialRecycleMapper.batchInsert(recycleList);
    }

    /**
     * Returns one parent with creator and modifier names, group name and the full content of every
     * child article. Group -1 is labelled without a query. For any other id, a missing group row
     * leaves groupName null.
     */
    @Override
    public NewsMaterialResp detail(Long materialId, Long operatorId) {
        //检查参数
        Preconditions.checkArgument(materialId != null, "materialId is null!");
        OfficialMaterial material = validateMaterial(materialId);
        NewsMaterialResp resp = new NewsMaterialResp();

        Set<Long> userIds = Sets.newHashSet();
        userIds.add(material.getCreatorId());
        userIds.add(material.getModifierId());
        Map<Long,UserInfoRespDto> userMap = userInfoService.queryUserInfoMap(userIds);
        UserInfoRespDto creator = userMap.get(material.getCreatorId());
        UserInfoRespDto modifier = userMap.get(material.getModifierId());
        if(creator != null){
            resp.setCreator(new IdAndNameDto(material.getCreatorId(), creator.getUsername()));
        } else {
            resp.setCreator(new IdAndNameDto(material.getCreatorId(), null));
        }
        resp.setCreateTime(material.getCreateTime());
        resp.setUpdateTime(material.getUpdateTime());
        if(modifier != null){
            resp.setModifier(new IdAndNameDto(material.getModifierId(), modifier.getUsername()));
        } else {
            resp.setModifier(new IdAndNameDto(material.getModifierId(), null));
        }

        resp.setGroupId(material.getGroupId());
        if(material.getGroupId() == -1L){
            resp.setGroupName("未分组");
        } else {
            OfficialMaterialGroup group = materialGroupMapper.selectByPrimaryKey(material.getGroupId());
            if(group != null){
                resp.setGroupName(group.getGroupName());
            }
        }

        // Articles are added in the order getNewsDetail returns them, each converted by
        // buildMaterialDto.
        List<OfficialMaterial> children = materialMapper.getNewsDetail(material.getId());
        resp.setId(materialId);
        resp.setNews(Lists.newArrayList());
        //数据格式转化
        for(OfficialMaterial m : children){
            resp.getNews().add(buildMaterialDto(m));
        }
        return resp;
    }

    /**
     * Checks the parent, then fetches one child by its 0-based position as set in
     * buildChildrenMaterials; num 1 returns the second article. An out-of-range num gives the same
     * not-found error as a missing parent.
     */
    @Override
    public NewsMaterialDto preview(Long materialId, int num, Long operatorId) {
        //检查参数
        Preconditions.checkArgument(materialId != null, "materialId is null!");
        validateMaterial(materialId);
        OfficialMaterial child = materialMapper.getByNum(materialId, num);
        if(child == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "素材不存在");
        }
        return buildMaterialDto(child);
    }

    /**
     * Lists child articles across the organisation nodes the user can see, rather than filtering
     * by business id. The steps are: work out the visible org ids, optionally narrow them to the
     * requested node, page the child query, load service accounts for the visible orgs and their
     * sync records for these children, then build one response per child.
     */
    @Override
    public List<ChildNewsMaterialResp> childList(MaterialListReq params,
            Long operatorId) {
        log.info("query child news with params ={} operatorId={}", params,operatorId);
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Set<Long> fullOrgIds = getFullOrgIds(currentUser);
        // With no visible orgs there is nothing to show, and returning here means queryChildNews
        // never gets an empty id set.
        if (CollectionUtils.isEmpty(fullOrgIds)) {
            return Collections.emptyList();
        }
        Set<Long> matOrgIds = Sets.newHashSet(fullOrgIds);
        // With visible orgs {3, 7}, nodeId 7 narrows the query to {7}, while nodeId 9 returns an
        // empty list without querying.
        if (params.getNodeId() != null) {
            if (matOrgIds.contains(params.getNodeId())) {
                matOrgIds = Collections.singleton(params.getNodeId());
            } else {
                return Collections.emptyList();
            }
        }

        // 查询子素材
        PageDto page = params.getPageDto();
        boolean needPage = page != null;
        if (needPage) {
            // PageHelper.startPage applies only to the next query run on this thread, so it must
            // directly precede queryChildNews; the true flag also requests the total count.
            PageHelper.startPage(page.getPageNum(), page.getPageSize(), true);
        }
        List<OfficialMaterial> materialList = materialMapper.queryChildNews(params.getTitle(),
                params.getGroupId(), matOrgIds);
        if (needPage) {
            // PageInfo reads the total from the paged result. The counts are set before the empty
            // check, so an empty page still reports the total.
            PageInfo<OfficialMaterial> pageInfo = new PageInfo<>(materialList);
            page.setCount((int) pageInfo.getTotal());
            page.setCurPageCount(pageInfo.getSize());
        }
        if (CollectionUtils.isEmpty(materialList)) {
            return Collections.emptyList();
        }

        // 获取同步的公众号, 适用于服务号
        List<Long> matIds = materialList.stream().map(item -> item.getId()).collect(Collectors.toList());
        List<Long> groupIds = materialList.stream().map(item -> item.getGroupId()).collect(Collectors.toList());
        // Accounts are loaded for all visible orgs (fullOrgIds), not for the narrowed matOrgIds,
        // so every visible account appears in each child's sync list even when a node filter is
        // set.
        List<OfficialAccount> officialAccounts = officialAccountMapper.queryServiceAccountByOrgs(
                currentUser.getBizId(),fullOrgIds);
        List<String> appIds = officialAccounts.stream().map(item -> item.getAppId()).collect(Collectors.toList());
        Map<Long, Map<String, Long>> matId2SyncAppIdsMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(appIds)) {
            List<OfficialSyncNewsInfoDto> syncNewsInfo = officialAccountMaterialNewsMapper.querySyncMatAppList(appIds, matIds);
            // Builds child id -> (appId -> sync record id); if one child has two records for the
            // same appId, the later one wins.
            matId2SyncAppIdsMap.putAll(syncNewsInfo.stream().collect(
                    Collectors.groupingBy(
                            item -> item.getMatId(),
                            Collectors.toMap(item -> item.getAppId(), item -> item.getId(),
                                    (oldValue, newValue) -> newValue, HashMap::new)
                    )
            ));
        }

        Map<Long, String> groupMap = materialGroupMapper.queryListByIds(Lists.newArrayList(groupIds))
                .stream().collect(Collectors.toMap(item->item.getId(),item->item.getGroupName()));
        // Same -1 ungrouped label as in list.
        groupMap.put(-1L, "未分组");
        List<ChildNewsMaterialResp> result = Lists.newArrayList();
        materialList.forEach(item -> result.add(newSingleNewsMaterialResp(item, officialAccounts,
                matId2SyncAppIdsMap, groupMap, currentUser)));

        return result;
    }

    /**
     * Builds one child entry plus one OfficialNewsInfo per loaded account, marking whether the
     * account has this child synced. Synced accounts come before unsynced ones. Within each half,
     * the account at the user's own node comes first, then the account at the last managed node,
     * then the rest in account order.
     */
    private ChildNewsMaterialResp newSingleNewsMaterialResp(OfficialMaterial material,
            List<OfficialAccount> officialAccounts,
            Map<Long, Map<String, Long>> matId2SyncAppIdsMap,
            Map<Long, String> groupMap,
            CurrentUserInfo currentUser) {
        ChildNewsMaterialResp resp =  new ChildNewsMaterialResp();
        resp.setId(material.getId());
        resp.setCover(material.getCover());
        resp.setTitle(material.getTitle());
        resp.setGroupId(material.getGroupId());
        resp.setGroupName(groupMap.get(material.getGroupId()));
        resp.setUpdateTime(material.getUpdateTime());
        resp.setDigest(material.getDigest());
        resp.setAppNewsInfo(Lists.newArrayList());
        resp.setMaterialType(MaterialType.NEWS.getType());

        Long manageNodeId = null;
        List<Node> manageNodeList;
        UserRoleRespDto curRole = currentUser.getCurRole();
        // manageNodeId is the id of the last entry in the managed node list. It stays null when
        // there is no role or no managed nodes, and then no account fills the second slot.
        if (curRole != null && CollectionUtils.isNotEmpty(manageNodeList = curRole.getManageNodes())) {
            manageNodeId = manageNodeList.get(manageNodeList.size() - 1).getId();
        }

        LinkedList<OfficialNewsInfo> syncAppNewsInfo = Lists.newLinkedList();
        LinkedList<OfficialNewsInfo> unsyncAppNewsInfo = Lists.newLinkedList();
        List<OfficialNewsInfo> appNewsInfo = resp.getAppNewsInfo();
        OfficialNewsInfo syncHead = null;
        OfficialNewsInfo syncSecond = null;
        OfficialNewsInfo unsyncHead = null;
        OfficialNewsInfo unsyncSecond = null;
        for (OfficialAccount officialAccount : officialAccounts) {
            OfficialNewsInfo officialNewsInfo = new OfficialNewsInfo();
            officialNewsInfo.setAppId(officialAccount.getAppId());
            officialNewsInfo.setAppName(officialAccount.getNickName());
            // Children with no sync records get a fresh empty map per account, which is only read.
            Map<String, Long> appId2IdMap = matId2SyncAppIdsMap.getOrDefault(material.getId(), Maps.newHashMap());
            Long appSyncNewsId = appId2IdMap.get(officialAccount.getAppId());
            Long appNodeId = officialAccount.getNodeId();
            if (appSyncNewsId != null) {
                officialNewsInfo.setIsSync(1);
                officialNewsInfo.setAppSyncNewsId(appSyncNewsId);
                // Each slot holds one account; if several accounts sit on the user's node, the
                // last one ends up in the slot and the earlier ones are added to neither list.
                if (appNodeId.equals(currentUser.getUserNodeId())) {
                    syncHead = officialNewsInfo;
                } else if (appNodeId.equals(manageNodeId)) {
                    syncSecond = officialNewsInfo;
                } else {
                    syncAppNewsInfo.add(officialNewsInfo);
                }
            } else {
                if (appNodeId.equals(currentUser.getUserNodeId())) {
                    unsyncHead = officialNewsInfo;
                } else if (appNodeId.equals(manageNodeId)) {
                    unsyncSecond = officialNewsInfo;
                } else {
                    unsyncAppNewsInfo.add(officialNewsInfo);
                }
            }
        }
        // Adding the second slot at the front before the head gives [head, second, others...];
        // reversing these two steps would swap the first two entries.
        if (syncSecond != null) {
            syncAppNewsInfo.addFirst(syncSecond);
        }
        if (syncHead != null) {
            syncAppNewsInfo.addFirst(syncHead);
        }
        if (unsyncSecond != null) {
            unsyncAppNewsInfo.addFirst(unsyncSecond);
        }
        if (unsyncHead != null) {
            unsyncAppNewsInfo.addFirst(unsyncHead);
        }
        appNewsInfo.addAll(syncAppNewsInfo);
        appNewsInfo.addAll(unsyncAppNewsInfo);
        return resp;
    }

    /**
     * Gathers node ids the user can see: descendants of every managed node from nodeService, plus
     * the ids listed by the user's own node. It then keeps only ids whose node exists in the
     * business node map and has type 1. An empty result makes childList return nothing.
     */
    private Set<Long> getFullOrgIds(CurrentUserInfo currentUser) {
        Set<Long> fullNodeIds = Sets.newHashSet();
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        List<Node> manageNodeList;
        UserRoleRespDto curRole = currentUser.getCurRole();
        if (curRole != null && CollectionUtils.isNotEmpty(manageNodeList = curRole.getManageNodes())) {
            Set<Long> nodeIds = manageNodeList.stream().map(Node::getId).collect(Collectors.toSet());
            fullNodeIds.addAll(nodeService.getPosterityIds(nodeIds, userInfo.getBizId()));
        }
        Map<Long, Node> nodeMap = nodeService.getNodeMap(userInfo.getBizId());
        Long userNodeId = currentUser.getUserNodeId();
        Node node = nodeMap.get(userNodeId);
        if (node != null) {
            fullNodeIds.addAll(node.getIds());
        }
        Set<Long> fullOrgIds = Sets.newHashSet();
        for (Long nodeId : fullNodeIds) {
            Node fNode = nodeMap.get(nodeId);
            if (fNode != null && fNode.getType() == 1) {
                fullOrgIds.add(fNode.getId());
            }
        }
        return fullOrgIds;
    }

    /**
     * Copies the article fields that detail and preview expose; url, node and group are not
     * included.
     */
    private NewsMaterialDto buildMaterialDto(OfficialMaterial material) {
        NewsMaterialDto dto = new NewsMaterialDto();
        dto.setId(material.getId());
        dto.setTitle(material.getTitle());
        dto.setCover(material.getCover());
        dto.setAuthor(material.getAuthor());
        dto.setDigest(material.getDigest());
        dto.setContent(material.getContent());
        return dto;
    }

    /**
     * Fills the parent row for both add and modify; a null id marks a new row, which gets both
     * creator and modifier, while an existing row gets only a new modifier. platformType is the
     * bitwise OR of two platform flags, so the parent carries both, whereas children carry only
     * the official-account flag. num holds the article count: 3 titles give num 3, while the
     * children are numbered 0 to 2.
     */
    private void buildPMaterial(OfficialMaterial material, List<String> titles,
            List<String> covers, Long operatorId, Long nodeId, Long groupId) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        if(material.getId() == null){
            material.setCreatorId(operatorId);
            material.setModifierId(operatorId);
        } else {
            material.setModifierId(operatorId);
        }
        material.setBizId(userInfo.getBizId());
        material.setCorpId(userInfo.getCorpId());
        material.setTitle(StringUtils.join(titles, TITLE_SPLIT));
        material.setCover(StringUtils.join(covers, TITLE_SPLIT));
        material.setPlatformType(PlatformType.OFFICAL_ACCOUNT.getType() | PlatformType.WECHAT_MOMENTS.getType());
        material.setmType(MaterialType.NEWS.getType());
        material.setNodeId(nodeId);
        material.setGroupId(groupId);
        material.setUpdateTime(new Date());
        material.setNum(titles.size());

    }

    /**
     * Creates unsaved child rows under pid with num counting from 0 in list order. url is set to
     * an empty string, and creator and modifier are both the operator, so after modNews every
     * child shows the editor as its creator. The node and group passed in are copied to each
     * child.
     */
    private List<OfficialMaterial> buildChildrenMaterials(Long pid, List<NewsMaterialDto> dtos,
            Long nodeId, Long groupId, Long operatorId) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        List<OfficialMaterial> list = Lists.newArrayList();

        int i = 0;
        for(NewsMaterialDto dto : dtos){
            OfficialMaterial material = new OfficialMaterial();
            material.setBizId(userInfo.getBizId());
            material.setCorpId(userInfo.getCorpId());
            material.setPid(pid);
            material.setNum(i++);
            material.setPlatformType(PlatformType.OFFICAL_ACCOUNT.getType());
            material.setmType(MaterialType.NEWS.getType());
            material.setTitle(dto.getTitle());
            material.setCover(dto.getCover());
            material.setContent(dto.getContent());
            material.setAuthor(dto.getAuthor());
            material.setDigest(dto.getDigest());
            material.setUrl("");
            material.setNodeId(nodeId);
            material.setGroupId(groupId);
            material.setCreatorId(operatorId);
            material.setModifierId(operatorId);
            list.add(material);
        }
        return list;
    }

    /**
     * Keys are cover URLs and values are looked up as urlMd5 in the file table. Each file must
     * exist and pass the OFFICAL_ACCOUNT_THUMB format and size limits, and the first failure
     * throws with the URL in the message. A null or empty map skips every check. toMap throws
     * IllegalStateException if the mapper returns two files with the same urlMd5.
     */
    private void checkCover(Map<String, String> coverMap) {
        if(!MapUtils.isEmpty(coverMap)){
            Map<String, OfficialMaterialFile> fileMap = materialFileMapper
                    .getListByUrlMd5(Lists.newArrayList(coverMap.values())).stream().collect(
                            Collectors.toMap(item -> item.getUrlMd5(), Function.identity()));
            for(String url : coverMap.keySet()){
                String urlMd5 = coverMap.get(url);
                OfficialMaterialFile file = fileMap.get(urlMd5);
                if(file == null) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                            String.format("链接：%s对应的图片找不到，请先上传到系统", url));
                }

                if(!MaterialFileLimit.OFFICAL_ACCOUNT_THUMB.checkFormat(file.getFileFormat())){
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                            String.format("链接：%s对应的图片格式不正确，正确的格式%s",
                                    url, MaterialFileLimit.OFFICAL_ACCOUNT_THUMB.getFormat()) );
                }

                if(!MaterialFileLimit.OFFICAL_ACCOUNT_THUMB.checkSize(file.getFileSize())){
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                            String.format("链接：%s对应的图片大小超出限制，限制大小%sK",
                                    url, MaterialFileLimit.OFFICAL_ACCOUNT_THUMB.getSize()) );
                }

            }
        }
    }

    //校验图文正文的图片
    private void checkImage(Map<String, String> imageMap) {
        // Same lookup and checks as checkCover, but body images are held to the
        // OFFICAL_ACCOUNT_NEWS format and size limits instead of the thumbnail ones; the size in
        // the error message is in K.
        if(!MapUtils.isEmpty(imageMap)){
            Map<String, OfficialMaterialFile> fileMap = materialFileMapper
                    .getListByUrlMd5(Lists.newArrayList(imageMap.values()))
                    .stream().collect(Collectors.toMap(item -> item.getUrlMd5(), Function.identity()));
            for(String url : imageMap.keySet()){
                String urlMd5 = imageMap.get(url);
                OfficialMaterialFile file = fileMap.get(urlMd5);
                if(file == null) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                            String.format("链接：%s对应的图片找不到，请先上传到系统", url));
                }

                if(!MaterialFileLimit.OFFICAL_ACCOUNT_NEWS.checkFormat(file.getFileFormat())){
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                            String.format("链接：%s对应的图片格式不正确，正确的格式%s",
                                    url, MaterialFileLimit.OFFICAL_ACCOUNT_NEWS.getFormat()) );
                }

                if(!MaterialFileLimit.OFFICAL_ACCOUNT_NEWS.checkSize(file.getFileSize())){
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR,
                            String.format("链接：%s对应的图片大小超出限制，限制大小%sK",
                                    url, MaterialFileLimit.OFFICAL_ACCOUNT_NEWS.getSize()) );
                }
            }
        }
    }
}
