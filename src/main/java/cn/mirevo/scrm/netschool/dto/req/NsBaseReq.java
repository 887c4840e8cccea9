package cn.mirevo.scrm.netschool.dto.req;

import lombok.Data;

/**
 * Common part of the net school's order and refund messages; the messages read none of it.
 */
@Data
public class NsBaseReq {
}
