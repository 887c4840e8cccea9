package cn.mirevo.crm.common.service.dto.resp;

import lombok.Data;

/**
 * A lead's phone number and the user it is bound to.
 */
@Data
public class CrmLeadsInfoResp {

    private String mobile;
    private Long bindingUserId;
}
