package cn.mirevo.link.common_dto.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The device platform's answer: code 0 is success; requestId names the operation it started.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BaseResponse<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long code;
    private String msg;
    private T data;
    private String requestId;
}
