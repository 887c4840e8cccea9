package cn.mirevo.scrm.weixin.sdk.entity.menu.resp;

import lombok.Data;

/**
 * 自定义菜单配置
 */
@Data
public class SelfMenuInfo implements java.io.Serializable {
}
