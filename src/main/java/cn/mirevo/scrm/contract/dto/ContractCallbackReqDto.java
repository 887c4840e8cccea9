package cn.mirevo.scrm.contract.dto;

import cn.mirevo.scrm.contract.enums.ContractCallbackMsgTypeEnum;

import com.google.common.base.Preconditions;

import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * A callback of the contract gateway: its type and the message as JSON text.
 */
@Data
public class ContractCallbackReqDto {

    /**
     * @see ContractCallbackMsgTypeEnum
     */
    private String type;

    private String data;

    public void validateParams() {
        Preconditions.checkArgument(Objects.nonNull(getCallbackMsgTypeEnum()), "回调消息类型不合法");
        Preconditions.checkArgument(StringUtils.isNotBlank(data), "回调消息内容不能为空");
    }

    public ContractCallbackMsgTypeEnum getCallbackMsgTypeEnum() {
        return ContractCallbackMsgTypeEnum.get(type);
    }
}
