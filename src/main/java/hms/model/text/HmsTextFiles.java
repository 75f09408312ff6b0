package hms.model.text;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import hms.util.ParameterLine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static method needed to work with HEC-HMS Text Files
 *
 */
public final class HmsTextFiles {

    private static final Logger LOG = Logger.getLogger(HmsTextFiles.class.getName());

    /**
     * Private Constructor
     */
    private HmsTextFiles() {
    }

    /**
     * Read HMS Text File with detected character set
     *
     * @param fileName file name
     * @return List of text sections
     */
    public static List<TextSection> readSections(String fileName) {

        Path path = Path.of(fileName);
        // A missing path or a directory yields an empty list instead of an exception.
        if (!Files.isRegularFile(path) || Files.notExists(path)) {
            return Collections.emptyList();
        }
        // On a read error this is an empty array, which decodes to no lines and so to an empty
        // list.
        byte[] bytes = readBytes(path);
        Charset charset = detectCharset(bytes);
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new ByteArrayInputStream(bytes), charset))) {

            // Blank lines and lines without a colon become null in parseLine and are dropped here,
            // before grouping.
            return groupSections(reader.lines().map(HmsTextFiles::parseLine)
                    .filter(Objects::nonNull).toList());
        } catch (IOException e) {
            LOG.log(Level.WARNING, e, () -> "Error reading HMS Text File: " + fileName);
        }
        return Collections.emptyList();
    }

    /**
     * Open text file for reading with detected character set
     *
     * @param file file to read
     * @return Buffered Reader with detected character set, or default if
     * detection failed
     * @throws IOException I/O exception
     */
    public static BufferedReader openReader(File file) throws IOException {

        // The whole file is read into memory and the stream is closed before returning, so the
        // reader works on the copied bytes, not on the file.
        try (FileInputStream stream = new FileInputStream(file)) {
            byte[] bytes = stream.readAllBytes();
            Charset charset = detectCharset(bytes);
            return new BufferedReader(
                    new InputStreamReader(new ByteArrayInputStream(bytes), charset));
        }
    }

    /**
     * Open text file for reading with detected character set
     *
     * @param fileName file name to read
     * @return Buffered Reader with detected character set or default
     * @throws IOException I/O exception
     */
    public static BufferedReader openReader(String fileName) throws IOException {
        return openReader(new File(fileName));
    }

    /**
     * Open file for writing using UTF-8. This method overwrites an existing file.
     *
     * @param file file to write
     * @return Buffered Writer
     * @throws FileNotFoundException file error
     */
    public static BufferedWriter openWriter(File file) throws FileNotFoundException {
        return openWriter(file, false);
    }

    /**
     * Open file for writing using UTF-8.
     *
     * @param file   file to write to
     * @param append append to existing file if true
     * @return Buffered Writer
     * @throws FileNotFoundException file error
     */
    private static BufferedWriter openWriter(File file, boolean append) throws FileNotFoundException {

        return new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(file, append), StandardCharsets.UTF_8));
    }

    /**
     * Open file for writing using UTF-8.
     *
     * @param file file to write
     * @return print writer
     * @throws FileNotFoundException file error
     */
    public static PrintWriter openPrintWriter(File file) throws FileNotFoundException {
        // PrintWriter write methods do not throw IOException; callers must use checkError to see a
        // failure.
        return new PrintWriter(openWriter(file, false));
    }

    private static boolean isValidUtf8(byte[] bytes) {

        // REPORT makes bad byte sequences throw instead of being replaced, so any malformed input
        // counts as not UTF-8.
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);

        try {
            decoder.decode(ByteBuffer.wrap(bytes));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    private static boolean isAscii(byte[] bytes) {
        for (byte b : bytes) {
            // Java bytes are signed, so any byte of 0x80 or above is negative and not ASCII. An
            // empty array counts as ASCII.
            if (b < 0) {
                return false;
            }
        }
        return true;
    }

    private static byte[] readBytes(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            LOG.log(Level.WARNING, e, () -> "Error reading bytes of HMS Text File: " + path);
        }
        return new byte[0];
    }

    private static Charset detectCharset(byte[] bytes) {
        // Pure ASCII reads the same in UTF-8, so the detector is skipped; this also covers an
        // empty file.
        if (isAscii(bytes)) {
            return StandardCharsets.UTF_8;
        }
        CharsetDetector detector = new CharsetDetector();
        detector.setText(bytes);
        CharsetMatch match = detector.detect();
        // The detector can find no match; strictly valid UTF-8 is then preferred over the platform
        // default.
        if (match == null) {
            return isValidUtf8(bytes) ? StandardCharsets.UTF_8 : Charset.defaultCharset();
        }
        // The detector may name a charset this JVM lacks, so the name is resolved with a fallback.
        return charsetForName(match.getName());
    }

    /**
     * Resolves a charset from a CharsetDetector match name. A name the local
     * JVM cannot resolve falls back to the platform default rather than
     * throwing.
     *
     * @param name detected charset name
     * @return Charset named by name, or the platform default charset if the name
     * is unsupported
     */
    static Charset charsetForName(String name) {
        try {
            return Charset.forName(name);
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            LOG.log(Level.WARNING, e, () ->
                    "Detected charset '" + name + "' is not supported by this JVM; falling back to the platform default charset");
            return Charset.defaultCharset();
        }
    }

    // Each "End" line closes a section made of the lines before it
    private static List<TextSection> groupSections(
            List<ParameterLine> lines) {

        List<TextSection> sections = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < lines.size(); i++) {
            // Only an exact, case-sensitive key "End" closes a section. Keys [A, B, End, C, End,
            // D] give sections [A, B] and [C]. D comes after the last End and is dropped. Two End
            // lines in a row give an empty section.
            if (lines.get(i).getKey().equals("End")) {
                sections.add(TextSection.of(lines.subList(start, i)));
                start = i + 1;
            }
        }
        return sections;
    }

    private static ParameterLine parseLine(String line) {

        if (line == null || line.isBlank()) {
            return null;
        }

        // Only the first colon splits, so "Time: 12:00" gives key "Time" and value "12:00".
        int i = line.indexOf(":");
        if (i == -1) {
            LOG.info("Unsupported Line Format");
            return null;
        }
        String key = line.substring(0, i).trim();
        String value = line.substring(i + 1).trim();
        return ParameterLine.of(key, value);
    }

}
