/*
 * Writes an Angle to JSON as one bare number holding its decimal degrees, with serialize passing
 * each value straight to writeAngle.
 */
package hms.geo;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;

/**
 *Converts an Angle field to a JSON value.
 *
 */
public class AngleSerializer extends StdSerializer<Angle>
{
    public AngleSerializer()
    {
        this(null);
    }

    public AngleSerializer(Class t)
    {
        super(t);
    }

    public void writeAngle(Angle angle, JsonGenerator gen, SerializerProvider prov) throws IOException
    {
        // A cleared angle stores -Float.MAX_VALUE, so it is written as that number, not as null.
        gen.writeNumber(angle.getDegrees());
    }

    @Override
    public void serialize(Angle value, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
        Angle angle = value;
        writeAngle(angle, gen, provider);
    }
}
