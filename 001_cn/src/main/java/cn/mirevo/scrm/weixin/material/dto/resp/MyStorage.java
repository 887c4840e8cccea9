/*
 * Extends the upload Storage result with two extra URLs, a duration and a size; Lombok equality
 * also compares the inherited Storage fields.
 */
package cn.mirevo.scrm.weixin.material.dto.resp;

import com.kuaike.common.upload.Storage;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MyStorage extends Storage {

    private static final long serialVersionUID = 1L;
    private String url2;
    private String url3;
    private Long duration;
    private Integer size;
}
