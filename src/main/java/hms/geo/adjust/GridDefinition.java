package hms.geo.adjust;

import hms.met.adjust.InterpolationPoints;

import javax.measure.Unit;
import javax.measure.quantity.Length;

/**
 * The points an interpolation computes values for, the cell centres of a grid or the centroids of
 * elements, with the unit their coordinates are given in.
 */
public interface GridDefinition extends InterpolationPoints {

    /**
     * @return the unit of the points' coordinates, or null when they are geographic or their
     *         coordinate system is not known
     */
    Unit<Length> getUnit();
}
