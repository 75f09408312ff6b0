package hms.model.text;

import hms.util.ParameterLine;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of an HMS text file: a header line such as "Gage: Outlet" followed by its
 * "Key: value" lines, up to the "End:" line that HmsTextFiles drops. Keys are looked up ignoring
 * case, and the header counts as one of the section's lines.
 */
public final class TextSection {

    private final ParameterLine header;
    private final List<ParameterLine> parameters;

    /**
     * Creates a section from its header and a copy of its parameter lines.
     */
    private TextSection(ParameterLine header, List<ParameterLine> parameters) {
        this.header = header;
        this.parameters = List.copyOf(parameters);
    }

    /**
     * Builds a section from its lines; the first line is the header. An empty list gives a section
     * whose header has an empty key and value.
     *
     * @param lines header then parameter lines
     * @return the section
     */
    public static TextSection of(List<ParameterLine> lines) {
        if (lines.isEmpty()) {
            return new TextSection(ParameterLine.of("", ""), List.of());
        }
        return new TextSection(lines.get(0), lines.subList(1, lines.size()));
    }

    /**
     * Builds a section from its lines; see of.
     *
     * @param lines header then parameter lines
     * @return the section
     */
    public static TextSection fromLines(List<ParameterLine> lines) {
        return of(lines);
    }

    /**
     * @return the header line
     */
    public ParameterLine getHeader() {
        return header;
    }

    /**
     * @return the key of the header line, which names the kind of section
     */
    public String getName() {
        return header.getKey();
    }

    /**
     * @return the lines after the header, in file order
     */
    public List<ParameterLine> getParameters() {
        return parameters;
    }

    /**
     * Finds the value of the first line, header included, whose key is one of the given keys. The
     * keys are tried in order, so the first one present wins.
     *
     * @param keys keys to look for
     * @return the value, or null when no line has any of the keys
     */
    public String get(String... keys) {
        for (String key : keys) {
            if (header.getKey().equalsIgnoreCase(key)) {
                return header.getValue();
            }
            for (ParameterLine line : parameters) {
                if (line.getKey().equalsIgnoreCase(key)) {
                    return line.getValue();
                }
            }
        }
        return null;
    }

    /**
     * @param key key to look for
     * @return the values of every line with the key, in file order
     */
    public List<String> getAll(String key) {
        List<String> values = new ArrayList<>();
        if (header.getKey().equalsIgnoreCase(key)) {
            values.add(header.getValue());
        }
        for (ParameterLine line : parameters) {
            if (line.getKey().equalsIgnoreCase(key)) {
                values.add(line.getValue());
            }
        }
        return values;
    }
}
