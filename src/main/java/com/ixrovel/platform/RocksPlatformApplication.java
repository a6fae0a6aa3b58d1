/*
 * Starts Spring Boot. Its component scan covers only com.ixrovel.platform and its subpackages,
 * which picks up SampleJob but not the cache and mq configuration classes.
 */
package com.ixrovel.platform;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * rocks-platform 启动类
 *
 * <p>RocksSight 等模块经自动配置装配，不在本包扫描范围内</p>
 */
@SpringBootApplication
public class RocksPlatformApplication {

    public static void main(String[] args) {
        SpringApplication.run(RocksPlatformApplication.class, args);
    }
}
