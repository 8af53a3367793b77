package com.amazon.geo.client.maps.feedback;

/**
 * Looks up route feedback by routing request id.
 */
public interface RouteFeedbackProvider {

    /**
     * Returns the safe route feedback info for the routes associated with the
     * list or null if none has been set. The returned value should be
     * considered READ-ONLY and MUST NOT be mutated.
     */
    RouteFeedback getRouteFeedback(long routingRequestId);

}
