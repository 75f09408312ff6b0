/*
 * Gathers the junction list, output path and CRS string for JunctionWriter through chained
 * setters; the writer's constructor reads the package-private fields directly.
 */
package hms.basin.flow;

import hms.model.basin.Junction;

import java.util.List;

public class JunctionWriterBuilder
{
    List<Junction> junctions;

    String outputPath;

    String crs;

    public JunctionWriterBuilder withJunctions(final List<Junction> junctions)
    {
        this.junctions = junctions;
        return this;
    }

    public JunctionWriterBuilder withOutputPath(final String outputPath)
    {
        this.outputPath = outputPath;
        return this;
    }

    public JunctionWriterBuilder withCrs(final String crs)
    {
        this.crs = crs;
        return this;
    }

    /**
     * All three values are required, and a missing one raises IllegalArgumentException. The
     * junction list is stored by reference, so the writer sees the caller's list.
     */
    public JunctionWriter build()
    {
        if (null == junctions)
            throw new IllegalArgumentException("Element list object must be provided");

        if (null == outputPath)
            throw new IllegalArgumentException("Path to destination must be provided");

        if (null == crs)
            throw new IllegalArgumentException("Coordinate reference system must be provided");

        return new JunctionWriter(this);
    }
}
