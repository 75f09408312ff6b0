/*
 * Small working replacement of the maker's data library, written from this project's callers:
 * copies and deletes records of a record file and compacts it.
 */
package hec.heclib.dss;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Copies records between files, deletes records and compacts a file. A time-series pathname
 * with an empty D part stands for every block of the series.
 */
public class HecDSSUtilities extends HecDataManager {

    /**
     * A handle on the default file.
     */
    public HecDSSUtilities() {
    }

    /**
     * The pathnames of all records.
     *
     * @param sorted true to sort them, see {@link #getCatalog(boolean, String)}
     * @return the pathnames
     */
    public String[] getPathnameList(boolean sorted) {
        return getCatalog(sorted, null);
    }

    /**
     * Copies records of this file into another file under the same pathnames.
     *
     * @param target the file to copy into
     * @param pathnames the records to copy
     * @return the number of records copied, -1 when nothing could be copied
     */
    public int copyRecordsFrom(HecDSSUtilities target, Vector<String> pathnames) {
        return copy(this, target, pathnames, pathnames);
    }

    /**
     * Copies records of this file into another file under new pathnames.
     *
     * @param target the file to copy into
     * @param pathnames the records to copy
     * @param newPathnames the pathname each is written under, by position
     * @return the number of records copied, -1 when nothing could be copied
     */
    public int copyRecordsFrom(HecDSSUtilities target, Vector<String> pathnames, Vector<String> newPathnames) {
        return copy(this, target, pathnames, newPathnames);
    }

    /**
     * Copies records of another file into this file under the same pathnames.
     *
     * @param source the file to copy from
     * @param pathnames the records to copy
     * @return the number of records copied, -1 when nothing could be copied
     */
    public int copyRecordsInto(HecDSSUtilities source, Vector<String> pathnames) {
        return copy(source, this, pathnames, pathnames);
    }

    /**
     * Deletes a record.
     *
     * @param pathname the record
     * @return the number of records deleted
     */
    public int delete(String pathname) {
        DssStore s = store(false);
        if (s == null) {
            return 0;
        }
        int deleted = 0;
        try {
            for (String name : expand(pathname)) {
                if (s.remove(name)) {
                    deleted++;
                }
            }
        } catch (IOException e) {
            fail(e);
        }
        return deleted;
    }

    /**
     * Deletes records.
     *
     * @param pathnames the records
     * @return the number of records deleted
     */
    public int delete(Vector<String> pathnames) {
        int deleted = 0;
        for (Object pathname : pathnames) {
            deleted += delete(String.valueOf(pathname));
        }
        return deleted;
    }

    /**
     * Compacts the file, dropping the space removed and replaced records left behind.
     */
    public void squeeze() {
        DssStore s = store(false);
        if (s == null) {
            return;
        }
        try {
            s.compact();
        } catch (IOException e) {
            fail(e);
        }
    }

    /**
     * The stored pathnames a pathname stands for: itself when stored, otherwise every block of a
     * time series whose D part is empty.
     */
    private List<String> expand(String pathname) {
        List<String> names = new ArrayList<>();
        DssStore s = store(false);
        try {
            if (s != null && s.get(pathname) != null) {
                names.add(pathname);
                return names;
            }
        } catch (IOException e) {
            fail(e);
            return names;
        }
        DSSPathname p = new DSSPathname(pathname);
        if (p.dPart().isBlank() && HecTimeSeriesBase.blockCode(p.ePart()) != 0) {
            p.setDPart("*");
            names.addAll(catalog(p.getPathname()));
        }
        return names;
    }

    /**
     * Copies records between files; the blocks of a series keep their D parts under the new
     * pathname.
     */
    private static int copy(HecDSSUtilities source, HecDSSUtilities target,
            List<String> pathnames, List<String> newPathnames) {
        DssStore from = source.store(false);
        DssStore to = target.store(true);
        if (from == null || to == null) {
            return -1;
        }
        int copied = 0;
        try {
            for (int i = 0; i < pathnames.size(); i++) {
                String newName = i < newPathnames.size() ? newPathnames.get(i) : pathnames.get(i);
                for (String name : source.expand(pathnames.get(i))) {
                    DSSPathname written = new DSSPathname(newName);
                    if (written.dPart().isBlank()) {
                        written.setDPart(new DSSPathname(name).dPart());
                    }
                    to.put(written.getPathname(), from.get(name));
                    copied++;
                }
            }
        } catch (IOException e) {
            return target.fail(e);
        }
        return copied == 0 && !pathnames.isEmpty() ? -1 : copied;
    }
}
