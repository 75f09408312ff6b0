package hms.geo.elevation;

import hms.geo.reach.ChannelSlope;
import hms.geo.reach.ElevationDrop;
import hms.geo.reach.Measure;
import hms.geo.reach.ReachLength;
import hms.geo.reach.Sinuosity;

import java.util.HashMap;
import java.util.Map;

import javax.measure.Unit;
import javax.measure.spi.SystemOfUnits;

import tech.units.indriya.AbstractUnit;
import tech.units.indriya.unit.Units;

/**
 * Builds an {@link ElevationRecord}.
 */
public class ElevationRecordBuilder
{
    Long id;
    String name;
    final Map<String, Measure> measures = new HashMap<>();

    /** @param id the feature id of the reach in the geometry file @return this builder */
    public ElevationRecordBuilder id(Long id)
    {
        this.id = id;
        return this;
    }

    /** @param name the reach's name @return this builder */
    public ElevationRecordBuilder name(String name)
    {
        this.name = name;
        return this;
    }

    /** @param length the reach's length @return this builder */
    public ElevationRecordBuilder length(ReachLength length)
    {
        return measure("length", length);
    }

    /** @param slope the reach's slope @return this builder */
    public ElevationRecordBuilder slope(ChannelSlope slope)
    {
        return measure("slope", slope);
    }

    /** @param drop the reach's drop @return this builder */
    public ElevationRecordBuilder drop(ElevationDrop drop)
    {
        return measure("drop", drop);
    }

    /** @param sinuosity the reach's sinuosity @return this builder */
    public ElevationRecordBuilder sinuosity(Sinuosity sinuosity)
    {
        return measure("sinuosity", sinuosity);
    }

    /**
     * @param system the unit system the measures were entered in; each measure carries its own
     *               unit, so the record keeps them as they are
     * @return this builder
     */
    public ElevationRecordBuilder unitSystem(SystemOfUnits system)
    {
        return this;
    }

    /**
     * @param name    one of {@link ElevationRecord#MEASURES}
     * @param measure its value, or null for none
     * @return this builder
     */
    public ElevationRecordBuilder measure(String name, Measure measure)
    {
        if (measure != null)
        {
            measures.put(name, measure);
        }
        return this;
    }

    /**
     * @return the record
     */
    public ElevationRecord build()
    {
        return new ElevationRecord(this);
    }

    /**
     * @param measure one of {@link ElevationRecord#MEASURES}
     * @return the unit the measure is stored in: metres, or none
     */
    public static Unit<?> storedUnit(String measure)
    {
        return switch (measure)
        {
            case "slope", "sinuosity" -> AbstractUnit.ONE;
            default -> Units.METRE;
        };
    }

    /** A measure that was not taken: NaN in its stored unit. */
    static Measure notMeasured(String measure)
    {
        return new Measure(Double.NaN, storedUnit(measure));
    }
}
