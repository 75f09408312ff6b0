package hms.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 * Writes an uncertainty parameter for the JSON and XML exports: the parameter's internal name and
 * its value as text.
 */
public class UncertaintyParameterSerializer extends StdSerializer<UncertaintyParameter> {

    private static final long serialVersionUID = 1L;

    /**
     * Creates the serializer for the exporters' modules.
     */
    public UncertaintyParameterSerializer() {
        super(UncertaintyParameter.class);
    }

    @Override
    public void serialize(UncertaintyParameter parameter, JsonGenerator generator, SerializerProvider provider)
            throws IOException {
        generator.writeStartObject();
        generator.writeStringField("name", parameter.getOption().getInternalName());
        generator.writeStringField("value", parameter.getValue().toString());
        generator.writeEndObject();
    }
}
