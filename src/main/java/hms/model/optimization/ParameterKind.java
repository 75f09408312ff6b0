package hms.model.optimization;
public enum ParameterKind {
 ELEMENT, ZONE_SCALE_FACTOR, SUBBASIN_SCALE_FACTOR, PRECIP, UNDEFINED
}
