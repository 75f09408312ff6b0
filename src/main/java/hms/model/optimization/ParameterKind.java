package hms.model.optimization;

/**
 * Where an optimization variable applies its value: to a parameter of one element, to a parameter
 * of every subbasin, to a parameter of every subbasin of a zone, or to a parameter of the
 * precipitation method.
 */
public enum ParameterKind {
    ELEMENT,
    SUBBASIN_SCALE_FACTOR,
    ZONE_SCALE_FACTOR,
    PRECIP,
    UNDEFINED
}
