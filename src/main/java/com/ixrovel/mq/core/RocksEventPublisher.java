package com.ixrovel.mq.core;

/**
 * 统一事件发布接口
 */
public interface RocksEventPublisher {

    /** 向指定主题发布一条消息 */
    void publish(String topic, Object message);
}
