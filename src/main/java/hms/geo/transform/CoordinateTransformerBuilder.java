package hms.geo.transform;

import mil.army.usace.hec.vortex.geo.WktFactory;

/**
 * Builds a {@link CoordinateTransformer} from its source and target coordinate systems, given as
 * well-known text or as EPSG codes. Callers name the two systems in several ways ({@code source},
 * {@code from}, {@code setSource}, ...); each name sets the one value.
 */
public class CoordinateTransformerBuilder {

    /** The geographic system a transformer moves into when asked for longitude and latitude. */
    static final String GEOGRAPHIC = WktFactory.fromEpsg(4326);

    String source;
    String target;

    /** @param wkt the system the input is in @return this builder */
    public CoordinateTransformerBuilder source(String wkt) {
        this.source = wkt;
        return this;
    }

    /** @param wkt the system the output is in @return this builder */
    public CoordinateTransformerBuilder target(String wkt) {
        this.target = wkt;
        return this;
    }

    /**
     * Makes the output longitude and latitude in degrees (WGS 84).
     *
     * @return this builder
     */
    public CoordinateTransformerBuilder toGeographic() {
        return target(GEOGRAPHIC);
    }

    /** @param wkt the input's system, as {@link #source(String)} @return this builder */
    public CoordinateTransformerBuilder from(String wkt) {
        return source(wkt);
    }

    /** @param wkt the input's system, as {@link #source(String)} @return this builder */
    public CoordinateTransformerBuilder setSource(String wkt) {
        return source(wkt);
    }

    /** @param wkt the input's system, as {@link #source(String)} @return this builder */
    public CoordinateTransformerBuilder withSource(String wkt) {
        return source(wkt);
    }

    /** @param wkt the input's system, as {@link #source(String)} @return this builder */
    public CoordinateTransformerBuilder withSourceCrs(String wkt) {
        return source(wkt);
    }

    /** @param wkt the input's system, as {@link #source(String)} @return this builder */
    public CoordinateTransformerBuilder fromCrs(String wkt) {
        return source(wkt);
    }

    /** @param wkt the input's system, as {@link #source(String)} @return this builder */
    public CoordinateTransformerBuilder setSourceWkt(String wkt) {
        return source(wkt);
    }

    /** @param wkt the output's system, as {@link #target(String)} @return this builder */
    public CoordinateTransformerBuilder to(String wkt) {
        return target(wkt);
    }

    /** @param wkt the output's system, as {@link #target(String)} @return this builder */
    public CoordinateTransformerBuilder setTarget(String wkt) {
        return target(wkt);
    }

    /** @param wkt the output's system, as {@link #target(String)} @return this builder */
    public CoordinateTransformerBuilder withTarget(String wkt) {
        return target(wkt);
    }

    /** @param wkt the output's system, as {@link #target(String)} @return this builder */
    public CoordinateTransformerBuilder setDestinationWkt(String wkt) {
        return target(wkt);
    }

    /** The default output: longitude and latitude, as {@link #toGeographic()}. @return this builder */
    public CoordinateTransformerBuilder withDefaultTarget() {
        return toGeographic();
    }

    /** The default output: longitude and latitude, as {@link #toGeographic()}. @return this builder */
    public CoordinateTransformerBuilder useDefaults() {
        return toGeographic();
    }

    /**
     * @return the transformer
     * @throws IllegalArgumentException when a system can't be read
     */
    public CoordinateTransformer build() {
        return new CoordinateTransformer(this);
    }

    /** @return the transformer, as {@link #build()} */
    public CoordinateTransformer create() {
        return build();
    }

    /** @return the transformer, as {@link #build()} */
    public CoordinateTransformer open() {
        return build();
    }
}
