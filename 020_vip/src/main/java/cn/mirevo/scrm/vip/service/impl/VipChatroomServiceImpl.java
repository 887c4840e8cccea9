/*
 * Builds the detail view of one chat room for the signed-in user's business. It resolves the
 * wework account from the business id and wework id, then loads the reported chat room under that
 * account's corp id. Next it gathers the room relations, member alias info and label names, and
 * passes them all to WechatChatRoomDetailRespDto.fromEntity. It returns null when either the
 * account or the room is missing. Only injected mappers are held as fields, so calls share no
 * state.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.scrm.vip.dto.ChatRoomDetailParam;
import cn.mirevo.scrm.vip.dto.TagAndLevelDto;
import cn.mirevo.scrm.vip.dto.WechatChatRoomDetailRespDto;
import cn.mirevo.scrm.vip.service.VipChatroomService;

import com.google.common.collect.Lists;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAccount;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAliasInfo;
import com.kuaike.scrm.dal.vip.entity.VipWeworkChatRoomRelation;
import com.kuaike.scrm.dal.vip.entity.VipWeworkReportChatRoom;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAccountMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAliasInfoMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkChatRoomLabelRelationMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkChatRoomRelationMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkCorporationMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkLabelMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkReportChatRoomMapper;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VipChatroomServiceImpl implements VipChatroomService {
	
	private static final Logger log = LoggerFactory.getLogger(VipChatroomServiceImpl.class);
    @Autowired
    private VipWeworkAccountMapper vipWeworkAccountMapper;
    @Autowired
    private VipWeworkReportChatRoomMapper vipWeworkReportChatRoomMapper;
    @Autowired
    private VipWeworkChatRoomRelationMapper vipWeworkChatRoomRelationMapper;
    @Autowired
    private VipWeworkCorporationMapper vipWeworkCorporationMapper;
    @Autowired
    private VipWeworkLabelMapper vipWeworkLabelMapper;
    @Autowired
    private VipWeworkChatRoomLabelRelationMapper vipWeworkChatRoomLabelRelationMapper;
    @Autowired
    private VipWeworkAliasInfoMapper vipWeworkAliasInfoMapper;

    @Override
    public WechatChatRoomDetailRespDto getVipChatRoomDetail(ChatRoomDetailParam param) {
        // Validation runs before the login context or any mapper is touched.
        param.validate();
        String chatRoomId = param.getChatRoomId();
        String weworkId = param.getWeworkId();
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        // The business id comes from the current login, not from the request, so every lookup
        // below is scoped to the caller's business.
        Long bizId = currentUser.getBizId();
        VipWeworkAccount weworkAccount = vipWeworkAccountMapper.getWeworkAccount(bizId, weworkId);
        if (weworkAccount == null) {
            // A missing account yields null rather than an exception, so callers must handle a
            // null result.
            return null;
        }
        // This corp id scopes both the chat room query and the label query below.
        String digitCorpId = weworkAccount.getCorpId();
        VipWeworkReportChatRoom vipWeworkChatRoom = vipWeworkReportChatRoomMapper.queryByWeworkIdAndChatRoomId(weworkId, chatRoomId, bizId, digitCorpId);
        if (Objects.isNull(vipWeworkChatRoom)) {
            return null;
        }
        // The mapper takes a list of ids, so the single room id is wrapped in a one-element list.
        List<VipWeworkChatRoomRelation> roomRelations = vipWeworkChatRoomRelationMapper.queryWeworkRoomRelations(Lists.newArrayList(chatRoomId));
        List<VipWeworkAliasInfo> vipWeworkAliasInfos = vipWeworkAliasInfoMapper.queryMemberInfo(chatRoomId);
        List<String> tagIds = vipWeworkChatRoomLabelRelationMapper.queryLabelsByChatRoomId(bizId, digitCorpId, chatRoomId);
        Map<String, String> weworkLabels = vipWeworkLabelMapper.queryLabelNameByIds(tagIds);
        List<TagAndLevelDto> tagAndLevelDtos = Lists.newArrayList();
        // Each label id and name pair becomes one TagAndLevelDto, using the id as the group id and
        // the name as the group name; the order follows the map's iteration order.
        weworkLabels.forEach((tagId, name) -> {
        	TagAndLevelDto levelDto=new TagAndLevelDto();
        	levelDto.setGroupId(tagId);
        	levelDto.setGroupName(name);
        	tagAndLevelDtos.add(levelDto);
        });
        return WechatChatRoomDetailRespDto.fromEntity(vipWeworkChatRoom, roomRelations, vipWeworkAliasInfos, tagAndLevelDtos);
    }
}
