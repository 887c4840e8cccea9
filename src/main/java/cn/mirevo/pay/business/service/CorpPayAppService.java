package cn.mirevo.pay.business.service;

import cn.mirevo.pay.business.dto.response.PayAppResp;

import java.util.List;

/**
 * The pay apps a corp has at the pay centre (another program).
 */
public interface CorpPayAppService {

    /** The corp's pay apps, of one pay type or, with null, all. */
    List<PayAppResp> getCorpPayAppsByCorpId(String corpId, String payType);
}
