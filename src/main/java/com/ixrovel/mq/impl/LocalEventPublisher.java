/*
 * Delivers messages to listeners in this Spring context through ApplicationEventPublisher.
 */
package com.ixrovel.mq.impl;

import com.ixrovel.mq.core.RocksEventPublisher;

import lombok.RequiredArgsConstructor;

import org.springframework.context.ApplicationEventPublisher;

/**
 * 进程内事件发布实现
 *
 * <p>基于 Spring ApplicationEventPublisher，消息在当前进程内同步投递</p>
 */
@RequiredArgsConstructor
public class LocalEventPublisher implements RocksEventPublisher {

    private final ApplicationEventPublisher applicationEventPublisher;

    @Override
    public void publish(String topic, Object message) {
        // A plain object is wrapped in a PayloadApplicationEvent, and listeners are picked by its
        // type.
        applicationEventPublisher.publishEvent(message);
    }
}
