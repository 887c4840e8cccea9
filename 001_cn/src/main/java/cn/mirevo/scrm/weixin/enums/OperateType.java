package cn.mirevo.scrm.weixin.enums;

import cn.mirevo.scrm.weixin.common.dto.EnumDto;

/**
 * Lists the create and update operations and converts one into an EnumDto of its code and label.
 */
public enum OperateType {

    /**
     * create,创建
     */
    ADD("ADD", "创建"),

    /**
     * update,更新
     */
    UPDATE("UPDATE", "更新")
    ;

    private String value;
    private String desc;

    OperateType(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * A null operation gives null rather than an empty DTO.
     */
    public static EnumDto toEnumDto(OperateType operateType) {
        if (operateType == null) {
            return null;
        }
        return new EnumDto(operateType.value, operateType.desc);
    }
}
