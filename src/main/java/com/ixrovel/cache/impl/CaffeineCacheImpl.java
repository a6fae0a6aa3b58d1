/*
 * Backs RocksCache with one Caffeine cache that records statistics, so every hasKey lookup feeds
 * the hit and miss counts that stats() returns alongside the approximate entry count.
 */
package com.ixrovel.cache.impl;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.stats.CacheStats;
import com.ixrovel.cache.core.RocksCache;

/**
 * Caffeine 本地缓存实现
 *
 * <p>开启命中率统计，供缓存监控读取</p>
 */
public class CaffeineCacheImpl implements RocksCache {

    private final Cache<String, Object> cache = Caffeine.newBuilder().recordStats().build();

    @Override
    public boolean hasKey(String key) {
        // Looked up through the cache so that the lookup counts as a hit or a miss.
        return cache.getIfPresent(key) != null;
    }

    @Override
    public void clear() {
        // invalidateAll drops the entries but keeps the recorded hit and miss counts.
        cache.invalidateAll();
    }

    /** 缓存命中率统计 */
    public CacheStats stats() {
        return cache.stats();
    }

    /** 当前缓存条目数（估算值） */
    public long estimatedSize() {
        return cache.estimatedSize();
    }
}
