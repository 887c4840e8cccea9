/*
 * Online flag of one wework account; Lombok adds a no-args constructor and an all-args one taking
 * weworkId, then online.
 */
package cn.mirevo.link.service.response;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class WeworkStatusInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String weworkId;
    private boolean online;
}
