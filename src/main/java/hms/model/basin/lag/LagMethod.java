package hms.model.basin.lag;

public enum LagMethod {
 SPECIFIED, MARICOPA;
}
