package com.amazon.geo.client.maps.operation;

/**
 * Fluent builder for operations. interceptedBy wraps the current operation in place and returns
 * the same composer, while chainedWith returns a new composer whose base is a chain, leaving the
 * old composer's current operation unchanged. compose returns the operation built so far.
 */
public class OperationComposer<TInput, TOutput> {
    private Operation<TInput, TOutput> current;
    
    private OperationComposer(Operation<TInput, TOutput> base) {
        this.current = base;
    }
    
    public OperationComposer<TInput, TOutput> interceptedBy(OperationIntercepter.OperationIntercepterBuilder... intercepters) {
        for (OperationIntercepter.OperationIntercepterBuilder intercepter : intercepters) {
            // Builders are applied in argument order, so the last one is outermost: builders X and
            // Y on base B give Y(X(B)), and Y's before hook runs first.
            current = intercepter.build(current);
        }
        
        return this;
    }
    
    public <NewTOutput> OperationComposer<TInput, NewTOutput> chainedWith(Operation<TOutput, NewTOutput> op) {
        final Operation<TInput, NewTOutput> chain = new OperationChain<TInput, TOutput, NewTOutput>(
                current, op);
        
        return new OperationComposer<TInput, NewTOutput>(chain);
    }

    public <NewTOutput> OperationComposer<TInput, NewTOutput> chainedWith(OperationComposer<TOutput, NewTOutput> composer) {
        // Chains to the other composer's current operation, as built at the time of this call.
        return chainedWith(composer.current); 
    }
    
    public Operation<TInput, TOutput> compose() {
        return current;
    }
    
    public static <TInput, TOutput> OperationComposer<TInput, TOutput> startWith(Operation<TInput, TOutput> base) {
        return new OperationComposer<TInput, TOutput>(base);
    }
}
