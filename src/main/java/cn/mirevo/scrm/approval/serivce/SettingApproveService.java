/*
 * Sets a corp's approval secret and answers the app's secret and callback settings; rndAESKey and
 * rndToken each answer a single string.
 */
package cn.mirevo.scrm.approval.serivce;

import cn.mirevo.scrm.approval.dto.GetCorpTokenCfg;
import cn.mirevo.scrm.approval.dto.SetCorpSecretReq;

/**
 * 当前商户的企微审批应用设置
 */
public interface SettingApproveService {

    boolean set(SetCorpSecretReq params);

    GetCorpTokenCfg detail();

    String rndAESKey();

    String rndToken();
}
