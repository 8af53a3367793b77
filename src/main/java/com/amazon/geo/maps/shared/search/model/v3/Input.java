package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.FieldParser;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Input attributes used in all operations.
 */
public class Input implements  JsonParseable  {

    /**
     * Maps each known JSON field name to the code that fills it. Lookups replace an if-chain, and
     * the map is read-only after class initialisation.
     */
    private static final Map<String,FieldParser<Input>> _fieldParsers;
    static {
      // HashMap(5) rounds up to 8 buckets with a resize threshold of 6, so the five entries below
      // never resize it. A new field needs an entry here.
      HashMap<String,FieldParser<Input>> tmpParsers = new HashMap<String,FieldParser<Input>>(5);

    tmpParsers.put(
          "RID",
            new FieldParser<Input>() {
                // Every entry skips JSON null, leaving the field as it was. Scalar tokens are read
                // as text, so a number such as 42 is stored as "42".
                @Override public void parse(JsonParser parser, Input result) throws IOException {
                  if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                      result.RID = parser.getText();
                  }
                }
            }
        );

    tmpParsers.put(
          "locale",
            new FieldParser<Input>() {
                @Override public void parse(JsonParser parser, Input result) throws IOException {
                  if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                      result.locale = parser.getText();
                  }
                }
            }
        );

    tmpParsers.put(
          "clientID",
            new FieldParser<Input>() {
                @Override public void parse(JsonParser parser, Input result) throws IOException {
                  if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                      result.clientID = parser.getText();
                  }
                }
            }
        );

    tmpParsers.put(
          "weblabs",
            new FieldParser<Input>() {
                @Override public void parse(JsonParser parser, Input result) throws IOException {
                  if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                      result.weblabs = parser.getText();
                  }
                }
            }
        );

    tmpParsers.put(
          "debugOptions",
            new FieldParser<Input>() {
                @Override public void parse(JsonParser parser, Input result) throws IOException {
                  if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                      result.debugOptions = parser.getText();
                  }
                }
            }
        );

      // The unmodifiable wrapper stops later code from adding or removing field parsers after the
      // static block has run.
      _fieldParsers = Collections.unmodifiableMap(tmpParsers);
    }


    /**
     * Request identifier.
     */
    protected String RID;

    /**
     * Requested localization e.g. en_US, fr_CA.
     */
    protected String locale;

    /**
     * Client id used for WebLabs to distinguish callers.
     */
    protected String clientID;

    /**
     * Comma separated list of client-specifed weblab treatments.
     */
    protected String weblabs;

    /**
     * Defines the verbosity level of what gets returned
     */
    protected String debugOptions;



    /**
     * Request identifier.
     */
    public String getRID() {
        return RID;
    }

    /**
     * Request identifier.
     */
    public void setRID(String value) {
        this.RID = value;
    }



    /**
     * Requested localization e.g. en_US, fr_CA.
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Requested localization e.g. en_US, fr_CA.
     */
    public void setLocale(String value) {
        this.locale = value;
    }



    /**
     * Client id used for WebLabs to distinguish callers.
     */
    public String getClientID() {
        return clientID;
    }

    /**
     * Client id used for WebLabs to distinguish callers.
     */
    public void setClientID(String value) {
        this.clientID = value;
    }



    /**
     * Comma separated list of client-specifed weblab treatments.
     */
    public String getWeblabs() {
        return weblabs;
    }

    /**
     * Comma separated list of client-specifed weblab treatments.
     */
    public void setWeblabs(String value) {
        this.weblabs = value;
    }



    /**
     * Defines the verbosity level of what gets returned
     */
    public String getDebugOptions() {
        return debugOptions;
    }

    /**
     * Defines the verbosity level of what gets returned
     */
    public void setDebugOptions(String value) {
        this.debugOptions = value;
    }



    /**
     * Subclasses check their own names first and then call this method. Because of that, the
     * skip-or-throw decision for unknown names happens here for them.
     */
    @Override
    public void parseField(String fieldName, JsonParser parser, boolean ignoreUnknowns) throws IOException {
        FieldParser<Input> fieldParser = _fieldParsers.get(fieldName);
        if (fieldParser != null) {
            fieldParser.parse(parser, this);
        } else if (ignoreUnknowns) {
            // Only arrays and objects need skipChildren. A scalar is one token that has already
            // been consumed.
            if ((parser.getCurrentToken() == JsonToken.START_ARRAY) 
             || (parser.getCurrentToken() == JsonToken.START_OBJECT)) {
                parser.skipChildren();
            }
        } else {
            // Reached only when ignoreUnknowns is false. parse below never passes false.
            throw new IOException("Unrecognized field '" + fieldName + "'");
        }
    }

    @Override
    public void parse(JsonParser parser) throws IOException {
        
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected Input data to start with an object");
        }

        // Each pass moves onto a field name, then onto its value, before dispatching. The loop
        // ends at the object's closing brace.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            parser.nextToken();  // move JsonParser from fieldName to fieldValue
            parseField(fieldName, parser, true);  // true means ignore unknowns
        }
    }
}
