/*
 * Serializes the exporter's object to the file at its path as indented XML through Jackson's
 * XmlMapper. Each call to export builds a fresh mapper, adds serializers for HEC time and map
 * types, angles, uncertainty parameters and GDAL spatial references, sets the output options, and
 * writes the file in one step.
 */
package hms.export;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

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
 * Writes the object to the file at the path as indented XML.
 */
public class XmlExporter extends Exporter {

    /**
     * Shared by every instance; receives the I/O failure at SEVERE level before it is rethrown.
     */
    private static Logger LOGGER = Logger.getLogger(XmlExporter.class.getName());

    XmlExporter(Builder builder) {
        super(builder);
    }

    @Override
    public void export() {
        final JacksonXmlModule xmlModule = new JacksonXmlModule();
        // Collections are written as repeated elements directly under their property, with no
        // extra wrapper element around them.
        xmlModule.setDefaultUseWrapper(false);
        final ObjectMapper mapper = new XmlMapper(xmlModule);

        //Add serializers for objects that the default object mapper cannot handle.
        final SimpleModule module = new SimpleModule();
        module.addSerializer(HecTime.class, new HecTimeSerializer());
        module.addSerializer(Angle.class, new AngleSerializer());
        module.addSerializer(UncertaintyParameter.class, new UncertaintyParameterSerializer());
        module.addSerializer(SpatialReference.class, new SpatialReferenceSerializer());
        module.addSerializer(WorldRect.class, new WorldRectSerializer());

        mapper.registerModule(module);
        mapper.findAndRegisterModules();
        // An object with no properties to write becomes an empty element instead of failing the
        // whole export.
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        // Null properties are left out of the XML entirely rather than written as empty elements.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // IOException is logged and rethrown unchecked, so the caller can tell the file was not
        // written.
        try {
            mapper.writerWithDefaultPrettyPrinter().writeValue(new File(path), object);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw new UncheckedIOException(e);
        }
    }
}
