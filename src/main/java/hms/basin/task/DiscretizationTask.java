/*
 * Writes the cells of every discretized subbasin of the model into one "discretization" layer at
 * the destination. Each such subbasin's cells are read from its own discretization file and
 * reprojected from that file's reference system into the project's, and the cell attributes are
 * kept only when the task was built with attributes. All features are gathered first and written
 * in one call, so a model with no discretized subbasin still gets an empty layer written.
 */
package hms.basin.task;

import hms.geo.discretization.DiscretizationElement;
import hms.geo.discretization.query.DiscretizationQuery;
import hms.geo.transform.CoordinateTransformer;
import hms.fileio.SpatialFeature;
import hms.fileio.FeatureSet;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.model.basin.Subbasin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.locationtech.jts.geom.Geometry;

public class DiscretizationTask extends LayerTask {

	DiscretizationTask(LayerTaskBuilder builder) {
		super(builder);
	}

	@Override
	public void run() {
		String projectCRS = basin.getNodeSource().getProjectName();
		List<Subbasin> elements = basin.getSubbasins();

		List<SpatialFeature> features = new ArrayList<>();
		for (Subbasin elem : elements) {
			// A subbasin that is not discretized has no cells. A discretized one's cells stand in
			// its discretization's file: the basin's geometry file for a grid, its mesh file for a mesh.
			if (!elem.isDiscretized()) {
				continue;
			}
			DiscretizationQuery query = DiscretizationQuery.builder()
				.forElement(elem.getName())
				.forLayer("discretization")
				.inFile(elem.getDiscretization().getFilePath())
				.build();
			String discretizationCrs = query.getSpatialReference();
			// The transformer is built and closed once per subbasin, because each discretization
			// file reports its own reference system.
			try (CoordinateTransformer ct = CoordinateTransformer.builder()
				.from(discretizationCrs)
				.to(projectCRS)
				.build()) {

				for (DiscretizationElement discretizationElement : query.getElements()) {
					Geometry geometry = ct.transform(discretizationElement.getGeometry());
					// With the flag off, each feature carries only its geometry and an empty
					// attribute list.
					List<StringAttribute> attributes = withAttributes
						? discretizationElement.getAttributes()
						: Collections.emptyList();
					features.add(SpatialFeature.builder()
						.withGeometry(geometry)
						.withAttributes(attributes)
						.build()
					);
				}
			}
		}

		// The project's reference system name tags the whole set, matching the reprojected
		// geometries.
		FeatureSet fs = FeatureSet.of(features, projectCRS);
		VectorFileWriter.builder()
			.setPath(destination.toString())
			.setLayerName("discretization")
			.build().write(fs);
	}
}
