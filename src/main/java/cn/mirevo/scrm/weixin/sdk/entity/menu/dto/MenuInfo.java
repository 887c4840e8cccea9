package cn.mirevo.scrm.weixin.sdk.entity.menu.dto;

import lombok.Data;

/**
 * One event button of a menu: its names joined by " => ", its position path ("0-1"), its type and
 * its key, url or page path.
 */
@Data
public class MenuInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String fullName;

    private String path;

    private String type;

    private String key;
}
