package cn.mirevo.scrm.vip.service;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.common_dto.enums.OpType;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Online checks take one employee or a batch. The batch methods return maps keyed by employee id.
 */
public interface WeworkOperationService {

    /**
     * Single-employee form of the batch online checks below.
     */
    boolean isOnline(Long bizId, String weworkUserNum);

    /**
     * 查询在微有效用户（用userId查询）
     *
     * @param bizId
     * @param weworkUserIds
     * @return
     */
    Map<String, Boolean> queryWeworkIsOnline(Long bizId, List<String> weworkUserIds);

    /**
     * 查询在微有效用户
     *
     * @param bizId         在微企业id
     * @param weworkUserNos 需要验证的员工id
     * @return key:员工id value:员工是否在微,false:不在微，true:在微
     */
    Map<String, Boolean> onLineByWeworkIds(Long bizId, Set<String> weworkUserNos);

    /**
     * 手机号加好友
     *
     * @param bizId
     * @param weworkUserNum
     * @param mobile
     * @param nickName
     * @param remark
     * @return
     */
    BaseResponse<?> addFriendByPhone(Long bizId, String weworkUserNum, String mobile, String nickName, String remark);

    /**
     * 添加微信好友
     *
     * @param appId   在微企业
     * @param wechat  微信号
     * @param remark  备注
     * @return
     */
    BaseResponse<?> addFriendByCon(String appId, String weworkUserNum, String wechat, String remark);

    /**
     * 查询企微账号日规则数据
     */
    Map<String, Integer> ruleDataByWeworkIds(Long bizId, List<String> weworkUserIds, OpType opType);
}
