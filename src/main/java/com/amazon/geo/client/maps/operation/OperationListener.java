package com.amazon.geo.client.maps.operation;

/**
 * A listener for operation execution.
 */
public abstract class OperationListener<TInput, TOutput> {

    /**
     * Called when the operation invocation is initiated.
     * @param record Invocation record.
     */
    public abstract void onInvoke(
            OperationInvocationRecord<TInput, TOutput> record);

    /**
     * Receives the operation's output when the invocation finishes.
     */
    public abstract void onCompletion(TOutput output);

    /**
     * Receives the failure raised by the invocation instead of an output.
     */
    public abstract void onException(Exception e);

}
