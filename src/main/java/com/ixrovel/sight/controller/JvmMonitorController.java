/*
 * Collects JVM memory, GC, thread and host figures straight from the platform MXBeans and places
 * the matching Micrometer gauges next to them, so the two sources can be compared. Each call
 * builds fresh ordered maps and caches nothing. The summary endpoint calls the four other handlers
 * in turn, so each section is read separately. Micrometer figures go through readMeter, which sums
 * every gauge with a given name and optional tag and reports -1 when none exists.
 */
package com.ixrovel.sight.controller;

import com.ixrovel.common.result.Result;

import io.micrometer.core.instrument.Gauge;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.search.Search;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * JVM 监控采集 Controller
 *
 * <p>通过 Java 原生 JVM MXBean API 采集内存/GC/线程/系统指标，
 * 并附带 Micrometer 注册表中的对应指标（不可用时为 -1）</p>
 */
@RestController
@RequestMapping("/monitor")
@RequiredArgsConstructor
@Tag(name = "JVM监控", description = "JVM内存/GC/线程池/系统信息")
public class JvmMonitorController {

    private final MeterRegistry meterRegistry;

    /**
     * 获取 JVM 内存统计
     * GET /monitor/jvm/memory
     *
     * <p>返回堆和非堆内存的实时使用量、最大值、已提交量，以及各内存池的详细信息</p>
     */
    @GetMapping("/jvm/memory")
    @Operation(summary = "JVM 内存统计", description = "堆/非堆内存的使用量、最大值、已提交量")
    public Result<Map<String, Object>> getJvmMemory() {
        // Which memory pools appear depends on the JVM and the garbage collector in use.
        List<MemoryPoolMXBean> poolBeans = ManagementFactory.getMemoryPoolMXBeans();
        MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();

        MemoryUsage heap = memoryMXBean.getHeapMemoryUsage();
        MemoryUsage nonHeap = memoryMXBean.getNonHeapMemoryUsage();

        // 各内存池明细（仅包含有最大值的内存池）
        List<Map<String, Object>> pools = new ArrayList<>();
        for (MemoryPoolMXBean pool : poolBeans) {
            MemoryUsage usage = pool.getUsage();
            // A pool is skipped when its usage is null (pool no longer valid) or its max is
            // undefined (-1) or zero, so the rate below never divides by zero.
            if (usage == null || usage.getMax() <= 0) continue;

            Map<String, Object> p = new LinkedHashMap<>();
            p.put("name", pool.getName());
            p.put("type", pool.getType().name());
            p.put("used", usage.getUsed());
            p.put("max", usage.getMax());
            p.put("committed", usage.getCommitted());
            // Percent of the pool's max in use, not rounded; e.g. 50 MiB used of a 200 MiB max
            // gives 25.0.
            p.put("usageRate", usage.getMax() > 0
                    ? (double) usage.getUsed() / usage.getMax() * 100 : 0.0);
            pools.add(p);
        }

        Map<String, Object> result = new LinkedHashMap<>();
        // 堆内存
        result.put("heapUsed", heap.getUsed());
        result.put("heapMax", heap.getMax());
        result.put("heapCommitted", heap.getCommitted());
        // Heap max can be -1 when undefined; the rate then falls back to 0.0 rather than a
        // negative value.
        result.put("heapUsageRate", heap.getMax() > 0
                ? (double) heap.getUsed() / heap.getMax() * 100 : 0.0);
        // 非堆内存
        result.put("nonHeapUsed", nonHeap.getUsed());
        // Non-heap max may be -1 (undefined), and no usage rate is computed for non-heap.
        result.put("nonHeapMax", nonHeap.getMax());
        result.put("nonHeapCommitted", nonHeap.getCommitted());
        // 内存池
        result.put("pools", pools);
        // 从 Micrometer 注册表读取 JVM 内存指标
        result.put("meterHeapUsed", readMeter("jvm.memory.used", "area", "heap"));
        // Micrometer registers one jvm.memory gauge per pool with an area tag, so each value here
        // is a sum over heap or nonheap pools; -1 means no such gauge is registered.
        result.put("meterHeapMax", readMeter("jvm.memory.max", "area", "heap"));
        result.put("meterNonHeapUsed", readMeter("jvm.memory.used", "area", "nonheap"));
        result.put("meterNonHeapMax", readMeter("jvm.memory.max", "area", "nonheap"));
        return Result.success(result);
    }

    /**
     * 获取 GC 统计（直接从 MXBean 采集）
     * GET /monitor/jvm/gc
     */
    @GetMapping("/jvm/gc")
    @Operation(summary = "GC 统计", description = "GC 次数和耗时")
    public Result<List<Map<String, Object>>> getJvmGc() {
        // One entry per collector; counts and times are cumulative since JVM start, time is in
        // milliseconds, and either may be -1 when undefined.
        List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
        List<Map<String, Object>> result = new ArrayList<>();
        for (GarbageCollectorMXBean gc : gcBeans) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", gc.getName());
            item.put("collectionCount", gc.getCollectionCount());
            item.put("collectionTime", gc.getCollectionTime());
            result.add(item);
        }
        return Result.success(result);
    }

    /**
     * 获取 JVM 线程统计
     * GET /monitor/jvm/thread
     */
    @GetMapping("/jvm/thread")
    @Operation(summary = "线程统计", description = "活跃/峰值/守护线程数")
    public Result<Map<String, Object>> getJvmThread() {
        ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();

        Map<String, Object> result = new LinkedHashMap<>();
        // The live count includes daemon threads; totalStarted also counts threads that have
        // already ended.
        result.put("liveThreads", threadMXBean.getThreadCount());
        result.put("peakThreads", threadMXBean.getPeakThreadCount());
        result.put("daemonThreads", threadMXBean.getDaemonThreadCount());
        result.put("totalStarted", threadMXBean.getTotalStartedThreadCount());
        // 从 Micrometer 注册表读取 JVM 线程指标
        result.put("meterLive", readMeter("jvm.threads.live"));
        result.put("meterPeak", readMeter("jvm.threads.peak"));
        result.put("meterDaemon", readMeter("jvm.threads.daemon"));
        return Result.success(result);
    }

    /**
     * 获取系统信息
     * GET /monitor/system
     *
     * <p>返回操作系统、CPU 核心数、运行时长、Runtime 内存等</p>
     */
    @GetMapping("/system")
    @Operation(summary = "系统信息", description = "操作系统/CPU/运行时长")
    public Result<Map<String, Object>> getSystemInfo() {
        Runtime runtime = Runtime.getRuntime();
        OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("osName", osBean.getName());
        result.put("osVersion", osBean.getVersion());
        result.put("osArch", osBean.getArch());
        result.put("availableProcessors", osBean.getAvailableProcessors());
        // The load average is negative on platforms that do not provide it.
        result.put("systemLoadAverage", osBean.getSystemLoadAverage());
        result.put("uptime", ManagementFactory.getRuntimeMXBean().getUptime());
        // JVM 内存（来自 Runtime）
        result.put("cpuCores", runtime.availableProcessors());
        // maxMemory is the heap limit, totalMemory the currently reserved heap and freeMemory the
        // unused part of it, so used heap is totalMemory minus freeMemory.
        result.put("maxMemory", runtime.maxMemory());
        result.put("totalMemory", runtime.totalMemory());
        result.put("freeMemory", runtime.freeMemory());
        // 从 Micrometer 注册表读取系统级指标
        result.put("meterCpuCount", readMeter("system.cpu.count"));
        // The CPU usage gauges are fractions from 0 to 1, not percents; readMeter drops a negative
        // or NaN reading, so it shows as 0.
        result.put("meterCpuUsage", readMeter("system.cpu.usage"));
        result.put("meterJvmCpuUsage", readMeter("process.cpu.usage"));
        // Micrometer reports process.uptime in seconds, while the uptime field above is in
        // milliseconds.
        result.put("meterUptime", readMeter("process.uptime"));
        return Result.success(result);
    }

    /**
     * 获取 JVM 汇总
     * GET /monitor/jvm/summary
     *
     * <p>聚合返回所有 JVM 指标，供一次性加载</p>
     */
    @GetMapping("/jvm/summary")
    @Operation(summary = "JVM 汇总", description = "聚合返回内存/GC/线程/系统全部指标")
    public Result<Map<String, Object>> getJvmSummary() {
        Map<String, Object> summary = new LinkedHashMap<>();
        // The other handlers are reused as plain method calls, and only their data payloads are
        // kept.
        summary.put("memory", getJvmMemory().getData());
        summary.put("gc", getJvmGc().getData());
        summary.put("thread", getJvmThread().getData());
        summary.put("system", getSystemInfo().getData());
        return Result.success(summary);
    }

    /** 读取 Micrometer Gauge 指标值（可带一个标签，多个匹配时求和），找不到返回 -1 表示不可用 */
    private double readMeter(String name, String... tags) {
        Search search = meterRegistry.find(name);
        // Only the first key and value pair is read; callers pass either no tags or exactly one
        // pair.
        if (tags.length > 0) {
            search = search.tag(tags[0], tags[1]);
        }
        // jvm.memory gauges are registered once per memory pool, so every match is added up;
        // undefined (negative) values are left out.
        Collection<Gauge> gauges = search.gauges();
        // -1 marks the metric as unavailable, which keeps it distinct from a real zero.
        if (gauges.isEmpty()) return -1.0;
        double sum = 0;
        for (Gauge gauge : gauges) {
            double value = gauge.value();
            // Negative and NaN readings add nothing; e.g. heap pools reading 10, 2 and 30 sum to
            // 42.
            if (value >= 0) sum += value;
        }
        return sum;
    }
}
