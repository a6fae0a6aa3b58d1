/*
 * Runs against real local Redis and RabbitMQ servers with the redis cache and the rabbitmq
 * publisher selected. Before each test the prefixed keys are reset to a, b and c beside one
 * unprefixed key. The tests check that the stats count only the prefixed keys, that the deletes
 * remove only them, and that health reaches both servers.
 */
package com.ixrovel.platform;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.web.servlet.MockMvc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * redis + rabbitmq 模式，连接本机真实的 Redis 和 RabbitMQ
 */
@SpringBootTest(properties = {"rocks.cache.type=redis", "rocks.mq.type=rabbitmq"})
@AutoConfigureMockMvc
class RedisRabbitModeTest {

    // This must equal the topic the mq health check publishes to, or the ping never reaches the
    // queue declared in the health test.
    private static final String HEALTH_TOPIC = "__rocks_mq_health_check__";

    @Autowired
    private MockMvc mvc;

    @Autowired
    private StringRedisTemplate redis;

    @BeforeEach
    void putKeys() {
        // Removes keys left by earlier tests, such as d from the clear test, so the count starts
        // from exactly 3.
        redis.delete(redis.keys("rocks:cache:*"));
        for (String key : new String[] {"rocks:cache:a", "rocks:cache:b", "rocks:cache:c", "other:key"}) {
            redis.opsForValue().set(key, "v");
        }
    }

    @Test
    void statsCountKeysUnderThePrefix() throws Exception {
        // Three of the four keys carry the prefix, so an entryCount of 3 shows that other:key is
        // left out.
        mvc.perform(get("/monitor/cache/stats")).andExpect(jsonPath("$.data.regions[0].name").value("redis"))
                .andExpect(jsonPath("$.data.regions[0].entryCount").value(3));
    }

    @Test
    void clearAndRegionDeleteOnlyPrefixedKeys() throws Exception {
        mvc.perform(delete("/monitor/cache/clear")).andExpect(jsonPath("$.code").value(200));
        assertThat(redis.keys("rocks:cache:*")).isEmpty();
        // Adding d after the clear shows that the region delete for user still wipes every
        // prefixed key, not only a user subset.
        redis.opsForValue().set("rocks:cache:d", "v");
        mvc.perform(delete("/monitor/cache/region").param("name", "user")).andExpect(jsonPath("$.code").value(200));
        assertThat(redis.keys("rocks:cache:*")).isEmpty();
        assertThat(redis.hasKey("other:key")).isTrue();
    }

    @Test
    void healthIsUpThroughRealServers(@Autowired AmqpAdmin admin, @Autowired RabbitTemplate rabbit) throws Exception {
        // The queue is non-durable, non-exclusive and auto-deleted. The purge drops pings from
        // earlier runs, so the receive below sees only this check's message.
        admin.declareQueue(new Queue(HEALTH_TOPIC, false, false, true));
        admin.purgeQueue(HEALTH_TOPIC, false);
        mvc.perform(get("/actuator/health")).andExpect(status().isOk())
                .andExpect(jsonPath("$.components.cache.status").value("UP"))
                .andExpect(jsonPath("$.components.mq.status").value("UP"));
        // The mq check published a real message to the broker.
        assertThat(rabbit.receiveAndConvert(HEALTH_TOPIC, 5000)).isEqualTo("ping");
        mvc.perform(get("/monitor/mq/stats")).andExpect(jsonPath("$.data.connected").value(true));
    }
}
