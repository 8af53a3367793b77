/*
 * Base class for a typed unit of work that can be composed with others. Subclasses implement
 * execute, and the input and output classes are kept only for tracing. trace renders an indented
 * text tree, and composite operations override the protected trace so their children are nested
 * one level deeper.
 */
package com.amazon.geo.client.maps.operation;

public abstract class Operation<TInput, TOutput> {
    protected final Class<TInput> inputClass;
    protected final Class<TOutput> outputClass;

    public Operation(Class<TInput> inputClass, Class<TOutput> outputClass) {
        this.inputClass = inputClass;
        this.outputClass = outputClass;
    }

    public abstract TOutput execute(TInput input) throws Exception;

    /**
     * For example, an operation class named Fetch is reported as Fetch.
     */
    public String getOperationName() {
        return ExecutionTraceBuilder.getClassName(getClass());
    }

    public String trace() {
        final ExecutionTraceBuilder builder = new ExecutionTraceBuilder();
        // Starts at indent level 0; nested operations add one level each.
        trace(builder, 0);
        return builder.toString();
    }

    protected void trace(ExecutionTraceBuilder builder, int indent) {
        final String inputName = ExecutionTraceBuilder.getClassName(inputClass);
        final String outputName = ExecutionTraceBuilder.getClassName(outputClass);
        // Produces a line such as Fetch(String) -> Result.
        builder.addLine(indent, getOperationName(), inputName, outputName);
    }

    public static class ExecutionTraceBuilder {
        private StringBuilder builder;

        public ExecutionTraceBuilder() {
            builder = new StringBuilder();
        }

        public ExecutionTraceBuilder newLine() {
            // A line break is added only when text already exists, so the first line has no
            // leading newline.
            if (builder.length() > 0) {
                builder.append("\n");
            }

            return this;
        }

        public ExecutionTraceBuilder indent(int level) {
            for (int i = 0; i < level; i++) {
                // Two spaces per level; level 0 or a negative level adds nothing.
                builder.append("  ");
            }

            return this;
        }

        public ExecutionTraceBuilder addLine(int level, String operation, String input,
                String output) {
            newLine();
            indent(level);
            builder.append(operation);
            builder.append("(");
            builder.append(input);
            builder.append(") -> ");
            builder.append(output);
            return this;
        }

        public ExecutionTraceBuilder addLine(int level, String line) {
            newLine();
            indent(level);
            builder.append(line);
            return this;
        }

        /**
         * Appends without a line break; composites use it to put " {" after their own header.
         */
        public ExecutionTraceBuilder addToCurrentLine(String line) {
            builder.append(line);
            return this;
        }

        @Override
        public String toString() {
            return builder.toString();
        }

        /**
         * Returns null for a null class. Anonymous classes have an empty simple name, so their
         * full binary name is used instead.
         */
        public static String getClassName(Class<?> cls) {
            return (cls == null) ? null : (cls.isAnonymousClass() ? cls.getName() : cls
                    .getSimpleName());
        }
    }
}
