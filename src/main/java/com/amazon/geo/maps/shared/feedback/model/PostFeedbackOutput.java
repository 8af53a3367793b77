/*
 * Reads the single workflowId string from a JSON response object, using the same parse loop as the
 * feedback input but a direct name check instead of a parser table; any other key is skipped when
 * ignore is set, and a JSON null leaves workflowId null.
 */
package com.amazon.geo.maps.shared.feedback.model;

import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class PostFeedbackOutput implements JsonParseable
{
  protected String workflowId;
  
  public String getWorkflowId()
  {
    return workflowId;
  }

  @Override
  public void parseField(String field, JsonParser jp, boolean ignore) throws IOException
  {
    if (field.equals("workflowId"))
    {
      if (jp.getCurrentToken() != JsonToken.VALUE_NULL) { workflowId = jp.getText(); };
    }
    else 
    {
      if (ignore)
      {
        if (jp.getCurrentToken() == JsonToken.START_ARRAY || jp.getCurrentToken() == JsonToken.START_OBJECT) 
        {
          jp.skipChildren();
        }
      }
      else
      {
        throw new IOException("Unrecognized field '" + field + "'");
      }
    }
  }

  @Override
  public void parse(JsonParser jp) throws IOException
  {
    if (jp.getCurrentToken() != JsonToken.START_OBJECT)
    {
      throw new IOException("Expected PostFeedbackOutput data to start with an object");
    }

    // Example: {"workflowId":"w1","extra":[1,2]} sets workflowId to "w1" and skips the array.
    while (jp.nextToken() != JsonToken.END_OBJECT)
    {
      String field = jp.getCurrentName();
      jp.nextToken();
      parseField(field, jp, true);
    }
  }
}
