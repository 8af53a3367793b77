/*
 * Wraps an operation and hands one fixed metric event to the recorder after the wrapped run
 * completes or fails. The recorded flag limits this to once per instance, so later runs of the
 * same intercepter record nothing. The builder checks its arguments and creates a new intercepter,
 * with its own flag, for each child it wraps.
 */
package com.amazon.geo.client.maps.operation;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.geo.client.maps.metrics.MetricsRecorder;
import com.amazon.geo.client.maps.util.MissingArgumentException;

public class MetricRecordingIntercepter<TInput, TOutput> extends
        OperationIntercepter<TInput, TOutput> {

    public static final String TIME = "Time";
    public static final String SUCCESS = "Success";

    private final ApplicationMetricEvent event;
    private final MetricsRecorder recorder;
    /**
     * Not reset anywhere, so it stays true after the first record.
     */
    private boolean recorded = false;

    public MetricRecordingIntercepter(ApplicationMetricEvent event, MetricsRecorder recorder,
            Operation<TInput, TOutput> wrapped) {
        super(wrapped);
        this.event = event;
        this.recorder = recorder;
        recorded = false;
    }

    @Override
    public void before(TInput input) {
    }
    
    @Override
    public void after(TInput input, TOutput output) {
        record();
    }

    @Override
    public void exception(TInput input, Exception ex) {
        record();
    }

    /**
     * Success and failure both end up here, so one event is recorded whichever way the first run
     * ends.
     */
    private void record() {
        if (!recorded) {
            recorder.record(event);
            recorded = true;
        }
    }

    public static MetricsRecorderBuilder builder(ApplicationMetricEvent event,
            MetricsRecorder recorder) {
        return new MetricsRecorderBuilder(event, recorder);
    }

    public static class MetricsRecorderBuilder extends OperationIntercepterBuilder {
        private final ApplicationMetricEvent event;

        private final MetricsRecorder recorder;

        private MetricsRecorderBuilder(ApplicationMetricEvent event, MetricsRecorder recorder) {
            this.event = event;
            this.recorder = recorder;
        }

        /**
         * Validation happens here rather than in the builder constructor, so a builder made with
         * null arguments fails only when build is called.
         */
        @Override
        public <TInput, TOutput> OperationIntercepter<TInput, TOutput> build(
                Operation<TInput, TOutput> child) {
            MissingArgumentException.validate("event", event);
            MissingArgumentException.validate("recorder", recorder);
            MissingArgumentException.validate("child", child);

            return new MetricRecordingIntercepter<TInput, TOutput>(event, recorder, child);
        }
    }
}
