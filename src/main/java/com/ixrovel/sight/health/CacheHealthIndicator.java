/*
 * Reports the cache as up when an existence lookup on a fixed probe key completes without
 * throwing, and down, with the exception and its message, when the lookup throws.
 */
package com.ixrovel.sight.health;

import com.ixrovel.cache.core.RocksCache;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.health.contributor.AbstractHealthIndicator;
import org.springframework.boot.health.contributor.Health;

/**
 * 缓存健康检查指示器
 */
@RequiredArgsConstructor
public class CacheHealthIndicator extends AbstractHealthIndicator {

    private final RocksCache cache;

    @Override
    protected void doHealthCheck(Health.Builder builder) {
        try {
            String checkKey = "__rocks_health_check__";
            // The lookup result is ignored, so a missing key is still healthy; only an exception
            // marks the cache down.
            cache.hasKey(checkKey);
            builder.up();
        } catch (Exception e) {
            builder.down(e).withDetail("message", "缓存服务不可用: " + e.getMessage());
        }
    }
}
