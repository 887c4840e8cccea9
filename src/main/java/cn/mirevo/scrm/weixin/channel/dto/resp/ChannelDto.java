/*
 * Carries a channel's id, name and isDel value; Lombok's @Data generates the accessors.
 */
package cn.mirevo.scrm.weixin.channel.dto.resp;


import lombok.Data;

@Data
public class ChannelDto {
    /** the channel's number */
    private String id;
    private String name;
    private Integer isDel;
}
