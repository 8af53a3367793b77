/*
 * Holds the invoker, operation and input of one invocation together with the Future for its
 * result, all in final fields set once by the constructor.
 */
package com.amazon.geo.client.maps.operation;

import java.util.concurrent.Future;

/**
 * An invocation of an operation.
 */
public class OperationInvocationRecord<TInput, TOutput> {
    private final OperationInvoker invoker;
    private final Operation<TInput, TOutput> operation;
    private final TInput input;
    private final Future<TOutput> future;

    /**
     * Stores each argument exactly as given, with no null checks, so any getter can return null.
     */
    public OperationInvocationRecord(OperationInvoker invoker,
            Operation<TInput, TOutput> operation, TInput input,
            Future<TOutput> future) {
        this.invoker = invoker;
        this.operation = operation;
        this.input = input;
        this.future = future;
    }

    public OperationInvoker getInvoker() {
        return invoker;
    }

    public Operation<TInput, TOutput> getOperation() {
        return operation;
    }

    public TInput getInput() {
        return input;
    }

}
