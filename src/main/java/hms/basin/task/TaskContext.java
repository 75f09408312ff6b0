package hms.basin.task;

import hms.geo.layer.LayerSource;
import hms.model.project.ElementType;

import org.locationtech.jts.geom.Geometry;

/**
 * What a geometry export reads from the task's settings: the geometry of the basin model's
 * elements and the layers that hold it.
 */
interface TaskContext {

	/**
	 * @return the geometry of the model's elements
	 */
	GeometryStore getGeometryStore();

	/**
	 * @return the layers of the model's geometry
	 */
	LayerSources getLayerSources();

	/**
	 * The geometry of a model's elements, by name and kind.
	 */
	interface GeometryStore {
		/**
		 * @param name the element's name
		 * @param type the element's kind
		 * @return its geometry, or null when the model has no such element
		 */
		Geometry getGeometry(String name, ElementType type);
	}

	/**
	 * The layers that hold the geometry of each kind of element.
	 */
	interface LayerSources {
		/** @return the layer of the subbasins */
		LayerSource getSubbasinSource();

		/** @return the layer of the reaches */
		LayerSource getReachSource();
	}
}
