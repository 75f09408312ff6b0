/*
 * Stand-in (stubs/) for the gridded-data import and conversion library: moves vector geometry
 * from one spatial reference system to another.
 */
package mil.army.usace.hec.vortex.geo;

import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;

/**
 * Reprojects geometry between two systems given as well-known text. Z values are kept as they
 * are.
 */
public final class Reprojector {

    private final Crs from;
    private final Crs to;

    private Reprojector(Builder builder) {
        this.from = Crs.parse(builder.from);
        this.to = Crs.parse(builder.to);
    }

    /**
     * @return a builder for a new reprojector
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * @param geometry geometry in the source system
     * @return a copy of it in the target system
     */
    public Geometry reproject(Geometry geometry) {
        Geometry copy = geometry.copy();
        copy.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence sequence, int i) {
                double[] xy = from.transform(sequence.getX(i), sequence.getY(i), to);
                sequence.setOrdinate(i, CoordinateSequence.X, xy[0]);
                sequence.setOrdinate(i, CoordinateSequence.Y, xy[1]);
            }

            @Override
            public boolean isDone() {
                return false;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        return copy;
    }

    /**
     * Builds a {@link Reprojector}; both systems are required.
     */
    public static final class Builder {

        private String from;
        private String to;

        private Builder() {
        }

        /** @param wkt the source system @return this builder */
        public Builder from(String wkt) {
            this.from = wkt;
            return this;
        }

        /** @param wkt the target system @return this builder */
        public Builder to(String wkt) {
            this.to = wkt;
            return this;
        }

        /**
         * @return the reprojector
         * @throws IllegalArgumentException when a system can't be read
         */
        public Reprojector build() {
            return new Reprojector(this);
        }
    }
}
