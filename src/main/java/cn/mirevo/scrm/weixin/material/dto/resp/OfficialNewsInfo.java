/*
 * A news material's sync state on one official account, with the id of the synced copy.
 */
package cn.mirevo.scrm.weixin.material.dto.resp;

import lombok.Data;

@Data
public class OfficialNewsInfo {

    private String appId;

    private String appName;

    private int isSync;

    private Long appSyncNewsId;
}
