package hms.model.basin.snyder;

public enum SnyderMethod {
 STANDARD, FT_WORTH, TULSA;
}
