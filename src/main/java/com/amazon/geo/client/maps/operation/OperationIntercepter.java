/*
 * Template for wrappers that run hooks around another operation. The final execute calls before,
 * then the wrapped operation, then after on success or exception on failure, and rethrows the
 * failure. Input and output classes are copied from the wrapped operation, and the trace nests the
 * wrapped operation's trace inside this one's.
 */
package com.amazon.geo.client.maps.operation;

public abstract class OperationIntercepter<TInput, TOutput> extends Operation<TInput, TOutput> {
    private final Operation<TInput, TOutput> wrapped;

    public OperationIntercepter(Operation<TInput, TOutput> wrapped) {
        super(wrapped.inputClass, wrapped.outputClass);
        this.wrapped = wrapped;
    }

    public Operation<TInput, TOutput> getWrappedOperation() {
        return wrapped;
    }

    @Override
    public final TOutput execute(TInput input) throws Exception {
        // An exception thrown by before propagates without calling exception, and the wrapped
        // operation does not run.
        before(input);

        final TOutput result;

        try {
            result = wrapped.execute(input);
        } catch (Exception ex) {
            exception(input, ex);
            throw ex;
        } catch (Error err) {
            // Errors are wrapped only for the hook; the original Error is rethrown.
            exception(input, new Exception(err));
            throw err;
        }

        // Runs outside the try, so an exception thrown by after propagates without calling
        // exception.
        after(input, result);

        return result;
    }

    public abstract void before(TInput input);

    public abstract void after(TInput input, TOutput output);

    public abstract void exception(TInput input, Exception ex);

    @Override
    protected void trace(ExecutionTraceBuilder builder, int indent) {
        super.trace(builder, indent);
        builder.addToCurrentLine(" {");
        wrapped.trace(builder, indent + 1);
        builder.addLine(indent, "}");
    }

    public static abstract class OperationIntercepterBuilder {

        public abstract <TInput, TOutput> OperationIntercepter<TInput, TOutput> build(
                Operation<TInput, TOutput> child);
    }
}
