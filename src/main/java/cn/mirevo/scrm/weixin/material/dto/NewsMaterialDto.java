/*
 * One article of a news material: its title, cover, author, digest, body and images.
 */
package cn.mirevo.scrm.weixin.material.dto;

import lombok.Data;

@Data
public class NewsMaterialDto {

    private Long id;

    private String title;

    private String cover;

    private String author;

    private String digest;

    private String content;

    private String[] images;
}
