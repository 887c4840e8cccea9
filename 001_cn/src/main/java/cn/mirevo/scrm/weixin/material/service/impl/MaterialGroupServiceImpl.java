/*
 * Creates, renames, deletes and lists material groups, always limited to the business (bizId) of
 * the logged-in user taken from LoginUtils. groupTree returns the stored groups followed by a
 * fixed "ungrouped" pseudo-node. The add, modify and delete methods each validate the request
 * first. They turn duplicate-key errors into a "duplicate group name" business error. Modify and
 * delete treat a group from another business as if it did not exist. Each change runs in a
 * transaction that rolls back on any exception.
 */
package cn.mirevo.scrm.weixin.material.service.impl;

import cn.mirevo.scrm.weixin.material.dto.req.AddMaterialGroupReq;
import cn.mirevo.scrm.weixin.material.dto.req.DelMaterialGroupReq;
import cn.mirevo.scrm.weixin.material.dto.req.ModMaterialGroupReq;
import cn.mirevo.scrm.weixin.material.dto.resp.MaterialGroupResp;
import cn.mirevo.scrm.weixin.material.service.MaterialGroupService;

import com.google.common.collect.Lists;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialGroup;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialGroupMapper;
import com.kuaike.scrm.dal.official.material.mapper.OfficialMaterialMapper;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MaterialGroupServiceImpl implements MaterialGroupService {

    private static final Logger log = LoggerFactory.getLogger(MaterialGroupServiceImpl.class);

    @Resource
    private OfficialMaterialGroupMapper materialGroupMapper;

    @Resource
    private OfficialMaterialMapper materialMapper;

    @Override
    public List<MaterialGroupResp> groupTree(Long operatorId) {
        // operatorId is only logged; the groups are selected by the current user's bizId.
        log.info("query material group list with operatorId={}", operatorId);
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        List<MaterialGroupResp> groupList = Lists.newArrayList();
        List<OfficialMaterialGroup> groups = materialGroupMapper.queryListByBizId(currentUser.getBizId());
        for (OfficialMaterialGroup group : groups) {
            MaterialGroupResp groupResp = new MaterialGroupResp();
            groupResp.setId(group.getId());
            // The key is the id as a string, e.g. id 12 gives key "12".
            groupResp.setKey(group.getId().toString());
            groupResp.setName(group.getGroupName());
            groupResp.setType(MaterialGroupResp.GroupType.MATERIAL_GROUP_NODE.getType());
            groupList.add(groupResp);
        }
        // Appended after the stored groups, so the list always ends with the ungrouped node, even
        // when the business has no groups.
        groupList.add(buildTmpMaterialGroup());
        return groupList;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Long addMaterialGroup(AddMaterialGroupReq params, Long operatorId) {
        log.info("add material group with params ={},operatorId={}", params, operatorId);
        params.validate();
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        OfficialMaterialGroup group = new OfficialMaterialGroup();
        group.setBizId(userInfo.getBizId());
        group.setCorpId(userInfo.getCorpId());
        // nodeId is always null for groups created here.
        group.setNodeId(null);
        group.setGroupName(params.getGroupName());
        group.setCreatorId(operatorId);
        group.setCreateTime(new Date());
        try {
            materialGroupMapper.insertSelective(group);
        } catch (DuplicateKeyException e) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "分组名重复");
        }
        // The id is read from the entity after the insert, so this relies on the mapper writing
        // the generated key back into group.
        return group.getId();
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void modMaterialGroup(ModMaterialGroupReq params, Long operatorId) {
        log.info("add material group with params ={},operatorId={}", params, operatorId);
        params.validate();
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        OfficialMaterialGroup group = (OfficialMaterialGroup) materialGroupMapper.selectByPrimaryKey(params.getGroupId());
        // A missing group and a group belonging to another business get the same error, so the
        // response does not reveal whether the group exists.
        if (group == null || !Objects.equals(group.getBizId(), currentUser.getBizId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "分组不存在");
        }
        // Only the name changes; the selective update leaves the other columns as they are.
        group.setGroupName(params.getGroupName());
        try {
            materialGroupMapper.updateByPrimaryKeySelective(group);
        } catch (DuplicateKeyException e) {
            // Renaming to a name that violates a unique key gives the same duplicate-name error as
            // add.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "分组名重复");
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delMaterialGroup(DelMaterialGroupReq params, Long operatorId) {
        log.info("add material group with params ={},operatorId={}", params, operatorId);
        params.validate();
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        OfficialMaterialGroup group = (OfficialMaterialGroup) materialGroupMapper.selectByPrimaryKey(params.getGroupId());
        if (group == null || !Objects.equals(group.getBizId(), currentUser.getBizId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "分组不存在");
        }
        // Counts materials in this group and business, with every other filter left null; any
        // count above zero blocks the delete.
        int count = materialMapper.countList(null, null, null, group.getId(), null, null, null, group.getBizId(), null);
        if (count > 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "分组下有素材，不能删除");
        }
        materialGroupMapper.deleteByPrimaryKey(group.getId());
    }

    /**
     * Built in memory rather than stored; id -1 and key "-1" mark the node that stands for
     * materials without a group.
     */
    private MaterialGroupResp buildTmpMaterialGroup() {
        MaterialGroupResp resp = new MaterialGroupResp();
        resp.setId(-1L);
        resp.setKey("-1");
        resp.setName("未分组");
        resp.setType(MaterialGroupResp.GroupType.MATERIAL_TMP_NODE.getType());
        return resp;

    }
}
