package com.kuaike.scrm.dal.vip.mapper;



/**
 * The corps the hosted accounts report (vip_wework_corporation).
 */
public interface VipWeworkCorporationMapper {
}
