package cn.mirevo.scrm.weixin.sdk.entity.menu.dto;

import lombok.Data;

@Data
public class MenuInfo {
}
