/*
 * A user's id, name and nickname, with Lombok accessors, an empty constructor and an all-fields
 * constructor.
 */
package cn.mirevo.scrm.weixin.material.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SimpleUserInfoDto {

    private Long id;

    private String name;

    private String nickname;
}
