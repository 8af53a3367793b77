/*
 * Holds the string fields of a feedback submission and fills them from a JSON object read with a
 * Jackson streaming parser. parse checks that the parser sits on the object's opening brace, then
 * walks each name/value pair and hands it to parseField. parseField looks up a per-field parser in
 * a static map that every instance shares and that is built once when the class loads. Each entry
 * copies the value's text into the matching field, so absent keys and JSON null values leave
 * fields as they were, and the setters can fill the same fields directly.
 */
package com.amazon.geo.maps.shared.feedback.model;

import com.amazon.geo.client.maps.util.FieldParser;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class PostFeedbackInput implements JsonParseable
{
  /**
   * Each field starts null and changes only through its setter or a non-null JSON value under the
   * same key.
   */
  protected String clientId;
  protected String type;
  protected String subType;
  protected String customerId;
  protected String marketplaceId;
  protected String payloadVersion;
  protected String payload;
  
  public String getClientId()
  {
    return clientId;
  }
  
  public void setClientId(String value)
  {
    clientId = value;
  }
  
  public String getType()
  {
    return type;
  }
  
  public void setType(String value)
  {
    type = value;
  }
  
  public String getSubType()
  {
    return subType;
  }
  
  public void setSubType(String value)
  {
    subType = value;
  }
  
  public String getCustomerId()
  {
    return customerId;
  }
  
  public void setCustomerId(String value)
  {
    customerId = value;
  }
  
  public String getMarketplaceId()
  {
    return marketplaceId;
  }
  
  public void setMarketplaceId(String value)
  {
    marketplaceId = value;
  }
  
  public String getPayloadVersion()
  {
    return payloadVersion;
  }
  
  public void setPayloadVersion(String value)
  {
    payloadVersion = value;
  }
  
  public String getPayload()
  {
    return payload;
  }
  
  public void setPayload(String value)
  {
    payload = value;
  }

  /**
   * Maps each JSON key, spelled exactly as in the payload, to the code that stores its value; a
   * key not in this map counts as unrecognized in parseField.
   */
  private static final Map<String, FieldParser<PostFeedbackInput>> _fieldParsers;
  static
  {
    final Map<String, FieldParser<PostFeedbackInput>> tmpParsers = new HashMap<String, FieldParser<PostFeedbackInput>>(7);
    tmpParsers.put("clientId", new FieldParser<PostFeedbackInput>()
    {
      @Override
      public void parse(JsonParser jp, PostFeedbackInput result) throws IOException { if (jp.getCurrentToken() != JsonToken.VALUE_NULL) { result.clientId = jp.getText(); }; }
    });
    tmpParsers.put("type", new FieldParser<PostFeedbackInput>()
    {
      @Override
      public void parse(JsonParser jp, PostFeedbackInput result) throws IOException { if (jp.getCurrentToken() != JsonToken.VALUE_NULL) { result.type = jp.getText(); }; }
    });
    tmpParsers.put("subType", new FieldParser<PostFeedbackInput>()
    {
      @Override
      public void parse(JsonParser jp, PostFeedbackInput result) throws IOException { if (jp.getCurrentToken() != JsonToken.VALUE_NULL) { result.subType = jp.getText(); }; }
    });
    tmpParsers.put("customerId", new FieldParser<PostFeedbackInput>()
    {
      @Override
      public void parse(JsonParser jp, PostFeedbackInput result) throws IOException { if (jp.getCurrentToken() != JsonToken.VALUE_NULL) { result.customerId = jp.getText(); }; }
    });
    tmpParsers.put("marketplaceId", new FieldParser<PostFeedbackInput>()
    {
      @Override
      public void parse(JsonParser jp, PostFeedbackInput result) throws IOException { if (jp.getCurrentToken() != JsonToken.VALUE_NULL) { result.marketplaceId = jp.getText(); }; }
    });
    tmpParsers.put("payloadVersion", new FieldParser<PostFeedbackInput>()
    {
      @Override
      public void parse(JsonParser jp, PostFeedbackInput result) throws IOException { if (jp.getCurrentToken() != JsonToken.VALUE_NULL) { result.payloadVersion = jp.getText(); }; }
    });
    tmpParsers.put("payload", new FieldParser<PostFeedbackInput>()
    {
      @Override
      public void parse(JsonParser jp, PostFeedbackInput result) throws IOException { if (jp.getCurrentToken() != JsonToken.VALUE_NULL) { result.payload = jp.getText(); }; }
    });
    
    // The read-only wrapper keeps the shared table from changing after class initialization.
    _fieldParsers = Collections.unmodifiableMap(tmpParsers);
  }

  @Override
  public void parseField(String field, JsonParser jp, boolean ignore) throws IOException
  {
    FieldParser<PostFeedbackInput> fieldParser = _fieldParsers.get(field);
    if (null != fieldParser) 
    {
      fieldParser.parse(jp, this);
    }
    else 
    {
      // With ignore set, an unknown key is dropped: a nested array or object is skipped so the
      // parser ends on its closing token, and a scalar needs nothing because the caller's next
      // nextToken steps past it.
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
    // Callers must already have advanced the parser onto the first token, as MlsJsonClientV3.get
    // does with nextToken, or this throws.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT)
    {
      throw new IOException("Expected PostFeedbackInput data to start with an object");
    }

    while (jp.nextToken() != JsonToken.END_OBJECT)
    {
      String field = jp.getCurrentName();
      // Moves from the field name to its value, which every field parser and skipChildren expect
      // as the current token.
      jp.nextToken();
      parseField(field, jp, true);
    }
  }
}
