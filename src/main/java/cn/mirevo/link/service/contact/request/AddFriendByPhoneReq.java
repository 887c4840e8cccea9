/*
 * Request body for adding a friend by phone number, with a deadline Date; equality also covers the
 * inherited BaseRequest fields.
 */
package cn.mirevo.link.service.contact.request;

import cn.mirevo.link.common_dto.dto.BaseRequest;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AddFriendByPhoneReq extends BaseRequest {

    private static final long serialVersionUID = 1L;

    private boolean control;
    private String phoneNum;
    private String applyContent;
    private Date deadline;
}
