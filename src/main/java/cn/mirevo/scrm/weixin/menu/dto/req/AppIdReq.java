package cn.mirevo.scrm.weixin.menu.dto.req;

import lombok.Data;

@Data
public class AppIdReq {
}
