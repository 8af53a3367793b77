/*
 * Adapts an operation and its input into a Callable for executors, reports the outcome to the
 * optional listener, and then returns the result or rethrows.
 */
package com.amazon.geo.client.maps.operation;

import java.util.concurrent.Callable;

public class InvokerCallable<TInput, TOutput> implements Callable<TOutput> {
    private final Operation<TInput, TOutput> operation;
    private final TInput input;
    private final OperationListener<TInput, TOutput> listener;

    public InvokerCallable(Operation<TInput, TOutput> operation, TInput input,
            OperationListener<TInput, TOutput> listener) {
        this.operation = operation;
        this.input = input;
        this.listener = listener;
    }

    @Override
    public TOutput call() throws Exception {
        try {
            final TOutput result = operation.execute(input);

            if (listener != null) {
                // If onCompletion throws, the catch below also calls onException for that
                // exception.
                listener.onCompletion(result);
            }

            return result;
        } catch (Exception ex) {
            if (listener != null) {
                listener.onException(ex);
            }

            throw ex;
        } catch (Error err) {
            if (listener != null) {
                // onException takes an Exception, so an Error is wrapped for the listener; the
                // original Error is rethrown unchanged.
                listener.onException(new Exception(err));
            }

            throw err;
        }
    }

}
