/*
 * Carries a request to create a custom menu for one app: the app id, the operator id inherited
 * from BaseParam, and the button list wrapped in a MenuCreateEntity. create assembles a request
 * from raw values, and validate rejects an empty appId or a missing wrapper with
 * IllegalArgumentException.
 */
package cn.mirevo.scrm.weixin.menu.dto.req;

import cn.mirevo.scrm.weixin.common.dto.BaseParam;
import cn.mirevo.scrm.weixin.sdk.entity.menu.dto.MenuButton;
import cn.mirevo.scrm.weixin.sdk.entity.menu.req.MenuCreateEntity;

import com.google.common.base.Preconditions;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.apache.commons.lang3.StringUtils;

@Data
@EqualsAndHashCode(callSuper = true)
public class CreateMenuReq extends BaseParam {

    private static final long serialVersionUID = -3604892212692248288L;

    private String appId;

    private MenuCreateEntity menuList;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotEmpty(appId), "appId can not be null or empty");
        // Only the wrapper is checked, so a null or empty button list inside it still passes.
        Preconditions.checkArgument(menuList != null, "menuList can not be null");
    }

    /**
     * 构建创建菜单请求
     */
    public static CreateMenuReq create(String appId, List<MenuButton> menuButtonList, Long operatorId) {
        // create never calls validate, so callers must run validate themselves.
        CreateMenuReq req = new CreateMenuReq();
        req.setAppId(appId);
        req.setOperatorId(operatorId);
        MenuCreateEntity entity = new MenuCreateEntity();
        entity.setButton(menuButtonList);
        req.setMenuList(entity);
        return req;
    }
}
