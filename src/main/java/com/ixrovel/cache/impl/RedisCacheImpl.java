/*
 * Backs RocksCache with a Redis database shared with other data: hasKey prefixes the caller's key
 * (user becomes rocks:cache:user), and clear deletes only the keys that match the same prefix.
 */
package com.ixrovel.cache.impl;

import com.ixrovel.cache.core.RocksCache;

import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Redis 分布式缓存实现
 *
 * <p>所有缓存键统一加前缀 rocks:cache:</p>
 */
@RequiredArgsConstructor
public class RedisCacheImpl implements RocksCache {

    public static final String KEY_PREFIX = "rocks:cache:";

    private final StringRedisTemplate redisTemplate;

    @Override
    public boolean hasKey(String key) {
        // A null reply from hasKey counts as false.
        return Boolean.TRUE.equals(redisTemplate.hasKey(KEY_PREFIX + key));
    }

    @Override
    public void clear() {
        // Only keys under the prefix are deleted; other keys in the database stay.
        Set<String> keys = redisTemplate.keys(KEY_PREFIX + "*");
        // When nothing matched, delete is not called.
        if (keys != null && !keys.isEmpty()) {
            redisTemplate.delete(keys);
        }
    }
}
