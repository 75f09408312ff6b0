/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * writes text-table records in a record file.
 */
package hec.heclib.dss;

import hec.io.TextContainer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes text tables: column labels and rows of text.
 */
public class HecDssText extends HecDataManager {

    /** The version of the record layout. */
    private static final int FORMAT = 1;

    /**
     * A handle on the default file.
     */
    public HecDssText() {
    }

    /**
     * Writes a text table under the container's pathname.
     *
     * @param text the table
     * @return 0 on success, negative on failure (see {@link #getLastError()})
     */
    public int write(TextContainer text) {
        String path = text.fullName == null || text.fullName.isBlank() ? pathname() : text.fullName;
        if (path.isBlank()) {
            return fail(-3, "no pathname for text");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(FORMAT);
            String[] labels = text.labels == null ? new String[0] : text.labels;
            out.writeInt(labels.length);
            for (String label : labels) {
                out.writeUTF(label == null ? "" : label);
            }
            String[][] rows = text.textTable == null ? new String[0][] : text.textTable;
            out.writeInt(rows.length);
            for (String[] row : rows) {
                out.writeInt(row == null ? 0 : row.length);
                for (int i = 0; row != null && i < row.length; i++) {
                    out.writeUTF(row[i] == null ? "" : row[i]);
                }
            }
        } catch (IOException e) {
            return fail(e);
        }
        return writeRecord(path, TEXT, bytes.toByteArray());
    }
}
