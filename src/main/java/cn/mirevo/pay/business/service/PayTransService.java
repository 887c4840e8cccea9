package cn.mirevo.pay.business.service;

import cn.mirevo.pay.business.dto.request.TransRequest;
import cn.mirevo.pay.business.dto.response.BaseResponse;

/**
 * The pay centre's transfers (another program).
 */
public interface PayTransService {

    /** Asks for a signed transfer to an account; it waits for audit. */
    BaseResponse trans(TransRequest request);

    /** The app id the corp's transfers are paid from. */
    BaseResponse<String> queryAvailableAppId(String corpId);
}
