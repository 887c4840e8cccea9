/*
 * Request body for adding a friend through a conId; with callSuper set, equals and hashCode also
 * compare the inherited BaseRequest fields.
 */
package cn.mirevo.link.service.contact.request;

import cn.mirevo.link.common_dto.dto.BaseRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AddFriendByConReq extends BaseRequest {

    private static final long serialVersionUID = 1L;

    private boolean control;
    private String applyContent;
    private String conId;
    private String wxId;
}
