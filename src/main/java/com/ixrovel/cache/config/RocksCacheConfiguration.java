/*
 * Chooses one RocksCache bean from rocks.cache.type: the Caffeine in-process cache when the
 * property is caffeine or absent, and the Redis cache when it is redis. Any other value matches
 * neither method, so this class then supplies no RocksCache.
 */
package com.ixrovel.cache.config;

import com.ixrovel.cache.core.RocksCache;
import com.ixrovel.cache.impl.CaffeineCacheImpl;
import com.ixrovel.cache.impl.RedisCacheImpl;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * 缓存模块自动配置
 *
 * <p>rocks.cache.type：caffeine（默认）或 redis</p>
 */
@Configuration(proxyBeanMethods = false)
public class RocksCacheConfiguration {

    @Bean
    @ConditionalOnProperty(prefix = "rocks.cache", name = "type", havingValue = "caffeine", matchIfMissing = true)
    public RocksCache caffeineCache() {
        return new CaffeineCacheImpl();
    }

    /**
     * Only this variant needs a StringRedisTemplate bean from the context.
     */
    @Bean
    @ConditionalOnProperty(prefix = "rocks.cache", name = "type", havingValue = "redis")
    public RocksCache redisCache(StringRedisTemplate stringRedisTemplate) {
        return new RedisCacheImpl(stringRedisTemplate);
    }
}
