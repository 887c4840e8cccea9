/*
 * Location message content: longitude and latitude as doubles, address, title, and an int zoom
 * level.
 */
package cn.mirevo.wework.sdk.entity.chat.msg;

import lombok.Data;

import java.io.Serializable;

/**
 * A location.
 */
@Data
public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    private double longitude;
    private double latitude;
    private String address;
    private String title;
    private int zoom;
}
