package hms.basin.task;

import hms.fileio.FeatureSet;
import hms.fileio.SpatialFeature;
import hms.fileio.StringAttribute;
import hms.fileio.VectorFileWriter;
import hms.geo.layer.LayerSource;
import hms.model.ModelElement;
import hms.model.project.ElementType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.locationtech.jts.geom.Geometry;

/**
 * Exports the geometry of one kind of element: each element of that kind whose geometry is of a
 * supported type becomes a feature named after it, written in the node source's project CRS.
 * Elements without geometry, or with geometry of another type, are left out.
 */
abstract class GeometrySourceBase extends LayerTask {

	/** The task's settings, which give the elements' geometry. */
	final TaskContext context;

	/**
	 * @param ctx the task's settings; it must be the builder that builds this task
	 */
	GeometrySourceBase(TaskContext ctx) {
		super((LayerTaskBuilder) ctx);
		this.context = ctx;
	}

	/**
	 * @param name an element's name
	 * @return the element's geometry, or null when it has none
	 */
	abstract Geometry subbasinGeometry(String name);

	/**
	 * @return the layer the geometry of this kind comes from
	 */
	abstract LayerSource dataSource();

	/**
	 * @return the kind of element exported
	 */
	abstract ElementType geometryKind();

	/**
	 * @return the geometry type names written; others are left out
	 */
	abstract Set<String> supportedTypes();

	@Override
	public void run() {
		List<SpatialFeature> features = new ArrayList<>();
		for (ModelElement element : basin.getElementsOfType(geometryKind())) {
			Geometry geometry = subbasinGeometry(element.getName());
			if (geometry != null && supportedTypes().contains(geometry.getGeometryType())) {
				features.add(SpatialFeature.builder()
					.setGeometry(geometry)
					.setAttributes(List.of(StringAttribute.of("name", element.getName())))
					.build());
			}
		}
		FeatureSet set = FeatureSet.of(features, basin.getNodeSource().getProjectName());
		VectorFileWriter.builder()
			.setPath(destination.toString())
			.setLayerName(layerName)
			.build().write(set);
	}
}
