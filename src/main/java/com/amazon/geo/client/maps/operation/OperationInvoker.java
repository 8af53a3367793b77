/*
 * Abstract strategy that runs an operation on an input and reports the outcome through a listener.
 */
package com.amazon.geo.client.maps.operation;

/**
 * An invoker for operations.
 */
public abstract class OperationInvoker {

    public abstract <TInput, TOutput> void invoke(
            Operation<TInput, TOutput> operation, TInput input,
            OperationListener<TInput, TOutput> listener);

}
