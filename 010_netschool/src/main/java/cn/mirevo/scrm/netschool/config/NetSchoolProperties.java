/*
 * Holds configuration that Spring Boot binds from properties under the net.school prefix, and
 * registers it as a bean so other components can inject the status mapping.
 */
package cn.mirevo.scrm.netschool.config;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok adds accessors and both constructors; Spring builds the bean with the no-arg one, then
 * fills statusMap through its setter.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@Component
@ConfigurationProperties(prefix = "net.school")
public class NetSchoolProperties {

    /**
     * 网校 和 scrm 状态转换关系
     */
    private Map<Integer, Integer> statusMap;
}
