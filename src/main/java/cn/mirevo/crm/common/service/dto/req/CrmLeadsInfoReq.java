package cn.mirevo.crm.common.service.dto.req;

import java.util.List;
import lombok.Data;

/**
 * The leads of a business to look up by phone number.
 */
@Data
public class CrmLeadsInfoReq {

    private Long bizId;
    private List<String> mobiles;
}
