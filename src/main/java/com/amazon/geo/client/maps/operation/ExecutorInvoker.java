/*
 * Submits each operation, wrapped in InvokerCallable, to the supplied executor right away, then
 * gives the listener a record holding the returned future. There is no delay or cancellation of
 * earlier calls.
 */
package com.amazon.geo.client.maps.operation;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ExecutorInvoker extends OperationInvoker {
    private final ExecutorService executor;

    public ExecutorInvoker(ExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public <TInput, TOutput> void invoke(Operation<TInput, TOutput> operation, TInput input,
            OperationListener<TInput, TOutput> listener) {
        final Future<TOutput> future = executor.submit(new InvokerCallable(operation, input,
                listener));

        if (listener != null) {
            OperationInvocationRecord<TInput, TOutput> record = new OperationInvocationRecord<TInput, TOutput>(
                    this, operation, input, future);
            listener.onInvoke(record);
        }
    }
}
