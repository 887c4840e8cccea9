package cn.mirevo.link.service;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.service.contact.request.AddFriendByConReq;
import cn.mirevo.link.service.contact.request.AddFriendByPhoneReq;
import cn.mirevo.link.service.contact.request.DelContactReq;

/**
 * The device platform's contact operations; each answers with the request id of the operation.
 */
public interface ContactService {

    BaseResponse<?> addFriendByPhone(AddFriendByPhoneReq req);

    BaseResponse<?> addFriendByCon(AddFriendByConReq req);

    BaseResponse<?> deleteExternalContact(DelContactReq req);
}
