/*
 * Reads HikariCP connection pool gauges from the Micrometer registry and returns them as integers.
 * Each figure is looked up by meter name alone, so when several pools are registered only one
 * matching gauge is read. A missing gauge reports 0 instead of failing.
 */
package com.ixrovel.sight.controller;

import com.ixrovel.common.result.Result;

import io.micrometer.core.instrument.Gauge;
import io.micrometer.core.instrument.MeterRegistry;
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
 * 数据库监控 Controller
 *
 * <p>暴露 HikariCP 连接池统计和慢 SQL 记录接口</p>
 *
 * <p>HikariCP 连接池指标通过 Micrometer 暴露：
 * hikaricp.connections（总数）及 hikaricp.connections.active/idle/max/pending 等</p>
 */
@RestController
@RequestMapping("/monitor/db")
@RequiredArgsConstructor
@Tag(name = "数据库监控", description = "数据库连接池统计/慢 SQL 记录")
public class DbMonitorController {

    private final MeterRegistry meterRegistry;

    /**
     * 获取数据库连接池统计
     * GET /monitor/db/pool
     *
     * <p>从 HikariCP Micrometer 指标中读取活跃/空闲/最大/总连接数及等待线程数</p>
     */
    @GetMapping("/pool")
    @Operation(summary = "数据库连接池统计", description = "活跃/空闲/最大/总连接数及等待线程数")
    public Result<Map<String, Object>> getDbPoolStats() {
        // The insertion order of this LinkedHashMap fixes the field order of the JSON response.
        Map<String, Object> result = new LinkedHashMap<>();

        // 从 Micrometer 注册表读取 HikariCP 指标
        result.put("active", (int) readGauge("hikaricp.connections.active"));
        result.put("idle", (int) readGauge("hikaricp.connections.idle"));
        result.put("max", (int) readGauge("hikaricp.connections.max"));
        result.put("total", (int) readGauge("hikaricp.connections"));
        result.put("waiting", (int) readGauge("hikaricp.connections.pending"));
        result.put("slowSqls", Collections.emptyList());

        return Result.success(result);
    }

    /** 读取 Micrometer Gauge 指标值，找不到返回 0 */
    private double readGauge(String name) {
        // The search has no tags, so it matches a gauge from any pool; an absent meter gives 0.0,
        // and the int casts above truncate any fraction.
        Gauge gauge = meterRegistry.find(name).gauge();
        return gauge != null ? gauge.value() : 0.0;
    }

}
