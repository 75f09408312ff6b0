package hms.sample;

import hms.model.ModelOption;
import hms.model.basin.identifier.IdentifierField;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The columns of the table a gridded method keeps its samples in: the name and the two indices
 * of each part, which form the key, then one column of values for each option of the method,
 * named by the option's description.
 */
public final class SampleSchema {

    /** The columns of the key, in the order statements bind them. */
    private static final IdentifierField[] KEY = {IdentifierField.ELEMENT_NAME, IdentifierField.INDEX_I, IdentifierField.INDEX_J};

    /** The options with a column of values, in column order. */
    private final ModelOption[] options;

    /**
     * @param options the options with a column of values, in column order
     */
    public SampleSchema(ModelOption[] options) {
        this.options = options.clone();
    }

    /**
     * @return the options with a column of values, in column order
     */
    public ModelOption[] getOptions() {
        return options.clone();
    }

    /**
     * @return the names of every column, the key first, separated by commas
     */
    public String getColumns() {
        return Stream.concat(Arrays.stream(KEY), Arrays.stream(options)).map(ModelOption::getDescription)
                .collect(Collectors.joining(", "));
    }

    /**
     * @return one placeholder for each column, separated by commas
     */
    public String getPlaceholders() {
        return String.join(", ", Collections.nCopies(KEY.length + options.length, "?"));
    }

    /**
     * @return the assignment of each value column from a placeholder, for the update of a row
     *     whose key exists
     */
    public String getUpdateAssignments() {
        return Arrays.stream(options).map(o -> o.getDescription() + " = ?").collect(Collectors.joining(", "));
    }

    /**
     * @return the definitions of every column: the key as text and whole numbers, the values as
     *     real numbers
     */
    public String getColumnDefinitions() {
        String key = KEY[0].getDescription() + " TEXT NOT NULL, " + KEY[1].getDescription() + " INTEGER NOT NULL, "
                + KEY[2].getDescription() + " INTEGER NOT NULL";
        return Stream.concat(Stream.of(key), Arrays.stream(options).map(o -> o.getDescription() + " REAL"))
                .collect(Collectors.joining(", "));
    }

    /**
     * @return the columns of the key, separated by commas
     */
    public String getPrimaryKey() {
        return Arrays.stream(KEY).map(ModelOption::getDescription).collect(Collectors.joining(", "));
    }
}
