package cn.mirevo.pay.business.service;

import cn.mirevo.pay.business.dto.request.ScrmPayConfigDto;

/**
 * Keeps the merchant settings SCRM businesses hand to the pay centre (another program).
 */
public interface ScrmPayConfigService {

    /** Saves (or with isDeleted 1 drops) a business's settings and answers the app id they pay to. */
    String setConfig(ScrmPayConfigDto config);
}
