package cn.mirevo.scrm.weixin.officialAccount.service;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountOperator;

import java.util.Collection;
import java.util.List;

public interface OperatorService {
    /**
     * Interface fields are implicitly public static final, so all implementers and callers share
     * this message.
     */
    String NOT_MANAGER = "您不是公众号的运营者，无权执行此操作。";

    /**
     * 修改指定用户在指定公众号的角色
     */
    void modify(String userId, Integer mpType, Collection<Long> role, Long userIds);

    void delete(String mpId, Integer op, Long currentUser);

    /**
     * 删除公众号相关的运营者角色信息
     */
    void delete(String appId);

    /**
     * 获取当前用户有权限查看的公众号ID列表
     * @param userId 用户
     */
    List<String> getPermitAppIds(Long userId, Integer type);

    /**
     * Variant of getPermitAppIds that also takes a collection of appIds.
     */
    List<String> getPermitAppIds(Long userId, Integer type, Collection<String> appId);

    boolean hasRolePermission(Long userId, String appId, Integer role);

    /**
     * Collection form of hasRolePermission. It returns a single boolean for the whole collection.
     */
    boolean hasRolePermission(Long userId, Collection<String> appId, Integer role);

    boolean isManager(Long userId, String appId);

    /**
     * 获取当前登录用户已授权的公众号id
     * @param type 0-服务号 1-订阅号
     */
    List<String> getCurrentUserAppIds(Integer type);

    List<String> getCurrentManagerAppIds();


    /**
     * 获取指定应用下指定用户的角色信息,包括所属公众号信息
     * @param userIds 指定用户
     * @param mpType 公众号类型
     * @param appIds 指定公众号
     */
    List<OfficialAccountOperator> getOperatorsWithUsers(Collection<Long> userIds, Integer mpType, Collection<String> appIds);

    /**
     * 获取指定应用下指定用户对应的运营者信息
     * @param userIds 指定用户
     * @param mpType 公众号类型
     * @param appIds 指定应用
     */
    int countOperators(Collection<Long> userIds, Integer mpType, Collection<String> appIds);

    /**
     * Collection form of isManager. It returns a single boolean for the whole collection.
     */
    boolean isManager(Long user, Collection<String> appIds);
}
