/*
 * Chooses one RocksEventPublisher bean from rocks.mq.type: the in-process publisher when the
 * property is local or absent, and the RabbitMQ publisher when it is rabbitmq. Any other value
 * matches neither method, so this class then supplies no publisher.
 */
package com.ixrovel.mq.config;

import com.ixrovel.mq.core.RocksEventPublisher;
import com.ixrovel.mq.impl.LocalEventPublisher;
import com.ixrovel.mq.impl.RabbitMQPublisher;

import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 消息队列模块自动配置
 *
 * <p>rocks.mq.type：local（默认）或 rabbitmq</p>
 */
@Configuration(proxyBeanMethods = false)
public class RocksMqConfiguration {

    /**
     * Every Spring context can inject an ApplicationEventPublisher, so this default needs no
     * broker.
     */
    @Bean
    @ConditionalOnProperty(prefix = "rocks.mq", name = "type", havingValue = "local", matchIfMissing = true)
    public RocksEventPublisher localEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        return new LocalEventPublisher(applicationEventPublisher);
    }

    @Bean
    @ConditionalOnProperty(prefix = "rocks.mq", name = "type", havingValue = "rabbitmq")
    public RocksEventPublisher rabbitMQPublisher(RabbitTemplate rabbitTemplate) {
        return new RabbitMQPublisher(rabbitTemplate);
    }
}
