/*
 * Reports a connection status for the injected event publisher by checking its implementation type
 * alone. The local and RabbitMQ publishers both show as connected with one connection, and any
 * other publisher shows as disconnected. The queue list is always empty.
 */
package com.ixrovel.sight.controller;

import com.ixrovel.common.result.Result;
import com.ixrovel.mq.core.RocksEventPublisher;
import com.ixrovel.mq.impl.LocalEventPublisher;
import com.ixrovel.mq.impl.RabbitMQPublisher;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * MQ 监控 Controller
 *
 * <p>暴露消息队列连接状态和统计信息</p>
 */
@RestController
@RequestMapping("/monitor/mq")
@RequiredArgsConstructor
@Tag(name = "消息队列监控", description = "MQ 连接状态/队列统计")
public class MqMonitorController {

    private final RocksEventPublisher eventPublisher;

    /**
     * 获取 MQ 统计
     * GET /monitor/mq/stats
     */
    @GetMapping("/stats")
    @Operation(summary = "MQ 统计", description = "连接状态/连接数/队列堆积情况")
    public Result<Map<String, Object>> getMqStats() {
        // The LinkedHashMap keeps the JSON fields in the order connected, connections, queues.
        Map<String, Object> result = new LinkedHashMap<>();

        // instanceof tests the runtime class, so subclasses of either publisher also match these
        // branches.
        if (eventPublisher instanceof LocalEventPublisher) {
            result.put("connected", true);
            result.put("connections", 1);
        } else if (eventPublisher instanceof RabbitMQPublisher) {
            result.put("connected", true);
            result.put("connections", 1);
        } else {
            result.put("connected", false);
            result.put("connections", 0);
        }
        result.put("queues", Collections.emptyList());

        return Result.success(result);
    }
}
