/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * the records of an open record file, selected by part and deleted.
 */
package hec.hecmath;

import hec.heclib.dss.CombinedDataManager;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The records of a file opened through a {@link CombinedDataManager}.
 */
public class DSSFile {

    /** The open file. */
    private final CombinedDataManager manager;

    /**
     * The records of an open file.
     *
     * @param manager the open file
     */
    public DSSFile(CombinedDataManager manager) {
        this.manager = manager;
    }

    /**
     * The pathnames of the records a selection picks, written as part letters and masks, such as
     * "F=RUN*" or "B=OUTLET, C=FLOW"; parts not named match anything, and "*" matches any text.
     *
     * @param selection the selection
     * @return the pathnames
     */
    public String[] getCatalogedPathnames(String selection) {
        DSSPathname mask = new DSSPathname("/*/*/*/*/*/*/");
        for (String term : selection.split(",")) {
            int eq = term.indexOf('=');
            if (eq < 1) {
                continue;
            }
            String value = term.substring(eq + 1).trim();
            switch (term.substring(0, eq).trim().toUpperCase(Locale.ROOT)) {
                case "A" -> mask.setAPart(value);
                case "B" -> mask.setBPart(value);
                case "C" -> mask.setCPart(value);
                case "D" -> mask.setDPart(value);
                case "E" -> mask.setEPart(value);
                case "F" -> mask.setFPart(value);
                default -> { }
            }
        }
        return manager.getCatalog(false, mask.getPathname());
    }

    /**
     * Deletes records.
     *
     * @param pathnames the records
     * @return the number of records deleted
     */
    public int delete(String[] pathnames) {
        HecDSSUtilities file = new HecDSSUtilities();
        file.setDSSFileName(manager.DSSFileName());
        int deleted = file.delete(new Vector<>(List.of(pathnames)));
        file.done();
        return deleted;
    }

    /**
     * Lets go of the file; the manager keeps it open until it is closed.
     */
    public void done() {
    }
}
