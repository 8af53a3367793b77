/*
 * Runs the first operation and passes its result to the second. An exception from the first
 * propagates and the second never runs. The chain's input class comes from the first operation and
 * its output class from the second. Its trace puts its own header line, followed by " {", then
 * both children one level deeper, then a closing "}" at its own level.
 */
package com.amazon.geo.client.maps.operation;

public class OperationChain<TInput, TIntermediate, TOutput> extends Operation<TInput, TOutput> {
    private final Operation<TInput, TIntermediate> first;
    private final Operation<TIntermediate, TOutput> second;

    public OperationChain(Operation<TInput, TIntermediate> first,
            Operation<TIntermediate, TOutput> second) {
        super(first.inputClass, second.outputClass);
        this.first = first;
        this.second = second;
    }

    @Override
    public TOutput execute(TInput input) throws Exception {
        final TIntermediate r1 = first.execute(input);
        final TOutput r2 = second.execute(r1);

        return r2;
    }

    @Override
    protected void trace(ExecutionTraceBuilder builder, int indent) {
        super.trace(builder, indent);
        builder.addToCurrentLine(" {");
        first.trace(builder, indent + 1);
        second.trace(builder, indent + 1);
        builder.addLine(indent, "}");
    }
}
