/*
 * A behaviour or op configuration as sent or received: id, the context field names it exposes, a
 * system flag and a remark.
 */
package cn.mirevo.scrm.weixin.recommend.dto.req;

import java.util.List;

import lombok.Data;

@Data
public class ConfDto {
    private Integer id;
    private List<String> contextFields;
    private Integer system;
    private String remark;
}
