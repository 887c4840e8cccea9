/*
 * One news material with its cover, title, group, update time, digest and type. appNewsInfo holds
 * the sync state of each official account that received it.
 */
package cn.mirevo.scrm.weixin.material.dto.resp;

import java.util.List;

import java.util.Date;

import java.util.List;

import lombok.Data;

@Data
public class ChildNewsMaterialResp {

    private Long id;

    private String cover;

    private String title;

    private Long groupId;

    private String groupName;

    private Date updateTime;

    private String digest;

    private List<OfficialNewsInfo> appNewsInfo;

    private String materialType;
}
