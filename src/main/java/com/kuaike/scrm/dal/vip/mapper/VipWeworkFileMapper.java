package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.vip.entity.VipWeworkFile;
import tk.mybatis.mapper.common.Mapper;

/**
 * The files of the hosted accounts' messages (vip_wework_file).
 */
public interface VipWeworkFileMapper extends Mapper<VipWeworkFile> {
}
