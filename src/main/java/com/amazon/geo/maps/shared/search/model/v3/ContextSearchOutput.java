package com.amazon.geo.maps.shared.search.model.v3;

import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonParseable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Output of a simple context search operation.
 */
public class ContextSearchOutput extends SearchOutput implements  JsonParseable  {

    /**
     * The context used while performing this search.
     */
    protected ContextResult usedContext;

    /**
     * Contexts that the service would understand if used.
     */
    protected List<ContextResult> foundContexts;



    /**
     * The context used while performing this search.
     */
    public ContextResult getUsedContext() {
        return usedContext;
    }

    /**
     * The context used while performing this search.
     */
    public void setUsedContext(ContextResult value) {
        this.usedContext = value;
    }



    /**
     * Contexts that the service would understand if used.
     */
    public List<ContextResult> getFoundContexts() {
        return foundContexts;
    }

    /**
     * Contexts that the service would understand if used.
     */
    public void setFoundContexts(List<ContextResult> value) {
        this.foundContexts = value;
    }



    /**
     * A JSON null leaves either field as it was. A repeated foundContexts key replaces the list,
     * so only the last array is kept.
     */
    @Override
    public void parseField(String fieldName, JsonParser parser, boolean ignoreUnknowns)
            throws IOException {
        
        if (fieldName.equals("usedContext")) {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
                usedContext = JensonUtils.parse(parser, new ContextResult());
            }
        } else if (fieldName.equals("foundContexts")) {
            if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
    
                // A value that is neither null nor an array, such as an object, throws even when
                // unknowns are being ignored.
                if (parser.getCurrentToken() != JsonToken.START_ARRAY) {
                    throw new IOException("Expected ContextSearchOutput.foundContexts field to start with an array");
                }
                foundContexts = new ArrayList<ContextResult>();
                // An empty array gives an empty list. This differs from null, which means the key
                // was absent or null.
                while (parser.nextToken() != JsonToken.END_ARRAY) {
                    foundContexts.add(JensonUtils.parse(parser, new ContextResult()));
                }
            }
        } else {
            // Names not handled here reach SearchOutput.parseField with the caller's
            // ignoreUnknowns flag.
            super.parseField(fieldName, parser, ignoreUnknowns);
        }         
    }

    @Override
    public void parse(JsonParser parser) throws IOException {
        
        if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
            throw new IOException("Expected ContextSearchOutput data to start with an object");
        }

        // Passing true means fields this class and its superclasses do not know are skipped rather
        // than rejected.
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = parser.getCurrentName();
            parser.nextToken();  // move JsonParser from fieldName to fieldValue
            parseField(fieldName, parser, true);  // true means ignore unknowns
        }
    }
}
