package com.amazon.geo.client.maps.operation;

import com.amazon.client.framework.acf.ApplicationMetricEvent;
import com.amazon.client.metrics.MetricEventType;
import com.amazon.geo.client.maps.metrics.NullMetricEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This shows how the internal service APIs can be composed together to
 * build services that are easy to test, easy to debug, and easy to evolve.
 *
 * This is just a sample to illustrate how things can be easily done.
 */
public class SampleService extends Service {

    /**
     * Every async call goes through this invoker; main passes an ExecutorInvoker built on a
     * single-thread executor.
     */
    public SampleService(OperationInvoker invoker) {
        super(invoker);
    }

    /**
     * Runs on the caller's thread and returns only after execute finishes; no invoker or listener
     * is involved.
     */
    public SearchOutput search(SearchInput input) throws Exception {
        // blocking version is just the service operation run directly.
        SearchOperation op = new SearchOperation();

        // All operations can describe themselves by returning their
        // "execution plans".
        System.out.println("Search execution plan:\n" + op.trace() + "\n");

        // This interface is used when service operation need to be blocking.
        return op.execute(input);

    }

    /**
     * Returns once the operation is handed to the invoker, and the result goes to the listener.
     * Both compositions below have the same shape, but only intercepted1 is invoked.
     */
    public void search(
            SearchInput input,
            final OperationListener<SearchInput, SearchOutput> listener)
            throws Exception {

        // all operation compositions start with a specific base operation.
        // then any number of operations can be then added to this using
        // one of the operation composers. each composer then produces
        // a new operation that combines the two operations.

        // So here is how an example composition might be done with an
        // intercepter:

        ApplicationMetricEvent metricEvent = ApplicationMetricEvent
                .wrap(new NullMetricEvent("", "", MetricEventType.AGGREGATING));

        // Wraps the search in a MetricsIntercepter that reports to metricEvent.
        Operation<SearchInput, SearchOutput> intercepted1 = OperationComposer
                .startWith(new SearchOperation())
                .interceptedBy(MetricsIntercepter.builder(metricEvent))
                .compose();
        System.out.println("Search example 1:\n" + intercepted1.trace() + "\n");

        // Here is another (less readable) approach to produce the same
        // operation composition.
        Operation<SearchInput, SearchOutput> intercepted2 = new SearchOperation();
        // Reassigning the variable nests the wrapper around the previous operation; each further
        // interceptor repeats this step.
        intercepted2 = new MetricsIntercepter<SearchInput, SearchOutput>(
                metricEvent, intercepted2);
        System.out.println("Search example 2:\n" + intercepted2.trace() + "\n");

        // now we execute this operation as an "async" operation through the
        // service's invoker.

        invoke(intercepted1, input, listener);

    }

    /**
     * Inner (non-static) class, so each instance keeps a reference to the enclosing SampleService.
     */
    private class SearchOperation extends
            Operation<SearchInput, SearchOutput> {
        public SearchOperation() {
            super(SearchInput.class, SearchOutput.class);
        }

        @Override
        public SearchOutput execute(SearchInput input) {
            return new SearchOutput();
        }
    }

    /**
     * Async chain: the search output becomes the format operation's input, and the listener gets
     * only the formatted result.
     */
    public void searchAndFormat(
            SearchInput input,
            final OperationListener<SearchInput, FormattedSearchOutput> listener) {
        // just like with the search async operation, so we can compose two
        // (or more operations) using a chain.

        // single operation chain.
        Operation<SearchInput, FormattedSearchOutput> op1 = OperationComposer
                .startWith(new SearchOperation())
                .chainedWith(new FormatSearchOutputOperation()).compose();

        System.out.println("Formatted search example 1:\n" + op1.trace() + "\n");

        // Alternate approach on composing chain produces the same result.
        Operation<SearchInput, SearchOutput> search = new SearchOperation();
        Operation<SearchOutput, FormattedSearchOutput> format = new FormatSearchOutputOperation();

        // The type parameters must line up: search's output type is format's input type, or this
        // does not compile.
        OperationChain<SearchInput, SearchOutput, FormattedSearchOutput> op2 =
                new OperationChain<SearchInput, SearchOutput, FormattedSearchOutput>(search, format);

        System.out.println("Formatted search example 2:\n" + op2.trace() + "\n");

        invoke(op1, input, listener);
    }

    private class FormatSearchOutputOperation
            extends
            Operation<SearchOutput, FormattedSearchOutput> {
        public FormatSearchOutputOperation() {
            super(SearchOutput.class, FormattedSearchOutput.class);
        }

        @Override
        public FormattedSearchOutput execute(
                SearchOutput input) {
            return new FormattedSearchOutput();
        }
    }

    /**
     * Just a simple example to show how some async code could use such service
     * apis.
     * @param notused
     * @throws Exception
     */
    public static void main(String[] notused) throws Exception {

        System.out.println("Starting example");

        // A single thread runs the invoked operations one at a time, in submission order.
        ExecutorService exec = Executors.newSingleThreadExecutor();

        // All these apis can be fulfilled by a single instance of a service
        // (as done here). This is not necessary.

        SampleService service = new SampleService(
                new ExecutorInvoker(exec));

        // Blocking call; it prints its plan and returns before any async work is queued.
        service.search(new SearchInput());

        OperationListener<SearchInput, SearchOutput> listener = new OperationListener<SearchInput, SearchOutput>() {
            @Override
            public void onInvoke(OperationInvocationRecord<SearchInput, SearchOutput> operationInvocationRecord) {
            }

            @Override
            public void onCompletion(SearchOutput output) {
            }

            @Override
            public void onException(Exception e) {
            }
        };
        service.search(new SearchInput(), listener);

        OperationListener<SearchInput, FormattedSearchOutput> formattedlistener = null;
        service.searchAndFormat(new SearchInput(), formattedlistener);

        // shutdown lets already submitted operations finish but refuses new ones, so the JVM can
        // exit afterwards.
        exec.shutdown();
    }

    public static class SearchInput {
    }

    public static class SearchOutput {
    }

    /**
     * Not static, so it can only be created through an enclosing SampleService instance, unlike
     * the two classes above.
     */
    public class FormattedSearchOutput {
    }
}
