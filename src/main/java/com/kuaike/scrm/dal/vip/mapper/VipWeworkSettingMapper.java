/*
 * Reads a corp's active seat settings: the first one with add_type 1, all of them newest first, or
 * those of one add type oldest first.
 */
package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.vip.entity.VipWeworkSetting;
import java.util.List;
import java.util.Set;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import tk.mybatis.mapper.common.Mapper;

/**
 * The seats bought (vip_wework_setting).
 */
public interface VipWeworkSettingMapper extends Mapper<VipWeworkSetting> {

    /**
     * order by id makes limit 1 return the earliest active row; returns null when none exists.
     */
    @Select("select * from vip_wework_setting where corp_id = #{corpId} and add_type = 1 and is_deleted = 0 order by id limit 1")
    VipWeworkSetting queryNewOpenSetting(@Param("corpId") String corpId);

    /**
     * id desc orders rows that share a create_time.
     */
    @Select("select * from vip_wework_setting where corp_id = #{corpId} and is_deleted = 0 order by create_time desc, id desc")
    List<VipWeworkSetting> queryAllSettingBy(@Param("corpId") String corpId);

    @Select("select * from vip_wework_setting where corp_id = #{corpId} and add_type = #{addType} and is_deleted = 0 order by id")
    List<VipWeworkSetting> qeuryOpenSetting(@Param("corpId") String corpId, @Param("addType") Integer addType);
}
