package com.ixrovel.job.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定时任务元数据注解
 *
 * <p>标注在 RocksJob 实现类上，声明任务名称和 Cron 表达式</p>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ScheduledJob {

    /** 任务名称 */
    String name();

    /** Cron 表达式 */
    String cron();
}
