package cn.mirevo.scrm;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.client.RestTemplate;

import tk.mybatis.spring.annotation.MapperScan;

/**
 * Starts the SCRM service: every part's services, the mappers of com.kuaike.scrm.dal, the
 * scheduled jobs and the caches; beans under standin stand in for other programs (stubs/).
 */
@SpringBootApplication(scanBasePackages = {"cn.mirevo", "com.kuaike", "standin"})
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
}
