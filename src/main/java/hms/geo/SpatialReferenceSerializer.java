/*
 * Serializes a GDAL SpatialReference for Jackson as one JSON string holding its well-known text,
 * so a coordinate system is written as plain text rather than as an object.
 */
package hms.geo;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

import org.gdal.osr.SpatialReference;

/**
 * Writes a {@link SpatialReference} as its well-known text.
 */
public class SpatialReferenceSerializer extends StdSerializer<SpatialReference>
{
    /** A serializer of spatial references. */
    public SpatialReferenceSerializer()
    {
        // Passing the class tells Jackson which type this serializer handles.
        super(SpatialReference.class);
    }

    @Override
    public void serialize(SpatialReference value, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
        gen.writeString(value.ExportToWkt());
    }
}
