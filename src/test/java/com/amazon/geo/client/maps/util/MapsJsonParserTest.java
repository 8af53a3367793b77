package com.amazon.geo.client.maps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The JSON reading rules the service clients rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapsJsonParserTest {
    private static final JsonFactory FACTORY = new JsonFactory();

    private static JsonParser parser(String json) throws IOException {
        return FACTORY.createJsonParser(json.replace('\'', '"'));
    }

    @Test
    public void positionalReadsRejectMissingValuesAndClassesWithoutCreator() throws IOException {
        final MapsJsonParser missing =
                new MapsJsonParser(parser("{'length': 3, 'values': [1.0, 2.0]}"));
        missing.nextValue();
        try {
            missing.getDoubleArray(false);
            fail("fewer values than the declared length must not parse");
        } catch (BadJsonableException expected) {
        }

        final MapsJsonParser noCreator = new MapsJsonParser(parser("{'a': 1}"));
        noCreator.nextValue();
        try {
            noCreator.readJsonable(String.class, false);
            fail("a class without JSON_CREATOR must not be read");
        } catch (BadJsonableException expected) {
        }
    }

    @Test
    public void enumValuesAreReadByConstantName() throws IOException {
        final MapsJsonParser json = new MapsJsonParser(parser("['SECONDS', 'seconds']"));
        json.nextValue();
        json.nextValue();
        assertEquals(TimeUnit.SECONDS, json.getEnumValue(TimeUnit.class, true));
        assertNull(json.getEnumValue(TimeUnit.class, true));
    }
}
