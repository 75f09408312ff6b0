package hms.geo.characteristics;

import hms.geo.reach.Measure;

/**
 * The characteristics of one subbasin from its terrain: the length and slope of its longest flow
 * path and the distance along it to the point nearest the centroid. A measure that was not taken
 * reads as NaN.
 */
public class SubbasinRecord
{
    private final Long id;
    private final String name;
    private final Measure length;
    private final Measure slope;
    private final Measure distance;

    SubbasinRecord(SubbasinRecordBuilder builder)
    {
        this.id = builder.id;
        this.name = builder.name;
        this.length = builder.length;
        this.slope = builder.slope;
        this.distance = builder.distance;
    }

    /**
     * @return a builder for a new record
     */
    public static SubbasinRecordBuilder builder()
    {
        return new SubbasinRecordBuilder();
    }

    /** @return the feature id of the subbasin in the geometry file, or null */
    public Long getId()
    {
        return id;
    }

    /** @return the subbasin's name */
    public String getName()
    {
        return name;
    }

    /** @return the length of the longest flow path */
    public Measure getLength()
    {
        return length;
    }

    /** @return the slope of the longest flow path */
    public Measure getSlope()
    {
        return slope;
    }

    /** @return the slope of the longest flow path, which the lag equations call its elevation term */
    public Measure getElevation()
    {
        return slope;
    }

    /** @return the distance along the longest flow path to the point nearest the centroid */
    public Measure getDistance()
    {
        return distance;
    }
}
