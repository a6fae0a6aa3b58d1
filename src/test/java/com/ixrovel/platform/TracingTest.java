/*
 * Turns tracing on and aims the OTLP exporter at a plain ServerSocket on a free local port. It
 * then handles one request, flushes the tracer provider and expects the exporter to connect and
 * open HTTP/2.
 */
package com.ixrovel.platform;

import io.opentelemetry.exporter.otlp.trace.OtlpGrpcSpanExporter;
import io.opentelemetry.sdk.trace.SdkTracerProvider;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * rocks.sight.tracing.enabled=true 时经 OTLP gRPC 导出请求的 Span
 */
@SpringBootTest(properties = "rocks.sight.tracing.enabled=true")
@AutoConfigureMockMvc
class TracingTest {

    /** Stands where the collector would: the exporter must connect to it. */
    private static ServerSocket receiver;

    @DynamicPropertySource
    static void endpoint(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 lets the system pick a free port. The socket opens here, before the context
        // starts, so the endpoint property can carry its real port.
        receiver = new ServerSocket(0);
        // accept() gives up after 15 seconds, which fails the test instead of letting it hang when
        // nothing connects.
        receiver.setSoTimeout(15000);
        registry.add("rocks.sight.tracing.endpoint", () -> "http://localhost:" + receiver.getLocalPort());
    }

    @AfterAll
    static void close() throws Exception {
        receiver.close();
    }

    @Test
    void spansOfHandledRequestsAreExportedToTheEndpoint(@Autowired MockMvc mvc, @Autowired OtlpGrpcSpanExporter exporter,
                                                        @Autowired SdkTracerProvider tracerProvider) throws Exception {
        // Relies on the exporter's toString naming its endpoint to confirm that the property
        // reached it.
        assertThat(exporter.toString()).contains("localhost:" + receiver.getLocalPort());
        mvc.perform(get("/monitor/jvm/gc"));
        // Flushing starts the export now instead of on a later schedule.
        tracerProvider.forceFlush();
        try (Socket connection = receiver.accept(); InputStream in = connection.getInputStream()) {
            // A gRPC call opens with the HTTP/2 connection preface.
            assertThat(new String(in.readNBytes(14), StandardCharsets.US_ASCII)).isEqualTo("PRI * HTTP/2.0");
        }
    }
}
