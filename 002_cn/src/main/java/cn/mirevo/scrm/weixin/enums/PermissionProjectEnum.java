/*
 * Names the authorised projects. The single constant, WX_PLATFORM, pairs the key wx_platform, read
 * through getProjectName, with a Chinese description.
 */
package cn.mirevo.scrm.weixin.enums;

/**
 * 授权项目名称枚举
 */
public enum PermissionProjectEnum {
  /**
   * 微信公众号开放平台
   */
  WX_PLATFORM("wx_platform","微信公众号开放平台"),
  ;
  private String projectName;
  private String desc;

  PermissionProjectEnum(String projectName, String desc){
    this.projectName = projectName;
    this.desc = desc;
  }

  public String getDesc(){
    return this.desc;
  }

  public String getProjectName(){
    return projectName;
  }

}
