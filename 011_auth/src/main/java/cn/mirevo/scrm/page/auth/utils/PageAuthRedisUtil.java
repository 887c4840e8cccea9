/*
 * Wraps a String RedisTemplate, with all keys under the configured prefix. It stores and reads
 * cached sns user strings with a caller-given timeout. It also takes a ten-minute lock per QR
 * token, so only the first authorization for a token proceeds.
 */
package cn.mirevo.scrm.page.auth.utils;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class PageAuthRedisUtil {

    private static final Logger log = LoggerFactory.getLogger(PageAuthRedisUtil.class);

    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;

    //用于同一个二维码token多次授权，只执行一次
    private static final String LOCK_QR_TOKEN_FORMAT = "%s:lock:qr:token:%s";
    /**
     * Seconds, paired with TimeUnit.SECONDS below, so 600 gives the ten-minute lock.
     */
    private static final Long LOCK_QR_TOKEN_TIME = 600L;


    private static final String SNS_USER_KEY = "SNS_USER_CACHE:";



    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    public void setSnsUser(String key, String value, Duration timeout){
        String snsKey = redisKeyPrefix + SNS_USER_KEY + key;
        redisTemplate.opsForValue().set(snsKey, value, timeout);
    }

    public String getSnsUser(String key){
        String snsKey = redisKeyPrefix + SNS_USER_KEY + key;
        return redisTemplate.opsForValue().get(snsKey);
    }

    //返回true表示存在，不能授权，false表示不存在，可以授权
    //超时时间设置为 10分钟
    public boolean existsQrToken(final String token) {
        String content = String.format(LOCK_QR_TOKEN_FORMAT, LOCK_QR_TOKEN_FORMAT, token);
        String lockKey = this.redisKeyPrefix + content;
        try {
            // setIfAbsent is atomic: the first caller gets true and the method returns false, so
            // it may authorize. Any later caller within 600 seconds gets false and is refused.
            Boolean locked = redisTemplate.opsForValue().setIfAbsent(lockKey, "", LOCK_QR_TOKEN_TIME, TimeUnit.SECONDS);
            log.debug("locked={}, key={}", locked, lockKey);
            // A null reply, like an exception below, counts as already locked, so a Redis failure
            // blocks authorization rather than allowing a repeat.
            if (locked == null) {
                return true;
            }
            return !locked;
        } catch (Exception e) {
            log.error("Failed lock qr token={}", token, e);
            return true;
        }
    }

}
