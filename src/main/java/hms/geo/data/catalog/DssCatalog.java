package hms.geo.data.catalog;

import java.util.Set;

/**
 * The grid records of a record file that hold the cells of some elements of a group.
 */
public class DssCatalog
{
    private final String file;
    private final String group;
    private final Set<String> ids;

    /**
     * @param file  the record file
     * @param group the group of the records, such as "discretization"
     * @param ids   the elements whose records are meant
     */
    DssCatalog(String file, String group, Set<String> ids)
    {
        this.file = file;
        this.group = group;
        this.ids = ids;
    }
}
