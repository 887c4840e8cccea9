/*
 * Response carrying a single online edit URL, with Lombok-generated accessors, equality and
 * toString.
 */
package cn.mirevo.scrm.contract.dto.resp;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@Getter
@Setter
public class GetOnlineEditUrlRespDto {

    private String onlineEditUrl;
}
