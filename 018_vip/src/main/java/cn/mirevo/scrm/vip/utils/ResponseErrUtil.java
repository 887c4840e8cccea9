/*
 * Turns an OpBaseResponse into a readable error remark, trying sources in a fixed order and
 * returning the first non-empty one. A non-zero WeChat error is checked first: the caller's map
 * keyed by that code as a string, then WeChat's own message if it contains Chinese text, then
 * WxError. Next comes AndroidErrorCode, with the caller's integer-keyed map taking priority. After
 * that the same map is tried again for any code, then ResponseCodeType. A fixed fallback text
 * comes last. Only in that fallback case does contains() log the raw response, at most once per
 * distinct WeChat code and message pair for the life of the process.
 */
package cn.mirevo.scrm.vip.utils;

import cn.mirevo.link.common_dto.dto.OpBaseResponse;
import cn.mirevo.link.common_dto.dto.ResponseCodeType;

import com.kuaike.scrm.vip.dto.enums.AndroidErrorCode;
import com.kuaike.scrm.vip.dto.enums.WxError;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public final class ResponseErrUtil {

    /**
     * Matches a single character in the range U+4E00–U+9FA5, and find() is used, so one such
     * character anywhere is enough.
     */
    private static final Pattern CHINESE_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * Entries are only added and never removed, so this holds every distinct code/message pair
     * seen since startup.
     */
    private static final ConcurrentMap<String, String> KEYS = new ConcurrentHashMap<>();

    private ResponseErrUtil() {

    }

    /**
     * Passes no custom maps, so only the built-in tables and messages apply.
     */
    public static String getRemark(OpBaseResponse opBaseResponse) {
        return getRemarkWithSpecial(opBaseResponse, null, null);
    }



    /**
     * 获取错误码描述信息
     * 此方法仅仅限于原接口错误码返回是code，特殊的接口可能返回了其他结果，需根据各自原接口进行特殊处理
     *
     * @param opBaseResponse 原接口返回数据
     * @return 错误码描述
     */
    public static String getRemarkWithSpecial(OpBaseResponse opBaseResponse, Map<Integer, String> codeRemarkMap, Map<String, String> wxErrRemarkMap) {
        String remark = StringUtils.EMPTY;
        // Success yields the empty string, never null.
        if (opBaseResponse.getCode() == AndroidErrorCode.SUCCESS.getValue()) {
            return remark;
        }
        boolean customerContains = false;
        // This top-level code drives steps 3 and 4 even when a WeChat error is also present.
        int code = opBaseResponse.getCode();
        if (opBaseResponse.getWxErr() != null) {
            // 如果是微信返回的错误码，则先优先获取对错误码进行重映射，如果没有规则，则采取下述流程获取描述
            int errCode = opBaseResponse.getWxErr().getErrCode();
            if (opBaseResponse.getWxErr() != null) {
                // A WeChat error code of 0 skips every WeChat-specific source.
                if (errCode != 0) {
                    // 先根据微信按照规则自定义的错误信息
                    if (MapUtils.isNotEmpty(wxErrRemarkMap)) {
                        // Joining a one-element array gives just the number, e.g. 40001 → "40001",
                        // so keys in wxErrRemarkMap must be plain decimal strings.
                        String key = StringUtils.join(new Integer[]{errCode}, "##");
                        // Presence decides, not the value: a mapping {"40001": ""} returns "" at
                        // once and suppresses every later source.
                        customerContains = wxErrRemarkMap.containsKey(key);
                        remark = wxErrRemarkMap.get(key);
                    }
                    if (customerContains) {
                        return remark;
                    }
                    // 2. 从微信返回结果来获取对应的描述
                    if (StringUtils.isEmpty(remark) && StringUtils.isNotBlank(opBaseResponse.getWxErr().getErrMsg())) {
                        String errMsg = opBaseResponse.getWxErr().getErrMsg();
                        // A message with at least one Chinese character and no "CDATA" is used as
                        // is; a purely ASCII message falls through to WxError.
                        if (!errMsg.contains("CDATA") && CHINESE_PATTERN.matcher(errMsg).find()) {
                            remark = errMsg;
                        }
                    }
                    if (StringUtils.isEmpty(remark)) {
                        remark = WxError.getReasonStr(errCode);
                    }
                }
            }
        }
        // 3. 根据小安返回的错误码来进行获取
        if (StringUtils.isEmpty(remark)) {
            AndroidErrorCode androidErrorCode = AndroidErrorCode.getByCode(code);
            if (androidErrorCode != null) {
                if (MapUtils.isNotEmpty(codeRemarkMap)) {
                    // The int code is autoboxed to an Integer key; as above, a present key returns
                    // its value even if it is null or empty.
                    customerContains = codeRemarkMap.containsKey(code);
                    remark = codeRemarkMap.get(code);
                }
                if (customerContains) {
                    return remark;
                }
                if (StringUtils.isEmpty(remark)) {
                    remark = androidErrorCode.getDesc();
                }
            }
        }
        // 4. 根据小安返回的错误码来获取
        if (StringUtils.isEmpty(remark)) {
            // This repeats the custom lookup for codes AndroidErrorCode does not know, so a
            // caller's entry works for any code.
            if (MapUtils.isNotEmpty(codeRemarkMap)) {
                customerContains = codeRemarkMap.containsKey(code);
                remark = codeRemarkMap.get(code);
            }
            if (customerContains) {
                return remark;
            }

            ResponseCodeType responseCodeType = ResponseCodeType.getInstance(code);
            if (responseCodeType != null) {
                // For ANDROID_PROCESS_ERROR the response message is preferred, then a fixed text;
                // the enum description is never used for that case.
                if (responseCodeType == ResponseCodeType.ANDROID_PROCESS_ERROR && StringUtils.isNotEmpty(opBaseResponse.getMsg())) {
                    remark = opBaseResponse.getMsg();
                }

                if (responseCodeType == ResponseCodeType.ANDROID_PROCESS_ERROR && StringUtils.isEmpty(remark)) {
                    remark = "被微信限制，请稍后再试";
                }
                if (StringUtils.isEmpty(remark)) {
                    remark = responseCodeType.getDesc();
                }
            }
        }
        if (StringUtils.isEmpty(remark)) {
            remark = "处理异常,原因未知";
            // Called only when every source came up empty.
            contains(opBaseResponse);
        }
        return remark;
    }

    /**
     * 同一种微信错误（错误码+错误信息）只记录一次日志
     */
    public static void contains(OpBaseResponse opBaseResponse) {
        if (opBaseResponse == null || opBaseResponse.getWxErr() == null) {
            return;
        }
        int errCode = opBaseResponse.getWxErr().getErrCode();
        String errMsg = opBaseResponse.getWxErr().getErrMsg();
        // The key is "code#message"; e.g. 40001 and "bad" give "40001#bad", and a null message
        // joins as empty to give "40001#".
        String key = StringUtils.join(new Object[]{errCode, errMsg}, "#");
        boolean needLog = false;
        // The lock makes check-then-put atomic, so concurrent callers with the same pair log it
        // just once.
        synchronized (KEYS) {
            if (!KEYS.containsKey(key)) {
                needLog = true;
                KEYS.put(key, StringUtils.defaultString(errMsg));
            }
        }
        if (needLog) {
            logMsg(opBaseResponse);
        }
    }

    public static void logMsg(OpBaseResponse opBaseResponse) {
        // Logs the whole response through its toString at info level.
        log.info("{}", opBaseResponse);
    }

}
