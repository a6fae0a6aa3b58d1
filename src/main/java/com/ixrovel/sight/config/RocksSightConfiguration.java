/*
 * Switches on the monitoring module unless rocks.sight.enabled is set to something other than
 * true, scans the whole sight package for controllers and other components, and imports the
 * common-tag meter setup. Each health indicator is created only when its own enabled flag is not
 * turned off, and it then needs the matching cache or publisher bean to exist in the context.
 */
package com.ixrovel.sight.config;

import com.ixrovel.cache.core.RocksCache;
import com.ixrovel.mq.core.RocksEventPublisher;
import com.ixrovel.sight.health.CacheHealthIndicator;
import com.ixrovel.sight.health.MqHealthIndicator;

import org.springframework.boot.actuate.web.exchanges.InMemoryHttpExchangeRepository;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * RocksSight 监控-观测-运维模块自动配置
 *
 * <p>根据 rocks.cache.enabled / rocks.mq.enabled 配置项条件装配对应的健康检测</p>
 */
@Configuration
@ConditionalOnProperty(prefix = "rocks.sight", name = "enabled", havingValue = "true", matchIfMissing = true)
@ComponentScan(basePackages = "com.ixrovel.sight")
@Import(MeterConfig.class)
public class RocksSightConfiguration {

    /**
     * 缓存健康检测指示器 Bean
     * 条件：rocks.cache.enabled 未关闭
     */
    @Bean
    @ConditionalOnProperty(prefix = "rocks.cache", name = "enabled", havingValue = "true", matchIfMissing = true)
    public CacheHealthIndicator cacheHealthIndicator(RocksCache cache) {
        return new CacheHealthIndicator(cache);
    }

    /**
     * MQ 健康检测指示器 Bean
     * 条件：rocks.mq.enabled 未关闭
     */
    @Bean
    @ConditionalOnProperty(prefix = "rocks.mq", name = "enabled", havingValue = "true", matchIfMissing = true)
    public MqHealthIndicator mqHealthIndicator(RocksEventPublisher eventPublisher) {
        return new MqHealthIndicator(eventPublisher);
    }

    /**
     * HTTP 请求跟踪仓库 Bean
     * 存储最近的 HTTP 请求信息
     */
    @Bean
    public InMemoryHttpExchangeRepository httpExchangeRepository() {
        // Keeps recent HTTP exchanges in memory so the actuator can list them; no capacity is
        // passed, so the repository's default applies.
        return new InMemoryHttpExchangeRepository();
    }
}
