/*
 * Boots the application with the whole module switched off and checks that the monitor paths are
 * no longer mapped and that health keeps only the stock db component.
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
 * rocks.sight.enabled=false 时模块整体关闭
 */
@SpringBootTest(properties = "rocks.sight.enabled=false")
@AutoConfigureMockMvc
class SightDisabledTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void noMonitorEndpointsAndNoModuleIndicators() throws Exception {
        // A 404 means no handler exists for the path, not that a handler failed.
        mvc.perform(get("/monitor/jvm/memory")).andExpect(status().isNotFound());
        // db still shows, so the health endpoint itself stays up while the cache and mq indicators
        // are absent.
        mvc.perform(get("/actuator/health")).andExpect(jsonPath("$.components.db").exists())
                .andExpect(jsonPath("$.components.cache").doesNotExist())
                .andExpect(jsonPath("$.components.mq").doesNotExist());
    }
}
