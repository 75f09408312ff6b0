/*
 * Feeds the shared geometry-source logic with reach data from the task's context: element geometry
 * is looked up under the reach kind, the layer comes from the reach source, and only LineString
 * and MultiLineString geometry types are accepted.
 */
package hms.basin.task;

import hms.geo.layer.LayerSource;
import hms.model.project.ElementType;

import java.util.Set;

import org.locationtech.jts.geom.Geometry;

/**
 * Supplies reach geometry.
 */
class ReachGeometrySource extends GeometrySourceBase {

    /**
     * Geometry type names accepted for reaches.
     */
    private static final Set<String> SUPPORTED_TYPES = Set.of("LineString", "MultiLineString");

    ReachGeometrySource(TaskContext ctx) {
        super(ctx);
    }

    /** Returns the reach geometry for {@code name}. */
    @Override
    Geometry subbasinGeometry(String name) {
        // Null when the model has no reach of this name, as the geometry store's contract gives.
        return context.getGeometryStore().getGeometry(name, ElementType.REACH);
    }

    @Override
    LayerSource dataSource() {
        return context.getLayerSources().getReachSource();
    }

    @Override
    ElementType geometryKind() {
        return ElementType.REACH;
    }

    @Override
    Set<String> supportedTypes() {
        return SUPPORTED_TYPES;
    }
}
