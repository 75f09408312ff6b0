/*
 * A Jackson serializer that writes each HecTime as one JSON string, the text returned by
 * getXMLDateTime(0).
 */
package hms.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import hec.heclib.util.HecTime;

import java.io.IOException;

public class HecTimeSerializer extends StdSerializer<HecTime> {
	/**
	 * The no-argument constructor passes a null handled type up to StdSerializer.
	 */
	public HecTimeSerializer() {
		this(null);
	}
	
	public HecTimeSerializer(Class type) {
		super(type);
	}
	
	public void writeTime(HecTime time, JsonGenerator jsonGenerator, SerializerProvider provider) throws IOException {
		jsonGenerator.writeString(time.getXMLDateTime(0));
	}

	@Override
	public void serialize(HecTime time, JsonGenerator jsonGenerator, SerializerProvider provider) throws IOException {
		writeTime(time, jsonGenerator, provider);
	}
}
