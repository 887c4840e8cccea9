package cn.mirevo.scrm.weixin.autoreply.dto.resp;

import lombok.Data;

@Data
public class AutoReplyListResp {
}
