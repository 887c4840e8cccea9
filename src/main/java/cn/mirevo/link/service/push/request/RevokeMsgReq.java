/*
 * Request body for revoking a pushed message by msgRequestId in the chat given by targetId and
 * type.
 */
package cn.mirevo.link.service.push.request;

import cn.mirevo.link.common_dto.dto.BaseRequest;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class RevokeMsgReq extends BaseRequest {

    private static final long serialVersionUID = 1L;

    private String msgRequestId;
    private String targetId;
    private Integer type;
}
