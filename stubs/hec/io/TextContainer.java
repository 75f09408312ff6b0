/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the text-table record that flows between the code and the data files.
 */
package hec.io;

/**
 * A table of text with column labels, stored under a pathname.
 */
public class TextContainer {

    /** The record pathname, "/A/B/C/D/E/F/". */
    public String fullName = "";

    /** The column labels. */
    public String[] labels = new String[0];

    /** The table, one row per line. */
    public String[][] textTable = new String[0][];

    /**
     * Sets the pathname.
     *
     * @param fullName the pathname
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * Sets the column labels.
     *
     * @param labels the labels
     */
    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    /**
     * Sets the table.
     *
     * @param textTable the rows
     */
    public void setTextTable(String[][] textTable) {
        this.textTable = textTable;
    }
}
