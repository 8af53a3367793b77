package com.amazon.geo.client.maps.util;

import android.text.Html;
import android.text.Spanned;

import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.util.JsonParserDelegate;

/**
 * Wraps a Jackson parser with readers that take the value at the current token. With nextToken
 * true they move on to the next value. Readers that walk an object's fields use nextValue, which
 * skips field names, so fields are matched by position, not by name.
 */
public class MapsJsonParser extends JsonParserDelegate {
    private static final String TAG = MapsLog.getTag(MapsJsonParser.class);
    /**
     * Cache of JSON_CREATOR lookups, keyed by class name and held per parser instance, so
     * reflection runs once per class for this parser.
     */
    private final Map<String, Jsonable.Creator> mCreators = new HashMap<String, Jsonable.Creator>();

    public MapsJsonParser(JsonParser d) {
        super(d);
    }

    @Override
    public JsonToken nextValue() throws IOException, JsonParseException {
        // Mirror the token into the inherited _currToken field. readValueAs and clearCurrentToken
        // read that field rather than the wrapped parser.
        _currToken = super.nextValue();
        return _currToken;
    }

    @Override
    public void clearCurrentToken() {
        // Acts only on this wrapper's own field; the wrapped parser's token is left as it was. A
        // second call keeps the earlier _lastClearedToken.
        if (_currToken != null) {
            _lastClearedToken = _currToken;
            _currToken = null;
        }
    }

    /**
     * Moves to the root value, reads it, and closes both the parser and the caller's stream, even
     * when reading throws. A root JSON null returns null.
     */
    public static <T extends Jsonable> T parse(InputStream in, Class<? extends T> asType)
    throws IOException {
        try {
            JsonFactory factory = GlobalJsonFactoryHolderJackson.getInstance().getJsonFactory();
            final MapsJsonParser json = new MapsJsonParser(factory.createJsonParser(in));
            try {
                json.nextValue();
                return json.readJsonable(asType, false);
            } finally {
                json.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * <p>Read a fully-formed object from the JSON parser. If given {@code nextToken is true},
     * then after reading the object, current token will be update.
     *
     *  <pre>
     * <code> {@code
     * "address": {
     *      "street": "...",
     *      "city": "..."
     * }</code>
     * </pre>
     * </p>
     *
     * @see JsonParser
     *
     * @param <T> must extend {@link Jsonable}.
     * @param clazz The class that defined the object type.
     * @param nextToken If set to true, then token will be updated after finishing
     * reading the object.
     * @return the read object.
     * @throws JsonParseException
     * 1. If current token is not {@link JsonToken#VALUE_NULL} nor
     * {@link JsonToken#START_OBJECT}.
     * 2. Cannot find a field called JSON_CREATOR defined in the class.
     * @throws IOException cannot close the stream.
     */
    public <T extends Jsonable> T readJsonable(Class clazz, boolean nextToken)
    throws JsonParseException, IOException {
        T val = null;

        // A JSON null yields null without looking up a creator.
        JsonToken cur = getCurrentToken();
        if (cur == JsonToken.VALUE_NULL) {
            if (nextToken) {
                nextValue();
            }
        } else if (cur == JsonToken.START_OBJECT) {
            final String name = clazz.getName();
            Jsonable.Creator<T> creator = mCreators.get(name);
            if (creator == null) {

                // The creator is read from the public static field JSON_CREATOR. Initializing the
                // class (true) runs its static initializers first, so the field is set before it
                // is read.
                final ClassLoader loader = clazz.getClassLoader();
                try {
                    final Class<?> creatorClass = Class.forName(name, true, loader);
                    final Field creatorField;
                    // getField sees only public fields, including inherited ones.
                    creatorField = creatorClass.getField("JSON_CREATOR");
                    creator = (Jsonable.Creator<T>)creatorField.get(null);
                    mCreators.put(name, creator);
                } catch (IllegalAccessException e) {
                    MapsLog.error(TAG, "Class not found when unmarshalling: " + name + ", e: " + e);
                    throw new BadJsonableException("IllegalAccessException when unmarshalling: " + name);
                } catch (ClassNotFoundException e) {
                    MapsLog.error(TAG, "Class not found when unmarshalling: " + name + ", e: " + e);
                    throw new BadJsonableException("ClassNotFoundException when unmarshalling: " + name);
                } catch (ClassCastException e) {
                    throw new BadJsonableException(
                            "Jsonable protocol requires a Jsonable.Creator object called " +
                                    " JSON_CREATOR on class " + name);
                } catch (NoSuchFieldException e) {
                    throw new BadJsonableException(
                            "Jsonable protocol requires a Jsonable.Creator object called " +
                                    " JSON_CREATOR on class " + name);
                }
            }

            if (creator != null) {
                // Step past START_OBJECT so the creator starts on the first field value. The
                // creator must leave the parser on this object's END_OBJECT; the array readers
                // rely on that.
                nextValue();
                val = creator.createFromJson(this);
                if (nextToken) {
                    nextValue();
                }
            } else {
                throw new BadJsonableException(
                        "Parcelable protocol requires a Parcelable.Creator object called " +
                                " JSON_CREATOR on class " + name);
            }

            return val;
        } else {
            throw new BadJsonableException(JsonToken.START_OBJECT, cur);
        }

        return val;
    }

    /**
     * <p>Read an array of {@link Jsonable}s from the JSON parser. If given {@code nextToken}
     * is true, current token will be updated after reading the object.</p>
     *
     * <pre>
     * <code> {@code
     * "pcs": [
     *      {
     *          "first": "...",
     *          "second": "...",
     *          "third": "..."
     *      }
     * ]}</code>
     * </pre>
     *
     * @param creator the {@link Jsonable.Creator} that associates {@link Jsonable} and how to create it.
     * @param nextToken If set to true, then token will be updated after finishing
     * reading the object.
     * @return the read object.
     * @throws JsonParseException
     * 1. If current token is not {@link JsonToken#VALUE_NULL} nor
     * {@link JsonToken#START_ARRAY}.
     * @throws IOException cannot close the stream.
     *
     * @see JsonParser
     */
    public <T> List<T> readJsonableArray(Jsonable.Creator<T> creator, boolean nextToken)
    throws JsonParseException, IOException {
        // A JSON null returns null rather than an empty list, while [] returns an empty list.
        List<T> vals = new ArrayList<T>();

        JsonToken cur = getCurrentToken();
        if (cur == JsonToken.VALUE_NULL) {
            if (nextToken) {
                nextValue();
            }
            vals = null;
        } else if (cur == JsonToken.START_ARRAY) {
            // Each turn moves from the previous element's END_OBJECT, where the creator left it,
            // to the next element. Any element that is not an object, including null, throws.
            while (nextValue() != JsonToken.END_ARRAY) {
                if (getCurrentToken() == JsonToken.START_OBJECT) {
                    nextValue();
                    vals.add(creator.createFromJson(this));
                } else {
                    throw new BadJsonableException(JsonToken.START_OBJECT, getCurrentToken());
                }
            }

            if (nextToken) {
                nextValue();
            }
        } else {
            throw new BadJsonableException(JsonToken.START_ARRAY, getCurrentToken());
        }

        return vals;
    }

    /**
     * <p>Read a typed array of {@link Jsonable}s from the JSON parser. If given {@code nextToken}
     * is true, current token will be updated after reading the object.</p>
     *
     * <pre>
     * <code> {@code
     * "pcs": [
     *      "Phone": {
     *          "first": "...",
     *          "second": "...",
     *          "third": "..."
     *      }
     * ]}</code>
     * </pre>
     *
     * @param creator the {@link Jsonable.TypeCreator} that associates {@link Jsonable} and how to create it.
     * @param nextToken If set to true, then token will be updated after finishing
     * reading the object.
     * @return the read object.
     * @throws JsonParseException
     * 1. If current token is not {@link JsonToken#VALUE_NULL} nor
     * {@link JsonToken#START_ARRAY}.
     * @throws IOException cannot close the stream.
     *
     * @see JsonParser
     * @see #readJsonableArray(Jsonable.Creator, boolean)
     */
    public <T> Collection<T> readJsonableTypedArray(Jsonable.TypeCreator<T> creator, boolean nextToken)
    throws JsonParseException, IOException {
        // Same null and empty rules as readJsonableArray.
        List<T> vals = new ArrayList<T>();

        JsonToken cur = getCurrentToken();
        if (cur == JsonToken.VALUE_NULL) {
            if (nextToken) {
                nextValue();
            }
            vals = null;
        } else if (cur == JsonToken.START_ARRAY) {
            while (nextValue() != JsonToken.END_ARRAY) {
                // Elements come in pairs: a type string, then an object. For example, ["Phone",
                // {...}, "Email", {...}] calls the creator with "Phone" and then "Email". Reading
                // the string also advances onto its object.
                final String type = getText(true);
                if (getCurrentToken() == JsonToken.START_OBJECT) {
                    nextValue();
                    vals.add(creator.createFromJson(type, this));
                } else {
                    throw new BadJsonableException(JsonToken.START_OBJECT, getCurrentToken());
                }
            }

            if (nextToken) {
                nextValue();
            }
        } else {
            throw new BadJsonableException(JsonToken.START_ARRAY, getCurrentToken());
        }

        return vals;
    }

    /**
     * <p>Load a map to read next available fields. If given {@code nextToken} is
     * true, then token will be updated after reading the object.</p>
     *
     * <pre>
     * <code> {@code
     * "details": [
     *   {
     *      "label": "High Way",
     *      "value": "Berlin"
     *   }
     * ]}</code>
     * </pre>
     *
     * @param map the map where the details will be copied to.
     * @param nextToken  If set to true, then token will be updated after finishing
     * reading the object.
     * @return true if at least one entry was read.
     * @throws JsonParseException
     * 1. If current token is not {@link JsonToken#VALUE_NULL} nor
     * {@link JsonToken#START_ARRAY}.
     * @throws IOException cannot close the stream.
     *
     * @see JsonParser
     */
    public boolean loadMap(Map<String, String> map, boolean nextToken)
    throws JsonParseException, IOException {
        boolean success = false;

        JsonToken cur = getCurrentToken();
        if (cur == JsonToken.VALUE_NULL) {
            if (nextToken) {
                nextValue();
            }
        } else if (cur == JsonToken.START_ARRAY) {
            // Each element must be an object with exactly two fields. Their values are taken in
            // order as label and value, whatever the fields are called. Extra fields leave a
            // non-object token for the loop, which throws.
            while (nextValue() != JsonToken.END_ARRAY) {
                if (getCurrentToken() == JsonToken.START_OBJECT) {
                    nextValue();
                    final String label = getText(true);
                    final String value = getText(true);
                    // A repeated label overwrites the earlier entry. The map is added to, never
                    // cleared. null and [] both return false.
                    map.put(label, value);
                    success =  true;
                } else {
                    throw new BadJsonableException(JsonToken.START_OBJECT, getCurrentToken());
                }
            }

            if (nextToken) {
                nextValue();
            }
        } else {
            throw new BadJsonableException(JsonToken.START_ARRAY, cur);
        }

        return success;
    }

    /**
     * <p>Load an array of {@link String}s into a list.</p>
     *
     * <pre>
     * <code> {@code
     * "details": [
     *      "Phone",
     *      "...",
     *      "..."
     * ]}</code>
     * </pre>
     *
     * @param list the list where the details will be copied to.
     * @param nextToken  If set to true, then token will be updated after finishing reading the object.
     * @throws JsonParseException If current token is not {@link JsonToken#START_ARRAY}.
     * @throws IOException cannot close the stream.
     *
     * @see JsonParser
     */
    public void loadStringList(List<String> list, boolean nextToken)
    throws JsonParseException, IOException {
        // Unlike the other readers there is no null branch, so a JSON null throws. Elements must
        // be strings. Entries are appended to the given list.
        if (getCurrentToken() == JsonToken.START_ARRAY) {
            while (nextValue() != JsonToken.END_ARRAY) {
                if (getCurrentToken() == JsonToken.VALUE_STRING) {
                    String line = getText();
                    list.add(line);
                } else {
                    throw new BadJsonableException(JsonToken.VALUE_STRING, getCurrentToken());
                }
            }

            if (nextToken) {
                nextValue();
            }
        } else {
            throw new BadJsonableException(JsonToken.START_ARRAY, getCurrentToken());
        }
    }

    /**
     * <p>Read a fully-formed array of doubles from the JSON parser. If given {@code nextToken}
     * is true, then current token will be updated after reading the whole object.</p>
     *
     * <pre>
     * <code> {@code
     * "coordinates": {
     *      "length": 625,
     *      "values": [
     *          52.4582820368998,
     *          53.4543137341916,
     *          ....
     *      ]
     * }}</code>
     * </pre>
     *
     * @param nextToken If set to true, then token will be updated after finishing reading the object.
     * @return the read object.
     * @throws JsonParseException
     * 1. If current token is not {@link JsonToken#VALUE_NULL} nor {@link JsonToken#START_OBJECT}.
     * 2. If the value after the length is not {@link JsonToken#START_ARRAY}.
     * @throws IOException cannot close the stream.
     *
     * @see JsonParser
     */
    public double[] getDoubleArray(boolean nextToken)
    throws JsonParseException, IOException {
        double [] values = null;

        JsonToken cur = getCurrentToken();
        if (cur == JsonToken.VALUE_NULL) {
            if (nextToken) {
                nextValue();
            }
        } else if (cur == JsonToken.START_OBJECT) {
            // The object's first value is the length and its second the values array; the field
            // names are not checked.
            nextValue();
            final int length = getIntValue(true);
            if (length < 0) {
                throw new BadJsonableException("Array length cannot be negative: " + length);
            }
            if (getCurrentToken() == JsonToken.START_ARRAY) {
                nextValue();
                // Capacity starts at no more than 16 and doubles up to the declared length, so a
                // large declared length allocates nothing until values arrive. For length 625: 16,
                // 32, 64, 128, 256, 512, 625. The long product keeps the doubling from overflowing
                // int.
                double[] read = new double[Math.min(length, 16)];
                int count = 0;
                while (count < length && getCurrentToken() != JsonToken.END_ARRAY) {
                    if (count == read.length) {
                        read = Arrays.copyOf(read, (int) Math.min((long) length, read.length * 2L));
                    }
                    read[count++] = getDoubleValue(true);
                }
                // Fewer values than the declared length throws, so a truncated array is never
                // returned.
                if (count != length) {
                    throw new BadJsonableException(
                            "Array length " + length + " does not match values read: " + count);
                }
                values = read;
                // Move from END_ARRAY to the wrapper's END_OBJECT. Without nextToken the parser
                // rests there, as a creator expects.
                nextValue();
                if (nextToken) {
                    nextValue();
                }
            } else {
                throw new BadJsonableException(JsonToken.START_ARRAY, getCurrentToken());
            }
        } else {
            throw new BadJsonableException(JsonToken.START_OBJECT, cur);
        }

        return values;
    }

    /**
     * Same layout as getDoubleArray, but the values are flat and read two at a time. length counts
     * pairs. For example, length 2 with [1.0, 2.0, 3.0, 4.0] gives {{1.0, 2.0}, {3.0, 4.0}}.
     */
    public double [][] readCoordinateArray(boolean nextToken)
    throws JsonParseException, IOException {
        double [][] values = null;

        JsonToken cur = getCurrentToken();
        if (cur == JsonToken.VALUE_NULL) {
            if (nextToken) {
                nextValue();
            }
        } else if (cur == JsonToken.START_OBJECT) {
            // move object
            nextValue();
            final int length = getIntValue(true);
            if (length < 0) {
                throw new BadJsonableException("Array length cannot be negative: " + length);
            }
            if (getCurrentToken() == JsonToken.START_ARRAY) {
                // move ARRAY_START
                nextValue();
                double[][] read = new double[Math.min(length, 16)][];
                int count = 0;
                while (count < length && getCurrentToken() != JsonToken.END_ARRAY) {
                    if (count == read.length) {
                        read = Arrays.copyOf(read, (int) Math.min((long) length, read.length * 2L));
                    }
                    final double[] pair = new double[2];
                    pair[0] = getDoubleValue(true);
                    pair[1] = getDoubleValue(true);
                    read[count++] = pair;
                }
                if (count != length) {
                    throw new BadJsonableException(
                            "Array length " + length + " does not match values read: " + count);
                }
                values = read;
                // the current token is array of arrays, leave it at array end
                // and step outside, then leave it at the next object
                nextValue();
                if (nextToken) {
                    nextValue();
                }
            } else {
                throw new BadJsonableException(JsonToken.START_ARRAY, getCurrentToken());
            }
        } else {
            throw new BadJsonableException(JsonToken.START_OBJECT, cur);
        }

        return values;
    }

    /**
     * Returns null for a JSON null. It still advances when asked, so callers stepping through
     * fields keep their position.
     */
    public String getText(boolean nextToken)
    throws JsonParseException, IOException {
        String val = null;

        if (getCurrentToken() != JsonToken.VALUE_NULL) {
            val = getText();
        }

        if (nextToken) {
            nextValue();
        }
        return val;
    }

    /**
     * The text is parsed as HTML and trimmed; null stays null.
     */
    public Spanned getSpannedValue(boolean nextToken)
    throws JsonParseException, IOException {
        String text = getText(nextToken);
        return text == null ? null : TextUtils.trim(Html.fromHtml(text));
    }

    public boolean getBooleanValue(boolean nextToken)
    throws JsonParseException, IOException {
        boolean val = getBooleanValue();
        if (nextToken) {
            nextValue();
        }
        return val;
    }

    public int getIntValue(boolean nextToken)
    throws JsonParseException, IOException {
        int val = getIntValue();
        if (nextToken) {
            nextValue();
        }
        return val;
    }

    public long getLongValue(boolean nextToken)
    throws JsonParseException, IOException {
        long val = getLongValue();
        if (nextToken) {
            nextValue();
        }
        return val;
    }

    public double getDoubleValue(boolean nextToken)
    throws JsonParseException, IOException {
        double val = getDoubleValue();
        if (nextToken) {
            nextValue();
        }
        return val;
    }

    /**
     * The number is taken as milliseconds since the epoch, so 0 gives the epoch itself. A JSON
     * null gives null.
     */
    public java.util.Date getDateValue(boolean nextToken)
    throws JsonParseException, IOException {
        java.util.Date d = null;

        JsonToken cur = getCurrentToken();
        if (cur != JsonToken.VALUE_NULL) {
            final long val = getLongValue();
            d = new java.util.Date(val);
        }

        if (nextToken) {
            nextValue();
        }
        return d;
    }

    public <T extends Enum<T>> T getEnumValue(Class<T> type, boolean nextToken) 
    throws JsonParseException, IOException {
        T val = null;
        
        String name = getText();
        // An empty string is rejected rather than passed to the enum lookup.
        if (name.length() == 0) {
            throw new BadJsonableException("Enum value cannot be empty");
        }

        JsonToken cur = getCurrentToken();
        if (cur != JsonToken.VALUE_NULL) {
            val = EnumSerializer.of(type).deserialize(name);
        }

        if (nextToken) {
            nextValue();
        }

        return val;
    }

    public <T> T readValueAs(Class<T> type, boolean nextToken)
            throws JsonProcessingException, IOException {
        T t = null;
        // Tests the mirrored _currToken field, which nextValue keeps in step. Boxed numbers,
        // Boolean and Date are read directly. Date comes from epoch milliseconds, as in
        // getDateValue. Other types go to Jackson's own readValueAs.
        if (_currToken != JsonToken.VALUE_NULL) {
            if (type == Double.class) {
                t = type.cast(getDoubleValue(false));
            } else if (type == Float.class) {
                t = type.cast(getFloatValue());
            } else if (type == Integer.class) {
                t = type.cast(getIntValue(false));
            } else if (type == Long.class) {
                t = type.cast(getLongValue(false));
            } else if (type == Boolean.class) {
                t = type.cast(getBooleanValue(false));
            } else if (type == Date.class) {
                final long val = getLongValue(false);
                t = type.cast(new java.util.Date(val));
            } else {
                t = readValueAs(type);
            }
        }
        if (nextToken) {
            nextValue();
        }
        return t;
    }
}
