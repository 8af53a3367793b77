// Stand-in for the device communication library's ObjectMapperFactory: the (Jackson) mapper that
// turns request and response bodies of a content type into objects and back.
package amazon.communication.serialize;

import org.codehaus.jackson.map.ObjectMapper;

public final class ObjectMapperFactory {
    public enum ContentType {
        JSON
    }

    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    private ObjectMapperFactory() {
    }

    public static ObjectMapper getObjectMapper(ContentType contentType) {
        return JSON_MAPPER;
    }
}
