/*
 * Declares one push operation that sends UniformMsgDto messages for an app, business and employee
 * to chat rooms, returning a BaseResponse wrapping a list of BaseResponses.
 */
package cn.mirevo.scrm.vip.service;

import cn.mirevo.link.common_dto.dto.BaseResponse;

import com.kuaike.scrm.common.dto.jsmsg.UniformMsgDto;

import java.util.List;

public interface PushMsgService {

    BaseResponse<List<BaseResponse>> push(String appId, Long bizId, String weworkUserNum, String consultNum, Integer alertTone,
                                          List<String> chatRoomNumList, List<? extends UniformMsgDto> content);
}
