package cn.mirevo.scrm;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.client.RestTemplate;

import tk.mybatis.spring.annotation.MapperScan;

/**
 * Starts the SCRM service: every part's services, the mappers of com.kuaike.scrm.dal, the
 * scheduled jobs and the caches.
 */
@SpringBootApplication(scanBasePackages = {"cn.mirevo", "com.kuaike"})
@MapperScan(basePackages = "com.kuaike.scrm.dal")
@EnableScheduling
@EnableCaching
public class ScrmApplication {

    public static void main(String[] args) {
        SpringApplication.run(ScrmApplication.class, args);
    }

    /**
     * The HTTP client of the WeChat SDK API classes.
     */
    @Bean
    public RestTemplate restTemplate() {
        return new RestTemplate();
    }

    /**
     * Redis values of any type, kept as JSON under plain string keys.
     */
    @Bean
    public RedisTemplate<String, Object> objectRedisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        template.setKeySerializer(RedisSerializer.string());
        template.setValueSerializer(RedisSerializer.json());
        return template;
    }
}
