/*
 * Lifecycle states of an activity, keyed by the integer codes 0 to 4. A static map resolves a
 * stored code to its constant. The date-based getStatus works out the live state from the time
 * window.
 */
package cn.mirevo.scrm.weixin.enums.activity;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

public enum ActivityStatus {
    //草稿
    DRAFT(0,"草稿"),
    //未生效
    INEFFECTIVE(1,"未生效"),
    //生效中
    EFFECT(2,"生效中"),
    //已失效
    INVALID(3,"已失效"),
    //已禁用
    FORBIDDEN(4,"已禁用");

    private static Map<Integer,ActivityStatus> map = Maps.newHashMap();
    static {
        for (ActivityStatus status:ActivityStatus.values()) {
            map.put(status.status,status);
        }
    }
    int status;
    String desc;

    ActivityStatus(int status, String desc) {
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
     * Returns null for a code with no constant, for example 7.
     */
    public static ActivityStatus getStatus(int status){
        ActivityStatus actiStatus = map.get(status);
        return actiStatus;
    }

    /**
     * Forbidden and draft codes are returned as stored. Any other code is replaced by a state
     * derived from the window, whose bounds are both inclusive. With begin 10:00 and end 12:00:
     * now 09:59 gives INEFFECTIVE, now 12:00 gives EFFECT, and now 12:01 gives INVALID.
     */
    public static ActivityStatus getStatus(Date beginTime, Date endTime, Date now, Integer status){
        if(status != FORBIDDEN.getStatus() && status != DRAFT.getStatus()){
            if (now.before(beginTime)){
                return INEFFECTIVE;
            }
            if (!now.before(beginTime) && !now.after(endTime)){
                return EFFECT;
            }
            if (now.after(endTime)){
                return INVALID;
            }
            // Not reached, because the checks above cover every instant including the boundaries.
            return DRAFT;

        }
        return getStatus(status);
    }
}
