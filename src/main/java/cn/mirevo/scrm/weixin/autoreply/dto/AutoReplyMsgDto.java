package cn.mirevo.scrm.weixin.autoreply.dto;

import lombok.Data;

@Data
public class AutoReplyMsgDto {
}
