/*
 * Times and counts runs of the wrapped operation into a metric event. The before hook stores the
 * start time. On success a Time timer in milliseconds and a Success counter of 1 are added. On
 * failure Success gets 0 and a counter named after the exception's simple class name gets 1. Names
 * join the wrapped operation's name and the suffix, passed through DebugUtils.appendIfDebug; for
 * example, an operation class SearchOp throwing IOException yields SearchOpSuccess = 0 and
 * SearchOpIOException = 1.
 */
package com.amazon.geo.client.maps.operation;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.geo.client.maps.DebugUtils;
import com.amazon.geo.client.maps.util.MissingArgumentException;

public class MetricsIntercepter<TInput, TOutput> extends OperationIntercepter<TInput, TOutput> {

    public static final String TIME = "Time";
    public static final String SUCCESS = "Success";

    private final MetricEvent mMetric;

    private static final long NOT_SET = -1;
    
    /**
     * Written by before on each run and read by after.
     */
    private long startNanos = NOT_SET;

    public MetricsIntercepter(ApplicationMetricEvent metric, Operation<TInput, TOutput> wrapped) {
        super(wrapped);
        mMetric = metric.unwrapAs(MetricEvent.class);
    }

    @Override
    public void before(TInput input) {
       startNanos = System.nanoTime(); 
    }
    
    private String getMetricName(String type) {
        // Uses the wrapped operation's name, not this intercepter's class name.
        return getWrappedOperation().getOperationName() + type;
    }
    
    @Override
    public void after(TInput input, TOutput output) {
        // Integer division truncates, so 2,999,999 ns records as 2 ms.
        long mills = (System.nanoTime() - startNanos) / 1000000;
        mMetric.addTimer(DebugUtils.appendIfDebug(getMetricName(TIME)), mills);
        
        mMetric.addCounter(DebugUtils.appendIfDebug(getMetricName(SUCCESS)), 1);
    }

    @Override
    public void exception(TInput input, Exception ex) {
        mMetric.addCounter(DebugUtils.appendIfDebug(getMetricName(SUCCESS)), 0);
        // An Error arrives here wrapped by OperationIntercepter, so its counter is named
        // Exception.
        mMetric.addCounter(DebugUtils.appendIfDebug(getMetricName(ex.getClass().getSimpleName())), 1);
    }

    public static MetricsOperationBuilder builder(ApplicationMetricEvent event) {
        return new MetricsOperationBuilder(event);
    }

    public static class MetricsOperationBuilder extends OperationIntercepterBuilder {
        private final ApplicationMetricEvent event;

        private MetricsOperationBuilder(ApplicationMetricEvent event) {
            this.event = event;
        }

        @Override
        public <TInput, TOutput> OperationIntercepter<TInput, TOutput> build(
                Operation<TInput, TOutput> child) {
            MissingArgumentException.validate("event", event);
            MissingArgumentException.validate("child", child);

            return new MetricsIntercepter<TInput, TOutput>(event, child);
        }
    }
}
