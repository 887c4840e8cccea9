package cn.mirevo.link.common_dto.enums;

/**
 * Operations of a hosted account that the device platform limits per day.
 */
public enum OpType {
    OP_ADD_FRIEND
}
