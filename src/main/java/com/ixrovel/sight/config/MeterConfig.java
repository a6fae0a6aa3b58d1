/*
 * Adds two common tags, application and instance, to every meter the registry creates, so one
 * host's metrics can be told apart from another's.
 */
package com.ixrovel.sight.config;

import io.micrometer.core.instrument.MeterRegistry;

import org.springframework.boot.micrometer.metrics.autoconfigure.MeterRegistryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Micrometer 指标配置
 *
 * <p>为所有指标配置全局公共标签（application、instance）</p>
 */
@Configuration(proxyBeanMethods = false)
public class MeterConfig {

    @Bean
    public MeterRegistryCustomizer<MeterRegistry> metricsCommonTags() {
        // When HOSTNAME is not set in the environment, the instance tag falls back to local.
        return registry -> registry.config().commonTags(
                "application", "rocks-platform",
                "instance", System.getenv().getOrDefault("HOSTNAME", "local")
        );
    }
}
