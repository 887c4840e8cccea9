/*
 * A serializable article bean; Lombok adds a no-argument constructor and one taking id, title,
 * author, cover, digest and content in that order.
 */
package cn.mirevo.scrm.weixin.autoreply.dto.resp;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One article of the news an auto-reply sends.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class NewsMaterialResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String title;

    private String author;

    private String cover;

    private String digest;

    private String content;
}
