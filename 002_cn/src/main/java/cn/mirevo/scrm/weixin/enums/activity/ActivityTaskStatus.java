/*
 * States a participant's activity task moves through, from incomplete to mailed. Each state has an
 * integer code from 0 to 4 and a Chinese description. A static map built at class load resolves a
 * code back to its constant.
 */
package cn.mirevo.scrm.weixin.enums.activity;

import com.google.common.collect.Maps;

import java.util.Map;

public enum ActivityTaskStatus {
    //任务未完成
    INCOMPLETE(0,"任务未完成"),
    //任务已完成
    COMPLETE(1,"任务已完成"),
    //未填写地址
    NO_ADDRESS(2,"未填写地址"),
    //未邮寄
    UN_MAILED(3,"未邮寄"),
    //已邮寄
    MAILED(4,"已邮寄");

    private int status;
    private String desc;
    private static Map<Integer,ActivityTaskStatus> map = Maps.newHashMap();

    static {
        for (ActivityTaskStatus status:ActivityTaskStatus.values()) {
            map.put(status.status,status);
        }
    }
    ActivityTaskStatus(int status, String desc){
        this.status=status;
        this.desc=desc;
    }

    public int getStatus(){
        return status;
    }
    public String getDesc(){
        return desc;
    }

    /**
     * Returns null for codes outside 0 to 4, so callers must handle a missing constant.
     */
    public  static ActivityTaskStatus getStatus(int status){
        ActivityTaskStatus actiStatus = map.get(status);
        return actiStatus;
    }
}
