package hms.model.met.pressure;

import hms.model.basin.SubbasinCell;

import java.util.List;

/**
 * What the gridded pressure method fills for one record: the record's pressure component and the
 * basin components whose cells are averaged into it.
 */
class FillActions {

    /** The record's pressure component. */
    final PressureSourceBase source;
    /** The basin components; empty for a record that takes the cell at its own location. */
    final List<SubbasinCell> entries;

    /**
     * @param source the record's pressure component
     * @param entries the basin components
     */
    FillActions(PressureSourceBase source, List<SubbasinCell> entries) {
        this.source = source;
        this.entries = entries;
    }
}
