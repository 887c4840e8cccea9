package cn.mirevo.scrm.vip.service;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.common_dto.enums.OpType;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The corp id is a Long in most methods but a String in addFriendByCon, so callers convert before
 * calling it; onLineByWeworkIds and ruleDataByWeworkIds cover many ids in one call and return maps
 * keyed by string.
 */
public interface WeworkOperationService {

    /**
     * 是否在线
     *
     * @param cropId
     * @param userNum
     * @return boolean
     */
    boolean isOnline(Long cropId, String userNum);


    /**
     * 维信id是否在线
     *
     * @param cropId
     * @return
     */
    Map<String, Boolean> onLineByWeworkIds(Long cropId, Set<String> weworkIds);

    /**
     * 发送好友申请
     *
     * @param corpId
     * @param userNum
     * @param phone
     * @param remark
     * @param message
     * @return
     */
    BaseResponse<?> addFriendByPhone(Long corpId, String userNum, String phone, String remark, String message);

    /**
     * 维信群 和 好友 ，互相不能重复添加
     *
     * @param corpId
     * @param userNum
     * @param conId
     * @param message
     */
    BaseResponse<?> addFriendByCon(String corpId, String userNum, String conId, String message);


    /**
     * 加好友日志
     *
     * @param corpId
     * @param weworkIds
     */
    Map<String, Integer> ruleDataByWeworkIds(Long corpId, List<String> weworkIds, OpType opType);
}
