/*
 * Maps mass-message failure codes of the form err(NNNNN) to Chinese reason descriptions. The map
 * is filled once by the static block at class load and is only read afterwards, through getDesc.
 */
package cn.mirevo.scrm.weixin.message.dto;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MassMsgErrStatus {
    private static Map<String, String> errStatus = Maps.newHashMap();
    static {
        errStatus.put("err(10001)" , "涉嫌广告");
        errStatus.put("err(20001)" , "涉嫌政治");
        errStatus.put("err(20004)" , "涉嫌社会");
        errStatus.put("err(20006)" , "涉嫌违法犯罪 ");
        errStatus.put("err(20008)" , "涉嫌欺诈");
        errStatus.put("err(20013)" , "涉嫌版权");
        errStatus.put("err(22000)" , "涉嫌互推(互相宣传)");
        errStatus.put("err(21000)" , "涉嫌其他");
        errStatus.put("err(30001)" , "原创校验出现系统错误且用户选择了被判为转载就不群发");
        errStatus.put("err(30002)" , "原创校验被判定为不能群发");
        errStatus.put("err(30003)" , "原创校验被判定为转载文且用户选择了被判为转载就不群发");
    }

    /**
     * Codes must match a key exactly, parentheses included, such as "err(10001)". A null or blank
     * code returns null before any lookup, and an unlisted code also yields null from the map, so
     * callers must handle null in both cases.
     */
    public static String getDesc(String code){
        if (StringUtils.isBlank(code)){
            return null;
        }
        return errStatus. get(code);
    }

}
