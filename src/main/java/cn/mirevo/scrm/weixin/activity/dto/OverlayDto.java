/*
 * A serializable poster overlay placement with int position and size.
 */
package cn.mirevo.scrm.weixin.activity.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.awt.image.BufferedImage;
import java.io.Serializable;

import lombok.Data;

/**
 * 海报上的一张覆盖图: 类型(BillboardOverlayType)及位置大小
 */
@Data
public class OverlayDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    private int x;

    private int y;

    private int w;

    private int h;

    private boolean round;

    private String imageUrl;

    @JsonIgnore
    private transient BufferedImage originImage;
}
