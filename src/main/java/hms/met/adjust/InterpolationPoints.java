package hms.met.adjust;

import hms.geo.adjust.PointSet;

/**
 * The points an adjuster puts its adjustment back at, those the interpolated values are given
 * for.
 */
public interface InterpolationPoints extends PointSet {
}
