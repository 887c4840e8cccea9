/*
 * Exposes a stored template row as a response by extending the entity, so it carries every entity
 * field.
 */
package cn.mirevo.scrm.approval.dto;

import com.kuaike.scrm.dal.approval.entity.FlowTemplateDetail;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.beans.BeanUtils;

/**
 * 已配置的审批模板，即模板记录本身（可直接按主键更新）
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TemplateConfigRespDto extends FlowTemplateDetail {

    /**
     * Null gives null; otherwise a new DTO with the entity's properties copied by Spring
     * BeanUtils.
     */
    public static TemplateConfigRespDto fromEntity(FlowTemplateDetail entity) {
        if (entity == null) {
            return null;
        }
        TemplateConfigRespDto dto = new TemplateConfigRespDto();
        BeanUtils.copyProperties(entity, dto);
        return dto;
    }
}
