/*
 * Reports the message queue as up when publishing a "ping" to a fixed health-check topic returns
 * normally, and down, with the exception and its message, otherwise.
 */
package com.ixrovel.sight.health;

import com.ixrovel.mq.core.RocksEventPublisher;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.health.contributor.AbstractHealthIndicator;
import org.springframework.boot.health.contributor.Health;

/**
 * 消息队列健康检查指示器
 */
@RequiredArgsConstructor
public class MqHealthIndicator extends AbstractHealthIndicator {

    private final RocksEventPublisher eventPublisher;

    @Override
    protected void doHealthCheck(Health.Builder builder) {
        try {
            String healthCheckTopic = "__rocks_mq_health_check__";
            // 发送一条健康检查消息
            eventPublisher.publish(healthCheckTopic, "ping");
            // Every health check calls publish once, so a ping goes out each time the indicator
            // runs.
            builder.up();
        } catch (Exception e) {
            builder.down(e).withDetail("message", "消息队列服务不可用: " + e.getMessage());
        }
    }
}
