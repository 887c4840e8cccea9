/*
 * A news material as a list row: the titles and covers of its articles, the node and group it is
 * filed under with their names, its platform bits, its timestamps, and its creator and modifier as
 * small user records.
 */
package cn.mirevo.scrm.weixin.material.dto.resp;

import cn.mirevo.scrm.weixin.material.dto.SimpleUserInfoDto;

import java.util.List;

import java.util.Date;

import java.util.List;

import lombok.Data;

@Data
public class NewsMaterialListResp {

    private String nodeName;

    private String groupName;

    private Long id;

    private List<String> titles;

    private List<String> covers;

    private Long groupId;

    private Long nodeId;

    private Integer platformType;

    private Date createTime;

    private Date updateTime;

    private SimpleUserInfoDto creator;

    private SimpleUserInfoDto modifier;
}
