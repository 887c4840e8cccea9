/*
 * Three parameterless jobs with no return value: creating add-friend tasks, approving friend
 * requests, and expiring leftover tasks.
 */
package cn.mirevo.scrm.vip.service;

public interface VipAddFriendService {



        /**
         * 新增好友任务
         */
        void addFriendTask();


        /**
         * @Description:  同意添加好友任务
         */
        void addFriendApproveTask();


        /**
         * @Description:  任务兜底过期
         */
        void addFriendExpiredTask();
}
