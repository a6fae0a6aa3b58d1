/*
 * Boots the application in its default setup and drives the monitor, actuator and OpenAPI
 * endpoints through MockMvc. The helpers share the MockMvc: ok asserts HTTP 200 plus a Result code
 * of 200, read parses that body for typed checks, and runJob posts a JSON name to the job runner.
 * FailingJobConfig adds a RocksJob that always throws, which gives the job tests a failure path.
 */
package com.ixrovel.platform;

import com.ixrovel.cache.core.RocksCache;
import com.ixrovel.job.annotation.ScheduledJob;
import com.ixrovel.job.core.RocksJob;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import io.micrometer.core.instrument.Meter;
import io.micrometer.core.instrument.MeterRegistry;
import io.opentelemetry.exporter.otlp.trace.OtlpGrpcSpanExporter;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.ResultActions;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.greaterThan;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * 默认模式（caffeine + local + H2）下各监控端点的测试
 */
@SpringBootTest
@AutoConfigureMockMvc
class MonitorEndpointsTest {

    @Autowired
    private MockMvc mvc;

    @Autowired
    private ApplicationContext context;

    @Autowired
    private RocksCache rocksCache;

    @Test
    void jvmMemoryAddsUpEveryHeapPoolInItsMeters() throws Exception {
        DocumentContext memory = read("/monitor/jvm/memory");
        // The two maxima must match exactly; both are read as Double so that integer and decimal
        // JSON numbers compare alike.
        assertThat(memory.read("$.data.meterHeapMax", Double.class)).isEqualTo(memory.read("$.data.heapMax", Double.class));
        assertThat(memory.read("$.data.meterHeapUsed", Double.class)).isPositive();
        assertThat(memory.read("$.data.pools", List.class)).isNotEmpty();
    }

    @Test
    void gcThreadSystemAndSummaryAreReadFromTheJvm() throws Exception {
        // Only the first entry is checked, so the endpoint must list at least one collector.
        ok(get("/monitor/jvm/gc")).andExpect(jsonPath("$.data[0].name").isString());
        // greaterThan(0) versus greaterThan(0.0) fixes the JSON type: liveThreads must come back
        // as an integer and meterLive as a decimal, or the matcher's comparison fails on the
        // mismatched types.
        ok(get("/monitor/jvm/thread")).andExpect(jsonPath("$.data.liveThreads", greaterThan(0)))
                .andExpect(jsonPath("$.data.meterLive", greaterThan(0.0)));
        ok(get("/monitor/system")).andExpect(jsonPath("$.data.availableProcessors", greaterThan(0)))
                .andExpect(jsonPath("$.data.meterCpuCount", greaterThan(0.0)));
        ok(get("/monitor/jvm/summary")).andExpect(jsonPath("$.data.memory.heapUsed", greaterThan(0)))
                .andExpect(jsonPath("$.data.gc").isArray())
                .andExpect(jsonPath("$.data.thread.peakThreads", greaterThan(0)))
                .andExpect(jsonPath("$.data.system.uptime", greaterThan(0)));
    }

    @Test
    void dbPoolTotalIsActivePlusIdle() throws Exception {
        // The db health check opens the pool.
        mvc.perform(get("/actuator/health"));
        // Total, active and idle come from one response, so the sum must hold exactly, e.g. total
        // 10 with active 1 and idle 9.
        DocumentContext pool = read("/monitor/db/pool");
        assertThat(pool.read("$.data.max", Integer.class)).isPositive();
        assertThat(pool.read("$.data.total", Integer.class)).isPositive()
                .isEqualTo(pool.read("$.data.active", Integer.class) + pool.read("$.data.idle", Integer.class));
    }

    @Test
    void cacheLookupAddsNoEntryAndClearSucceeds() throws Exception {
        // Clearing first sets the count to zero, whatever earlier tests in this shared context
        // left behind.
        ok(delete("/monitor/cache/clear"));
        ok(delete("/monitor/cache/region").param("name", "user"));
        // A miss must not store anything, so the count stays at zero.
        rocksCache.hasKey("absent");
        assertThat(entryCount()).isZero();
        // Nothing is ever stored, so after the miss above the hits are 0 of at least 1 lookup,
        // which gives 0.0.
        ok(get("/monitor/cache/stats")).andExpect(jsonPath("$.data.regions[0].name").value("default"))
                .andExpect(jsonPath("$.data.hitRate").value(0.0));
    }

    @Test
    void mqStatsReportLocalPublisherConnected() throws Exception {
        // The local publisher has no broker, yet it must report itself connected with exactly one
        // connection.
        ok(get("/monitor/mq/stats")).andExpect(jsonPath("$.data.connected").value(true))
                .andExpect(jsonPath("$.data.connections").value(1));
    }

    @Test
    void jobsAreListedAndRunByName() throws Exception {
        // A filter expression yields a list, hence contains rather than value for the cron.
        ok(get("/monitor/job/list")).andExpect(jsonPath("$.data.jobs[*].name", hasItems("sampleJob", "failingJob")))
                .andExpect(jsonPath("$.data.jobs[?(@.name == 'sampleJob')].cron", contains("0 0/5 * * * ?")));
        // runJob skips ok's checks so that each outcome's code and message can be examined.
        runJob("sampleJob").andExpect(jsonPath("$.code").value(200));
        // A name of a single space is rejected before any lookup. An unknown name and a throwing
        // job each get their own message, the throwing job with code 500 and the exception text.
        runJob(" ").andExpect(jsonPath("$.message").value("任务名称不能为空"));
        runJob("nope").andExpect(jsonPath("$.message").value("未找到任务：nope"));
        runJob("failingJob").andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.message").value("任务执行失败：boom"));
    }

    @Test
    void healthHasCacheAndMqUp() throws Exception {
        mvc.perform(get("/actuator/health")).andExpect(jsonPath("$.components.cache.status").value("UP"))
                .andExpect(jsonPath("$.components.mq.status").value("UP"));
    }

    @Test
    void httpExchangesListARequestJustMade() throws Exception {
        // Makes a request first so the exchange list holds one, recorded under MockMvc's default
        // host, localhost.
        ok(get("/monitor/jvm/gc"));
        mvc.perform(get("/actuator/httpexchanges"))
                .andExpect(jsonPath("$.exchanges[*].request.uri", hasItem("http://localhost/monitor/jvm/gc")));
    }

    @Test
    void metersCarryApplicationAndInstanceTags() {
        Meter meter = context.getBean(MeterRegistry.class).get("jvm.threads.live").meter();
        assertThat(meter.getId().getTag("application")).isEqualTo("rocks-platform");
        assertThat(meter.getId().getTag("instance")).isEqualTo(System.getenv().getOrDefault("HOSTNAME", "local"));
    }

    @Test
    void apiDocsHoldTheFiveMonitorTags() throws Exception {
        mvc.perform(get("/v3/api-docs")).andExpect(status().isOk())
                .andExpect(jsonPath("$.tags[*].name", hasItems("JVM监控", "数据库监控", "缓存监控", "消息队列监控", "任务监控")))
                .andExpect(jsonPath("$.paths['/monitor/job/run'].post").exists());
    }

    @Test
    void noSpanExporterWithoutTracingSetting() {
        // getIfAvailable gives null rather than throwing when no exporter bean exists.
        assertThat(context.getBeanProvider(OtlpGrpcSpanExporter.class).getIfAvailable()).isNull();
    }

    private ResultActions ok(RequestBuilder request) throws Exception {
        // A handled failure returned as a Result with code 500 still fails ok, even when the HTTP
        // status is 200.
        return mvc.perform(request).andExpect(status().isOk()).andExpect(jsonPath("$.code").value(200));
    }

    private DocumentContext read(String url) throws Exception {
        return JsonPath.parse(ok(get(url)).andReturn().getResponse().getContentAsString());
    }

    private int entryCount() throws Exception {
        // Reads only the first region, which the cache test expects to be default.
        return read("/monitor/cache/stats").read("$.data.regions[0].entryCount");
    }

    private ResultActions runJob(String name) throws Exception {
        // The name is pasted into the JSON unescaped, so it must not contain quotes or
        // backslashes.
        return mvc.perform(post("/monitor/job/run").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"" + name + "\"}"));
    }

    @TestConfiguration
    static class FailingJobConfig {

        @Bean
        RocksJob failingJob() {
            return new FailingJob();
        }
    }

    /**
     * This class is not a component, so it becomes a bean only through FailingJobConfig.
     */
    @ScheduledJob(name = "failingJob", cron = "0 0 * * * ?")
    static class FailingJob implements RocksJob {

        @Override
        public void execute() {
            throw new IllegalStateException("boom");
        }
    }
}
