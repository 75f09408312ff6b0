/*
 * Writes JAXB-annotated objects to XML files with schema validation, and reads them back. Failures
 * in both directions are logged rather than thrown: save then writes nothing more, and load
 * returns null.
 */
package hms.util;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.helpers.DefaultValidationEventHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.glassfish.jaxb.core.marshaller.MinimumEscapeHandler;
import org.xml.sax.SAXException;

public class XmlFile {
  private static final Logger logger = Logger.getLogger(XmlFile.class.getName());


  public static void save(String fileName, InputStream schema, Object document) {
    // A missing schema or document is logged as severe and nothing is written.
    if (schema == null) {
      logger.log(Level.SEVERE, "Schema not found");
      return;
    }

    if (document == null) {
      logger.log(Level.SEVERE, "No object to marshal/save");
      return;
    }

    try {
      Class<?> documentClass = document.getClass();
      File xmlFile = new File(fileName);
      JAXBContext context = JAXBContext.newInstance(documentClass);
      Marshaller marshaller = context.createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      // Only the characters that XML requires are escaped; all other characters are written as
      // given.
      marshaller.setProperty("org.glassfish.jaxb.characterEscapeHandler", MinimumEscapeHandler.theInstance);
      // The schema is read from the given stream and checked during marshalling, so a document
      // that does not match it is not written successfully.
      marshaller.setSchema(SchemaFactory.newDefaultInstance().newSchema(new StreamSource(schema)));

      // This handler ends the marshalling on a validation error or fatal error and lets warnings
      // pass; the resulting exception is logged below.
      marshaller.setEventHandler(new DefaultValidationEventHandler());
      marshaller.marshal(document, xmlFile);

    } catch (JAXBException | SAXException e) {
      logger.log(Level.SEVERE, e.getMessage());
    }
  }

  public static Object load(String fileName, Class<?> documentClass) {
    Object jaxbElement = null;

    try {
      Path path = Paths.get(fileName);
      // A missing file is first created empty, so a file is left on disk even when unmarshalling
      // fails.
      if (!Files.exists(path)) {
        Files.createFile(path);
      }
      JAXBContext context = JAXBContext.newInstance(documentClass);
      Unmarshaller unmarshaller = context.createUnmarshaller();
      File xmlFile = new File(fileName);
      jaxbElement = unmarshaller.unmarshal(xmlFile);
    } catch (JAXBException | IOException e) {
      // Any JAXB or IO failure is logged only as a warning, and the null set above is returned.
      logger.log(Level.WARNING, e.getMessage());
    }
    return jaxbElement;

  }

}
