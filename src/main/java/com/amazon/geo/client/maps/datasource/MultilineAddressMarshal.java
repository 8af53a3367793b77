package com.amazon.geo.client.maps.datasource;

import android.location.Address;

import com.amazon.client.framework.acf.annotations.ThreadSafe;
import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;
import com.amazon.geo.client.maps.util.MapsLog;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Helper class to serialize and deserialize multi-line addresses to and from strings.
 * This class is threadsafe.
 *
 */
@ThreadSafe
public class MultilineAddressMarshal {

    /** The application wide tag for logs */
    private static final String TAG = MapsLog.getTag(MultilineAddressMarshal.class);

    /** The application's factory for JSON. */
    private final GlobalJsonFactoryHolderJackson mJsonFactory;

    /**
     * Constructor.
     */
    public MultilineAddressMarshal() {
        // All instances share the application-wide JSON factory holder.
        mJsonFactory = GlobalJsonFactoryHolderJackson.getInstance();
    }

    /**
     * Unmarshals a set of address lines.  Registers results into the given address.
     *
     * @param marshaledAddress a Reader holding a String representing the multiline address.
     * @param inoutAddress a pre-allocated Address object to act as a buffer.
     *
     * @return the number of items unmarshaled.
     *
     * @throws IOException if unmarshalling the object fails.
     * @throws IllegalArgumentException if inoutAddress is null.
     * @throws IllegalArgumentException if marshaledAddress is null.
     */
    public int unmarshalAddressLines(final Reader marshaledAddress,
        final Address inoutAddress) throws IOException {

        if (inoutAddress == null) {
            throw new IllegalArgumentException("null address passed into method.");
        }
        if (marshaledAddress == null) {
            throw new IllegalArgumentException("null Reader passed into method");
        }

        JsonFactory json = mJsonFactory.getJsonFactory();

        // i is both the next address line index and the count returned.
        int i = 0;
        JsonParser jp = json.createJsonParser(marshaledAddress);
        JsonToken token;
        // The first token, normally the START_ARRAY that marshalAddressLinesToString writes, is
        // consumed without being checked.
        token = jp.nextToken(); //advance to the start
        // The loop stops at the first END_ARRAY or END_OBJECT, or at end of input (null token).
        // Empty input therefore returns 0 and sets no lines.
        while (token != null &&
                JsonToken.END_OBJECT != token &&
                JsonToken.END_ARRAY != token) {
                        token = jp.nextToken();
                        if (JsonToken.VALUE_STRING == token) {
                            final String text = jp.getText();
                            inoutAddress.setAddressLine(i++, text);
                        }
                    }

        return i;
    }

    /**
     * Marshals a multiline address.
     *
     * @param address a address object to marshal.
     * @return a String representing the marshaled address.
     *
     * @throws IllegalArgumentException if address is null.
     */
    public String marshalAddressLinesToString(final Address address) {

        if (address == null) {
            throw new IllegalArgumentException("null address passed into method.");
        }

        final StringWriter stringWriter = new StringWriter();
        JsonFactory factory = mJsonFactory.getJsonFactory();

        // getMaxAddressLineIndex is -1 when the address has no lines. The result is then the empty
        // string, which unmarshals to 0 lines.
        final int maxAddressLineIndex = address.getMaxAddressLineIndex();
        // Nothing is written when the address has no lines
        if (maxAddressLineIndex > -1) {
            try {
                JsonGenerator jsonGenerator = factory.createJsonGenerator(stringWriter);

                try {
                    jsonGenerator.writeStartArray();
                    try {
                        for (int lineIdx = 0; lineIdx <= maxAddressLineIndex; ++lineIdx) {
                            jsonGenerator.writeString(address.getAddressLine(lineIdx));
                        }
                    } finally {
                        // The end-array marker is written in a finally block, so the array is
                        // closed even if writing a line throws.
                        jsonGenerator.writeEndArray();
                    }
                } finally {
                    // Closing flushes the generator into the StringWriter. The string must be read
                    // only after this.
                    jsonGenerator.close();
                }
            } catch (IOException e) {
                // The error is logged, not thrown, and whatever was already written is returned.
                // The result can therefore be partial.
                MapsLog.error(TAG, "Unexpected IOException caught while trying to marshal a multiline address.", e);
            }
        }
        return stringWriter.toString();
    }
}
