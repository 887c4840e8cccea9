/*
 * One entry of func_info: a permission set granted to the developer, with its category wrapped as
 * {"id": n}. AuthorizerInfo reuses IdInfo for account and verification types.
 */
package cn.mirevo.scrm.weixin.sdk.entity.component;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 授权给开发者的权限集
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class FunctionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("funcscope_category")
    private IdInfo funcscopeCategory;

    /**
     * An id wrapped in an object, as WeChat writes categories and account types.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class IdInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A boxed Long, so an absent id stays null instead of reading as 0.
         */
        private Long id;
    }
}
