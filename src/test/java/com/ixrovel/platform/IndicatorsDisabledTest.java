/*
 * Boots the full application with both module switches off and uses MockMvc to check that actuator
 * health still has the stock db component but neither cache nor mq.
 */
package com.ixrovel.platform;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.test.web.servlet.MockMvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * rocks.cache.enabled / rocks.mq.enabled 关闭时不装配对应健康检测
 */
@SpringBootTest(properties = {"rocks.cache.enabled=false", "rocks.mq.enabled=false"})
@AutoConfigureMockMvc
class IndicatorsDisabledTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void healthLeavesOutCacheAndMq() throws Exception {
        mvc.perform(get("/actuator/health")).andExpect(jsonPath("$.components.db").exists())
                .andExpect(jsonPath("$.components.cache").doesNotExist())
                .andExpect(jsonPath("$.components.mq").doesNotExist());
        // The cache stats endpoint still answers 200, so the switches remove only the health
        // indicators and not the monitor endpoints.
        mvc.perform(get("/monitor/cache/stats")).andExpect(status().isOk());
    }
}
