package hms.fileio;

import java.io.BufferedReader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A source of tabular data from CSV files. The file must contain headers. Blank lines are skipped,
 * and cells missing from the end of a row are read as empty.
 */
public class CsvSource extends TabularReader {

    /**
     * Any exception while reading is logged and the list built so far is returned. Records are
     * only added after all lines are read, so this is usually empty.
     */
    private static final Logger logger = Logger.getLogger(CsvSource.class.getName());

    /** Cells of a row are separated by commas. */
    private final String delimiter = ",";

    // Use builder
    @SuppressWarnings("java:S1144")
    CsvSource(TabularReaderBuilder builder) {
        super(builder);
    }

    @Override
    public List<AttributeRecord> readRecords() {
        List<AttributeRecord> records = new ArrayList<>();

        Path file = Path.of(path);

        try (BufferedReader br = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Read the header
            String line = stripControlChars(br.readLine());
            // Splits on the delimiter only where an even number of double quotes follows, so
            // delimiters inside quoted cells stay in the cell. For example, a,"b,c",d gives a,
            // "b,c" and d, with the quotes kept. The delimiter is used as a regex, so regex
            // characters such as '|' must arrive escaped.
            String regex = delimiter + "(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
            // Without a limit, this drops trailing empty header names. Rows use -1 instead.
            String[] headers = line.split(regex);
            int columnCount = headers.length;

            // Initialize a list to store values for each column
            List<List<String>> columnValues = new ArrayList<>();
            for (int i = 0; i < columnCount; i++) {
                columnValues.add(new ArrayList<>());
            }

            // Read the rest of the lines and store values by column
            while ((line = br.readLine()) != null) {
                line = stripControlChars(line);
                // A blank line, such as one at the end of the file, holds no row.
                if (line.isEmpty()) {
                    continue;
                }
                // Keep trailing empty cells
                String[] values = line.split(regex, -1);
                // Cells past the header count are ignored; cells missing from a short row are empty.
                for (int i = 0; i < columnCount; i++) {
                    columnValues.get(i).add(i < values.length ? values[i] : "");
                }
            }

            // Determine the data type for each column
            String[] types = new String[columnCount];
            // Types are tried from narrowest to widest: integer, long, double, then string. Every
            // check skips empty cells, and an all-empty column is typed as string.
            for (int i = 0; i < columnCount; i++) {
                List<String> values = columnValues.get(i);
                if (allEmpty(values)) {
                    Array.set(types, i, "string");
                } else if (isIntegerColumn(values)) {
                    Array.set(types, i, "integer");
                } else if (isLongColumn(values)) {
                    Array.set(types, i, "long");
                } else if (isDoubleColumn(values)) {
                    Array.set(types, i, "double");
                } else {
                    Array.set(types, i, "string");
                }
            }

            // Create AttributeRecord objects for each row
            int rowCount = columnValues.get(0).size();
            // The row count comes from the first column. A file with only a header gives no
            // records.
            for (int i = 0; i < rowCount; i++) {
                List<FeatureAttribute> attributes = new ArrayList<>();
                for (int j = 0; j < columnCount; j++) {
                    String type = types[j];
                    String name = headers[j];
                    String value = normalizeValue(columnValues.get(j).get(i), type);
                    // Skip empty header names
                    if (name.isEmpty()) {
                        continue;
                    }
                    switch (type) {
                        // Specifically use these numeric types so that only proper types are
                        // returned
                        case "double" -> attributes.add(DoubleAttribute.of(name, Double.parseDouble(value)));
                        case "integer" -> attributes.add(IntAttribute.of(name, Integer.parseInt(value)));
                        // Parsed through BigDecimal so that scientific forms also work; for example,
                        // 1e10 gives 10000000000.
                        case "long" -> attributes.add(LongAttribute.of(name, new BigDecimal(value).longValueExact()));
                            // If it can't be converted to Number, it's a String
                        case "string" -> attributes.add(StringAttribute.of(name, value));
                        default -> throw new IllegalArgumentException("This attribute type is not recognized.");
                    }
                }
                records.add(AttributeRecord.builder().setAttributes(attributes).build());
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
        return records;
    }

    private boolean allEmpty(List<String> values) {
        return values.stream().allMatch(String::isEmpty);
    }

    private boolean isIntegerColumn(List<String> values) {
        for (String value : values) {
            if (!value.isEmpty()) {
                try {
                    Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Accepts longs too large for int, such as 3000000000. Scientific forms count only when they
     * give a whole number in range, so 1e10 counts as long but 2.5e0 does not.
     */
    private boolean isLongColumn(List<String> values) {
        for (String value : values) {
            if (!value.isEmpty()) {
                try {
                    // Handle scientific notation
                    if (value.matches("-?\\+?\\d*\\.?\\d+[eE][+-]?\\d+")) {
                        new BigDecimal(value).longValueExact();
                    } else {
                        Long.parseLong(value);
                    }
                } catch (NumberFormatException | ArithmeticException e) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isDoubleColumn(List<String> values) {
        for (String value : values) {
            if (!value.isEmpty()) {
                try {
                    Double.parseDouble(value);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Removes Unicode control, format, private-use, surrogate and unassigned characters, plus line
     * and paragraph separators. A leading byte-order mark is one example.
     */
    private static String stripControlChars(String s) {
        // Remove the Unicode characters that cause problems in parsing
        return s.replaceAll("[\\p{C}\\p{Zl}\\p{Zp}]", "");
    }

    /**
     * Empty cells in numeric columns become -9999 so that they still parse.
     */
    private static String normalizeValue(String value, String type) {
        // Set empty non-string values to -9999
        if (!type.equals("string") && value.isEmpty()) {
            return "-9999";
        }
        return value;
    }
}
