// Stand-in for the e-sign open API v5.1 Java SDK (com.fasc.open), which no registry serves: the
// few classes the program calls, talking to the contract stand-in server (standin.contract).
package com.fasc.open.api.v5_1.res.template;

public class SignTemplateListInfo {

    private String signTemplateId;
    private String signTemplateName;
    private String businessTypeName;
    /** "valid" when in use */
    private String signTemplateStatus;

    public String getSignTemplateId() { return signTemplateId; }
    public void setSignTemplateId(String signTemplateId) { this.signTemplateId = signTemplateId; }
    public String getSignTemplateName() { return signTemplateName; }
    public void setSignTemplateName(String signTemplateName) { this.signTemplateName = signTemplateName; }
    public String getBusinessTypeName() { return businessTypeName; }
    public void setBusinessTypeName(String businessTypeName) { this.businessTypeName = businessTypeName; }
    public String getSignTemplateStatus() { return signTemplateStatus; }
    public void setSignTemplateStatus(String signTemplateStatus) { this.signTemplateStatus = signTemplateStatus; }
}
