package hms.model.basin;

import hms.model.data.AnnualPattern;
import hms.model.data.UnitHydrographTable;
import hms.model.data.RatingTable;

/**
 * An entry for a data record that a basin model reads: a paired data source, linked data or a
 * rating table.
 */
public class DataEntry extends BasinEntry {

    private final String name;

    /**
     * @param basin the holder of the model
     * @param data the paired data
     */
    public DataEntry(BasinProxy basin, AnnualPattern data) {
        super(basin);
        name = data.getName();
    }

    /**
     * @param basin the holder of the model
     * @param data the linked data
     */
    public DataEntry(BasinProxy basin, UnitHydrographTable data) {
        super(basin);
        name = data.getName();
    }

    /**
     * @param basin the holder of the model
     * @param table the rating table
     */
    public DataEntry(BasinProxy basin, RatingTable table) {
        super(basin);
        name = table.getName();
    }

    @Override
    public String getName() {
        return name;
    }
}
