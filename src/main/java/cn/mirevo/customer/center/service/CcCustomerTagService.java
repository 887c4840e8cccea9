package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.BatchSetTagReq;
import cn.mirevo.customer.center.dto.req.SetTagReq;

import java.util.List;

/**
 * 客户中心：客户标签
 */
public interface CcCustomerTagService {

    void batchSetTags(BatchSetTagReq req);

    void setTags(SetTagReq req);

    /**
     * Adds and removes tags of a customer as set by one member (null: not by a member).
     */
    void modTags(Long bizId, String source, String customerNum, String weworkUserNum, List<String> addTagIds,
                 List<String> delTagIds);
}
