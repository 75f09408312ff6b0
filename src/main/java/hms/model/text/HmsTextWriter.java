package hms.model.text;

import hms.util.ParameterLine;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static method needed to work with HEC-HMS Text Files
 *
 */
public final class HmsTextWriter {

    private static final Logger LOG = Logger.getLogger(HmsTextWriter.class.getName());
    private static final ParameterLine END_MARKER = ParameterLine.of("End", "");

    /**
     * Private Constructor
     */
    private HmsTextWriter() {
    }

    /**
     * Write sections to a file encoded as UTF-8
     *
     * @param sections list of sections
     * @param fileName file name
     * @return true when the file was written, false when it could not be
     */
    public static boolean writeFile(List<TextSection> sections, String fileName) {
        try {
            // CREATE with TRUNCATE_EXISTING replaces any existing file whole. A write failure is
            // logged with its cause and returned, so a save can report it.
            Files.writeString(Path.of(fileName), toText(sections),
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.WRITE,
                    StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Failed to write to HMS Text File: " + fileName, e);
            return false;
        }
        return true;
    }

    /**
     * Render sections as HMS Text File content
     *
     * @param sections text sections
     * @return text
     */
    private static String toText(List<TextSection> sections) {

        List<String> texts = new ArrayList<>();
        for (TextSection section : sections) {
            texts.add(String.join("\n", sectionLines(section)));
        }
        // Sections are separated by one blank line and the text has no trailing newline, e.g. two
        // sections end with "End: \n\nH2\nEnd: ".
        return String.join("\n\n", texts);
    }

    /**
     * Render a single section as lines
     *
     * @param section text section
     * @return lines for section
     */
    private static List<String> sectionLines(TextSection section) {

        List<String> lines = new ArrayList<>();
        lines.add(formatLine(section.getHeader()));
        for (ParameterLine parameterLine : section.getParameters()) {
            // Parameters are indented five spaces under the header; the reader trims keys, so the
            // indent does not change them.
            lines.add("     " + formatLine(parameterLine));
        }
        // Written as "End: " with a trailing space; the reader trims it back to the key "End" that
        // closes a section.
        lines.add(formatLine(END_MARKER));
        return lines;
    }

    /**
     * Parameter line to string
     *
     * @param line ParameterLine
     * @return formatted line
     */
    private static String formatLine(ParameterLine line) {
        return line.getKey() + ": " + line.getValue();
    }

}
