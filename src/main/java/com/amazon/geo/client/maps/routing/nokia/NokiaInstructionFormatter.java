package com.amazon.geo.client.maps.routing.nokia;

import android.text.Html;
import android.text.Spanned;

import com.amazon.geo.client.maps.util.MapsLog;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A helper class for converting route instructions to Spanned format, with the appropriate HTML
 * formatting.
 */
public class NokiaInstructionFormatter {
    /** Log tag for this class. */
    private static final String TAG = MapsLog.getTag(NokiaInstructionFormatter.class);

    /** Format wrapping an instruction in a root element for parsing. */
    private static final String ROOT_TAGS = "<root>%s</root>";

    /** span tag (part of the instruction tag value). */
    private static final String SPAN_TAG = "span";

    /** class attribute (part of the distance description tag). */
    private static final String CLASS_ATTRIBUTE = "class";

    /** distance-description attribute value (part of the distance description tag). */
    private static final String DISTANCE_DESCRIPTION_ATTRIBUTE_VALUE = "distance-description";

    /** XML parser instance. */
    private XmlPullParser mParser;

    /**
     * Constructor.
     */
    public NokiaInstructionFormatter() {
        // If creation fails, mParser stays null and removeDistanceSpan returns instructions
        // unchanged. The single parser is reused, so one instance should not format instructions
        // concurrently.
        try {
            mParser = XmlPullParserFactory.newInstance().newPullParser();
        } catch (XmlPullParserException e) {
            MapsLog.warn(TAG, "Error creating parser.", e);
        }
    }

    /**
     * Formats the given HTML-formatted instruction and returns the result. Removes the distance
     * from the instruction, if present.
     * @param htmlInstr An HTML-formatted string. Must not be null.
     * @return The formatted instruction.
     */
    public Spanned formatHtml(String htmlInstr) {
        String instr = removeDistanceSpan(htmlInstr);
        // If stripping leaves nothing, for example when the instruction held only the distance
        // span, the original text is shown instead of an empty one.
        if (instr == null || instr.isEmpty()) {
            instr = htmlInstr;
        }
        return Html.fromHtml(instr);
    }

    /**
     * Removes the distance span from provided instruction.
     * @param htmlInstr An instruction. Must not be null.
     * @return An instruction without the distance span, or an original instruction if a span could
     *      not be found or an error occurred.
     */
    private String removeDistanceSpan(String htmlInstr) {
        if (mParser != null) {
            try {
                // The wrapper gives the fragment the single root element XML parsing requires; an
                // instruction with several top-level nodes or bare text would otherwise fail to
                // parse.
                String trimmedInstruction = String.format(ROOT_TAGS, htmlInstr);
                mParser.setInput(new StringReader(trimmedInstruction));
                // -1 means outside the distance span. Otherwise it holds the depth of the span's
                // start tag, so a nested span closing inside it does not end the skipping early.
                int distanceTagDepth = -1;
                int event = mParser.getEventType();
                StringBuilder built = new StringBuilder(htmlInstr.length());
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG && distanceTagDepth < 0) {
                        if (mParser.getName().equalsIgnoreCase(SPAN_TAG)) {
                            if (DISTANCE_DESCRIPTION_ATTRIBUTE_VALUE
                                    .equalsIgnoreCase(mParser.getAttributeValue(null,
                                    CLASS_ATTRIBUTE))) {
                                distanceTagDepth = mParser.getDepth();
                            }
                        }
                    } else if (event == XmlPullParser.END_TAG && distanceTagDepth >= 0) {
                        if (mParser.getDepth() == distanceTagDepth &&
                                mParser.getName().equalsIgnoreCase(SPAN_TAG)) {
                            distanceTagDepth = -1;
                        }
                    } else if (event == XmlPullParser.TEXT && distanceTagDepth < 0) {
                        // Only text outside the distance span is kept and every tag is dropped, so
                        // the result carries no markup.
                        built.append(mParser.getText());
                    }
                    event = mParser.next();
                }
                htmlInstr = built.toString().trim();
            } catch (XmlPullParserException e) {
                // On a parse error htmlInstr still holds the original instruction, which is
                // returned unchanged.
                MapsLog.warn(TAG, "Error parsing instruction.", e);
            } catch (IOException e) {
                MapsLog.warn(TAG, "IO error while parsing instruction.", e);
            }
        }
        return htmlInstr;
    }
}
