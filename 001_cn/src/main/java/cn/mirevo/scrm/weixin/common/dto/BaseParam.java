/*
 * Serializable base for request parameters carrying the operator's id.
 */
package cn.mirevo.scrm.weixin.common.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class BaseParam implements Serializable {
    private static final long serialVersionUID = 2541487596036975786L;

    protected Long operatorId;
}
