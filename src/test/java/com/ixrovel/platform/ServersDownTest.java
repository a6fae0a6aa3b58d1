/*
 * Selects the redis cache and the rabbitmq publisher but points both clients at local port 1, then
 * checks that actuator health reports both module components DOWN.
 */
package com.ixrovel.platform;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.test.web.servlet.MockMvc;

import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Redis 和 RabbitMQ 不可达时（指向本机未监听的端口）健康检测为 DOWN
 */
@SpringBootTest(properties = {"rocks.cache.type=redis", "rocks.mq.type=rabbitmq",
        "spring.data.redis.port=1", "spring.rabbitmq.port=1"})
@AutoConfigureMockMvc
class ServersDownTest {

    @Autowired
    private MockMvc mvc;

    @Test
    void cacheAndMqAreDownWithTheModuleMessage() throws Exception {
        // The context must still start without either server, and one DOWN component turns the
        // whole health response into 503. Only each message's prefix is asserted, so whatever
        // follows it may vary.
        mvc.perform(get("/actuator/health")).andExpect(status().isServiceUnavailable())
                .andExpect(jsonPath("$.components.cache.status").value("DOWN"))
                .andExpect(jsonPath("$.components.cache.details.message", startsWith("缓存服务不可用: ")))
                .andExpect(jsonPath("$.components.mq.status").value("DOWN"))
                .andExpect(jsonPath("$.components.mq.details.message", startsWith("消息队列服务不可用: ")));
    }
}
