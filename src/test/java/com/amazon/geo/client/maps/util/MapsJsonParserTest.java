/*
 * Checks how JensonUtils and MapsJsonParser read JSON into the project's search models: nested
 * objects and arrays, nulls, skipped unknown fields, values of the wrong shape, positional arrays,
 * enum constants and floats. Every input is written with single quotes, which the parser helper
 * turns into double quotes before it makes a Jackson parser from the shared factory. The
 * MapsJsonParser tests call nextValue before reading, so each read starts on the token the parser
 * stands on.
 */
package com.amazon.geo.client.maps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.amazon.geo.maps.shared.search.model.v3.SearchOutput;
import com.amazon.geo.maps.shared.search.model.v3.Suggestion;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The JSON reading rules the service clients rest on, through the project's own models.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapsJsonParserTest {
    /**
     * One factory serves every test; each parser call makes a fresh parser from it.
     */
    private static final JsonFactory FACTORY = new JsonFactory();

    private static JsonParser parser(String json) throws IOException {
        // Every single quote becomes a double quote, so no test input can hold an apostrophe
        // inside a value.
        return FACTORY.createJsonParser(json.replace('\'', '"'));
    }

    @Test
    public void parsesNestedObjectsAndArraysSkippingUnknownFields() throws IOException {
        // Unknown fields of every shape sit at several depths: a nested object inside a known
        // object, an array holding an array, scalars, and an object that holds a known field name.
        // Skipping must consume each whole value without reading any of it into the model.
        final JsonParser parser = parser("{'hits': [{'name': 'Cafe', 'address': {'city': 'Seattle',"
                + " 'geo': {'lat': 1}}, 'extra': [1, [2, 3]], 'more': 4},"
                + " {'address': null, 'name': 'Bar'}],"
                + " 'weblabs': ['W1'], 'unknownObject': {'hits': []}, 'unknownScalar': 5}");

        // parseAndClose fills the given model and closes the parser, which the last assertion
        // checks.
        final SearchOutput output = JensonUtils.parseAndClose(parser, new SearchOutput());

        assertEquals(2, output.getHits().size());
        assertEquals("Cafe", output.getHits().get(0).getName());
        assertEquals("Seattle", output.getHits().get(0).getAddress().getCity());
        // A JSON null for a nested object leaves the field null, and field order does not matter,
        // since the second hit gives its address before its name.
        assertNull(output.getHits().get(1).getAddress());
        assertEquals("Bar", output.getHits().get(1).getName());
        assertEquals(Arrays.asList("W1"), output.getWeblabs());
        assertTrue(parser.isClosed());
    }

    @Test
    public void rejectsValuesOfTheWrongShapeAndUnknownFieldsWhenAskedTo() throws IOException {
        try {
            // A string where SearchOutput expects an array of weblabs must raise IOException.
            JensonUtils.parseAndClose(parser("{'weblabs': 'W1'}"), new SearchOutput());
            fail("a string where an array belongs must not parse");
        } catch (IOException expected) {
        }
        try {
            JensonUtils.parseAndClose(parser("['not', 'an', 'object']"), new Suggestion());
            fail("an array where an object belongs must not parse");
        } catch (IOException expected) {
        }
        // parseField is handed a parser that already stands on the value, so the first token is
        // taken before the call; false asks for unknown fields to be rejected.
        final JsonParser strict = parser("'value'");
        strict.nextToken();
        try {
            new Suggestion().parseField("unknown", strict, false);
            fail("an unknown field must not parse when unknowns are not ignored");
        } catch (IOException expected) {
        }
    }

    @Test
    public void positionalReadsRejectMissingValuesAndClassesWithoutCreator() throws IOException {
        // Declares a length of 3 but holds only two values, so the positional read runs short.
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
            // String has no JSON_CREATOR, so readJsonable refuses it.
            noCreator.readJsonable(String.class, false);
            fail("a class without JSON_CREATOR must not be read");
        } catch (BadJsonableException expected) {
        }
    }

    @Test
    public void enumValuesAreReadByConstantName() throws IOException {
        final MapsJsonParser json = new MapsJsonParser(parser("['SECONDS', 'seconds']"));
        // The first call enters the array and the second stands on 'SECONDS'. The next read gets
        // 'seconds' with no nextValue in between, so getEnumValue must move past the value it
        // reads.
        json.nextValue();
        json.nextValue();
        assertEquals(TimeUnit.SECONDS, json.getEnumValue(TimeUnit.class, true));
        // Matching is by exact constant name, so lowercase 'seconds' gives null here rather than
        // an exception.
        assertNull(json.getEnumValue(TimeUnit.class, true));
    }

    @Test
    public void floatValuesAreReadAsFloat() throws IOException {
        final MapsJsonParser json = new MapsJsonParser(parser("[1.5]"));
        json.nextValue();
        json.nextValue();
        // 1.5 is exact as a float, so the comparison needs no tolerance, and asking for
        // Float.class must yield a Float, not a Double.
        assertEquals(Float.valueOf(1.5f), json.readValueAs(Float.class, false));
    }
}
