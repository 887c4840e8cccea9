/*
 * Lombok data holder for one lead; bindingUserId names the user it is bound to.
 */
package cn.mirevo.crm.common.service.dto.resp;

import lombok.Data;

/**
 * 线索
 */
@Data
public class CrmLeadsInfoResp {

    private String num;

    private String corpId;

    private String mobile;

    private String name;

    private Long bindingUserId;
}
