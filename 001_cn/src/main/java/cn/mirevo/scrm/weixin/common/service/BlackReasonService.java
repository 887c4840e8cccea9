/*
 * Looks up black-reason records by id and finds the ids of reasons matching a text.
 */
package cn.mirevo.scrm.weixin.common.service;

import cn.mirevo.scrm.weixin.common.dto.IdAndNameDto;

import java.util.Collection;
import java.util.List;

public interface BlackReasonService {


    /**
     * 根据ID列表查询对象列表
     */
    List<IdAndNameDto> getByIds(Collection<Long> ids);

    /**
     * 返回列表ID列表
     */
    List<Long> reasonLike(String reason);

}
