// Stand-in for the sign-in service's com.amazon.identity.auth.device.api.MAPFuture: the result of
// a sign-in service call.
package com.amazon.identity.auth.device.api;

import java.util.concurrent.ExecutionException;

public interface MAPFuture<T> {
    T get() throws MAPCallbackErrorException, InterruptedException, ExecutionException;
}
