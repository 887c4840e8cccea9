/*
 * Plain Lombok holder pairing a WeChat Work tag's id with its name.
 */
package com.kuaike.scrm.dal.weworkTag;

import lombok.Data;

/**
 * 企业微信标签的id和名称
 */
@Data
public class WeworkTagDto {

    private String id;

    private String name;
}
