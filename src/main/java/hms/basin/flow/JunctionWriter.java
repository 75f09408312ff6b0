/*
 * Writes each junction as a point feature at its canvas position, with the junction's name in a
 * string attribute called "junction", and saves all features to one vector file in the given
 * coordinate reference system. The inputs come from JunctionWriterBuilder, which rejects missing
 * values.
 */
package hms.basin.flow;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;

import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSet;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.model.basin.Junction;

public class JunctionWriter
{
    private final List<Junction> junctions;

    private final String outputPath;

    private final String crs;

    JunctionWriter(final JunctionWriterBuilder builder)
    {
        super();
        this.junctions = builder.junctions;
        this.outputPath = builder.outputPath;
        this.crs = builder.crs;
    }

    public static JunctionWriterBuilder builder()
    {
        return new JunctionWriterBuilder();
    }

    public void write()
    {
        final var features = new ArrayList<SpatialFeature>();
        // Features follow the order of the junction list; an empty list still calls the vector
        // writer, with no features.
        junctions.forEach(junction ->
        {
            final double x = junction.getLocation().getCanvasX();
            final double y = junction.getLocation().getCanvasY();
            final var coordinate = new Coordinate(x, y);
            final var point = new GeometryFactory().createPoint(coordinate);
            final var nameAttr = StringAttribute.of("junction", junction.getName());
            features.add(SpatialFeature.builder().
                    withGeometry(point).
                    withAttribute(nameAttr).
                    build());

        });
        final var vectorWriter = VectorFileWriter.builder().
                setPath(outputPath).
                build();
        vectorWriter.write(FeatureSet.of(features, crs));
    }
}
