/*
 * Sends each message to RabbitMQ through the injected RabbitTemplate.
 */
package com.ixrovel.mq.impl;

import com.ixrovel.mq.core.RocksEventPublisher;

import lombok.RequiredArgsConstructor;

import org.springframework.amqp.rabbit.core.RabbitTemplate;

/**
 * RabbitMQ 事件发布实现
 *
 * <p>主题作为路由键，经 RabbitTemplate 发送到 RabbitMQ</p>
 */
@RequiredArgsConstructor
public class RabbitMQPublisher implements RocksEventPublisher {

    private final RabbitTemplate rabbitTemplate;

    @Override
    public void publish(String topic, Object message) {
        // If the template has no exchange configured, the default exchange routes the message to
        // the queue named like the topic.
        rabbitTemplate.convertAndSend(topic, message);
    }
}
