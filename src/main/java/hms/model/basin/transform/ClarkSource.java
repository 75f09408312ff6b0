package hms.model.basin.transform;

public enum ClarkSource {
 SPECIFIED, VARIABLE, MARICOPA_COUNTY;
}
