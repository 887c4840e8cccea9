/*
 * Lombok data holder selecting leads of a business and corp by one mobile or several.
 */
package cn.mirevo.crm.common.service.dto.req;

import java.util.List;
import lombok.Data;

/**
 * 按手机号查线索
 */
@Data
public class CrmLeadsInfoReq {

    private Long bizId;

    private String corpId;

    private String mobile;

    private List<String> mobiles;
}
