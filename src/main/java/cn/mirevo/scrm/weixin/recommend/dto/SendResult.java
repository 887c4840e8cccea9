package cn.mirevo.scrm.weixin.recommend.dto;

import lombok.AllArgsConstructor;
import lombok.Data;

/** The outcome of one push: OpStatus and the reason of a failure. */
@Data
@AllArgsConstructor
public class SendResult {
    private int status;
    private String msg;
}
