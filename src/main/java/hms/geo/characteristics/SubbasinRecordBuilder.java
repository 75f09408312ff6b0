package hms.geo.characteristics;

import hms.geo.reach.Measure;

import javax.measure.spi.SystemOfUnits;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
 * Builds a {@link SubbasinRecord}; measures not given read as NaN.
 */
public class SubbasinRecordBuilder
{
    Long id;
    String name;
    Measure length = new Measure(Double.NaN, Units.METRE);
    Measure slope = new Measure(Double.NaN, AbstractUnit.ONE);
    Measure distance = new Measure(Double.NaN, Units.METRE);

    /** @param id the feature id of the subbasin @return this builder */
    public SubbasinRecordBuilder id(Long id)
    {
        this.id = id;
        return this;
    }

    /** @param name the subbasin's name @return this builder */
    public SubbasinRecordBuilder name(String name)
    {
        this.name = name;
        return this;
    }

    /** @param length the length of the longest flow path @return this builder */
    public SubbasinRecordBuilder length(Measure length)
    {
        this.length = length;
        return this;
    }

    /** @param slope the slope of the longest flow path @return this builder */
    public SubbasinRecordBuilder slope(Measure slope)
    {
        this.slope = slope;
        return this;
    }

    /** @param length the longest flow path's length, as {@link #length(Measure)} @return this builder */
    public SubbasinRecordBuilder longestLength(Measure length)
    {
        return length(length);
    }

    /** @param slope the longest flow path's slope, as {@link #slope(Measure)} @return this builder */
    public SubbasinRecordBuilder longestSlope(Measure slope)
    {
        return slope(slope);
    }

    /** @param distance the distance to the point nearest the centroid @return this builder */
    public SubbasinRecordBuilder centroidalLength(Measure distance)
    {
        this.distance = distance;
        return this;
    }

    /**
     * @param system the unit system the measures were entered in; each measure carries its own
     *               unit, so the record keeps them as they are
     * @return this builder
     */
    public SubbasinRecordBuilder units(SystemOfUnits system)
    {
        return this;
    }

    /**
     * @return the record
     */
    public SubbasinRecord build()
    {
        return new SubbasinRecord(this);
    }
}
