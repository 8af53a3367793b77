package com.amazon.geo.maps.shared.search.client.v3;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.geo.maps.shared.search.model.v3.ContextSearchInput;
import com.amazon.geo.maps.shared.search.model.v3.ContextSearchOutput;
import com.amazon.geo.maps.shared.search.model.v3.DependencyError;
import com.amazon.geo.maps.shared.search.model.v3.InternalServiceError;
import com.amazon.geo.maps.shared.search.model.v3.InvalidArgumentError;
import com.amazon.geo.maps.shared.search.model.v3.LookupByIdInput;
import com.amazon.geo.maps.shared.search.model.v3.LookupInput;
import com.amazon.geo.maps.shared.search.model.v3.SearchInput;
import com.amazon.geo.maps.shared.search.model.v3.SearchOutput;
import com.amazon.geo.maps.shared.search.model.v3.SuggestInput;
import com.amazon.geo.maps.shared.search.model.v3.SuggestOutput;

import java.net.URI;

/**
 * Main search API. This is fully sync.
 */
public abstract class MlsClientV3
{
  /**
   * @param input Full request parameters
   * @param metricEvent Metric
   * @throws InvalidArgumentError If the input parameters are invalid
   * @throws InternalServiceError If the service encounters an error on the server side
   * @throws DependencyError If the service encounters an error on a downstream dependency.
   * @throws MlsRequestFailedException If communication fails otherwise
   */
  public abstract SuggestOutput suggest(SuggestInput input, MetricEvent metricEvent) 
      throws InternalServiceError, InvalidArgumentError, DependencyError, MlsRequestFailedException;
  
  /**
   * @param input Full request parameters
   * @param metricEvent Metric
   * @throws InvalidArgumentError If the input parameters are invalid
   * @throws InternalServiceError If the service encounters an error on the server side
   * @throws DependencyError If the service encounters an error on a downstream dependency.
   * @throws MlsRequestFailedException If communication fails otherwise
   */
  public abstract SearchOutput search(SearchInput input, MetricEvent metricEvent)
      throws InternalServiceError, InvalidArgumentError, DependencyError, MlsRequestFailedException;
  
  /**
   * @param input Full request parameters
   * @param metricEvent Metric
   * @throws InvalidArgumentError If the input parameters are invalid
   * @throws InternalServiceError If the service encounters an error on the server side
   * @throws DependencyError If the service encounters an error on a downstream dependency.
   * @throws MlsRequestFailedException If communication fails otherwise
   */
  public abstract ContextSearchOutput contextSearch(ContextSearchInput input, MetricEvent metricEvent) 
      throws InternalServiceError, InvalidArgumentError, DependencyError, MlsRequestFailedException;
  
  /**
   * @param input Full request parameters
   * @param metricEvent Metric
   * @throws InvalidArgumentError If the input parameters are invalid
   * @throws InternalServiceError If the service encounters an error on the server side
   * @throws DependencyError If the service encounters an error on a downstream dependency.
   * @throws MlsRequestFailedException If communication fails otherwise
   */
  public abstract SearchOutput lookup(LookupInput input, MetricEvent metricEvent) 
      throws InternalServiceError, InvalidArgumentError, DependencyError, MlsRequestFailedException;
  
  /**
   * @param input Full request parameters
   * @param metricEvent Metric
   * @throws InvalidArgumentError If the input parameters are invalid
   * @throws InternalServiceError If the service encounters an error on the server side
   * @throws DependencyError If the service encounters an error on a downstream dependency.
   * @throws MlsRequestFailedException If communication fails otherwise
   */
  public abstract SearchOutput lookupById(LookupByIdInput input, MetricEvent metricEvent) 
      throws InternalServiceError, InvalidArgumentError, DependencyError, MlsRequestFailedException;

  /**
   * Pings the MLS service to see if it's reachable
   * @throws MlsRequestFailedException if the request fails
   */
  public abstract void ping(MetricEvent metricEvent) throws MlsRequestFailedException;

  /** Returns the URI of the last request sent by this client. */
  public abstract URI getLastRequestURI();
}
