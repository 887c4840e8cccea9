// Stand-in for the e-sign open API v5.1 Java SDK (com.fasc.open), which no registry serves: the
// few classes the program calls, talking to the contract stand-in server (standin.contract).
package com.fasc.open.api.v5_1.res.template;

import java.util.List;

public class SignTemplateListRes {

    private List<SignTemplateListInfo> signTemplates;

    public List<SignTemplateListInfo> getSignTemplates() { return signTemplates; }
    public void setSignTemplates(List<SignTemplateListInfo> signTemplates) { this.signTemplates = signTemplates; }
}
