/*
 * Carries an approval start request and checks it against the stored form template. setAndValidate
 * requires a template id, a creator, approvers and form items. It then parses formTemplate as
 * TemplateDetailResp JSON and binds each item to a template control. Last, it requires every
 * required control to be filled. Its own checks fail with IllegalArgumentException.
 */
package cn.mirevo.scrm.approval.dto;

import cn.mirevo.wework.sdk.api.req.Content;
import cn.mirevo.wework.sdk.entity.oa.TemplateDetailResp;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Objects;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 按已配置的表单模板发起审批：审批人、抄送人与按控件标题（或id）填写的表单项
 */
@Data
public class StartApprovalReqWrapper {

    /**
     * One shared mapper, which is thread-safe once configured; unknown JSON properties are
     * ignored, so template fields that TemplateDetailResp does not model don't break parsing.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Long bizId;

    private String templateId;

    private String creatorUserId;

    private List<String> nodeApprover;

    private List<String> notifyer;

    private List<Content> contents;

    /**
     * 表单模板：拉取并保存的模板详情（TemplateDetailResp 的 JSON）
     */
    private String formTemplate;

    /**
     * Checks the request and names each form item by the template control it fills (its control
     * kind and id, found by id or by title); every required control of the template must be filled.
     */
    public void setAndValidate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(templateId), "流程模板id 不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(creatorUserId), "流程创建者不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(nodeApprover), "流程审批人不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(contents), "发起流程 申请信息不能为空");
        List<TemplateDetailResp.Control> controls = readControls();
        for (Content content : contents) {
            // An item matches a control whose id equals the item's id, or one whose title list has
            // a text equal to the item's name. The first match in template order wins, so an item
            // given only a control's title gets that control's id.
            TemplateDetailResp.Property property = controls.stream().map(TemplateDetailResp.Control::getProperty)
                    .filter(p -> p.getId().equals(content.getId()) || titled(p, content.getName()))
                    .findFirst().orElse(null);
            Preconditions.checkArgument(Objects.nonNull(property), "表单模板中没有控件: " + content.getName());
            // Overwrites the item's own id with the matched control's id, so the required-control
            // check below can compare by id.
            content.setControl(property.getControl());
            content.setId(property.getId());
            content.validate();
        }
        for (TemplateDetailResp.Control control : controls) {
            TemplateDetailResp.Property property = control.getProperty();
            // Objects.equals treats a null require as optional; only exactly 1 marks a control
            // required.
            if (Objects.equals(property.getRequire(), 1)) {
                boolean filled = contents.stream().anyMatch(c -> property.getId().equals(c.getId()));
                Preconditions.checkArgument(filled, "表单必填项未填写: " + property.getId());
            }
        }
    }

    /**
     * Any parse failure becomes the same IllegalArgumentException as the checks above, including a
     * null formTemplate or a template without content.
     */
    private List<TemplateDetailResp.Control> readControls() {
        try {
            TemplateDetailResp template = MAPPER.readValue(formTemplate, TemplateDetailResp.class);
            return template.getTemplateContent().getControls();
        } catch (Exception e) {
            throw new IllegalArgumentException("表单模板无法解析", e);
        }
    }

    /**
     * False when the item has no name or the control has no titles; otherwise true if any title
     * text equals the name exactly.
     */
    private static boolean titled(TemplateDetailResp.Property property, String name) {
        return name != null && property.getTitle() != null
                && property.getTitle().stream().anyMatch(t -> name.equals(t.getText()));
    }
}
