package cn.mirevo.customer.center.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 客户中心：客户唯一编号，按企微客户、手机号、公众号粉丝、企微 openId 或 H5 cookie 取得（没有时新建）
 */
public interface CcCustomerNumService {

    String getCustomerNumByWeworkContactId(Long bizId, String contactId, String unionId);

    String getCustomerNumByMobile(Long bizId, String mobile);

    String getCustomerNumByOfficialFans(Long bizId, String appId, String openId, String unionId);

    String getCustomerNumByWeworkOpenId(Long bizId, String openId);

    String getCustomerNumByH5Cookie(Long bizId, String uniqId);

    /** Customer number by mobile, for the mobiles that have one. */
    Map<String, String> batchGetCustomerNumByMobile(Long bizId, List<String> mobiles);

    /**
     * 企微客户id与其openId绑定为同一客户
     */
    void bindContactIdAndOpenId(Long bizId, String contactId, String openId, Integer moduleType);

    /** The customers with these phone numbers: customer number to phone number. */
    Map<String, String> batchGetContactCustomerNumByMobile(Long bizId, Collection<String> mobiles);

    /** The customers bound to these external contacts: contact id to customer number. */
    Map<String, String> butchGetCustomerNumByContactId(Long bizId, Collection<String> contactIds);
}
