/*
 * Holds one bookmark's stored attributes and converts them to and from JSON with Jackson's
 * streaming parser and generator. A static table maps each JSON field name to a FieldMapper: its
 * parse sets one property from the value token the parser is on, and its generate writes that
 * property back. parse walks the fields of one object and hands each to parseField. Names with no
 * mapper are kept as raw trees in compatibleDataSet, so generate writes them out again and fields
 * this class does not model survive a round trip. generate runs every mapper in the table's hash
 * order, so output field order is not the declaration order.
 */
package com.amazon.geo.client.maps.bookmarks.places;

import com.amazon.geo.client.maps.search.model.PlaceAddress;
import com.amazon.geo.client.maps.util.FieldMapper;
import com.amazon.geo.client.maps.util.JensonUtils;
import com.amazon.geo.client.maps.util.JsonMappable;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class BookmarksData implements JsonMappable{
	
    private String id;
    private String displayName;
    private String originalPlaceName;
    private String specialLocationId;
    private PlaceAddress address;
    private String bookmarkType;
    /**
     * Boxed so that null means the field was absent or null in the JSON.
     */
    private Long lastAccessed;
    private Long lastUpdated;  
    private Map<String,String> covers;
    private String lookupHandle;
    /**
     * Primitive, so it is 0 until set, and generate always writes it, 0 included.
     */
    private int bookmarkVersion;
    /**
     * Raw values of fields with no mapper, keyed by their JSON name. It stays null until the first
     * such field is parsed.
     */
    private Map<String, JsonNode> compatibleDataSet;

    public String getId()
    {
        return id;
    }

    public void setId(String value)
    {
        this.id = value;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String value)
    {
        this.displayName = value;
    }

    public String getOriginalPlaceName()
    {
        return originalPlaceName;
    }

    public void setOriginalPlaceName(String value)
    {
        this.originalPlaceName = value;
    }

    public String getSpecialLocationId()
    {
        return specialLocationId;
    }

    public void setSpecialLocationId(String value)
    {
        this.specialLocationId = value;
    }

    public PlaceAddress getAddress()
    {
        return address;
    }

    public void setAddress(PlaceAddress value)
    {
        this.address = value;
    }

    public String getBookmarkType()
    {
        return bookmarkType;
    }

    public void setBookmarkType(String value)
    {
        this.bookmarkType = value;
    }

    public Long getLastAccessed()
    {
        return lastAccessed;
    }

    public void setLastAccessed(Long value)
    {
        this.lastAccessed = value;
    }

    public Long getLastUpdated()
    {
        return lastUpdated;
    }

    public void setLastUpdated(Long value)
    {
        this.lastUpdated = value;
    }

    public Map<String, String> getCovers()
    {
        return covers;
    }

    public void setCovers(Map<String, String> value)
    {
        this.covers = value;
    }

    public String getLookupHandle()
    {
        return lookupHandle;
    }

    public void setLookupHandle(String value)
    {
        this.lookupHandle = value;
    }

    public int getBookmarkVersion() 
    {
    	return bookmarkVersion;
    }
    
    public void setBookmarkVersion(int version)
    {
    	this.bookmarkVersion = version;
    }
    
    /*
     * Code below is for json serializing/deserializing
     */
    
    private static final Map<String, FieldMapper<BookmarksData>> sFieldParsers;
    static {
        // Capacity 14 rounds up to 16 with a threshold of 12, which holds the 12 mappers below
        // without a resize.
        final HashMap<String, FieldMapper<BookmarksData>> tmpParsers = new HashMap<String, FieldMapper<BookmarksData>>(14);
        tmpParsers.put("id", new FieldMapper<BookmarksData>()
		{
			public void parse(JsonParser parser, BookmarksData result) throws IOException
			{
				// A JSON null leaves the property as it was instead of clearing it; the other
				// mappers follow the same pattern.
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
					result.setId(parser.getText());
			}
			
			public void generate(JsonGenerator a, BookmarksData result) throws IOException {
				a.writeStringField("id", result.getId());
			}
		});
        tmpParsers.put("displayName", new FieldMapper<BookmarksData>()
		{
			public void parse(JsonParser parser, BookmarksData result) throws IOException
			{
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
					result.setDisplayName(parser.getText());
			}
			
			public void generate(JsonGenerator a, BookmarksData result) throws IOException {
				a.writeStringField("displayName", result.getDisplayName());
			}
		});
        tmpParsers.put("originalPlaceName", new FieldMapper<BookmarksData>()
		{
			public void parse(JsonParser parser, BookmarksData result) throws IOException
			{
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
					result.setOriginalPlaceName(parser.getText());
			}

			public void generate(JsonGenerator a, BookmarksData result) throws IOException {
				a.writeStringField("originalPlaceName", result.getOriginalPlaceName());
			}
		});
        tmpParsers.put("specialLocationId", new FieldMapper<BookmarksData>()
		{
			public void parse(JsonParser parser, BookmarksData result) throws IOException
			{
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
					result.setSpecialLocationId(parser.getText());
			}

			public void generate(JsonGenerator a, BookmarksData result) throws IOException {
				a.writeStringField("specialLocationId", result.getSpecialLocationId());
			}			
		});
        tmpParsers.put("address", new FieldMapper<BookmarksData>()
		{
			public void parse(JsonParser parser, BookmarksData result) throws IOException
			{
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
					result.setAddress(new PlaceAddress(parser, false));
			}

			public void generate(JsonGenerator a, BookmarksData result) throws IOException {
				// The mapper writes the braces and the field name itself; JensonUtils.generate
				// fills in the address's members.
				a.writeFieldName("address");
				a.writeStartObject();
				JensonUtils.generate(a, result.getAddress());
				a.writeEndObject();
			}			
		});
        tmpParsers.put("bookmarkType", new FieldMapper<BookmarksData>()
        		{
        			public void parse(JsonParser parser, BookmarksData result) throws IOException
        			{
        				if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
        					result.setBookmarkType(parser.getText());
        			}
        			
        			public void generate(JsonGenerator a, BookmarksData result) throws IOException {
        				a.writeStringField("bookmarkType", result.getBookmarkType());
        			}			
        		});
        tmpParsers.put("lastAccessed", new FieldMapper<BookmarksData>()
		{
			public void parse(JsonParser parser, BookmarksData result) throws IOException
			{
				// getLongValue reads the current numeric token, and the result is boxed into the
				// Long property.
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
					result.setLastAccessed(parser.getLongValue());
			}
			
			public void generate(JsonGenerator a, BookmarksData result) throws IOException {
				a.writeNumberField("lastAccessed", result.getLastAccessed());
			}			
		});
        tmpParsers.put("lastUpdated", new FieldMapper<BookmarksData>()
		{
			public void parse(JsonParser parser, BookmarksData result) throws IOException
			{
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
					result.setLastUpdated(parser.getLongValue());
			}
			
			public void generate(JsonGenerator a, BookmarksData result) throws IOException {
				a.writeNumberField("lastUpdated", result.getLastUpdated());
			}					

		});
        tmpParsers.put("covers", new FieldMapper<BookmarksData>()
		{
			@Override
			public void parse(JsonParser parser, BookmarksData result) throws IOException 
			{
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
				{
					// covers must be a JSON object; an array or scalar value raises IOException
					// instead of being skipped.
					if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
					      throw new IOException("Expected BookmarksData.covers field to start with an object");
					 }

					HashMap<String, String> coversMap = new HashMap<String, String>();
					// Each pass starts on a FIELD_NAME token and ends on its value, so
					// {"a":"x","b":"y"} yields a->x and b->y. A repeated key keeps its last value,
					// and {} gives an empty map, not null.
					while (parser.nextToken() != JsonToken.END_OBJECT) {
						String keyName = parser.getText();
						parser.nextToken(); // move to value
						coversMap.put(keyName, parser.getText());
					}  

					result.setCovers(coversMap);
				}
				
			}
			
			public void generate(JsonGenerator a, BookmarksData result) throws IOException {
				Map<String, String> coversMap = result.getCovers();
				
				// When covers is null the field is omitted entirely rather than written as null.
				if (coversMap != null)
				{
					a.writeObjectFieldStart("covers");
					
					for(String key : coversMap.keySet())
					{
						a.writeStringField(key, coversMap.get(key));
					}
					
					a.writeEndObject();
				}
			}			
		});
        tmpParsers.put("lookupHandle", new FieldMapper<BookmarksData>()
		{
			public void parse(JsonParser parser, BookmarksData result) throws IOException
			{
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
				{
					result.setLookupHandle(parser.getText());
				}
			}
			
			public void generate(JsonGenerator a, BookmarksData result) throws IOException {
				a.writeStringField("lookupHandle", result.getLookupHandle());
			}					
		});
        tmpParsers.put("bookmarkVersion", new FieldMapper<BookmarksData>()
		{
			public void parse(JsonParser parser, BookmarksData result) throws IOException
			{
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
					result.setBookmarkVersion(parser.getIntValue());
			}
			
			public void generate(JsonGenerator g, BookmarksData result) throws IOException {
				g.writeNumberField("bookmarkVersion", result.getBookmarkVersion());
			}					
		});
        
        /*
         * Note: This parser gets triggered when deserializing a field that is not defined in the mapper.
         * The raw values are kept and written back out unchanged on generate.
         */
        tmpParsers.put("compatibleDataSet", new FieldMapper<BookmarksData>()
		{
			public void parse(JsonParser parser, BookmarksData result) throws IOException
			{
				if (parser.getCurrentToken() != JsonToken.VALUE_NULL)
				{
					if (result.compatibleDataSet == null)
						result.compatibleDataSet = new HashMap<String, JsonNode>();
					
					// The parser already sits on the value token, and getCurrentName still reports
					// the field name that owns it.
					String name = parser.getCurrentName();
					// Reads the whole value, nested or scalar, and leaves the parser on its last
					// token so parse's loop continues correctly. This needs an ObjectCodec on the
					// parser.
					JsonNode raw = parser.readValueAsTree();

					// A JSON field literally named compatibleDataSet also lands here, stored under
					// that same name.
					result.compatibleDataSet.put(name, raw);
				}
			}

			public void generate(JsonGenerator a, BookmarksData result) throws IOException
			{
				Map<String, JsonNode> dataSet = result.compatibleDataSet;
				
				// Each kept field is written back under its original name with its tree unchanged;
				// with none kept, nothing is written.
				if (dataSet != null && dataSet.size() > 0)
				{
					for(String key : dataSet.keySet())
					{
						JsonNode node = dataSet.get(key);
						a.writeFieldName(key);
						a.writeTree(node); 	
					}
				}
			}
		});        

        // Wrapped read-only because one table is shared by every instance.
        sFieldParsers = Collections.unmodifiableMap(tmpParsers);
    }
    
    @Override
	public void parseField(String fieldName, JsonParser parser, boolean skipUnknowns) throws IOException
	{
    	// Three routes: a known name goes to its mapper, an unknown one is either kept raw or
    	// skipped depending on skipUnknowns.
    	FieldMapper<BookmarksData> childParser = sFieldParsers.get(fieldName);
    	if (childParser != null)
    	{
    		childParser.parse(parser, this);
    	}
    	else if (!skipUnknowns)
    	{
    		// Keeps the unknown field by reusing the compatibleDataSet mapper, which reads the
    		// name from the parser rather than from fieldName.
    		FieldMapper<BookmarksData> childDataSet= sFieldParsers.get("compatibleDataSet");
    		childDataSet.parse(parser, this);
    	}
    	else
    	{
    		/*
    		 * If we're reading a field we don't recognize - chew through and ignore the objects
    		 */
    		
    		if (parser.getCurrentToken() == JsonToken.START_ARRAY || parser.getCurrentToken() == JsonToken.START_OBJECT)
				parser.skipChildren();
    	}	
	}   
	
	public void parse(JsonParser jsonParser) throws IOException
	{
		// Precondition: the parser is on the object's START_OBJECT. On return it is on the
		// matching END_OBJECT.
		JsonToken token = jsonParser.getCurrentToken();
		
		if (token != JsonToken.START_OBJECT)
		{
		      throw new IOException("Expected BookmarksData data to start with an object");
		}
		
		 // Each pass lands on a FIELD_NAME or the closing END_OBJECT. Every mapper must leave the
		 // parser on the last token of its value, or this loop would read into the value.
		 while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
		      String fieldName = jsonParser.getCurrentName();
		      jsonParser.nextToken(); // move to value		      

		      // Passing false means parse never discards a field; unknown ones always go to
		      // compatibleDataSet.
		      parseField(fieldName, jsonParser, false);

		 }
	}
	
	public void generate(JsonGenerator g) throws IOException
	{
		Set<String> keys = sFieldParsers.keySet();
		
		FieldMapper<BookmarksData> childParser;
		
		// Iterates the HashMap's keys, so the field order is fixed by hashing, not by the put
		// calls above.
		for(String key : keys)
		{
			childParser = sFieldParsers.get(key);
			// Each mapper decides whether to write anything; covers and compatibleDataSet may
			// write nothing.
			childParser.generate(g, this);
		}
		
	}
}
