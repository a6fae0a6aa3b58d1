package com.ixrovel.cache.core;

/**
 * 统一缓存接口
 */
public interface RocksCache {

    /** 判断缓存键是否存在 */
    boolean hasKey(String key);

    /** 清空全部缓存 */
    void clear();
}
