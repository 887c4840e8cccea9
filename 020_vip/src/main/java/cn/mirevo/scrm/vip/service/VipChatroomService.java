/*
 * Declares a single lookup that returns a chat room's detail for the given parameters.
 */
package cn.mirevo.scrm.vip.service;

import cn.mirevo.scrm.vip.dto.ChatRoomDetailParam;
import cn.mirevo.scrm.vip.dto.WechatChatRoomDetailRespDto;

public interface VipChatroomService {
    WechatChatRoomDetailRespDto getVipChatRoomDetail(ChatRoomDetailParam param);
}
