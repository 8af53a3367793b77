package com.amazon.geo.client.maps.util;

import android.text.Html;
import android.text.Spanned;

import com.amazon.geo.client.maps.GlobalJsonFactoryHolderJackson;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.util.JsonGeneratorDelegate;

/**
 * Maps-specific extension of the delegating JSON generator that provides
 * additional helper methods and allows application of classes implementing Jsonable.
 */
public class MapsJsonGenerator extends JsonGeneratorDelegate {
    /**
     * The tag to use with logging statements
     */
    private static final String TAG = MapsLog.getTag(MapsJsonGenerator.class);

    /**
     * Interface for objects that can report whether or not a task that is writing JSON is cancelled.
     */
    public interface TaskStatusProvider {
        /**
         * Whether or not the underlying task has been cancelled.
         * 
         * @return A boolean where true indicates that the task has been cancelled
         * and should abort writing content before the next object is written
         */
        boolean isCanceled();
    }

    /**
     * Current status provider, which may be null
     */
    private TaskStatusProvider mTaskStatusProvider;

    /**
     * Constructor.
     * 
     * @param base The JsonGenerator to delegate to.
     */
    public MapsJsonGenerator(final JsonGenerator base) {
        // Starts with no task status provider, so writeObject never cancels until one is set.
        super(base);
    }

    /**
     * Writes a {@link Jsonable} instance out to a target {@link OutputStream} using
     * the factory from {@link GlobalJsonFactoryHolderJackson}.
     * 
     * @param jsonable The object that should be written
     * @param output The OutputStream to write to
     * @param taskStatus TaskStatusProvider that will indicate if the destined task is
     * cancelled
     * 
     * @return A boolean value indicating if the write to the OutputStream was uninterrupted and
     * everything was written out properly (true), or the task was cancelled and
     * writing aborted early (false)
     * 
     * @throws IOException if there was an error writing to the OutputStream
     */
    public static boolean write(final Jsonable jsonable, final OutputStream output,
            final TaskStatusProvider taskStatus) throws IOException {
        try {
            // The outer finally closes output even if getting the factory or creating the
            // generator throws.
            final JsonFactory factory = GlobalJsonFactoryHolderJackson.getInstance()
                    .getJsonFactory();
            final MapsJsonGenerator jsonGen = new MapsJsonGenerator(
                    factory.createJsonGenerator(output));

            // Inject in the monitor, so that the write method can check to see if
            // the activity has been interrupted.
            jsonGen.setTaskStatusProvider(taskStatus);

            try {
                // Cancellation can hit mid-tree, so output may hold incomplete JSON when false is
                // returned.
                jsonGen.writeObject(jsonable);

            } catch (final CancellationException ce) {
                // Ignore the expired monitor and continue to close streams
                MapsLog.info(TAG, "Aborting write due to cancelation.");

                // Both finally blocks still run: the generator closes first, then the stream.
                return false;
            } finally {
                // Closed before output so that buffered content is flushed into a still-open
                // stream.
                jsonGen.close();
            }

        } finally {
            output.close();
        }

        return true;
    }

    /**
     * Sets a new TaskStatusProvider for this generator
     * 
     * @param provider The TaskStatusProvider to use with this JsonGenerator
     */
    public void setTaskStatusProvider(final TaskStatusProvider provider) {
        // Null turns off the cancellation check.
        mTaskStatusProvider = provider;
    }

    /**
     * Writes an array field to the output
     * 
     * @param name The name for this field
     * @param objects The object instances that make up the array content
     * 
     * @throws IOException if there's an error with writing to the OutputStream (such as if it's
     * closed)
     * @throws JsonGenerationException if the requested instances cannot be written using the
     * OutputStream 
     */
    public void writeArrayField(final String name, final Jsonable[] objects)
            throws JsonGenerationException, IOException {
        // A null array gives "name": null. Null elements become null entries, and each element
        // passes through writeObject and its cancellation check.
        writeFieldName(name);

        if (objects == null) {
            writeNull();
        } else {
            writeStartArray();
            for (final Jsonable jsonable : objects) {
                writeObject(jsonable);
            }
            writeEndArray();
        }
    }

    /**
     * Writes an array field to the output
     * 
     * @param name The name for this field
     * @param objects The object instances that make up the collection content
     * 
     * @throws IOException if there's an error with writing to the OutputStream (such as if it's
     * closed)
     * @throws JsonGenerationException if the requested instances cannot be written using the
     * OutputStream 
     */
    public void writeArrayField(final String name, final Collection<? extends Jsonable> objects)
            throws JsonGenerationException, IOException {
        writeFieldName(name);

        if (objects == null) {
            writeNull();
        } else {
            writeStartArray();
            for (final Jsonable obj : objects) {
                writeObject(obj);
            }
            writeEndArray();
        }
    }
    
    /**
     * Writes a specially typed array field to the output along with the field, enabling the 
     * JsonParser that reads this JSON output to pick up on the value and handle it appropriately
     * 
     * @param name The name for the field
     * @param objects The object instances that make up the collection content
     * 
     * @throws IOException if there's an error with writing to the OutputStream (such as if it's
     * closed)
     * @throws JsonGenerationException if the requested instances cannot be written using the
     * OutputStream 
     */
    public void writeTypedArrayField(final String name, 
            final Collection<? extends Jsonable> objects) 
                    throws JsonGenerationException, IOException {
        // Entries alternate class label and object in one flat array, so two elements give four
        // entries, such as ["class x.Foo", {...}, "class x.Bar", {...}]. Class.toString puts a
        // "class " prefix before the name. A null element gives null, null.
        writeFieldName(name);

        if (objects == null) {
            writeNull();
        } else {
            writeStartArray();
            for (final Jsonable obj : objects) {
                String objClass = null;
                if(obj != null) {
                    objClass = obj.getClass().toString();
                }
                writeString(objClass);
                writeObject(obj);
            }
            writeEndArray();
        }
    }

    /**
     * Writes an array field to the output
     * 
     * @param name The name for this field
     * @param values The number values to write as a series
     * 
     * @throws IOException if there's an error with writing to the OutputStream (such as if it's
     * closed)
     * @throws JsonGenerationException if the requested instances cannot be written using the
     * OutputStream 
     */
    public void writeArrayField(final String name, final double[] values) throws JsonGenerationException, IOException {
        // Written as an object holding a length and a values array, not as a bare array. {1.5, 2}
        // gives {"length":2,"values":[1.5,2.0]}, and an empty array gives length 0 with empty
        // values.
        if (values == null) {
            writeNullField(name);
        } else {
            writeObjectFieldStart(name);
            writeNumberField("length", values.length);
            writeArrayFieldStart("values");
            for (int i = 0; i < values.length; i++) {
                writeNumber(values[i]);
            }
            writeEndArray();
            writeEndObject();
        }
    }

    /**
     * Writes a coordinate array field to the output, where each entry holds a coordinate pair
     * 
     * @param name The name for this field
     * @param values The array instance to write to the output
     * 
     * @throws IOException if there's an error with writing to the OutputStream (such as if it's
     * closed)
     * @throws JsonGenerationException if the requested instances cannot be written using the
     * OutputStream 
     */
    public void writeCoordinateArrayField(final String name, final double[][] values) throws JsonGenerationException, IOException {
        // Pairs are flattened: length counts pairs, and values holds twice as many numbers.
        // {{1,2},{3,4}} gives length 2 and values [1.0,2.0,3.0,4.0]. Only indexes 0 and 1 of each
        // entry are written. A shorter entry throws ArrayIndexOutOfBoundsException, and a null
        // entry throws NullPointerException.
        if (values == null) {
            writeNullField(name);
        } else {
            writeObjectFieldStart(name);
            writeNumberField("length", values.length);
            writeArrayFieldStart("values");
            for (int i = 0; i < values.length; i++) {
                writeNumber(values[i][0]);
                writeNumber(values[i][1]);
            }
            writeEndArray();
            writeEndObject();
        }
    }

    /**
     * Writes an object with a specific name
     * 
     * @param name The name to use with the object field
     * @param obj The object instance to write to the output
     * 
     * @throws IOException if there's an error with writing to the OutputStream (such as if it's
     * closed)
     * @throws JsonGenerationException if the requested instance cannot be written using the
     * OutputStream 
     */
    public void writeObjectField(final String name, final Jsonable obj) throws JsonGenerationException,
            IOException {
        writeFieldName(name);
        // A null obj is written here without the cancellation check that writeObject makes.
        if (obj == null) {
            writeNull();
        } else {
            writeObject(obj);
        }
    }

    /**
     * Writes an object to the output
     * 
     * @param obj The object instance to write to the output
     * 
     * @throws IOException if there's an error with writing to the OutputStream (such as if it's
     * closed)
     * @throws JsonGenerationException if the requested instance cannot be written using the
     * OutputStream
     * @throws CancellationException If the task status provider reports that the task has been
     * cancelled
     */
    public void writeObject(final Jsonable obj) throws JsonGenerationException, IOException,
            CancellationException {
        // Checked before every object, including nested ones that toJson writes through this
        // generator, so a cancelled task stops at the next object boundary. CancellationException
        // is unchecked and propagates out through toJson.
        if (mTaskStatusProvider != null && mTaskStatusProvider.isCanceled()) {
            throw new CancellationException();
        }
        if (obj == null) {
            writeNull();
        } else {
            writeStartObject();
            // toJson writes only the fields; the enclosing braces come from here.
            obj.toJson(this);
            writeEndObject();
        }
    }

    /**
     * Writes a map to the output as an array of objects, each holding a "key" and a
     * "value" field.
     *
     * @param name The name to use with the map field
     * @param objects The map instance to write to the output
     * 
     * @throws IOException if there's an error with writing to the OutputStream (such as if it's
     * closed)
     * @throws JsonGenerationException if the requested instance cannot be written using the
     * OutputStream
     */
    public void writeMapField(final String name, final Map<String, String> objects)
            throws JsonGenerationException, IOException {

        // Each entry becomes {"key": k, "value": v} inside an array, in the map's key iteration
        // order. An empty map gives an empty array.
        if (objects == null) {
            writeNullField(name);
        } else {
            // Start by writing a new array and the new field name
            writeArrayFieldStart(name);

            // Enumerate key-value pairs from the map and write them
            final Set<String> propertyKeys = objects.keySet();
            for (final String key : propertyKeys) {

                // Start an entire object
                writeStartObject();

                // Write the key with name property
                writeStringField("key", key);

                // Write the value with the value property
                writeStringField("value", objects.get(key));

                // We're done being an object
                writeEndObject();
            }
            // We're done being an array, too
            writeEndArray();
        }
    }

    /**
     * Writes an enum field to the output
     * 
     * @param fieldName The name to use with the field
     * @param enumValue The enum value to write
     * 
     * @throws IOException if there's an error with writing to the OutputStream (such as if it's
     * closed)
     * @throws JsonGenerationException if the requested enum cannot be written using the
     * OutputStream
     */
    public void writeEnumField(final String fieldName, final Enum<?> enumValue)
            throws JsonGenerationException, IOException {
        if (enumValue == null) {
            writeNullField(fieldName);
        } else {
            // Uses toString, not name(), so an enum that overrides toString writes that text.
            writeStringField(fieldName, enumValue.toString());
        }
    }

    /**
     * Writes an integer field to the output
     * 
     * @param fieldName The name to use with the field
     * @param value The integer value to write
     * 
     * @throws IOException if there's an error with writing to the OutputStream (such as if it's
     * closed)
     * @throws JsonGenerationException if the requested value cannot be written using the
     * OutputStream
     */
    public void writeNumberField(final String fieldName, final Integer value)
            throws JsonGenerationException, IOException {
        if (value == null) {
            writeNullField(fieldName);
        } else {
            // Unboxing selects the base primitive overload instead of recursing into this one.
            writeNumberField(fieldName, value.intValue());
        }
    }

    /**
     * Writes a double field to the output.
     * 
     * @param fieldName The name to use with the field
     * @param value The double value to write
     * 
     * @throws IOException if there's an error with writing to the OutputStream (such as if it's
     * closed)
     * @throws JsonGenerationException if the requested value cannot be written using the
     * OutputStream
     */
    public void writeNumberField(final String fieldName, final Double value)
            throws JsonGenerationException, IOException {
        if (value == null) {
            writeNullField(fieldName);
        } else {
            // Unboxing selects the base double overload instead of recursing into this one.
            writeNumberField(fieldName, value.doubleValue());
        }
    }

    /**
     * Writes a Spanned field to the output. Implies that the Spanned object will be converted to
     * HTML and written as a string. The normal rules of converting Spanned instances to HTML
     * apply.
     * 
     * @param fieldName The name to use with the field
     * @param htmlStylized The stylized text that should be converted to HTML and written as a
     * string
     * 
     * @throws IOException if there's an error with writing to the OutputStream (such as if it's
     * closed)
     * @throws JsonGenerationException if the requested value cannot be written using the
     * OutputStream
     */
    public void writeSpannedField(final String fieldName, final Spanned htmlStylized)
            throws JsonGenerationException, IOException {
        if (htmlStylized == null) {
            writeNullField(fieldName);
        } else {
            // The HTML from Html.toHtml is written as a plain JSON string.
            writeStringField(fieldName, Html.toHtml(htmlStylized));
        }
    }
    
    /**
     * Writes a Date field to the output as a milliseconds-since-epoch number value.
     * 
     * @param fieldName The field name for the value
     * @param dateTime The Date instance to write milliseconds to
     * 
     * @throws IOException if there's an error with writing to the OutputStream (such as if it's
     * closed)
     * @throws JsonGenerationException if the requested value cannot be written using the
     * OutputStream
     */
    public void writeDateField(final String fieldName, final Date dateTime)
            throws JsonGenerationException, IOException {
        if (dateTime == null) {
            writeNullField(fieldName);
        } else {
            // Written as milliseconds since the epoch, so one second after the epoch writes 1000.
            writeNumberField(fieldName, dateTime.getTime());
        }
    }
}
