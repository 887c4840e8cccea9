/*
 * Carries a channel's id, name and available value; Lombok's @Data generates the accessors.
 */
package cn.mirevo.scrm.weixin.channel.dto.resp;


import lombok.Data;

@Data
public class ChannelStatusDto {
    /** the channel's number */
    private String id;
    private String name;
    private Integer available;
}
