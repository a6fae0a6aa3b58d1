/*
 * Serves cache figures and clear actions over HTTP on top of the shared RocksCache bean. What the
 * statistics contain depends on the injected implementation. The Caffeine variant reports its own
 * hit rate and size, the Redis variant only reports how many keys match the cache prefix, and any
 * other type yields zeros. Both delete endpoints call clear on the same cache.
 */
package com.ixrovel.sight.controller;

import com.github.benmanes.caffeine.cache.stats.CacheStats;
import com.ixrovel.cache.core.RocksCache;
import com.ixrovel.cache.impl.CaffeineCacheImpl;
import com.ixrovel.cache.impl.RedisCacheImpl;
import com.ixrovel.common.result.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 缓存监控端点 Controller
 *
 * <p>暴露缓存命中率统计和区域级清理接口</p>
 */
@RestController
@RequestMapping("/monitor/cache")
@RequiredArgsConstructor
@Tag(name = "缓存监控", description = "缓存命中率统计/区域清理")
public class CacheMonitorController {

    private final RocksCache rocksCache;

    /** 可选注入，仅 Redis 模式下可用 */
    @Autowired(required = false)
    private StringRedisTemplate stringRedisTemplate;

    /**
     * 获取缓存统计（命中率、区域大小等）
     * GET /monitor/cache/stats
     */
    @GetMapping("/stats")
    @Operation(summary = "获取缓存统计", description = "全局命中率及各缓存区域详情")
    public Result<Map<String, Object>> getCacheStats() {
        double hitRate = 0.0;
        long entryCount = 0;

        if (rocksCache instanceof CaffeineCacheImpl caffeineCache) {
            CacheStats stats = caffeineCache.stats();
            long requestCount = stats.requestCount();
            // Caffeine reports a hit rate of 1.0 before any lookup, so the rate stays 0 until a
            // request has happened; the ratio is then turned into a percent, e.g. 0.8734 becomes
            // 87.34.
            if (requestCount > 0) {
                hitRate = stats.hitRate() * 100;
            }
            entryCount = caffeineCache.estimatedSize();
            // The size is an estimate, and this clamp keeps the reported count from going
            // negative.
            if (entryCount < 0) entryCount = 0;
        } else if (rocksCache instanceof RedisCacheImpl && stringRedisTemplate != null) {
            // Counts the keys under the rocks:cache: prefix with a KEYS pattern; a null result
            // counts as 0.
            Set<String> keys = stringRedisTemplate.keys("rocks:cache:*");
            entryCount = keys != null ? keys.size() : 0;
        }

        // Rounds to two decimals: 87.3456 becomes 8734.56, rounds to 8735, then divides back to
        // 87.35.
        hitRate = Math.round(hitRate * 100.0) / 100.0;

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("hitRate", hitRate);

        List<Map<String, Object>> regions = new ArrayList<>();
        Map<String, Object> region = new LinkedHashMap<>();
        // One region is reported, named redis for the Redis implementation and default for any
        // other, carrying the same hit rate as the top level.
        region.put("name", rocksCache instanceof RedisCacheImpl ? "redis" : "default");
        region.put("size", 0);
        region.put("entryCount", entryCount);
        region.put("hitRate", hitRate);
        regions.add(region);
        result.put("regions", regions);

        return Result.success(result);
    }

    /**
     * 清除指定缓存区域
     * DELETE /monitor/cache/region?name=xxx
     *
     * <p>注：当前实现为清空全部缓存，参数 name 保留用于前端兼容</p>
     */
    @DeleteMapping("/region")
    @Operation(summary = "清除指定缓存区域", description = "（当前实现为清空全部缓存，参数 name 保留用于前端兼容）")
    public Result<Void> clearRegion(@RequestParam String name) {
        rocksCache.clear();
        return Result.success();
    }

    /**
     * 清除全部缓存
     * DELETE /monitor/cache/clear
     */
    @DeleteMapping("/clear")
    @Operation(summary = "清除全部缓存")
    public Result<Void> clearAll() {
        rocksCache.clear();
        return Result.success();
    }
}
