/*
 * Lists the menu button types; each constant's getType string equals its own name, e.g.
 * view_limited gives "view_limited".
 */
package cn.mirevo.scrm.weixin.sdk.enums.menu;

/**
 * Button types of the menu API.
 */
public enum MenuButtonType {

    click("click"),
    view("view"),
    miniprogram("miniprogram"),
    media_id("media_id"),
    view_limited("view_limited");

    private final String type;

    MenuButtonType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
