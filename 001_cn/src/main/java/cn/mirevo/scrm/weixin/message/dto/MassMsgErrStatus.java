/*
 * Maps mass-send failure status strings of the form err(code) to Chinese descriptions. The map is
 * filled once in the static block and only read afterwards through getDesc.
 */
package cn.mirevo.scrm.weixin.message.dto;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class MassMsgErrStatus {
    private MassMsgErrStatus() {
    }

    private static final Map<String, String> ERR_STATUS = Maps.newHashMap();

    static {
        ERR_STATUS.put("err(10001)", "涉嫌广告");
        ERR_STATUS.put("err(20001)", "涉嫌政治");
        ERR_STATUS.put("err(20004)", "涉嫌社会");
        ERR_STATUS.put("err(20006)", "涉嫌违法犯罪 ");
        ERR_STATUS.put("err(20008)", "涉嫌欺诈");
        ERR_STATUS.put("err(20013)", "涉嫌版权");
        ERR_STATUS.put("err(22000)", "涉嫌互推(互相宣传)");
        ERR_STATUS.put("err(21000)", "涉嫌其他");
        ERR_STATUS.put("err(30001)", "原创校验出现系统错误且用户选择了被判为转载就不群发");
        ERR_STATUS.put("err(30002)", "原创校验被判定为不能群发");
        ERR_STATUS.put("err(30003)", "原创校验被判定为转载文且用户选择了被判为转载就不群发");
    }


    /**
     * Blank input returns null, and so does any string that doesn't match a key exactly, including
     * a bare number without the err(...) wrapper.
     */
    public static String getDesc(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        return ERR_STATUS.get(code);
    }
}
