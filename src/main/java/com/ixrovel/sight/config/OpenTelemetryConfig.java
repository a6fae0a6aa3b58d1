/*
 * Builds an OTLP gRPC span exporter bean, but only when the exporter class is on the classpath and
 * rocks.sight.tracing.enabled is exactly true; any other value, or no value at all, skips the
 * whole class.
 */
package com.ixrovel.sight.config;

import io.opentelemetry.exporter.otlp.trace.OtlpGrpcSpanExporter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * OpenTelemetry 链路追踪配置
 *
 * <p>配置 OTLP gRPC 导出器</p>
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnClass(OtlpGrpcSpanExporter.class)
@ConditionalOnProperty(prefix = "rocks.sight.tracing", name = "enabled", havingValue = "true")
public class OpenTelemetryConfig {

    /**
     * Collector address handed to the exporter; it defaults to the standard local OTLP gRPC port
     * when the property is absent.
     */
    @Value("${rocks.sight.tracing.endpoint:http://localhost:4317}")
    private String endpoint;

    @Value("${spring.application.name:rocks-platform}")
    private String serviceName;

    @Bean
    public OtlpGrpcSpanExporter otlpGrpcSpanExporter() {
        return OtlpGrpcSpanExporter.builder()
                .setEndpoint(endpoint)
                .build();
    }
}
