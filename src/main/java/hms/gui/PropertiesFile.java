package hms.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

/**
 * Reads and writes the properties files in which windows keep the user's last choices.
 */
final class PropertiesFile {

   /**
    * Not created: the class holds only static helpers.
    */
   private PropertiesFile() {
   }

   /**
    * Read a properties file.
    *
    * @param path the file
    * @return the properties, or empty where the file doesn't exist yet
    * @throws IOException where the file exists but can't be read
    */
   static Optional<Properties> loadProperties(Path path) throws IOException {
      if (!Files.isRegularFile(path)) {
         return Optional.empty();
      }
      Properties props = new Properties();
      try (InputStream in = Files.newInputStream(path)) {
         props.load(in);
      }
      return Optional.of(props);
   }

   /**
    * Write a properties file, making its folder where it is missing.
    *
    * @param path the file
    * @param props the properties
    * @param comment the comment written at the top of the file
    * @throws IOException where the file can't be written
    */
   static void saveProperties(Path path, Properties props, String comment) throws IOException {
      Path folder = path.toAbsolutePath().getParent();
      if (folder != null) {
         Files.createDirectories(folder);
      }
      try (OutputStream out = Files.newOutputStream(path)) {
         props.store(out, comment);
      }
   }
}
