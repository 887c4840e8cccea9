/*
 * One row of the official-account list: appId, name, avatar, account type, bind time, owning
 * organization and operators.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.resp;

import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.common.enums.EnumConstant;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * A row of the official-account list.
 */
@Data
public class OfficialAccountListRespDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    private String name;

    private String headImg;

    /**
     * Account type as an EnumConstant, carrying both value and label.
     */
    private EnumConstant accountTypeEnum;

    /**
     * 绑定时间
     */
    private Date bindTime;

    /**
     * 所属组织
     */
    private IdAndNameDto organization;

    /**
     * 运营者
     */
    private List<IdAndNameDto> managers;
}
