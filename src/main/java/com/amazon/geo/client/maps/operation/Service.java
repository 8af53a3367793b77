/*
 * Base for services that pass each operation to one invoker, fixed at construction, which decides
 * how and where it runs.
 */
package com.amazon.geo.client.maps.operation;

public abstract class Service {
    private final OperationInvoker invoker;

    public Service(OperationInvoker invoker) {
        this.invoker = invoker;
    }

    protected <TInput, TOutput> void invoke(
            Operation<TInput, TOutput> operation, TInput input,
            OperationListener<TInput, TOutput> listener) {
        // Forwards unchanged, so subclasses control only what is run and the invoker controls how
        // it runs.
        invoker.invoke(operation, input, listener);
    }
}
