/*
 * Builds the chat-room detail response from a stored room, its member relations, member alias
 * records and a tag list. fromEntity copies the room fields, indexes the alias records by wework
 * id, then maps each relation not marked deleted to a member entry. Each entry takes its profile
 * fields from the matching alias and is flagged as owner when its member id equals the room owner.
 */
package cn.mirevo.scrm.vip.dto;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.scrm.common.enums.YnEnum;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAliasInfo;
import com.kuaike.scrm.dal.vip.entity.VipWeworkChatRoomRelation;
import com.kuaike.scrm.dal.vip.entity.VipWeworkReportChatRoom;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.collections4.CollectionUtils;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class WechatChatRoomDetailRespDto implements Serializable {
    private static final long serialVersionUID = -3543960608579545584L;

    private String chatRoomId;
    private String chatRoomNickName;
    private String qrcode;
    private String chatRoomAvatar;
    private String chatRoomNotice;
    private Integer wasDeleted;
    private String owner;
    /**
     * owner是否为机器人
     */
    private Boolean isRobotOwner;

    private List<TagAndLevelDto> chatRoomTagList;
    private List<IdAndNameAvatarDto> memberList;
    private int memberCount;
    /**
     * 入群加群限制
     */
    private Integer groupValidation;
    private final static Set<Integer> groupValidationValues = Sets.newHashSet(2, 0);

    /**
     * The alias list is iterated directly, so it must be non-null. The relation list may be null
     * or empty, in which case memberList stays null rather than becoming an empty list.
     */
    public static WechatChatRoomDetailRespDto fromEntity(VipWeworkReportChatRoom chatRoom,
                                                         List<VipWeworkChatRoomRelation> chatRoomRelations,
                                                         List<VipWeworkAliasInfo> vipWeworkAliasInfos,
                                                         List<TagAndLevelDto> tagIds) {
        WechatChatRoomDetailRespDto chatRoomDetail = new WechatChatRoomDetailRespDto();
        chatRoomDetail.setChatRoomId(chatRoom.getChatRoomId());
        chatRoomDetail.setChatRoomAvatar(chatRoom.getAvatar());
        chatRoomDetail.setChatRoomNotice(chatRoom.getNotice());
        chatRoomDetail.setChatRoomNickName(chatRoom.getNickname());
        chatRoomDetail.setOwner(chatRoom.getOwner());
        chatRoomDetail.setQrcode(chatRoom.getQrcode());
        chatRoomDetail.setChatRoomTagList(tagIds);
        // This factory always leaves groupValidation null, whatever the room holds.
        chatRoomDetail.setGroupValidation(null);
        chatRoomDetail.setWasDeleted(chatRoom.getIsDeleted());
        // The map lets each member look up its alias in one step. If two alias records share a
        // wework id, the later one in the list wins.
        Map<String, VipWeworkAliasInfo> aliasInfoMap = Maps.newHashMap();
        for (VipWeworkAliasInfo aliasInfo : vipWeworkAliasInfos) {
            aliasInfoMap.put(aliasInfo.getWeworkId(), aliasInfo);
        }
        if (CollectionUtils.isNotEmpty(chatRoomRelations)) {
            List<IdAndNameAvatarDto> dtoList = chatRoomRelations.stream().filter(
                    item -> item.getIsDeleted() == 0
            ).map(item -> {
                VipWeworkAliasInfo memberAlias = aliasInfoMap.get(item.getMemberId());
                IdAndNameAvatarDto dto = new IdAndNameAvatarDto();
                // Calls equals on the room owner, so the owner must be non-null whenever there are
                // relations. For example, with owner "A", member "A" gets YES and member "B" gets
                // NO.
                Integer isOwner = chatRoom.getOwner().equals(item.getMemberId()) ? YnEnum.YES.getValue() : YnEnum.NO.getValue();
                dto.setIsOwner(isOwner);
                // A member with no alias record still appears, with its id, remark and owner flag
                // set, but with null avatar, name, province and city.
                if (memberAlias != null) {
                    dto.setMemberAvatar(memberAlias.getAvatar());
                    dto.setMemberName(memberAlias.getNickname());
                    dto.setMemberProvince(memberAlias.getProvince());
                    dto.setMemberCity(memberAlias.getCity());
                }
                dto.setMemberRemark(item.getMemberRemark());
                dto.setMemberWechatId(item.getMemberId());
                return dto;
            }).collect(Collectors.toList());
            chatRoomDetail.setMemberList(dtoList);
        }
        return chatRoomDetail;
    }
}
