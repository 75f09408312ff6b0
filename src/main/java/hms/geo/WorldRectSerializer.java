/*
 * Writes a WorldRect to JSON as a single object with four number fields named n, s, e and w.
 * serialize passes each value to writeRect, which copies the rectangle's public fields across
 * unchanged.
 */
package hms.geo;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import hec.map.WorldRect;

import java.io.IOException;

/**
 *Writes a {@link WorldRect} as a JSON object with "n", "s", "e" and "w" fields.
 *
 */
public class WorldRectSerializer extends StdSerializer<WorldRect>
{
    public WorldRectSerializer()
    {
        this(null);
    }

    public WorldRectSerializer(Class t)
    {
        super(t);
    }

    public void writeRect(WorldRect rect, JsonGenerator gen, SerializerProvider prov) throws IOException
    {
        // The start and end calls must bracket the four field writes, or the generator emits an
        // unbalanced object.
        gen.writeStartObject();
        // Fields are always written in the fixed order n, s, e, w.
        gen.writeNumberField("n", rect.n);
        gen.writeNumberField("s", rect.s);
        gen.writeNumberField("e", rect.e);
        gen.writeNumberField("w", rect.w);
        gen.writeEndObject();
    }

    @Override
    public void serialize(WorldRect value, JsonGenerator gen, SerializerProvider provider) throws IOException
    {
        WorldRect rect = value;
        writeRect(rect, gen, provider);
    }
}
