package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.BatchSetTagReq;
import cn.mirevo.customer.center.dto.req.SetTagReq;

/**
 * 客户中心：客户标签
 */
public interface CcCustomerTagService {

    void batchSetTags(BatchSetTagReq req);

    void setTags(SetTagReq req);
}
