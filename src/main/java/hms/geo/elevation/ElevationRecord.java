package hms.geo.elevation;

import hms.geo.reach.Measure;

import java.util.Map;

/**
 * What is known of one reach of a basin model from its terrain: its length, slope, drop and
 * sinuosity. A measure that was not taken reads as NaN.
 */
public class ElevationRecord
{
    /** The names of the measures, as the record keeps and stores them. */
    public static final String[] MEASURES = {
        "length", "slope", "drop", "sinuosity"
    };

    private final Long id;
    private final String name;
    private final Map<String, Measure> measures;

    ElevationRecord(ElevationRecordBuilder builder)
    {
        this.id = builder.id;
        this.name = builder.name;
        this.measures = Map.copyOf(builder.measures);
    }

    /**
     * @return a builder for a new record
     */
    public static ElevationRecordBuilder builder()
    {
        return new ElevationRecordBuilder();
    }

    /** @return the feature id of the reach in the geometry file, or null */
    public Long getId()
    {
        return id;
    }

    /** @return the reach's name */
    public String getName()
    {
        return name;
    }

    /**
     * @param measure one of {@link #MEASURES}
     * @return the measure, or null when it was not taken
     */
    public Measure get(String measure)
    {
        return measures.get(measure);
    }

    /**
     * The reach reports read the length of the reach under this name.
     *
     * @return the length of the reach, NaN when not measured
     */
    public Measure getElevation()
    {
        return orNaN("length");
    }

    /**
     * The reach reports read the slope of the reach under this name.
     *
     * @return the slope of the reach, NaN when not measured
     */
    public Measure getStorage()
    {
        return orNaN("slope");
    }

    /**
     * The normal-depth report reads the length of the reach under this name.
     *
     * @return the length of the reach, NaN when not measured
     */
    public Measure getMaxElevation()
    {
        return getElevation();
    }

    /**
     * The normal-depth report reads the slope of the reach under this name.
     *
     * @return the slope of the reach, NaN when not measured
     */
    public Measure getOpenArea()
    {
        return getStorage();
    }

    private Measure orNaN(String measure)
    {
        Measure value = measures.get(measure);
        return value != null ? value : ElevationRecordBuilder.notMeasured(measure);
    }
}
