/*
 * Stand-in for an OpenTelemetry collector, which can't be had here: a gRPC OTLP trace receiver.
 * It answers TraceService/Export and prints, for each span received, its resource's service.name
 * and the span's name. Usage: OtlpReceiver [port], default 4317.
 */
package stub;

import io.grpc.Server;
import io.grpc.ServerBuilder;
import io.grpc.stub.StreamObserver;
import io.opentelemetry.proto.collector.trace.v1.ExportTraceServiceRequest;
import io.opentelemetry.proto.collector.trace.v1.ExportTraceServiceResponse;
import io.opentelemetry.proto.collector.trace.v1.TraceServiceGrpc;
import io.opentelemetry.proto.common.v1.KeyValue;
import io.opentelemetry.proto.trace.v1.ResourceSpans;
import io.opentelemetry.proto.trace.v1.ScopeSpans;
import io.opentelemetry.proto.trace.v1.Span;

/**
 * Only TraceService is served, so metrics or logs exports get gRPC's unimplemented status, whereas
 * a collector's OTLP receiver takes all three.
 */
public class OtlpReceiver extends TraceServiceGrpc.TraceServiceImplBase {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4317;
        Server server = ServerBuilder.forPort(port).addService(new OtlpReceiver()).build().start();
        System.out.println("OTLP trace receiver listening on port " + port);
        server.awaitTermination();
    }

    @Override
    public void export(ExportTraceServiceRequest request, StreamObserver<ExportTraceServiceResponse> response) {
        for (ResourceSpans resourceSpans : request.getResourceSpansList()) {
            String service = "unknown";
            for (KeyValue attribute : resourceSpans.getResource().getAttributesList()) {
                if (attribute.getKey().equals("service.name")) {
                    service = attribute.getValue().getStringValue();
                }
            }
            for (ScopeSpans scopeSpans : resourceSpans.getScopeSpansList()) {
                for (Span span : scopeSpans.getSpansList()) {
                    System.out.println("service=" + service + " span=" + span.getName());
                }
            }
        }
        // Spans are only printed here, never forwarded as a collector would.
        response.onNext(ExportTraceServiceResponse.getDefaultInstance());
        response.onCompleted();
    }
}
