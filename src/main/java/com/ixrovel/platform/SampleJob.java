/*
 * A RocksJob bean, named sampleJob by its @ScheduledJob, with a cron that fires at second 0 of
 * every fifth minute; execute only logs a line.
 */
package com.ixrovel.platform;

import com.ixrovel.job.annotation.ScheduledJob;
import com.ixrovel.job.core.RocksJob;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 示例定时任务
 *
 * <p>执行时输出一行日志，供任务监控列出和手动触发</p>
 */
@Slf4j
@Component
@ScheduledJob(name = "sampleJob", cron = "0 0/5 * * * ?")
public class SampleJob implements RocksJob {

    @Override
    public void execute() {
        log.info("sampleJob 执行完成");
    }
}
