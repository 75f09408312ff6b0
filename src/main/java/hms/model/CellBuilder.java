package hms.model;

import hms.model.basin.identifier.Identifier;

/**
 * Collects the values of a GridCell: the grid index that identifies the cell and the least and
 * greatest values found in it.
 */
public class CellBuilder {

    Identifier index;
    double minValue = Double.NaN;
    double maxValue = Double.NaN;
}
