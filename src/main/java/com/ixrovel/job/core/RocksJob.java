package com.ixrovel.job.core;

/**
 * 定时任务接口
 */
public interface RocksJob {

    /** 执行一次任务 */
    void execute();
}
