package cn.mirevo.scrm.config;

import org.redisson.codec.JsonJacksonCodec;
import org.redisson.spring.starter.RedissonAutoConfigurationCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Redisson keeps objects as JSON, so what goes into its queues and maps (plain beans such as
 * OrderDelayDto) need not be Serializable.
 */
@Configuration
public class RedissonCodecConfig {

    @Bean
    public RedissonAutoConfigurationCustomizer redissonJsonCodec() {
        return config -> config.setCodec(new JsonJacksonCodec());
    }
}
