/*
 * Lists and runs jobs taken from the RocksJob beans that Spring injects as a list. A bean counts
 * as a job only if its runtime class carries the ScheduledJob annotation. Both endpoints use that
 * annotation's name as the key. A job runs synchronously on the request thread, and any thrown
 * exception becomes a failure result.
 */
package com.ixrovel.sight.controller;

import com.ixrovel.common.result.Result;
import com.ixrovel.job.annotation.ScheduledJob;
import com.ixrovel.job.core.RocksJob;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 任务监控 Controller
 *
 * <p>暴露定时任务列表和手动触发能力</p>
 */
@RestController
@RequestMapping("/monitor/job")
@RequiredArgsConstructor
@Tag(name = "任务监控", description = "定时任务列表/触发执行")
public class JobMonitorController {

    private final List<RocksJob> jobs;

    /**
     * 获取定时任务列表
     * GET /monitor/job/list
     *
     * <p>从 Spring 容器中收集所有实现了 RocksJob 接口且带有 @ScheduledJob 注解的 Bean，
     * 返回注解上的任务元数据（名称、Cron 表达式）</p>
     */
    @GetMapping("/list")
    @Operation(summary = "定时任务列表", description = "返回所有注册的定时任务及其元数据")
    public Result<Map<String, Object>> getJobList() {
        List<Map<String, Object>> jobList = new ArrayList<>();

        for (RocksJob job : jobs) {
            ScheduledJob annotation = job.getClass().getAnnotation(ScheduledJob.class);
            // Beans without the annotation are left out of the list entirely.
            if (annotation == null) continue;

            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", annotation.name());
            // Status is always RUNNING and the last-run fields are empty strings, because this
            // class keeps no run history.
            item.put("status", "RUNNING");
            item.put("lastRunAt", "");
            item.put("lastResult", "");
            item.put("cron", annotation.cron());
            jobList.add(item);
        }

        Map<String, Object> result = new LinkedHashMap<>();
        result.put("jobs", jobList);
        return Result.success(result);
    }

    /**
     * 手动触发指定任务执行一次
     * POST /monitor/job/run
     * Body: {"name": "<任务名称>"}
     */
    @PostMapping("/run")
    @Operation(summary = "执行一次任务", description = "手动触发指定任务立即执行一次")
    public Result<Void> runJob(@RequestBody Map<String, String> body) {
        String name = body.get("name");
        // Rejects a missing, empty or whitespace-only name before searching.
        if (name == null || name.isBlank()) {
            return Result.fail("任务名称不能为空");
        }

        for (RocksJob job : jobs) {
            ScheduledJob annotation = job.getClass().getAnnotation(ScheduledJob.class);
            // Names are compared exactly and case-sensitively; if two jobs share a name, only the
            // first one in the injected list runs.
            if (annotation != null && annotation.name().equals(name)) {
                try {
                    // The HTTP response waits until the job has finished.
                    job.execute();
                    return Result.success();
                } catch (Exception e) {
                    // Only Exception is caught; a thrown exception with no message appends the
                    // text null.
                    return Result.fail("任务执行失败：" + e.getMessage());
                }
            }
        }

        return Result.fail("未找到任务：" + name);
    }
}
