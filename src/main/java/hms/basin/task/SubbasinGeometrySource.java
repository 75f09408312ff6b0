/*
 * Subbasin version of GeometrySourceBase: it looks up subbasin geometry by name in the context's
 * geometry store, uses the context's subbasin layer source, reports SUBBASIN as its kind, and
 * accepts Polygon and MultiPolygon geometry types.
 */
package hms.basin.task;

import hms.geo.layer.LayerSource;
import hms.model.project.ElementType;

import java.util.Set;

import org.locationtech.jts.geom.Geometry;

/**
 * Supplies subbasin geometry.
 */
class SubbasinGeometrySource extends GeometrySourceBase {

    /**
     * Set.of makes this set immutable.
     */
    private static final Set<String> SUPPORTED_TYPES = Set.of("Polygon", "MultiPolygon");

    SubbasinGeometrySource(TaskContext ctx) {
        super(ctx);
    }

    /** Returns subbasin geometry for {@code name}. */
    @Override
    Geometry subbasinGeometry(String name) {
        return context.getGeometryStore().getGeometry(name, ElementType.SUBBASIN);
    }

    @Override
    LayerSource dataSource() {
        return context.getLayerSources().getSubbasinSource();
    }

    @Override
    ElementType geometryKind() {
        return ElementType.SUBBASIN;
    }

    @Override
    Set<String> supportedTypes() {
        return SUPPORTED_TYPES;
    }
}
