package com.kuaike.scrm.wework.contact.service;

import cn.mirevo.wework.sdk.exception.WeworkException;

import com.kuaike.scrm.wework.contact.dto.ModifyRemarkDto;
import com.kuaike.scrm.wework.contact.dto.ModifyTagDto;

/**
 * Changes an employee makes to a customer in WeChat Work, mirrored in the local tables.
 */
public interface ContactOpService {

    void modifyTag(ModifyTagDto dto) throws WeworkException;

    void modifyRemark(ModifyRemarkDto dto) throws WeworkException;
}
