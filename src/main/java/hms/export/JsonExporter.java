package hms.export;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import hec.heclib.util.HecTime;
import hec.map.WorldRect;

import hms.geo.Angle;
import hms.geo.AngleSerializer;
import hms.geo.SpatialReferenceSerializer;
import hms.geo.WorldRectSerializer;
import hms.model.UncertaintyParameterSerializer;
import hms.model.UncertaintyParameter;
import hms.util.HecTimeSerializer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.osr.SpatialReference;

/**
 * Writes the object to the file at the path as indented JSON.
 */
public class JsonExporter extends Exporter {

    private static Logger LOGGER = Logger.getLogger(JsonExporter.class.getName());


    JsonExporter(Builder builder) {
        super(builder);
    }

    @Override
    public void export() {
        final ObjectMapper mapper = new ObjectMapper();
        mapper.findAndRegisterModules();

        //Add serializers for objects that the default object mapper cannot handle.
        final SimpleModule module = new SimpleModule();
        // These custom serializers cover types the default mapper cannot handle.
        module.addSerializer(HecTime.class, new HecTimeSerializer());
        module.addSerializer(Angle.class, new AngleSerializer());
        module.addSerializer(UncertaintyParameter.class, new UncertaintyParameterSerializer());
        module.addSerializer(SpatialReference.class, new SpatialReferenceSerializer());
        module.addSerializer(WorldRect.class, new WorldRectSerializer());

        // Registered after findAndRegisterModules, so these serializers take precedence over any
        // discovered module for the same types.
        mapper.registerModule(module);
        // Objects with no serializable properties are written as {} instead of failing the whole
        // export.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // IOException is logged and rethrown unchecked, so the caller does not get a normal return
        // when no file was written.
        try {
            mapper.writerWithDefaultPrettyPrinter().writeValue(new File(path), object);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw new UncheckedIOException(e);
        }
    }
}
